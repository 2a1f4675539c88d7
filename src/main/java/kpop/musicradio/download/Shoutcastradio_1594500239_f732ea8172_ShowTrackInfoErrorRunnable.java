/*
 * Closes dialog 3 and shows a long toast that the track info could not be fetched.
 */
package kpop.musicradio.download;

import android.widget.Toast;

final class Shoutcastradio_1594500239_f732ea8172_ShowTrackInfoErrorRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1594500239_f732ea8172 outer;

    Shoutcastradio_1594500239_f732ea8172_ShowTrackInfoErrorRunnable(Shoutcastradio_1594500239_f732ea8172 activity)
    {
        outer = activity;
    }
}
