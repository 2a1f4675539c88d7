/*
 * Drives the ringtone and audio cache services by starting them with Intents, then checks the
 * local broadcasts they send back and the state they leave. Each test first calls listen with the
 * actions it expects. The registered receiver appends every matching Intent to the shared
 * broadcasts list, and the assertions read that list by position or through actions(). A new host
 * is built and its server started before each test and stopped after it, so downloads reach a
 * running server unless a test stops it.
 */
package kpop.musicradio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services that the screens start without a screen of their own: the sound setter and the audio cache. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Host host;
	/**
	 * Filled in arrival order, so broadcasts.get(0) is the first answer a service sent in this
	 * test.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void start() throws Exception {
		host = new Host();
		host.server.start();
	}

	@After
	public void stop() {
		host.server.stop();
	}

	void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// Adds the default category so that broadcasts carrying it still match; Intents with no
		// category match regardless.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@Test
	public void ringtoneServiceSetsTheSoundOrAnswersError() throws Exception {
		listen(SetRingtoneService.RINGTONE_SET, SetRingtoneService.ERROR);
		AudioItem song = new AudioItem("http://localhost:8765/song.mp3", "Stand-in Song", "", AudioItem.TrackType.AUDIO_FILE);
		Context app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, SetRingtoneService.class).putExtra(SetRingtoneService.AUDIO_ITEM, song)
				.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_ALARM));
		host.settle();
		// The message extra serves only as the assertion message, so a failed first broadcast
		// shows the service's own explanation.
		assertEquals(broadcasts.get(0).getStringExtra(SetRingtoneService.EXTRA_MESSAGE), SetRingtoneService.RINGTONE_SET, broadcasts.get(0).getAction());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		// With the server stopped, the song cannot be fetched, so the second answer must be ERROR;
		// this request also leaves out RINGTONE_TYPE.
		host.server.stop();
		app.startService(new Intent(app, SetRingtoneService.class).putExtra(SetRingtoneService.AUDIO_ITEM, song));
		host.settle();
		assertEquals(SetRingtoneService.ERROR, broadcasts.get(1).getAction());
	}

	/**
	 * Prefix of the cache service's action and broadcast names; for example, CACHE +
	 * "broadcast.DELETED" is reported by actions() as DELETED.
	 */
	static final String CACHE = "kpop.musicradio.download.AudioCache.";
	static final String SONG = "http://localhost:8765/song.mp3";

	Intent cacheAction(String action, String uri) {
		Context app = RuntimeEnvironment.getApplication();
		// The action string picks the command and FROM_URI names the remote file; the null data
		// URI leaves delivery to the explicit service class.
		return new Intent(CACHE + "action." + action, null, app, AudioCacheService.class)
				.putExtra("kpop.musicradio.download.extra.FROM_URI", uri);
	}

	List<String> actions() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : broadcasts) {
			// Keeps only the text after the last dot, so "...AudioCache.broadcast.ERROR" becomes
			// "ERROR".
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		}
		return actions;
	}

	@Test
	public void downloadCachesFileSavesItAndDeleteRemovesIt() throws Exception {
		listen(CACHE + "broadcast.DOWNLOADED", CACHE + "broadcast.DELETED", CACHE + "broadcast.ERROR");
		Context app = RuntimeEnvironment.getApplication();
		AudioCacheService cache = host.service(AudioCacheService.class);
		cache.switchTo("audio_cache.dat");
		app.startService(cacheAction("DOWNLOAD", SONG));
		host.settle();
		assertTrue(actions().contains("DOWNLOADED"));
		java.io.File file = new java.io.File(cache.getFilePath(SONG));
		// The cached file must hold as many bytes as the server sends for /song.mp3.
		assertEquals(ShoutcastServer.taggedMp3().length, file.length());
		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(SONG).state);
		// Asked again, the cached file is reused and the download notification goes away.
		app.startService(cacheAction("DOWNLOAD", SONG));
		host.settle();
		assertTrue(org.robolectric.Shadows.shadowOf(cache).isForegroundStopped());

		// A new process: the service loads the saved cache file.
		AudioCacheService.registerCache("audio_cache.dat", null);
		AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
		restarted.switchTo("audio_cache.dat");
		host.settle();
		// No DOWNLOAD was sent to this new instance, so a true result here can only come from the
		// saved cache file.
		assertTrue(restarted.hasCachedFile(SONG));

		app.startService(cacheAction("DELETE", SONG));
		// Waits until both the file is gone and DELETED has arrived, rather than relying on a
		// single settle.
		host.until(() -> !file.exists() && actions().contains("DELETED"));
		assertFalse(cache.hasCachedFile(SONG));
	}

	@Test
	public void refusedContentTypeEndsInError() throws Exception {
		listen(CACHE + "broadcast.DOWNLOADED", CACHE + "broadcast.ERROR");
		AudioCacheService cache = host.service(AudioCacheService.class);
		cache.switchTo("audio_cache.dat");
		// The server answers page.html as text/html, which the download must refuse; the last
		// broadcast then carries that URL in FILE and a message, and the item stays in ERROR.
		RuntimeEnvironment.getApplication().startService(cacheAction("DOWNLOAD", "http://localhost:8765/page.html"));
		host.settle();
		assertFalse(actions().contains("DOWNLOADED"));
		Intent error = broadcasts.get(broadcasts.size() - 1);
		assertEquals("http://localhost:8765/page.html", error.getStringExtra("kpop.musicradio.download.extra.FILE"));
		assertNotNull(error.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE"));
		assertEquals(CacheItem.CacheState.ERROR, cache.getItem("http://localhost:8765/page.html").state);
	}
}
