/*
 * Handles the track lookup for one item: closes dialog 3, saves the playlist state, fills the
 * track fields, calls updateNowPlaying and sets showingTrackInfo. It then restores the scroll
 * position and opens dialog 2. Artist, album and year are empty strings when the TrackInfo is
 * null.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_f26f75076a_InfoDialogListener implements InfoListener {
	final Shoutcastradio_1594500239_f26f75076a owner;
	final AudioItem item;
	
	Shoutcastradio_1594500239_f26f75076a_InfoDialogListener(Shoutcastradio_1594500239_f26f75076a outer,
			AudioItem _item) {
		owner = outer;
		item = _item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.savePlaylistState();
		owner.trackInfoTitle = item.title;
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateNowPlaying();
		owner.showingTrackInfo = true;
		owner.restoreScrollPosition();
		owner.showDialog(2);
	}
}
