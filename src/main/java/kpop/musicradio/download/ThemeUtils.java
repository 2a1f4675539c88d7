package kpop.musicradio.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours from the theme that a theme attribute (such as R.attr.toolbar_theme) points at.
 */
public class ThemeUtils {

	/** The resource that the attribute holds in the context's theme, or 0. */
	public static int resolveThemeAttribute(Context context, int attr) {
		TypedValue value = new TypedValue();
		// Returns 0 when the theme lacks the attribute, and also when the attribute holds a
		// literal value rather than a reference.
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	public static Context getThemedContext(Context context, int themeResId) {
		// obtainStyledAttributes on the returned context reads the given theme's attributes.
		return new ContextThemeWrapper(context, themeResId);
	}

	/** The theme's primary colour (colorPrimary). */
	public static int getPrimaryColor(Context themed) {
		// The fallback 0 means a theme without colorPrimary yields a fully transparent colour.
		return getColor(themed, R.attr.colorPrimary, 0);
	}

	/** The theme's accent colour (colorAccent), or the fallback when it has none. */
	public static int getAccentColor(Context themed, int fallback) {
		return getColor(themed, R.attr.colorAccent, fallback);
	}

	private static int getColor(Context themed, int attr, int fallback) {
		TypedArray a = themed.obtainStyledAttributes(new int[] { attr });
		try {
			return a.getColor(0, fallback);
		} finally {
			// TypedArrays are pooled, so the array is recycled even when getColor throws.
			a.recycle();
		}
	}
}
