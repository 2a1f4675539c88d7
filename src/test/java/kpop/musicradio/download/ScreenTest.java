package kpop.musicradio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The jobs of each station screen in the build, as a listener runs them from the launcher. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "Shoutcastradio_1594500238_fa0a1ec0b1" } });
	}

	private final String screen;
	private Host host;

	public ScreenTest(String screen) {
		this.screen = screen;
	}

	@Before
	public void start() throws Exception {
		host = new Host();
		host.server.start();
	}

	@After
	public void stop() {
		host.server.stop();
	}

	int res(String type, String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "kpop.musicradio.download");
	}

	/** Opens the screen from the launcher and waits until its list is filled. */
	Activity open() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView entries = LauncherTest.list(launcher);
		int position = Arrays.asList(MainActivity.SCREENS).indexOf(Class.forName("kpop.musicradio.download." + screen)) + 1;
		entries.getChildAt(position).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		RecyclerView rows = Host.list(activity, R.id.recycler);
		host.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		Host.layout(activity);
		return activity;
	}

	@Test
	public void opensFromLauncherAndListsStreams() throws Exception {
		Activity activity = open();
		assertEquals(RuntimeEnvironment.getApplication().getString(res("string", screen + "_activity_title")), activity.getTitle().toString());
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		assertEquals("Stand-in Radio 1", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Stand-in Radio 2", ((TextView) rows.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
	}

	TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	void tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		host.settle();
	}

	AudioService.PlaybackState state() {
		return host.service(AudioService.class).getPlaybackState();
	}

	@Test
	public void rowPlaysAndControlsPauseStopAndMove() throws Exception {
		Activity activity = open();
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((AudioListAdapter) rows.getAdapter()).getItem(i).uri),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		rows.getChildAt(0).performClick();
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		assertEquals("Stand-in Radio 1", text(activity, R.id.track_title).getText().toString());
		Host.layout(activity);
		assertTrue(rows.getChildAt(0).isActivated());

		tap(activity, R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, state());
		int visibility = text(activity, R.id.time_current).getVisibility();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(BlinkController.INTERVAL_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue("time blinks", visibility != text(activity, R.id.time_current).getVisibility());

		tap(activity, R.id.next);
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		assertEquals("Stand-in Radio 2", text(activity, R.id.track_title).getText().toString());
		tap(activity, R.id.prev);
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		assertEquals("Stand-in Radio 1", text(activity, R.id.track_title).getText().toString());

		tap(activity, R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, state());
		assertEquals("0:00", text(activity, R.id.time_current).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void streamThatFailsShowsError() throws Exception {
		Activity activity = open();
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		ShadowMediaPlayer.addException(DataSource.toDataSource(((AudioListAdapter) rows.getAdapter()).getItem(0).uri),
				new java.io.IOException("unreachable"));
		rows.getChildAt(0).performClick();
		host.settle();
		assertEquals(AudioService.PlaybackState.Stopped, state());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_play_track, "Stand-in Radio 1"),
				text(activity, R.id.track_title).getText().toString());
	}
}
