/*
 * Closes dialog 3 and shows a long toast that the track info could not be fetched.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_f26f75076a_ShowTrackInfoErrorRunnable implements Runnable {
	final Shoutcastradio_1594500239_f26f75076a owner;
	
	Shoutcastradio_1594500239_f26f75076a_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_f26f75076a outer) {
		owner = outer;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		// The owner activity is the toast's Context.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
