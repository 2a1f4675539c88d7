/*
 * Gets the outcome of a StreamInfoTask for one item; a -1 or -3 failure stores the stream URL, and
 * each result goes to loadTrackMetadata with the item.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_86dd2d8e1c_TrackInfoResultListener implements StreamInfoTask.ResultListener {
    final Shoutcastradio_1594500239_86dd2d8e1c this$0;
    final AudioItem val$item;

    Shoutcastradio_1594500239_86dd2d8e1c_TrackInfoResultListener(Shoutcastradio_1594500239_86dd2d8e1c activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only error codes -3 and -1 keep the URL. Other codes leave lastFailedUrl as it
        // was.
        if (errorCode == -3 || errorCode == -1)
            this$0.lastFailedUrl = url;
    }

    /**
     * StreamInfoTask calls this after onError too, passing ShoutcastStats.empty() instead of null.
     */
    @Override
    public final void onResult(ShoutcastStats shoutcaststats) {
        this$0.loadTrackMetadata(val$item, shoutcaststats);
    }
}
