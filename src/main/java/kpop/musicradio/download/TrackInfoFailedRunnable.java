/*
 * Handles a failed track-info lookup: it removes dialog 3 and shows a long Toast with the
 * unable_to_get_track_info message, using the outer object as the Context.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Shoutcastradio_1594500239_c866d7c57e outer;

    TrackInfoFailedRunnable(Shoutcastradio_1594500239_c866d7c57e shoutcastRadio) {
        this.outer = shoutcastRadio;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
