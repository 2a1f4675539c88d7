/*
 * Closes dialog 3 and shows a long toast that the track info could not be fetched.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_4b266deabd_ShowTrackInfoErrorRunnable implements Runnable {
    
	final Shoutcastradio_1594500239_4b266deabd activity;

	Shoutcastradio_1594500239_4b266deabd_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_4b266deabd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// removeDialog drops dialog 3, so it is built again when next shown.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
