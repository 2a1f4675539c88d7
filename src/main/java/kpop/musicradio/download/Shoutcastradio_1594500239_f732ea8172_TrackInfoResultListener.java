/*
 * Receives a StreamInfoTask outcome for one item: results go to showTrackInfoDialog with the item,
 * and -3 or -1 failures store the stream URL in lastFailedUrl.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_f732ea8172_TrackInfoResultListener implements StreamInfoTask.ResultListener
{

    @Override
    public final void onError(String url, int error)
    {
        // Only codes -3 and -1 keep the returned text in lastFailedUrl; other failure codes are
        // ignored.
        if(error == -3 || error == -1)
        {
            outer.lastFailedUrl = url;
        }
    }

    @Override
    public final void onResult(ShoutcastStats shoutcaststats)
    {
        // On failure StreamInfoTask follows onError with this call, passing
        // ShoutcastStats.empty().
        outer.showTrackInfoDialog(item, shoutcaststats);
    }

    final Shoutcastradio_1594500239_f732ea8172 outer;
    final AudioItem item;

    Shoutcastradio_1594500239_f732ea8172_TrackInfoResultListener(Shoutcastradio_1594500239_f732ea8172 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
