package kpop.musicradio.download;

/**
 * Passes Shoutcast stats results on to the activity and keeps the stream URL for selected error codes.
 */
final class TrackInfoResultListener implements StreamInfoTask.ResultListener {
	private final Shoutcastradio_1594500239_950df16257 activity;
	private final AudioItem item;
	
	TrackInfoResultListener(Shoutcastradio_1594500239_950df16257 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Keep the stream URL reported with these two error codes
		if (errorCode == -3 || errorCode == -1) {
			// Only codes -3 and -1 store the URL; other codes are ignored.
			activity.lastFailedUrl = url;
		}
	}

	@Override
	public final void onResult(ShoutcastStats result) {
		activity.loadTrackInfo(item, result);
	}

}
