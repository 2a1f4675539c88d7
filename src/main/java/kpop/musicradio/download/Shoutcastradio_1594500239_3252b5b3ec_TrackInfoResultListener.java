/*
 * Receives the outcome of a StreamInfoTask for one item: failures with codes -1 or -3 leave the
 * stream URL in lastFailedUrl, and results go to showTrackInfo with the item.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_3252b5b3ec_TrackInfoResultListener
        implements StreamInfoTask.ResultListener
{
    final Shoutcastradio_1594500239_3252b5b3ec    outer;
    final AudioItem item;

    Shoutcastradio_1594500239_3252b5b3ec_TrackInfoResultListener(
            Shoutcastradio_1594500239_3252b5b3ec outer,
            AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onError(String url, int error)
    {
        // -1 is StreamInfoTask.ERROR_NOT_FOUND and -3 is ERROR_NOT_STATS; ERROR_CONNECTION (-2)
        // keeps nothing.
        if (error == -3
            || error == -1)
        {
            outer.lastFailedUrl = url;
        }
    }

    @Override
    public final void onResult(ShoutcastStats stats)
    {
        outer.showTrackInfo(item, stats);
    }
}
