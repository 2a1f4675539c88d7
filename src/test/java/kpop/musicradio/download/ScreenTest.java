/*
 * Runs every test once per screen name from screens(), opening that screen through its launcher
 * row and checking its stream list, player controls, error text, track info dialog, saved
 * playlist, refresh, cancel, shuffle and repeat, sharing, and playback from the download cache.
 * Each test gets a new Host whose server is started before and stopped after; the Host holds the
 * bound AudioService and AudioCacheService, and its until and settle calls run the main looper and
 * deliver started-service intents so background work finishes before assertions. The screen name
 * also builds resource names, the saved file name and the playlist manager class.
 */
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

	/**
	 * The name pattern puts the screen name into each run's test name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ "Shoutcastradio_1594500238_fa0a1ec0b1" },
				{ "Shoutcastradio_1594500239_3252b5b3ec" },
				{ "Shoutcastradio_1594500239_45c20f5199" },
				{ "Shoutcastradio_1594500239_4b266deabd" },
				{ "Shoutcastradio_1594500239_5ff1dc800b" },
				{ "Shoutcastradio_1594500239_86dd2d8e1c" },
				{ "Shoutcastradio_1594500239_950df16257" },
				{ "Shoutcastradio_1594500239_9e0b183803" },
				{ "Shoutcastradio_1594500239_f26f75076a" },
				{ "Shoutcastradio_1594500239_f732ea8172" } });
	}

	private final String screen;
	private Host host;
	/**
	 * Kept from open() so a test can take the first screen through pause, stop and destroy before
	 * opening another.
	 */
	private org.robolectric.android.controller.ActivityController<? extends Activity> controller;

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
		// Resources are looked up by name because the names are built from the screen parameter;
		// getIdentifier returns 0 when no such resource exists.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "kpop.musicradio.download");
	}

	/** Opens the screen from the launcher and waits until its list is filled. */
	Activity open() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView entries = LauncherTest.list(launcher);
		// Row 0 of the launcher is the header, so a screen at SCREENS index 2 is row 3; a class
		// missing from SCREENS gives -1 + 1 = 0, the header row.
		int position = Arrays.asList(MainActivity.SCREENS).indexOf(Class.forName("kpop.musicradio.download." + screen)) + 1;
		entries.getChildAt(position).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The screen is built from the recorded intent so it starts with the component and extras
		// the launcher gave it.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		Activity activity = controller.get();
		RecyclerView rows = Host.list(activity, R.id.recycler);
		// Host.list has laid the screen out; until then runs the looper and started services, for
		// up to 10 s, until the adapter holds at least one row.
		host.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		// Laid out again so rows filled after the first layout exist as child views.
		Host.layout(activity);
		return activity;
	}

	@Test
	public void opensFromLauncherAndListsStreams() throws Exception {
		Activity activity = open();
		assertEquals(RuntimeEnvironment.getApplication().getString(res("string", screen + "_activity_title")), activity.getTitle().toString());
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		// The first two rows carry the titles of the two streams that Host registers with the
		// media player.
		assertEquals("Stand-in Radio 1", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Stand-in Radio 2", ((TextView) rows.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
	}

	TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * settle repeats looper idling and intent delivery until a pass delivers nothing, so the
	 * click's effects on the services are done before the caller checks them.
	 */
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
			// ShadowMediaPlayer needs media info for a data source before it can prepare it; each
			// row gets a 60 s entry with no delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((AudioListAdapter) rows.getAdapter()).getItem(i).uri),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		rows.getChildAt(0).performClick();
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		assertEquals("Stand-in Radio 1", text(activity, R.id.track_title).getText().toString());
		// A layout pass brings the adapter's change of the playing row onto its child view before
		// isActivated is read.
		Host.layout(activity);
		assertTrue(rows.getChildAt(0).isActivated());

		tap(activity, R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, state());
		// While paused the current time blinks: after one BlinkController interval its visibility
		// must differ from the value read right after pausing.
		int visibility = text(activity, R.id.time_current).getVisibility();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(BlinkController.INTERVAL_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue("time blinks", visibility != text(activity, R.id.time_current).getVisibility());

		// Next moves from row 0 to row 1 and prev moves back, each time waiting for playback to
		// resume.
		tap(activity, R.id.next);
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		assertEquals("Stand-in Radio 2", text(activity, R.id.track_title).getText().toString());
		tap(activity, R.id.prev);
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		assertEquals("Stand-in Radio 1", text(activity, R.id.track_title).getText().toString());

		tap(activity, R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, state());
		// Stopping resets the shown time to 0:00 and swaps the pause button back to play.
		assertEquals("0:00", text(activity, R.id.time_current).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void streamThatFailsShowsError() throws Exception {
		Activity activity = open();
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		// Setting a data source with the first row's uri now throws this IOException, so playback
		// of that row fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(((AudioListAdapter) rows.getAdapter()).getItem(0).uri),
				new java.io.IOException("unreachable"));
		rows.getChildAt(0).performClick();
		host.settle();
		assertEquals(AudioService.PlaybackState.Stopped, state());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_play_track, "Stand-in Radio 1"),
				text(activity, R.id.track_title).getText().toString());
	}

	/** Long-presses a row, picks the context menu entry with the title, and lets the work finish. */
	void contextMenu(Activity activity, int position, int title) throws Exception {
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		// The framework's ContextMenuBuilder is filled by the row itself, which yields the row's
		// menu without a real long press.
		com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(activity);
		rows.getChildAt(position).createContextMenu(menu);
		// Every item whose title matches the string is passed to the activity, not only the first.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
				activity.onContextItemSelected(menu.getItem(i));
			}
		}
		host.settle();
	}

	/** Shows track info for a row and returns the info dialog's text views once it is up. */
	android.app.Dialog trackInfo(Activity activity, int position) throws Exception {
		String title = ((AudioListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getItem(position).title;
		contextMenu(activity, position, R.string.audio_context_menu_track_info);
		// Waiting for a title that starts with this row's name skips an info dialog that an
		// earlier call left showing for another row.
		host.until(() -> infoDialog() != null && shown(infoDialog(), R.id.title_text).startsWith(title));
		return infoDialog();
	}

	static android.app.Dialog infoDialog() {
		android.app.Dialog latest = null;
		// The last showing dialog that holds a title_text view wins; the result is null when none
		// is showing.
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
				latest = dialog;
			}
		}
		return latest;
	}

	String shown(android.app.Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// Hidden views read as null, which lets tests assert that a section is not shown.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void trackInfoShowsStreamStatsAndFileTags() throws Exception {
		Activity activity = open();
		// Set before the lookup so the stats the lookup reads carry this song title.
		host.server.songTitle = "Now On Air";
		android.app.Dialog dialog = trackInfo(activity, 0);
		assertTrue(shown(dialog, R.id.title_text).startsWith("Stand-in Radio 1"));
		// The title line joins the row's name and the current song from the stats.
		assertTrue(shown(dialog, R.id.title_text).endsWith("Now On Air"));
		String stats = shown(dialog, R.id.shoutcast_text);
		assertTrue(stats, stats.contains(activity.getString(R.string.metadata_status_online)));
		assertTrue(stats, stats.contains(activity.getString(R.string.metadata_bitrate, 128)));
		assertTrue(stats, stats.contains(activity.getString(R.string.metadata_max_listeners, 100)));
		// Robolectric prepares a managed dialog only when it first creates it: a new screen shows the next one.
		dialog = trackInfo(open(), 2);
		// The third row's file tags fill artist, album and year.
		assertEquals("Stand-in Artist", shown(dialog, R.id.artist_text));
		assertEquals("Stand-in Album", shown(dialog, R.id.album_text));
		assertEquals("2020", shown(dialog, R.id.year_text));
	}

	@Test
	public void trackInfoWithoutServerShowsItemOnly() throws Exception {
		Activity activity = open();
		// With the server down no stats arrive: the title shows the row name alone, the stats text
		// is hidden, and the description comes from the list item.
		host.server.stop();
		android.app.Dialog dialog = trackInfo(activity, 0);
		assertEquals("Stand-in Radio 1", shown(dialog, R.id.title_text));
		assertEquals(null, shown(dialog, R.id.shoutcast_text));
		assertEquals(((AudioListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getItem(0).description,
				shown(dialog, R.id.description_text));
	}

	/** The item of the screen's options menu, as its toolbar shows it. */
	static android.view.MenuItem menuItem(Activity activity, int id) {
		// Idling first lets posted menu work run, so the toolbar's menu holds its items when the
		// id is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	String manager() {
		return "kpop.musicradio.download." + screen + "_PlaylistManager";
	}

	PlaylistStatus managerStatus() throws Exception {
		// Each manager reads its status back through a static method of its own name.
		for (java.lang.reflect.Method status : Class.forName(manager()).getDeclaredMethods()) {
			// The first static method returning PlaylistStatus with one parameter is taken and
			// called with the application; getDeclaredMethods has no set order, so this relies on
			// each manager having one such method.
			if (status.getReturnType() == PlaylistStatus.class && status.getParameterCount() == 1
					&& java.lang.reflect.Modifier.isStatic(status.getModifiers())) {
				status.setAccessible(true);
				return (PlaylistStatus) status.invoke(null, RuntimeEnvironment.getApplication());
			}
		}
		throw new AssertionError("no status method");
	}

	@Test
	public void expandingSavesTheListAndRestartLoadsIt() throws Exception {
		Activity activity = open();
		// Opening the screen expanded the list, so the manager reports SAVED and the list file
		// named after the screen exists in the app's files directory.
		assertEquals(PlaylistStatus.SAVED, managerStatus());
		assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), screen + "_playlist.json").exists());
		controller.pause().stop().destroy();
		// With the first screen destroyed and the server down, the three rows of the reopened
		// screen can only come from the saved file.
		host.server.stop();
		activity = open();
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
	}

	@Test
	public void refreshExpandsAgainWithSpinner() throws Exception {
		Activity activity = open();
		android.view.MenuItem refresh = menuItem(activity, R.id.refresh);
		activity.onOptionsItemSelected(refresh);
		// The refresh item shows an action view while the list is expanded again and loses it once
		// settle has let the work finish.
		assertTrue("spinner runs", refresh.getActionView() != null);
		host.settle();
		assertEquals(null, refresh.getActionView());
		assertEquals(PlaylistStatus.SAVED, managerStatus());
	}

	@Test
	public void refreshKeepsThePlayingTrackCurrent() throws Exception {
		Activity activity = open();
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		// Row 1 plays before the refresh, and afterwards it must still be the playlist's current
		// track and still be marked activated.
		rows.getChildAt(1).performClick();
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		activity.onOptionsItemSelected(menuItem(activity, R.id.refresh));
		host.settle();
		assertEquals(1, host.service(AudioService.class).getPlaylist().getCurrentIndex());
		Host.layout(activity);
		assertTrue(rows.getChildAt(1).isActivated());
	}

	@Test
	public void playlistUrlThatFailsEndsInError() throws Exception {
		// The server is down before the screen opens, so the screen is built directly and settled
		// instead of going through open(), whose wait for rows would never end.
		host.server.stop();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		LauncherTest.list(launcher).getChildAt(Arrays.asList(MainActivity.SCREENS).indexOf(Class.forName("kpop.musicradio.download." + screen)) + 1).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		host.settle();
		assertEquals(PlaylistStatus.ERROR_EXPANDING, managerStatus());
		android.view.MenuItem refresh = menuItem(activity, R.id.refresh);
		assertEquals(null, refresh.getActionView());
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
		assertTrue(rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0);
	}

	@Test
	public void cancelStopsTheManagersWork() throws Exception {
		android.app.IntentService service = (android.app.IntentService) Robolectric.buildService(
				Class.forName(manager()).asSubclass(android.app.Service.class)).create().get();
		String prefix = "kpop.musicradio.download." + screen + ".PlaylistManager.";
		// CANCEL goes through onStartCommand, while LOAD is run at once through onHandleIntent by
		// reflection, as Host.deliver does; the LOAD that follows the CANCEL must end in
		// CANCELLED_LOADING.
		service.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
		java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, new Intent(prefix + "action.LOAD").putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "x.json"));
		assertEquals(PlaylistStatus.CANCELLED_LOADING, managerStatus());
	}

	String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void indicatorsAndMenuSetShuffleAndRepeat() throws Exception {
		Activity activity = open();
		Playlist playlist = host.service(AudioService.class).getPlaylist();
		// Each tap on the shuffle indicator flips the mode and toasts the new state.
		tap(activity, R.id.indicator_shuffle);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, playlist.shuffleMode);
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), toast());
		tap(activity, R.id.indicator_shuffle);
		assertEquals(Playlist.ShuffleMode.SEQUENTIAL, playlist.shuffleMode);
		assertEquals(activity.getString(R.string.audio_shuffle_is_off), toast());

		// From the starting mode, three repeat taps step through ONE_TRACK, ALL_TRACKS and OFF,
		// with toasts checked for the first and last.
		tap(activity, R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, playlist.repeatMode);
		assertEquals(activity.getString(R.string.repeating_current_song), toast());
		tap(activity, R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, playlist.repeatMode);
		tap(activity, R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.OFF, playlist.repeatMode);
		assertEquals(activity.getString(R.string.repeat_is_off), toast());

		// The menu items set a mode directly instead of stepping through the modes.
		activity.onOptionsItemSelected(menuItem(activity, R.id.shuffle_mode_on));
		assertEquals(Playlist.ShuffleMode.SHUFFLE, playlist.shuffleMode);
		activity.onOptionsItemSelected(menuItem(activity, R.id.repeat_mode_all));
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, playlist.repeatMode);
		// With no track current, going to the current track toasts no_current_track.
		activity.onOptionsItemSelected(menuItem(activity, R.id.goto_current_track));
		assertEquals(activity.getString(R.string.no_current_track), toast());
	}

	String shared(Activity activity) {
		// Takes the next started activity, so each share call reads its own intent and the
		// recorded intents are used up in order.
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareSendsStationOrNowPlayingText() throws Exception {
		Activity activity = open();
		// The station share is checked only while no track is current, shown by index -1.
		if (host.service(AudioService.class).getPlaylist().getCurrentIndex() == -1) {
			activity.onOptionsItemSelected(menuItem(activity, R.id.share));
			assertEquals(activity.getString(R.string.listening_to, activity.getTitle()), shared(activity));
		}

		contextMenu(activity, 1, R.string.audio_context_menu_share);
		// A row's share puts the row title and its uri, joined by a space, inside the listening_to
		// text.
		assertEquals(activity.getString(R.string.listening_to, "Stand-in Radio 2 http://localhost:8765/stream2"), shared(activity));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/stream"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).performClick();
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		activity.onOptionsItemSelected(menuItem(activity, R.id.share));
		// Sharing from the toolbar while row 0 plays puts only the title inside listening_to and
		// appends the uri after it, unlike the row share above.
		assertEquals(activity.getString(R.string.listening_to, "Stand-in Radio 1") + " http://localhost:8765/stream", shared(activity));
	}

	@Test
	public void downloadedFilePlaysFromCacheAndRowShowsIt() throws Exception {
		Activity activity = open();
		AudioItem song = ((AudioListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getItem(2);
		// Starts a download of the third row's uri; settle delivers the DOWNLOAD intent to the
		// AudioCacheService instance the host bound.
		RuntimeEnvironment.getApplication().startService(new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null,
				RuntimeEnvironment.getApplication(), AudioCacheService.class).putExtra("kpop.musicradio.download.extra.FROM_URI", song.uri));
		host.settle();
		String path = host.service(AudioCacheService.class).getFilePath(song.uri);
		// Media info is registered for the cached file's path, the data source this test expects
		// playback of row 2 to use.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		RecyclerView rows = Host.list(activity, R.id.recycler);
		rows.getChildAt(2).performClick();
		host.until(() -> state() == AudioService.PlaybackState.Playing);
		Host.layout(activity);
		// The row's second text line marks the track as cached once the list is laid out again.
		assertTrue(((TextView) rows.getChildAt(2).findViewById(android.R.id.text2)).getText().toString().startsWith("Downloaded"));
	}
}
