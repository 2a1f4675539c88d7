/*
 * Callback that receives the track info lookup result for one audio item and shows it: it removes
 * dialog 3, saves playback state, fills the activity's track info fields, refreshes the
 * now-playing view and opens dialog 2.
 */
package kpop.musicradio.download;

final class InfoDialogListener implements InfoListener {
	final Shoutcastradio_1594500239_950df16257 activity;
	private final AudioItem item;
	
	InfoDialogListener(Shoutcastradio_1594500239_950df16257 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		activity.removeDialog(3);
		activity.savePlaybackState();
		activity.trackInfoTitle = item.title;
		// A null result still opens dialog 2, with the item's title and description and blank
		// artist, album and year.
		if (null != result) {
			activity.trackInfoArtist = result.artist;
			activity.trackInfoAlbum = result.album;
			activity.trackInfoYear = result.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateNowPlayingUi();
		// The flag is set once the fields are filled, before the list scroll is restored.
		activity.trackInfoShowing = true;
		activity.restoreScrollPosition();
		activity.showDialog(2);
	}

}
