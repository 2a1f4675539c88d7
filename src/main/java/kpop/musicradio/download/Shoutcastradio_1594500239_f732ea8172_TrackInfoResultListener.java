package kpop.musicradio.download;

/**
 * Listener for a stream-info request made for one audio item.
 */
final class Shoutcastradio_1594500239_f732ea8172_TrackInfoResultListener implements StreamInfoTask.ResultListener
{

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep the returned text in lastBadHtml; other failure codes are
        // ignored.
        if(i == -3 || i == -1)
        {
            outer.lastBadHtml = s;
        }
    }

    @Override
    public final void onResult(ShoutcastStats shoutcaststats)
    {
        outer.showTrackInfoDialog(item, shoutcaststats);
    }

    final Shoutcastradio_1594500239_f732ea8172 outer;
    final AudioItem item;

    Shoutcastradio_1594500239_f732ea8172_TrackInfoResultListener(Shoutcastradio_1594500239_f732ea8172 _pcls1, AudioItem audioitem)
    {
        outer = _pcls1;
        item = audioitem;
    }
}
