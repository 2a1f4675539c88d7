package kpop.musicradio.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part under Robolectric, for tests and the start command: it creates the services that
 * the app binds, delivers the intents that the app starts, and waits for background work.
 */
public class Host {

	/**
	 * IntentServices are not stored here, so each of their intents gets a fresh instance.
	 */
	final Map<Class<?>, Service> services = new HashMap<>();
	final ShoutcastServer server = new ShoutcastServer(ShoutcastServer.DEFAULT_PORT);

	/**
	 * Statics are cleared before the services are bound, so services created here see fresh
	 * instances.
	 */
	Host() throws Exception {
		// Each test is a new process: statics that outlive Robolectric's reset start afresh.
		for (String[] field : new String[][] { { "android.support.v4.content.LocalBroadcastManager", "mInstance" },
				{ "kpop.musicradio.download.AudioCacheService", "caches" } }) {
			java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The device's player plays the stand-in server's live streams.
		for (String stream : new String[] { "stream", "stream2" }) {
			// MediaInfo(60000, 0) gives each stream a duration of 60 s and no preparation delay.
			org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
					"http://localhost:" + ShoutcastServer.DEFAULT_PORT + "/" + stream), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		bind(AudioService.class);
		bind(AudioCacheService.class);
	}

	private void bind(Class<? extends Service> type) {
		Service service = Robolectric.buildService(type).create().get();
		services.put(type, service);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
		// AudioService answers any bind to its component. AudioCacheService answers a bind whose
		// intent names its component.
		if (type == AudioService.class) {
			app.setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
		} else {
			app.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service.onBind(new Intent()));
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		return (T) services.get(type);
	}

	/** Delivers every started-service intent, running IntentService work at once (CANCEL goes to onStartCommand). */
	boolean deliver() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean any = false;
		for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			Service service = services.get(type);
			if (intent.getAction() == null && service != null) {
				continue; // a bound service's bind intent, recorded as started too; the bind settings serve it
			}
			any = true;
			if (service == null) {
				service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
				if (!(service instanceof IntentService)) {
					services.put(type, service);
				}
			}
			if (service instanceof IntentService) {
				// onHandleIntent is called directly so the work finishes synchronously on the test
				// thread. CANCEL actions go through onStartCommand instead.
				if (intent.getAction() == null || !intent.getAction().endsWith(".CANCEL")) {
					Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(service, intent);
				} else {
					service.onStartCommand(intent, 0, 1);
				}
			} else {
				service.onStartCommand(intent, 0, 1);
			}
		}
		return any;
	}

	/** Runs the main looper and the started services until the condition holds (or 10 s pass). */
	void until(BooleanSupplier condition) throws Exception {
		// deliver runs before idle so that intents started during the previous idle are handled.
		// The 20 ms sleep lets background threads progress.
		long end = System.currentTimeMillis() + 10000;
		do {
			deliver();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("condition not reached");
	}

	void settle() throws Exception {
		// Repeats until a pass delivers no intent. Unlike until, it never waits for background
		// threads.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (deliver());
	}

	static RecyclerView list(Activity activity, int id) {
		RecyclerView list = (RecyclerView) activity.findViewById(id);
		layout(activity);
		return list;
	}

	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// A fixed 1080x1920 pass makes RecyclerViews lay out their children, so lookups by
		// position find them.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}
}
