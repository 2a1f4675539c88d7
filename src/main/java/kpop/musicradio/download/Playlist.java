package kpop.musicradio.download;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks with its current position and its repeat and shuffle modes. Lists are
 * made by PlaylistBuilder (from the station's arrays, expanding .pls and .m3u entries into the
 * streams they list) and kept in a JSON file by PlaylistLoader.
 */
public class Playlist {

	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum PlaylistSource { AUTOMATIC }

	/** Why the list moves on: the listener asked for it, or the track ended. */
	public enum AdvanceReason { MANUAL, COMPLETED }

	/** The list's key, such as "Screen/radio_playlist_1": two lists with the same id are the same list. */
	public String id;
	/** The screen that owns the list. */
	public String ownerClassName;
	public String title;
	public String name;
	public String description;
	public String category;
	public String sourceUrl;
	public String extras;
	public String info;
	public String options;
	public String creator;
	public String image;
	/** Asset folder that asset URIs are relative to. */
	public String folder;
	public PlaylistSource source = PlaylistSource.AUTOMATIC;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track. setCurrentIndex keeps this either a valid index or -1.
	 */
	private int currentIndex = -1;
	private final Random random = new Random();

	/** True when the station's arrays name a .pls or .m3u playlist that must be expanded into streams. */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		for (String file : context.getResources().getStringArray(filesResId)) {
			if (isPlaylistFile(file)) {
				return true;
			}
		}
		return false;
	}

	static boolean isPlaylistFile(String file) {
		String path = file.toLowerCase().replaceAll("[?#].*$", "");
		return path.endsWith(".pls") || path.endsWith(".m3u") || path.endsWith(".m3u8");
	}

	/** Lists need no shared setup before use; kept for the screens that ask for it. */
	public static void ensureInitialized() {
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		return isValidIndex(index) ? items.get(index).uri : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public boolean isCurrentIndex(int index) {
		// The index >= 0 test keeps -1 (no current track) from ever matching.
		return index >= 0 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public void setCurrentIndex(int index) {
		// An out-of-range index clears the current track instead of throwing.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Matching uses AudioItem.isSameAs. With duplicates, the first match wins.
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// TextUtils.equals treats two nulls as equal, so a null uri finds the first track
			// without one.
			if (TextUtils.equals(items.get(i).uri, uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track: a finished track repeats under ONE_TRACK, shuffle picks another track
	 * at random, and the end wraps round only under ALL_TRACKS. False when there is no next track.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// A completed track under ONE_TRACK stays current. A manual skip still moves on, and so
		// does a list with no current track.
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex >= 0) {
			return true;
		}
		// Shuffle needs at least two tracks, because the loop draws until it gets an index other
		// than the current one. Shuffle never reports an end, whatever the repeat mode.
		if (shuffleMode == ShuffleMode.SHUFFLE && items.size() > 1) {
			int index;
			do {
				index = random.nextInt(items.size());
			} while (index == currentIndex);
			currentIndex = index;
			return true;
		}
		// From -1 (no current track) this moves to 0.
		if (currentIndex + 1 < items.size()) {
			currentIndex++;
			return true;
		}
		// At the end, a manual skip always wraps to the first track. A completed track stops only
		// under OFF.
		if (repeatMode == RepeatMode.OFF && reason == AdvanceReason.COMPLETED) {
			return false;
		}
		currentIndex = 0;
		return true;
	}

	/** Moves to the previous track, wrapping round to the last one. */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		// From 0 or -1 this wraps to the last track. With 5 tracks, 0 becomes 4.
		currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
		return true;
	}

	/** The same list: same id. */
	public boolean matches(Playlist other) {
		// Two lists with null ids match each other.
		return other != null && TextUtils.equals(id, other.id);
	}

	/** The same list with the same tracks. */
	public boolean isEqualTo(Object other) {
		// Tracks must match in the same order, not just as a set.
		if (!(other instanceof Playlist) || !matches((Playlist) other) || ((Playlist) other).size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(((Playlist) other).items.get(i))) {
				return false;
			}
		}
		return true;
	}

	private enum WorkState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

	/**
	 * Makes a Playlist: its fields are copied into the list, tracks come from the station's arrays,
	 * and addTracks expands each .pls or .m3u entry into the streams it lists. build() gives null when
	 * an expansion failed or the builder was cancelled.
	 */
	public static class PlaylistBuilder {
		public String id;
		public String ownerClassName;
		public String title;
		public String name;
		public String description;
		public String category;
		public String sourceUrl;
		public String extras;
		public String info;
		public String options;
		public String creator;
		public String image;
		public String folder;
		public PlaylistSource source = PlaylistSource.AUTOMATIC;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

		private final List<AudioItem> items = new ArrayList<AudioItem>();
		/**
		 * Volatile because cancel() runs on another thread while add() runs on the worker.
		 */
		private volatile WorkState state = WorkState.PENDING;
		private volatile HttpURLConnection connection;

		public PlaylistBuilder(Context context) {
		}

		public PlaylistBuilder(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/** Adds the station's tracks from its resource arrays, as they are. */
		public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId,
				int descriptionsResId, int typesResId) {
			android.content.res.Resources resources = context.getResources();
			add(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
					resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId), false);
			return this;
		}

		/** Adds the tracks, downloading each .pls or .m3u entry and adding the streams it lists instead. */
		public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
			state = WorkState.RUNNING;
			add(files, titles, descriptions, types, true);
			// Moves to DONE only if still RUNNING, so a cancel or failure during add is not
			// overwritten.
			if (state == WorkState.RUNNING) {
				state = WorkState.DONE;
			}
			return this;
		}

		private void add(String[] files, String[] titles, String[] descriptions, String[] types, boolean expand) {
			// The loop stops at the first failed expansion or at a cancel. Tracks added so far
			// stay, but build() then gives null.
			for (int i = 0; i < files.length && state != WorkState.CANCELLED && state != WorkState.FAILED; i++) {
				// Missing titles and descriptions become "", and a missing type passes null to
				// fromName.
				String title = i < titles.length ? titles[i] : "";
				String description = i < descriptions.length ? descriptions[i] : "";
				AudioItem.TrackType type = AudioItem.TrackType.fromName(i < types.length ? types[i] : null);
				// fromResources passes expand=false, so playlist-file entries are kept as single
				// tracks.
				if (!expand || !isPlaylistFile(files[i])) {
					items.add(new AudioItem(files[i], title, description, type));
					continue;
				}
				try {
					for (String[] entry : parsePlaylist(download(files[i]))) {
						// A title from the playlist file wins over the station's title.
						// Description and type always come from the station entry.
						items.add(new AudioItem(entry[0], entry[1] != null ? entry[1] : title, description, type));
					}
				} catch (IOException e) {
					// Disconnecting in cancel() makes the read fail. Keeping CANCELLED here stops
					// that failure being reported as FAILED.
					if (state != WorkState.CANCELLED) {
						state = WorkState.FAILED;
					}
				}
			}
		}

		private String download(String url) throws IOException {
			// Kept in a field so that cancel() can disconnect it from another thread.
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A connect or read taking over 15 s throws IOException and fails the whole expansion.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				// Any status but 200, redirects included, fails the expansion.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
				}
				return readAll(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		}

		/** Each stream of a .pls or (extended) .m3u file as {url, title or null}. */
		static List<String[]> parsePlaylist(String text) {
			List<String[]> entries = new ArrayList<String[]>();
			String pendingTitle = null;
			for (String line : text.split("\r?\n")) {
				line = line.trim();
				if (line.toLowerCase().startsWith("file")) {
					entries.add(new String[] { line.substring(line.indexOf('=') + 1).trim(), null });
				} else if (line.toLowerCase().startsWith("title") && !entries.isEmpty()) {
					entries.get(entries.size() - 1)[1] = line.substring(line.indexOf('=') + 1).trim();
				} else if (line.startsWith("#EXTINF")) {
					// "#EXTINF:123,Artist - Song" gives "Artist - Song". The title applies only to
					// the next URL line.
					pendingTitle = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1).trim() : null;
				} else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.contains("://")) {
					entries.add(new String[] { line, pendingTitle });
					pendingTitle = null;
				}
			}
			return entries;
		}

		public Playlist build() {
			// A builder still PENDING (only fromResources used) builds normally.
			if (state == WorkState.FAILED || state == WorkState.CANCELLED) {
				return null;
			}
			Playlist playlist = new Playlist();
			playlist.id = id;
			playlist.ownerClassName = ownerClassName;
			playlist.title = title;
			playlist.name = name;
			playlist.description = description;
			playlist.category = category;
			playlist.sourceUrl = sourceUrl;
			playlist.extras = extras;
			playlist.info = info;
			playlist.options = options;
			playlist.creator = creator;
			playlist.image = image;
			playlist.folder = folder;
			playlist.source = source;
			playlist.repeatMode = repeatMode;
			playlist.shuffleMode = shuffleMode;
			// The track list is copied, but the AudioItem objects are shared with the builder.
			playlist.items.addAll(items);
			return playlist;
		}

		/** Stops a running expansion; its playlist download is cut off. */
		public void cancel() {
			state = WorkState.CANCELLED;
			HttpURLConnection running = connection;
			if (running != null) {
				running.disconnect();
			}
		}

		public boolean isCancelled() {
			return state == WorkState.CANCELLED;
		}

		public boolean isPending() {
			return state == WorkState.PENDING;
		}

		public boolean isRunning() {
			return state == WorkState.RUNNING;
		}
	}

	/**
	 * Reads to end of stream, always closes it, and decodes the bytes as UTF-8.
	 */
	static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Reads and writes a playlist as a JSON file in the app's files folder, with the time it was
	 * written, so that a caller can tell a fresh list from a stale one.
	 */
	public static class PlaylistLoader {

		public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLING, CANCELLED }

		/**
		 * Public and volatile because PlaylistManager sets it to CANCELLED from the main thread
		 * during a load.
		 */
		public volatile LoaderState state = LoaderState.PENDING;
		/** When the loaded file was written, in milliseconds since the epoch. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** Reads the file; a missing file throws FileNotFoundException. */
		public void load(Context context, String filename) throws IOException {
			state = LoaderState.RUNNING;
			try {
				JSONObject json = new JSONObject(readAll(context.openFileInput(filename)));
				Playlist loaded = new Playlist();
				// "timestamp" and "items" are required. If either is missing, a JSONException is
				// reported as an unreadable file.
				timestamp = json.getLong("timestamp");
				// Absent keys give null. save() leaves out null fields, because JSONObject.put
				// with a null value removes the key, so nulls round-trip.
				loaded.id = json.optString("id", null);
				loaded.ownerClassName = json.optString("ownerClassName", null);
				loaded.title = json.optString("title", null);
				loaded.name = json.optString("name", null);
				loaded.description = json.optString("description", null);
				loaded.category = json.optString("category", null);
				loaded.sourceUrl = json.optString("sourceUrl", null);
				loaded.folder = json.optString("folder", null);
				JSONArray tracks = json.getJSONArray("items");
				for (int i = 0; i < tracks.length(); i++) {
					JSONObject track = tracks.getJSONObject(i);
					AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
							track.optString("description", null), AudioItem.TrackType.valueOf(track.getString("type")));
					item.artist = track.optString("artist", null);
					item.album = track.optString("album", null);
					item.year = track.optString("year", null);
					loaded.items.add(item);
				}
				// A saved index that no longer fits the tracks becomes -1.
				loaded.setCurrentIndex(json.optInt("currentIndex", -1));
				// If the load was cancelled meanwhile, the earlier playlist and the CANCELLED
				// state are kept.
				if (state == LoaderState.RUNNING) {
					playlist = loaded;
					state = LoaderState.DONE;
				}
			} catch (JSONException | IllegalArgumentException e) {
				state = LoaderState.FAILED;
				throw new IOException("Unreadable playlist file " + filename, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** Writes the playlist given to the constructor to the file. */
		public void save(Context context, String filename) throws IOException {
			// Needs the playlist given to the one-argument constructor.
			state = LoaderState.RUNNING;
			try {
				JSONObject json = new JSONObject();
				// The write time that load() reads back for the age check.
				json.put("timestamp", System.currentTimeMillis());
				json.put("id", playlist.id);
				json.put("ownerClassName", playlist.ownerClassName);
				json.put("title", playlist.title);
				json.put("name", playlist.name);
				json.put("description", playlist.description);
				json.put("category", playlist.category);
				json.put("sourceUrl", playlist.sourceUrl);
				json.put("folder", playlist.folder);
				json.put("currentIndex", playlist.currentIndex);
				JSONArray tracks = new JSONArray();
				for (AudioItem item : playlist.items) {
					tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
							.put("description", item.description).put("type", item.type.name())
							.put("artist", item.artist).put("album", item.album).put("year", item.year));
				}
				json.put("items", tracks);
				// MODE_PRIVATE replaces any existing file of that name.
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(json.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				// DONE is set only after the bytes were written and the stream closed.
				state = LoaderState.DONE;
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Unable to write playlist file " + filename, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** The playlist that was loaded. */
		public Playlist getPlaylist(Context context) {
			// Null until a load finishes, unless a playlist was given to the constructor.
			return playlist;
		}

		public boolean isCancelled() {
			// CANCELLING counts as cancelled too.
			return state == LoaderState.CANCELLED || state == LoaderState.CANCELLING;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}
	}
}
