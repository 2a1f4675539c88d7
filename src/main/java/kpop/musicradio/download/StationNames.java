package kpop.musicradio.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * The station names that a screen shares when nothing is playing: a screen's name is its label.
 */
public class StationNames {

	/** The string resource of the screen's label, or of the app's name when the screen has none. */
	public static int getDefaultIndex(Activity activity) {
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
			// labelRes is 0 when the activity declares no string-resource label, so the
			// application's label is used.
			if (info.labelRes != 0) {
				return info.labelRes;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// falls back to the app's name
		}
		return activity.getApplicationInfo().labelRes;
	}

	public static String getName(Context context, int nameId) {
		// Resource ids are positive, so 0 (no label) gives an empty name instead of a failed
		// lookup.
		return nameId > 0 ? context.getString(nameId) : "";
	}
}
