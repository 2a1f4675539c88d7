/*
 * Background IntentService that runs playlist jobs one intent at a time. It loads a playlist file,
 * rejecting it when the file is older than a maximum age. It expands the current playlist with
 * tracks from string array resources, and it saves a playlist to a file. Results go out as local
 * broadcasts carrying the filename, the playlist id or the status name, while the playlist itself
 * stays in a static field that the next expand or save reads. Each status change is also written
 * to private shared preferences so the static helpers can read it from elsewhere. Cancel intents
 * are handled in onStartCommand, ahead of the worker queue.
 */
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
 * Worker service that loads, expands and saves playlists and reports
 * the results through local broadcasts.
 */
public class Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager extends IntentService {
	/**
	 * Returns the same text as _PREFIX, so other classes can build the action and broadcast names
	 * from it.
	 */
	public static String getPrefix() {
		return "kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.";
	}
	private static final String _PREFIX = "kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.";
	/**
	 * Names the preferences file that holds the single "STATUS" key; it is the prefix without its
	 * trailing dot.
	 */
	private static final String PREFS_NAME = "kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager";

	// Play list broadcast actions
	private static final String PLAYLIST_LOADED = _PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Its STATUS extra says why no playlist came back.
	 */
	private static final String PLAYLIST_NOT_LOADED = _PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = _PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = _PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
	 * Sent for failures and cancellations of every job; it always carries STATUS, and carries the
	 * filename or playlist id only when they are known.
	 */
	private static final String ERROR = _PREFIX + "broadcast.ERROR";

	// Play list actions
	private static final String ACTION_LOAD = _PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = _PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = _PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = _PREFIX + "action.CANCEL";

	// Intent extras
	private static final String EXTRA_FILENAME = "kpop.musicradio.download.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "kpop.musicradio.download.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Default maximum age of a loaded playlist (one day)
	private static final long OLD_PLAYLIST_MILLISECS = 86400000L;
	
	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile; each load and each save replaces it.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistBuilder expander;

	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it outlives any one service instance; load, expand and setLoadedPlaylist write
	 * it, and expand and save read it.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Mirrors the last value passed to setStatus, and broadcasts report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a cancel intent sets it, it stays true for the life of this instance, and the load and
	 * expand branches check it.
	 */
	private volatile boolean cancelled;
	
	//
	// Building intents
	//
	
	/**
	 * Create an intent for loading a playlist of the specified name, 
	 * regardless of the last modified time of the playlist file.
	 * @param playlistFilename The filename of the playlist.
	 * @return The intent
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	public Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager");
	}

	//
	// Service lifecycle methods
	//
	@Override
	public void onCreate() {
		super.onCreate();
		// This must exist before any intent is handled, since every result is sent through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// This runs on the main thread as each intent arrives, before the intent is queued, so
			// a cancel can reach a load or expand already running on the worker thread.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (null != store) {
					// The loader is cancelled by setting its state field, and the builder by its
					// cancel() method.
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				// The cancel intent still goes to super below and is queued, and onHandleIntent
				// does nothing for it.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save under way is not cancelled here, but pending or running loads are.
		if (status != PlaylistStatus.SAVING) {
			if (null != store) {
				if (store.isPending() || store.isRunning()) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (null != expander) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time in arrival order.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day, but createLoadIntent always sends 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, OLD_PLAYLIST_MILLISECS);
				Playlist playlist = null;
				// A missing or empty filename fails at once with ERROR_LOADING, without touching
				// any file.
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is tested before the result, so a playlist that finished
					// loading as a cancel arrived is neither stored nor broadcast, though
					// loadPlaylist has already passed it to AudioService.
					if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null != playlist) {
						if (null != playlist) {
							// Broadcast the loaded playlist
							Intent intentPlaylist = new Intent();
							intentPlaylist.setAction(PLAYLIST_LOADED);
							intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
							// The broadcast carries only the filename and the id; the playlist
							// itself is left in the static field for getLoadedPlaylist.
							setLoadedPlaylist(playlist);
							intentPlaylist.putExtra(EXTRA_FILENAME, filename);
							intentPlaylist.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(intentPlaylist);
						}
					}
					else {
						// Reached when loadPlaylist returned null without a cancel; the status is
						// then STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader
						// reported failure.
						Intent intentPlaylist = new Intent();
						intentPlaylist.setAction(PLAYLIST_NOT_LOADED);
						intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
						intentPlaylist.putExtra(EXTRA_STATUS, status.name());
						intentPlaylist.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(intentPlaylist);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean doSave = false;
				Playlist playlist = null;
				// Expansion needs a playlist stored in the static field by an earlier load or
				// expand; without one it ends in ERROR_EXPANDING with neither filename nor id.
				Playlist playlistIn = Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.getLoadedPlaylist();
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				if (null != playlistIn) {
					// Each extra names a string array resource, and all four arrays are passed
					// together to addTracks.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so a save can be requested; savePlaylist
					// then rejects the name and broadcasts ERROR_SAVING.
					if (!"".equals(filename)) {
						doSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					} // else cannot save after all
					// A cancel received before expansion starts skips the building step.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIn.id);
					}
					else if (null != playlistIn) {
						Resources resources = getResources();
						if (null != resources) {
							// The builder keeps the input's id and title, and the lines below copy
							// its name, description, category and source URL.
							expander = new Playlist.PlaylistBuilder(playlistIn.id, playlistIn.title);
							if (null != expander) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.name = playlistIn.name;
								expander.description = playlistIn.description;
								expander.category = playlistIn.category;
								expander.sourceUrl = playlistIn.sourceUrl;
								playlist = expander.addTracks(files, titles, 
										descriptions, trackTypes).build();
							}
						}
					}
					// Checked after building, so a cancel that arrives during addTracks or build
					// discards the result even when a playlist came back.
					if (null != expander && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIn.id);
					}
					else {
						if (null != playlist) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is given the expanded playlist.
							AudioService.onPlaylistExpanded(playlist);
							if (null != playlist) {
								// Broadcast the expanded playlist
								Intent intentPlaylist = new Intent();
								intentPlaylist.setAction(PLAYLIST_EXPANDED);
								intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
								setLoadedPlaylist(playlist);
								intentPlaylist.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(intentPlaylist);
							}
							// The save runs after the broadcast, so the status moves on from
							// EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each with its
							// own broadcast.
							if (doSave) {
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistIn.id);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds; with no playlist there, savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.getLoadedPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing because it already has been handled in onStartCommand()
			}
		}
	}

	//
	// Performing actions
	//
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns the playlist only when the file loads and is recent enough; otherwise it returns
		// null and the reason is left in status.
		Playlist playlist = null;
		// A new loader per call, stored in the field before load runs so that a cancel from the
		// main thread can reach it.
		store = new Playlist.PlaylistLoader();
		if (null != store) {
			boolean load = false;
			try {
				// The time is taken before loading, so the time a slow load takes is not counted
				// in the file's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled() || store.hasFailed()) {
					// Loading was cancelled or failed before it could finish
				}
				else {
					long agePlaylistMillis = now - store.timestamp;
					// Example: with a max age of 86,400,000 and a file stamped two hours earlier,
					// the age is 7,200,000 and the playlist loads; at 25 hours it is STALE. A
					// negative age, a timestamp in the future, is also STALE unless the max age is
					// 0 or less.
					if (maxAgeMillis <= 0 
							|| agePlaylistMillis >= 0 && agePlaylistMillis <= maxAgeMillis) {
						load = true;
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}					
				}
				if (load) {
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here, before onHandleIntent checks for cancellation.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Reinitializing store wipes out what was loaded, fine as long
			// it is no longer needed.
			store = new Playlist.PlaylistLoader(playlist);
			if (null != store) {
				try {
					// Success returns early, while an IOException falls through to the shared
					// ERROR_SAVING path, which puts the filename in the error broadcast.
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	//
	// Status kept in the shared preferences
	//
	private void setStatus(PlaylistStatus status) {
		// The field is set first, so a broadcast sent right after reports the new status; other
		// classes see only the persisted copy, through readStatus.
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the worker thread
				// goes on.
				editor.commit();
			}
		}
	}

	/**
	 * These checks read the persisted status, so they work from any component, and they also
	 * report a status left over after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING == status 
				|| PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.SAVING == status 
				|| PlaylistStatus.EXPANDING == status;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status was saved yet; valueOf throws IllegalArgumentException if
		// the stored text is not a PlaylistStatus name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String tag = "STATUS";
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains(tag)) {
				status = PlaylistStatus.valueOf(prefs.getString(tag, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	//
	// Broadcast Messages
	//
	
	private void broadcastSaved(String filename) {
		Intent intentPlaylist = new Intent();
		intentPlaylist.setAction(PLAYLIST_SAVED);
		intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
		intentPlaylist.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intentPlaylist);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intentError = new Intent();
		intentError.setAction(ERROR);
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		// Holds the status at send time, for example ERROR_SAVING or CANCELLED_LOADING.
		intentError.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			intentError.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId) {
			intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intentError);
	}
	
    /**
     * Package-visible, so other classes can set the playlist that the next expand or save works
     * on.
     */
    static void setLoadedPlaylist(Playlist newPlaylist) {
		loadedPlaylist = newPlaylist;
	}


	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

}
