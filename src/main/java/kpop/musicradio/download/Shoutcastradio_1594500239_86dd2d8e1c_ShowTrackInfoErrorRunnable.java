/*
 * Reports a failed track-info lookup with the unable_to_get_track_info string, shown after dialog
 * 3 is removed.
 */
package kpop.musicradio.download;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast (Toast.LENGTH_LONG).
 */
final class Shoutcastradio_1594500239_86dd2d8e1c_ShowTrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1594500239_86dd2d8e1c this$0;

    Shoutcastradio_1594500239_86dd2d8e1c_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_86dd2d8e1c activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        // removeDialog discards dialog 3 rather than only hiding it, so it is rebuilt next time.
        this$0.removeDialog(3);
        Toast.makeText(this$0,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }
}
