/*
 * Closes dialog 3 and shows a long toast that the track info could not be fetched.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_9e0b183803_ShowTrackInfoErrorRunnable implements Runnable {

	final Shoutcastradio_1594500239_9e0b183803 outer;

	Shoutcastradio_1594500239_9e0b183803_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_9e0b183803 activity) {
		super();
		outer = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the toast is shown.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
