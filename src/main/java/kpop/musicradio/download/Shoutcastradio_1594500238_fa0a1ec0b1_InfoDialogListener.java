/*
 * Called with the tags looked up for one track: it closes dialog 3, saves the playlist state,
 * fills the activity's track fields from the item and the tags, redraws the now-playing view,
 * marks the info as showing, restores the scroll position and opens dialog 2.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500238_fa0a1ec0b1_InfoDialogListener implements InfoListener {
	final Shoutcastradio_1594500238_fa0a1ec0b1 this$0;
	final AudioItem val$item;

	Shoutcastradio_1594500238_fa0a1ec0b1_InfoDialogListener(Shoutcastradio_1594500238_fa0a1ec0b1 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.savePlaylistState();
		this.this$0.trackTitle = this.val$item.title;
		// A null result leaves artist, album and year empty rather than null.
		if(trackInfo != null) {
			this.this$0.trackArtist = trackInfo.artist;
			this.this$0.trackAlbum = trackInfo.album;
			this.this$0.trackYear = trackInfo.year;
		} else {
			this.this$0.trackArtist = "";
			this.this$0.trackAlbum = "";
			this.this$0.trackYear = "";
		}
		this.this$0.trackShoutcast = "";
		this.this$0.trackDescription = this.val$item.description;
		this.this$0.refreshNowPlayingUi();
		this.this$0.showingTrackInfo = true;
		this.this$0.restoreScrollPosition();
		this.this$0.showDialog(2);
	}
	
}
