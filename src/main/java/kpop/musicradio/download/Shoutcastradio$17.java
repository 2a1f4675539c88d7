package kpop.musicradio.download;

/**
 * Fallback when no track info is available: only title and description are filled from the item,
 * and the rest are blank.
 */
final class Shoutcastradio$17 implements Runnable {
	final Shoutcastradio this$0;
	final AudioItem val$item;

	Shoutcastradio$17(Shoutcastradio activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Shoutcastradio.access$5300(this.this$0);
		// Unlike the listener path, this runs before the fields are filled.
		Shoutcastradio.access$5500(this.this$0);
		this.this$0.trackTitle = this.val$item.title;
		this.this$0.trackArtist = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackYear = "";
		this.this$0.trackShoutcastInfo = "";
		this.this$0.trackDescription = this.val$item.description;
		Shoutcastradio.access$5000(this.this$0);
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(2);
	}
	
}
