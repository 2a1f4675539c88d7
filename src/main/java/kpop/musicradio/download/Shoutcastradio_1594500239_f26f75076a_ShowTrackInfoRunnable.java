/*
 * Swaps dialog 3 for dialog 2 without track details, clearing artist, album, year and the
 * Shoutcast field and setting showingTrackInfo.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_f26f75076a_ShowTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1594500239_f26f75076a owner;
	final AudioItem item;
	
	Shoutcastradio_1594500239_f26f75076a_ShowTrackInfoRunnable(Shoutcastradio_1594500239_f26f75076a outer,
			AudioItem _item) {
		owner = outer;
		item = _item;
	}
	
	@Override
	public final void run() {
		// Like the no-info case in the InfoDialogListener, only the title and description come from the item.
		owner.removeDialog(3);
		owner.savePlaylistState();
		// The scroll position is restored right after saving, before the fields change; the
		// listener instead restores after updateNowPlaying.
		owner.restoreScrollPosition();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateNowPlaying();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
