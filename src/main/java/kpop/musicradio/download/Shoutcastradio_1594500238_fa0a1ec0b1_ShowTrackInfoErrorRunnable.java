/*
 * Run when track info can't be fetched: it closes dialog 3 on the activity and shows a long toast
 * with the unable_to_get_track_info text.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500238_fa0a1ec0b1_ShowTrackInfoErrorRunnable implements Runnable {
	final Shoutcastradio_1594500238_fa0a1ec0b1 this$0;

	Shoutcastradio_1594500238_fa0a1ec0b1_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500238_fa0a1ec0b1 activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
