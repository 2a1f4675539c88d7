package kpop.musicradio.download;

/**
 * Listener for a track info download that hands results to the activity.
 */
final class Shoutcastradio_1594500239_4b266deabd_TrackInfoResultListener implements StreamInfoTask.ResultListener {
    
	final Shoutcastradio_1594500239_4b266deabd activity;
	final AudioItem item;

	Shoutcastradio_1594500239_4b266deabd_TrackInfoResultListener(Shoutcastradio_1594500239_4b266deabd activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

    @Override
    public final void onResult(ShoutcastStats downloadResult) {
    	activity.showTrackInfo(item, downloadResult);
    }

	@Override
	public final void onError(String message, int errorType) {
		// For these two error types only, the message is kept on the activity; other errors are
		// ignored.
		if (errorType == -3 || errorType == -1) {
			activity.lastBadHtml = message;
		}
	}
    
}
