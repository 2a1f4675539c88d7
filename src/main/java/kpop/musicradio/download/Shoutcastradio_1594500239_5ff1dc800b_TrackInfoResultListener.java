package kpop.musicradio.download;

/**
 * Listener for one item's stream-info lookup; it changes no UI itself, only sets lastFailedUrl or
 * calls showTrackInfo.
 */
final class Shoutcastradio_1594500239_5ff1dc800b_TrackInfoResultListener implements StreamInfoTask.ResultListener {
	
	final Shoutcastradio_1594500239_5ff1dc800b this$0;
	final AudioItem val$item;

	Shoutcastradio_1594500239_5ff1dc800b_TrackInfoResultListener(Shoutcastradio_1594500239_5ff1dc800b activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only these two error codes keep the URL; all other errors are ignored by this
		// listener.
		if (errorCode == -3 || errorCode == -1){
			// keep the URL for these error codes
			this$0.lastFailedUrl = url;
		}
	}

	@Override
	public final void onResult(ShoutcastStats stats) {
		// Results are handed to the enclosing activity together with the item captured when the
		// request started.
		this$0.showTrackInfo(val$item, stats);
	}
}
