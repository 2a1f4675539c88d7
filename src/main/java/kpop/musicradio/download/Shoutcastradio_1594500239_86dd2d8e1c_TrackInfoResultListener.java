package kpop.musicradio.download;

final class Shoutcastradio_1594500239_86dd2d8e1c_TrackInfoResultListener implements StreamInfoTask.ResultListener {
    final Shoutcastradio_1594500239_86dd2d8e1c this$0;
    final AudioItem val$item;

    Shoutcastradio_1594500239_86dd2d8e1c_TrackInfoResultListener(Shoutcastradio_1594500239_86dd2d8e1c shoutcastradio_1594500239_86dd2d8e1c, AudioItem audioitem) {
        this$0 = shoutcastradio_1594500239_86dd2d8e1c;
        val$item = audioitem;
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 keep the response text. Other codes leave lastBadHtml as it
        // was.
        if (i == -3 || i == -1)
            this$0.lastBadHtml = s;
    }

    @Override
    public final void onResult(ShoutcastStats shoutcaststats) {
        this$0.loadTrackMetadata(val$item, shoutcaststats);
    }
}
