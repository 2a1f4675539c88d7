/*
 * Replaces dialog 3 with dialog 2 for an item without track details: the title and description
 * come from the item, and artist, album, year and the Shoutcast field are cleared.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_4b266deabd_ShowTrackInfoRunnable implements Runnable {
    
	final Shoutcastradio_1594500239_4b266deabd activity;
	final AudioItem item;

	Shoutcastradio_1594500239_4b266deabd_ShowTrackInfoRunnable(Shoutcastradio_1594500239_4b266deabd activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.saveListState();
		// Unlike the callback path, the list position is restored before the fields are filled
		// in.
		activity.restoreScrollPosition();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateNowPlaying();
	    activity.showingTrackInfo = true;
		// showDialog builds and prepares dialog 2 during the call, so the fields and flag above
		// must already be set.
		activity.showDialog(2);
	}

}
