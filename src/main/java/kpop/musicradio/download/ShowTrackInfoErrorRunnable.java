/*
 * Runnable that removes dialog 3 from the activity and shows a long toast saying the track info
 * could not be fetched.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
	private final Shoutcastradio_1594500239_950df16257 activity;
	
	ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_950df16257 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
