/*
 * Closes dialog 3 on the held activity and shows a long toast that the track info could not be
 * fetched.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_3252b5b3ec_ShowTrackInfoErrorRunnable
        implements Runnable
{
    final Shoutcastradio_1594500239_3252b5b3ec    outer;

    Shoutcastradio_1594500239_3252b5b3ec_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_3252b5b3ec outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        // removeDialog also discards dialog 3, so it is built anew the next time it is shown.
        outer.removeDialog(3);
        Toast.makeText(
            outer,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG
            ).show();
    }
}
