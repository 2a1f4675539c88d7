package kpop.musicradio.download;

final class ShoutcastradioActivity$17 implements Runnable {

	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$17(ShoutcastradioActivity activity,
			 AudioItem audioItem) {
		super();
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// Same display as the InfoListener path with no track info, for when no lookup result is
		// used.
		outer.removeDialog(3);
		outer.savePlaybackState();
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
