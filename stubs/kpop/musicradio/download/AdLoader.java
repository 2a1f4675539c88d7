package kpop.musicradio.download;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads and leaves the ad slot empty.
 */
public class AdLoader {

	public static void load(Activity activity, LinearLayout adLayout) {
		if (adLayout != null) {
			adLayout.removeAllViews();
		}
	}

	public static void refresh() {
	}
}
