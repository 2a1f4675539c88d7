package kpop.musicradio.download;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it only writes each event to the log.
 */
public class Analytics {

	public static void logEvent(String category, String action, String label) {
		Log.d("Analytics", category + " " + action + " " + label);
	}
}
