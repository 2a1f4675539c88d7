/*
 * Builds the launcher under Robolectric and checks its rows: the app name as header, one row per
 * entry of MainActivity.TITLES in that order, and the store link last. The store link is then
 * followed three ways: to a web page when no market package is installed, to a market URI when a
 * market activity is registered, and to a toast when the manufacturer is set and the sublink
 * resource is overridden.
 */
package kpop.musicradio.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The launcher's entries and the store link's three paths. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * The list is taken as the first child of the content frame. Measuring with 0, an unspecified
	 * spec, and laying it out 4000 pixels tall lets it bind a child view for every row, which
	 * getChildCount and getChildAt depend on.
	 */
	static RecyclerView list(MainActivity activity) {
		RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 4000);
		return list;
	}

	/**
	 * Opens a fresh launcher, clicks its last row, the store link, and returns the intent the
	 * launcher started, or null if it started none.
	 */
	static Intent tapStore() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView list = list(activity);
		list.getChildAt(list.getChildCount() - 1).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsHeaderScreensAndStoreLink() {
		RecyclerView list = list(Robolectric.buildActivity(MainActivity.class).setup().get());
		Context app = RuntimeEnvironment.getApplication();
		// Header plus titles plus store link: with three titles the list would hold five children.
		assertEquals(MainActivity.TITLES.length + 2, list.getChildCount());
		assertEquals(app.getString(R.string.app_name), ((TextView) list.getChildAt(0)).getText().toString());
		for (int i = 0; i < MainActivity.TITLES.length; i++) {
			assertEquals(app.getString(MainActivity.TITLES[i]), ((TextView) list.getChildAt(i + 1)).getText().toString());
		}
		assertEquals(app.getString(R.string.Googleplay_1594500239_02071df5b5_title),
				((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void storeLinkOpensWebPageWithoutMarketApp() {
		Intent intent = tapStore();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=kpop.musicradio.download", intent.getDataString());
	}

	@Test
	public void storeLinkOpensMarketApp() {
		// Sets up both an installed market package and an activity in it whose VIEW filter on the
		// market scheme includes the DEFAULT category, which an implicit activity intent needs in
		// order to resolve.
		PackageInfo market = new PackageInfo();
		market.packageName = MarketUtils.MARKET_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		android.content.ComponentName store = new android.content.ComponentName(MarketUtils.MARKET_PACKAGE, "Store");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
		Intent intent = tapStore();
		assertEquals("market://details?id=kpop.musicradio.download", intent.getDataString());
	}

	@Test
	public void amazonSublinkWithoutIdShowsToast() {
		ShadowBuild.setManufacturer("Amazon");
		Context app = RuntimeEnvironment.getApplication();
		// Only the sublink string is swapped for a developer query; every other id reads the real
		// resources.
		Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Googleplay_1594500239_02071df5b5_sublink ? "developer?name=nobody" : super.getString(id);
			}
		};
		// getApplicationContext returns the wrapper itself, so code that reaches resources through
		// the application context still gets the overridden sublink.
		Context context = new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return resources;
			}
		};
		new GooglePlayMarketLink().runIntent(context);
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}
}
