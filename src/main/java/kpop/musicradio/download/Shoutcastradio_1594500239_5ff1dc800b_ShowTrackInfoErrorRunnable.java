/*
 * Closes dialog 3 and shows a long toast that the track info is unavailable.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_5ff1dc800b_ShowTrackInfoErrorRunnable implements Runnable {
	
	final Shoutcastradio_1594500239_5ff1dc800b this$0;

	Shoutcastradio_1594500239_5ff1dc800b_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_5ff1dc800b activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// this$0 doubles as the toast's Context.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
