package kpop.musicradio.download;

/**
 * Holds the item given at construction, so a late result is shown for the item that was asked
 * about.
 */
final class Shoutcastradio_1594500239_f26f75076a_TrackInfoResultListener implements StreamInfoTask.ResultListener {
	final Shoutcastradio_1594500239_f26f75076a owner;
	final AudioItem item;
	
	Shoutcastradio_1594500239_f26f75076a_TrackInfoResultListener(Shoutcastradio_1594500239_f26f75076a outer,
			AudioItem _item) {
		owner = outer;
		item = _item;
	}

	@Override
	public final void onError(String url, int error) {
		switch (error) {
		// Only error codes -3 and -1 keep the text in lastFailedUrl; every other code is ignored.
		case -3:
		case -1:
			owner.lastFailedUrl = url;		
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResult(ShoutcastStats stats) {
		owner.showTrackInfo(item, stats);
	}
}
