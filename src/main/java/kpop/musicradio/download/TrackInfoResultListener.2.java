/*
 * Passes ShoutcastStats fetch outcomes to the outer object; a successful result goes to
 * onTrackInfoReady along with the captured item.
 */
package kpop.musicradio.download;

final class TrackInfoResultListener implements ShoutcastStatsFetcher.ResultListener {
    final Shoutcastradio_1594500239_c866d7c57e outer;
    final AudioItem audioItem;

    TrackInfoResultListener(Shoutcastradio_1594500239_c866d7c57e shoutcastRadio,
            AudioItem audioItem) {
        this.outer = shoutcastRadio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onBadResult(String html, int errorCode) {
        // Only error codes -3 and -1 store the html argument as lastFailedUrl; any other code is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.outer.lastFailedUrl = html;
        }
    }

    @Override
    public final void onResult(ShoutcastStats result) {
        this.outer.onTrackInfoReady(this.audioItem, result);
    }
}
