package kpop.musicradio.download;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
		super();
		outer = activity;
	}

	@Override
	public final void run() {
		// Closes dialog 3 before the toast so no dialog is left open once the lookup has failed.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
