package kpop.musicradio.download;

final class Shoutcastradio$15 implements ShoutcastStatsLoader.ResultListener {
	final Shoutcastradio this$0;
	final AudioItem val$item;

	Shoutcastradio$15(Shoutcastradio activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onError(String html, int errorCode) {
		if(errorCode == -3 || errorCode == -1)
			this.this$0.errorHtml = html;
		return;
	}

	@Override
	public final void onResult(ShoutcastStats stats) {
		// Passes the loaded stats and the item they were requested for back to the activity.
		Shoutcastradio.access$3100(this.this$0, this.val$item, stats);
	}
}
