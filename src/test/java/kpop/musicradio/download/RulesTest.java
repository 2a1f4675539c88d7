/*
 * Checks rules below the screens without a Host: how a Playlist moves between tracks under each
 * repeat and shuffle mode, how AudioService moves on when a track ends, how StreamInfoTask tells a
 * stats page from other HTTP answers, and how TimeFormatter writes times. The stats lookup runs
 * against a local HttpServer on a free port.
 */
package kpop.musicradio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules that playback and track info rest on: advancing a list, ending a track, and the stats lookup's errors. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Each uri fills the first three track arrays and every type is "file", so tests can name
	 * tracks by uri alone.
	 */
	static Playlist list(String... uris) {
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("test/list", "Test");
		String[] types = new String[uris.length];
		java.util.Arrays.fill(types, "file");
		return builder.addTracks(uris, uris, uris, types).build();
	}

	@Test
	public void advancingFollowsRepeatAndShuffle() {
		// Three tracks at index 2 with repeat off: a completed last track returns false, while a
		// manual next wraps to 0 and previous wraps back to 2.
		Playlist playlist = list("a", "b", "c");
		playlist.setCurrentIndex(2);
		assertFalse("a finished last track ends the list", playlist.next(Playlist.AdvanceReason.COMPLETED));
		assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.previous());
		assertEquals(2, playlist.getCurrentIndex());

		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		assertTrue(playlist.next(Playlist.AdvanceReason.COMPLETED));
		assertEquals(0, playlist.getCurrentIndex());

		// ONE_TRACK keeps index 0 when the track completes, yet a manual next still moves on to 1.
		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		assertTrue(playlist.next(Playlist.AdvanceReason.COMPLETED));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(1, playlist.getCurrentIndex());

		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		// Ten manual steps under shuffle must each land on a valid index other than the one
		// before.
		for (int i = 0; i < 10; i++) {
			int before = playlist.getCurrentIndex();
			playlist.next(Playlist.AdvanceReason.MANUAL);
			assertTrue(playlist.getCurrentIndex() != before && playlist.isValidIndex(playlist.getCurrentIndex()));
		}
	}

	@Test
	public void finishedTrackPlaysNextOnlyWhileTheListGoesOn() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Playlist playlist = list("http://localhost/1.mp3", "http://localhost/2.mp3");
		for (int i = 0; i < 2; i++) {
			// Each track lasts 1000 ms with no preparation delay, so the first 1500 ms of idling
			// pass the end of track 0 and start track 1, and the next 1500 ms pass the end of
			// track 1 at about 2000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getUri(i)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		service.setPlaylist(playlist);
		service.onStartCommand(new Intent(service.getPlayAction()).putExtra("kpop.musicradio.download.extra.TRACK_INDEX", 0), 0, 1);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue("the list ends after its last track", service.isStopped());
	}

	/** Runs a stats lookup against a server whose 7.html answers with the given status and body. */
	static List<Object> lookUp(int status, String body) throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress when the stream
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		List<Object> results = new ArrayList<>();
		try {
			// Errors arrive as Integer codes and stats as objects, in callback order, so the tests
			// can check both kind and sequence.
			new StreamInfoTask(new StreamInfoTask.ResultListener() {
				@Override
				public void onError(String url, int error) {
					results.add(error);
				}

				@Override
				public void onResult(ShoutcastStats stats) {
					results.add(stats);
				}
			}).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
			// Polls for up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so
			// results the task posts there are delivered; it stops at the first round that leaves
			// any result.
			for (int i = 0; i < 500 && results.isEmpty(); i++) {
				Thread.sleep(10);
				org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		return results;
	}

	@Test
	public void statsLookupTellsStatsPageFromOtherAnswers() throws Exception {
		// Traced through the fields: the third value, 5, is peakListeners, and the seventh, the
		// text after the last comma, is the song title.
		List<Object> ok = lookUp(200, "<html><body>3,1,5,100,4,128,Artist - Song</body></html>");
		assertEquals(1, ok.size());
		ShoutcastStats stats = (ShoutcastStats) ok.get(0);
		assertEquals("Artist - Song", stats.getSongTitle());
		assertEquals(5, stats.peakListeners);

		// A 200 page without the comma list reports ERROR_NOT_STATS and then the shared
		// ShoutcastStats.empty() instance.
		List<Object> notStats = lookUp(200, "<html><body>Welcome</body></html>");
		assertEquals(StreamInfoTask.ERROR_NOT_STATS, notStats.get(0));
		assertSame(ShoutcastStats.empty(), notStats.get(1));

		List<Object> missing = lookUp(404, "gone");
		assertEquals(StreamInfoTask.ERROR_NOT_FOUND, missing.get(0));
		assertNotSame(ShoutcastStats.empty(), ok.get(0));
	}

	@Test
	public void timeShowsHoursOnlyFromAnHourOn() {
		// 65000 ms is 65 s, shown as 1:05; 3725000 ms is 3725 s, that is 1 h, 62 min mod 60 = 2
		// and 5 s, shown as 1:02:05.
		assertEquals("1:05", TimeFormatter.format(65000));
		assertEquals("1:02:05", TimeFormatter.format(3725000));
	}
}
