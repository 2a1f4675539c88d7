/*
 * Handles the track lookup for one item: it closes dialog 3, fills the activity's track fields,
 * and opens dialog 2 with showingTrackInfo set. Artist, album and year come from the TrackInfo, or
 * are empty when it is null.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_4b266deabd_InfoDialogListener implements InfoListener {
    
	final Shoutcastradio_1594500239_4b266deabd activity;
	final AudioItem item;

	Shoutcastradio_1594500239_4b266deabd_InfoDialogListener(Shoutcastradio_1594500239_4b266deabd activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.saveListState();
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The list state saved above is restored only after this refresh.
		activity.updateNowPlaying();
	    activity.showingTrackInfo = true;
		activity.restoreScrollPosition();
		activity.showDialog(2);
	}

}
