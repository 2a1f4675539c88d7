/*
 * Shows one track's info without tags: after closing dialog 3 and saving then restoring the scroll
 * position, it takes title and description from the item, blanks artist, album, year and
 * shoutcast, redraws and opens dialog 2.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500238_fa0a1ec0b1_ShowTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1594500238_fa0a1ec0b1 this$0;
	final AudioItem val$item;

	Shoutcastradio_1594500238_fa0a1ec0b1_ShowTrackInfoRunnable(Shoutcastradio_1594500238_fa0a1ec0b1 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.savePlaylistState();
		this.this$0.restoreScrollPosition();
		this.this$0.trackTitle = this.val$item.title;
		this.this$0.trackArtist = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackYear = "";
		this.this$0.trackShoutcast = "";
		this.this$0.trackDescription = this.val$item.description;
		this.this$0.refreshNowPlayingUi();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
	
}
