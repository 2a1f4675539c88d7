/*
 * Passes a StreamInfoTask result for one item to showTrackInfo and, on failure codes -3 or -1,
 * stores the stream URL in lastFailedUrl.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_9e0b183803_TrackInfoResultListener implements StreamInfoTask.ResultListener {

	final Shoutcastradio_1594500239_9e0b183803 outer;
	final AudioItem item;

	Shoutcastradio_1594500239_9e0b183803_TrackInfoResultListener(Shoutcastradio_1594500239_9e0b183803 activity,
			AudioItem audioItem) {
		super();
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Codes -3 and -1 both keep the stream URL; any other code is ignored.
		if (errorCode == -3) {
			// -3 is StreamInfoTask.ERROR_NOT_STATS.
			outer.lastFailedUrl = url;
		} else if (errorCode == -1) {
			// -1 is ERROR_NOT_FOUND; ERROR_CONNECTION (-2) matches neither branch and changes
			// nothing.
			outer.lastFailedUrl = url;
		}
	}

	@Override
	public final void onResult(ShoutcastStats streamInfo) {
		outer.showTrackInfo(item, streamInfo);
	}

}
