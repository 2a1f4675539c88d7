/*
 * Handles the track lookup for one item: closes dialog 3, calls savePlaybackState, fills the track
 * fields and calls updateNowPlayingUi. It then restores the list position and opens dialog 2. A
 * null TrackInfo leaves artist, album and year as empty strings.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_9e0b183803_InfoDialogListener implements InfoListener {

	final Shoutcastradio_1594500239_9e0b183803 outer;
	final AudioItem item;

	Shoutcastradio_1594500239_9e0b183803_InfoDialogListener(Shoutcastradio_1594500239_9e0b183803 activity,
			 AudioItem audioItem) {
		super();
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.savePlaybackState();
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.updateNowPlayingUi();
		outer.showingTrackInfo = true;
		outer.restoreListPosition();
		outer.showDialog(2);
	}

}
