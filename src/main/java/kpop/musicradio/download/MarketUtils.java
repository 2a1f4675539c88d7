package kpop.musicradio.download;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Store helpers for GooglePlayMarketLink: which store the device has, the app id in a sublink, and
 * opening a link with its web fallback.
 */
public class MarketUtils {

	/**
	 * Package of the Google Play store app. It is used both to check that the store is installed
	 * and to pin market links to it.
	 */
	static final String MARKET_PACKAGE = "com.android.vending";

	public static boolean isAmazonDevice() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isMarketInstalled() {
		try {
			// Flags 0 only asks whether the package exists. NameNotFoundException means the store
			// is not installed.
			ActivityThread.currentApplication().getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The id parameter of a sublink such as details?id=app, or "" when it has none. */
	public static String extractId(String sublink) {
		String id = Uri.parse("market://" + sublink).getQueryParameter("id");
		return id == null ? "" : id;
	}

	/** The market link for the sublink when the market app opens it, otherwise null. */
	public static String resolveMarketPackage(Context context, String sublink) {
		String url = "market://" + sublink;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(MARKET_PACKAGE);
		return intent.resolveActivity(context.getPackageManager()) != null ? url : null;
	}

	/** Opens the link, or the web link when nothing on the device handles the first. */
	public static void openLink(Context context, String url, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		}
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
