/*
 * Called with the track lookup result for one item; it closes dialog 3, fills the activity's track
 * fields and opens dialog 2. The TrackInfo supplies artist, album and year, or they become empty
 * strings when it is null.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_5ff1dc800b_InfoDialogListener implements InfoListener {
	
	final Shoutcastradio_1594500239_5ff1dc800b this$0;
	final AudioItem val$item;

	Shoutcastradio_1594500239_5ff1dc800b_InfoDialogListener(Shoutcastradio_1594500239_5ff1dc800b activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
		this$0.saveListState();

		this$0.trackInfoTitle = val$item.title;

		if (info != null){
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}

		// The Shoutcast field is cleared on both branches.
		this$0.trackInfoShoutcast = "";

		this$0.trackInfoDescription = val$item.description;
		this$0.updateNowPlayingUi();
		this$0.showingTrackInfo = true;

		this$0.restoreScrollPosition();

		this$0.showDialog(2);
	}
}
