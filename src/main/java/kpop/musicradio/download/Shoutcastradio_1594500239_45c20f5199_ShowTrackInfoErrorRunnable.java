/*
 * Closes dialog 3 on the held activity and shows a long toast with the unable_to_get_track_info
 * text.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_45c20f5199_ShowTrackInfoErrorRunnable
        implements Runnable
{
    final Shoutcastradio_1594500239_45c20f5199    outer;

    Shoutcastradio_1594500239_45c20f5199_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_45c20f5199 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The activity serves as the Context the toast needs.
        Toast.makeText(
            outer,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG
            ).show();
    }
}
