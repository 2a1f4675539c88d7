package kpop.musicradio.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toolbar;

/**
 * Base of the station screens: it sets the screen's content and toolbar, offers Up to the parent
 * screen named in the screen's parent class names, loads ads after the screen is up and reports the
 * screen to analytics.
 */
public abstract class AndromoActivity extends Activity {

	/**
	 * Delay before onDelayedAdLoad runs, counted from the end of onCreate.
	 */
	static final long AD_DELAY_MILLIS = 1000L;

	/**
	 * Bound to the main looper, so onDelayedAdLoad always runs on the UI thread, whichever thread
	 * built the screen.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable delayedAdLoad = new Runnable() {
		@Override
		public void run() {
			onDelayedAdLoad();
		}
	};

	/** Says whether the screen's theme family is available on this device. */
	public static class ThemeHelper {
		public boolean isReachable(Activity activity, String theme) {
			// Only the "material" family needs Lollipop or later; any other name, null included,
			// is always reachable.
			return !"material".equals(theme) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		}
	}

	/** Sets the screen's layout. */
	protected abstract void setContentView();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract String getActivityTitleForAnalytics();

	/** The class names of the screens that Up may return to, the first one preferred. */
	public abstract String[] getParentClassNamesArray();

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isParentReachable() {
		return true;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/** The toolbar's colours are known; a swatch of -1 means none. */
	protected void onToolbarSwatchReady(int swatch, int toolbarColor) {
	}

	/** Runs once the screen is up, when its ads may load. */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null && isToolbarEnabled()) {
			setActionBar(toolbar);
			getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
		// Posted after the content and toolbar are set, so the ad views exist when it runs.
		handler.postDelayed(delayedAdLoad, AD_DELAY_MILLIS);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.logEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
	}

	@Override
	protected void onDestroy() {
		// A screen closed within AD_DELAY_MILLIS never runs onDelayedAdLoad, so ads never load
		// into a destroyed screen.
		handler.removeCallbacks(delayedAdLoad);
		super.onDestroy();
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	/** The screen's menu is ready; the base adds nothing to it. */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean show) {
		return show;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String[] parents = getParentClassNamesArray();
		// Up is handled here only when the screen allows it and names at least one parent;
		// otherwise the platform handles the item.
		if (item.getItemId() == android.R.id.home && isParentReachable() && parents != null && parents.length > 0) {
			// FLAG_ACTIVITY_CLEAR_TOP returns to a running parent and closes the screens above it,
			// instead of stacking a new copy.
			startActivity(new Intent().setClassName(this, parents[0]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return onRetainCustomNonConfigurationInstance();
	}

	/** What the screen keeps across a configuration change. */
	public Object onRetainCustomNonConfigurationInstance() {
		return null;
	}
}
