/*
 * Runnable that shows track info for an item without any lookup data: it removes dialog 3, saves
 * playback state, fills the fields, refreshes the now-playing view and opens dialog 2.
 */
package kpop.musicradio.download;

final class ShowTrackInfoRunnable implements Runnable {
	private final Shoutcastradio_1594500239_950df16257 activity;
	private final AudioItem item;
	
	ShowTrackInfoRunnable(Shoutcastradio_1594500239_950df16257 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.savePlaybackState();
		// Unlike the listener path, the list scroll is restored before the fields are filled.
		activity.restoreScrollPosition();
		activity.trackInfoTitle = item.title;
		// Artist, album and year are always blank here, because this path has no lookup result to
		// fill them from.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateNowPlayingUi();
		activity.trackInfoShowing = true;
		activity.showDialog(2);
	}

}
