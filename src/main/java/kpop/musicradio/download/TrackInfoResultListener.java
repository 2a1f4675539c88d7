package kpop.musicradio.download;

/**
 * Passes Shoutcast stats results on to the activity and keeps the text of selected messages.
 */
final class TrackInfoResultListener implements StreamInfoTask.ResultListener {
	private final Shoutcastradio_1594500239_950df16257 activity;
	private final AudioItem item;
	
	TrackInfoResultListener(Shoutcastradio_1594500239_950df16257 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String message, int messageId) {
		// Keep the message text reported with these two ids
		if (messageId == -3 || messageId == -1) {
			// Only ids -3 and -1 store their text; other messages are ignored.
			activity.lastBadHtml = message;
		}
	}

	@Override
	public final void onResult(ShoutcastStats result) {
		activity.loadTrackInfo(item, result);
	}

}
