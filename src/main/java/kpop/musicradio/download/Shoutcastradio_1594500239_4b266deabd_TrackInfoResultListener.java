package kpop.musicradio.download;

/**
 * Listener for a track info download that hands results to the activity.
 */
final class Shoutcastradio_1594500239_4b266deabd_TrackInfoResultListener implements StreamInfoTask.ResultListener {
    
	final Shoutcastradio_1594500239_4b266deabd activity;
	/**
	 * Set once at construction and never changed.
	 */
	final AudioItem item;

	Shoutcastradio_1594500239_4b266deabd_TrackInfoResultListener(Shoutcastradio_1594500239_4b266deabd activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

    @Override
    public final void onResult(ShoutcastStats stats) {
    	// The captured item goes with the stats, so showTrackInfo knows which item the lookup was
    	// for.
    	activity.showTrackInfo(item, stats);
    }

	@Override
	public final void onError(String url, int error) {
		// For these two error types only, the URL is kept on the activity; other errors are
		// ignored.
		if (error == -3 || error == -1) {
			activity.lastFailedUrl = url;
		}
	}
    
}
