package kpop.musicradio.download;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs every queued intent in turn on one worker thread, so only ACTION_CANCEL,
 * which onStartCommand intercepts, can reach a LOAD or EXPAND that is already running.
 */
public class Shoutcastradio_1594500239_f732ea8172_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PREFIX = "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";	
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	private static final String EXTRA_PREFIX = "kpop.musicradio.download.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Names the preference file that saveStatus and readStatus both use; the two must stay equal.
	 */
	private static final String STATE = "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager";	
	private static final String STATUS_KEY = "STATUS";
	private LocalBroadcastManager broadcaster;
	/**
	 * Static so the loaded playlist outlives each service instance; EXPAND and SAVE read it even
	 * when it was loaded by an earlier instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand sets these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by every load and every save, so a cancel only reaches the most recent loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * broadcastError reads this field, so setStatus must run before each broadcastError call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Shoutcastradio_1594500239_f732ea8172_PlaylistManager() {
		super("Shoutcastradio_1594500239_f732ea8172_PlaylistManager");
	}

	/**
	 * Creates an intent to start this service with action = ACTION_LOAD, and
	 * with string extra = filename, and long extra max age = 0 (no age limit)
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The action must match the ACTION_LOAD check in onHandleIntent, or the intent is ignored.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1594500239_f732ea8172_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check in loadPlaylist; without this extra,
		// onHandleIntent would fall back to a one-day limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
		
	/**
	 * Matches the leading part of ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE and ACTION_CANCEL.
	 */
	public static String getActionPrefix() {
		return "kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.";
	}
	
	/**
	 * Loads the playlist with the given filename. If the given max age is
	 * greater than zero then a playlist file that is more than max age
	 * milliseconds old is not loaded.
	 * 
	 * Does not save the playlist.
	 * 
	 * @return the playlist, or null if it was not loaded. Sets the status
	 *    accordingly
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A new loader replaces the field on every call.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		
		try {
			// The time is taken before open() so the time spent opening the file is not counted as
			// age.
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			// A loader that was cancelled or failed without throwing sets no status here, so the
			// status stays LOADING and null is returned.
			if (!(loader.isCancelled() || loader.hasFailed())) {
				final long age = now - loader.timestamp;
				// A negative age means the file timestamp is in the future, and that is also
				// treated as stale. For example, with a max age of 86400000 and an age of
				// 90000000, the status becomes STALE and null is returned.
				if ((maxAgeMillis > 0L) && ((age < 0L) || ((age > maxAgeMillis)))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent broadcasts PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Uses the given context to read the playlist manager status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN until setStatus has persisted a value.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(STATE, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// valueOf throws if the stored name is not a constant of PlaylistStatus, so renaming a
			// constant breaks statuses that were saved earlier.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
		
	/**
	 * Broadcasts a BROADCAST_PLAYLIST_SAVED intent with category CATEGORY_DEFAULT
	 * and filename as extra = EXTRA_FILENAME
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Broadcasts a BROADCAST_ERROR intent with category CATEGORY_DEFAULT, with
	 * status as string extra EXTRA_STATUS = status.name(), and with filename as
	 * string extra = EXTRA_FILENAME if non-null, and with playlist id as string
	 * extra = EXTRA_PLAYLIST_ID if non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
			}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Saves the status under the given key
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(STATE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so another component calling readStatus right
				// after this sees the new status.
				editor.commit();				
			}
		}		
	}

	/**
	 * Sets the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * If the given playlist and filename are non-blank then saves the playlist
	 * to the file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		// A null playlist, a null filename or an empty filename falls through to ERROR_SAVING with
		// an error broadcast.
		if (playlist != null && filename != null && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now holds a saving loader; onDestroy does not cancel it while
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				// SAVED is persisted before the broadcast, so receivers that query readStatus see
				// SAVED.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}
		} else {
			error = true;
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the status and saves it
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every status change is persisted, so the static isExpanding-style checks can read
		// progress from outside without binding to the service.
		saveStatus(STATUS_KEY, this.status);
	}
		
	/**
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Uses the given context to read the status
	 * 
	 * @return true if the status = EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted value, so it reports the last status set, even after the service has
		// stopped.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Uses the given context to read the status
	 * 
	 * @return true if the status = LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Uses the given context to read the status
	 * 
	 * @param context
	 *            a non-null ContextWrapper
	 * @return true if the status = SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		// The broadcast helpers use broadcaster, so they depend on onCreate having run.
		super.onCreate();
		// Set up the broadcaster
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If it is saving writing the playlist don't stop that
		if (status != PlaylistStatus.SAVING) {
			// Stop loading if it is loading
			if (loader != null) {
				// Only a pending or running loader is marked cancelled; a finished one keeps its
				// state.
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		// Stop expanding if it is expanding
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load an existing playlist
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When no max age extra is given, the default is one day (86400000 ms).
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
								
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
								
				// If we were cancelled then exit
				if (cancelled ||
						((loader != null) && loader.isCancelled()) ||
						((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Otherwise broadcast the loaded playlist
				if (playlist == null) {
					// Error
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING,
					// or LOADING when the loader failed without throwing.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
					return;
				}
				
				if (playlist != null) {
					// Broadcast the playlist
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced only on success, so a failed load keeps the
					// previous playlist.
					currentPlaylist = playlist;	
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand a loaded playlist
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a setCurrentPlaylist from elsewhere cannot change it
				// during this expansion.
				final Playlist current = currentPlaylist;
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Expand the current playlist
				final String id = current.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty check. For example, with a null filename and
				// SAVE_AFTER_EXPANDING true, saving is requested and savePlaylist reports
				// ERROR_SAVING.
				final boolean saveAfterExpanding =					
						(!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				// Checked only before building; a cancel during building is caught by the expander
				// check below.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
				} else {
					final Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistBuilder(current.id, current.name);
						if (expander != null) {
							// An extra missing from the intent becomes resource id 0, and
							// getStringArray throws Resources.NotFoundException for 0.
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Metadata is copied from the current playlist; only the tracks come
							// from the resource arrays.
							expander.description = current.description;
							expander.extras = current.extras;
							expander.info = current.info;
							expander.options = current.options;
							playlist = expander
									.addTracks(files, titles,
											descriptions, trackTypes).build();
						}
					}
				}

				// If the expansion was cancelled then exit
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				
				// If no errors then save and/or broadcast the result
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the PLAYLIST_EXPANDED broadcast.
					AudioService.onPlaylistExpanded(playlist);
					// Broadcast the playlist
					if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast so receivers calling getCurrentPlaylist see the
						// expanded playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					
					// The save runs after the EXPANDED broadcast, so the status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						// Save the playlist
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
					
				return;
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist; a null current playlist ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation was already handled in onStartCommand; this only drains the queued
				// intent.
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Handle cancel quickly
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which quits the worker's looper, so intents still
				// waiting in the queue are dropped. The running onHandleIntent only sees the
				// flags.
				stopSelf();
			}
		}
		// super still queues the CANCEL intent, which onHandleIntent then returns from.
		return super.onStartCommand(intent, flags, startId);
	}
}
