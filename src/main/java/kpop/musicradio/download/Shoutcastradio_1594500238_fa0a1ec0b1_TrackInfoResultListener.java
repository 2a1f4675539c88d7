/*
 * Outcome of a stats lookup for one track: stats go to showTrackInfo with the item; an error at
 * most records the failing URL.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500238_fa0a1ec0b1_TrackInfoResultListener implements StreamInfoTask.ResultListener {
	final Shoutcastradio_1594500238_fa0a1ec0b1 this$0;
	final AudioItem val$item;

	Shoutcastradio_1594500238_fa0a1ec0b1_TrackInfoResultListener(Shoutcastradio_1594500238_fa0a1ec0b1 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 store the URL; other codes do nothing.
		if(errorCode == -3 || errorCode == -1)
			this.this$0.lastFailedUrl = url;
		return;
	}

	@Override
	public final void onResult(ShoutcastStats stats) {
		this.this$0.showTrackInfo(this.val$item, stats);
	}
}
