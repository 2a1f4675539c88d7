/*
 * Replaces dialog 3 with dialog 2 for an item with no track details: title and description come
 * from the item, the other track fields are emptied and showingTrackInfo is set.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_9e0b183803_ShowTrackInfoRunnable implements Runnable {

	final Shoutcastradio_1594500239_9e0b183803 outer;
	final AudioItem item;

	Shoutcastradio_1594500239_9e0b183803_ShowTrackInfoRunnable(Shoutcastradio_1594500239_9e0b183803 activity,
			 AudioItem audioItem) {
		super();
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.savePlaybackState();
		// Restore follows save directly, before any field changes.
		outer.restoreListPosition();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.updateNowPlayingUi();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

}
