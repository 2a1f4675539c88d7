/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread. Each step's PlaylistStatus is written to SharedPreferences, so other components can poll
 * progress through the static is... helpers, and results go out as local broadcasts. Load reads a
 * file through a Playlist.PlaylistLoader and, if it is fresh enough, makes it the static current
 * playlist. Expand rebuilds the current playlist from string-array resources named in the intent
 * and can save it afterwards, while save writes the current playlist to a file. Cancel requests
 * arrive through onStartCommand on the main thread and flag state that the worker checks after
 * each step.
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

// class to manage loading, expanding, and saving of playlists.
public class Shoutcastradio_1594500239_950df16257_PlaylistManager extends IntentService {

	/**
	 * Written by onStartCommand on the main thread and read by the worker in onHandleIntent, so it
	 * is volatile to make the write visible across threads.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the builder of the expand in progress so that onStartCommand and onDestroy can cancel
	 * it from another thread.
	 */
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Replaced on every load and save, so cancellation always reaches the most recent loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * In-memory copy of the last value passed to setStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast read it to report why a request ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it survives between service instances; set after a successful load or expand and
	 * read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1594500239_950df16257_PlaylistManager() {
		super("Shoutcastradio_1594500239_950df16257_PlaylistManager");
	}

	// *********************************************************************************************
	// LOAD INTENT
	// *********************************************************************************************
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded through
		// this intent is accepted whatever its timestamp; the one-day default in onHandleIntent
		// applies only when the extra is absent.
		Intent intent = new Intent(
				"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.LOAD",
				null, context, Shoutcastradio_1594500239_950df16257_PlaylistManager.class);
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return "kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.";
	}

	/**
	 * Returns null unless the loader finished without cancel or failure and the data is fresh.
	 * Example: with maxAge 86400000 and loader.timestamp 90000000 ms before now, the age exceeds
	 * the limit, so status becomes STALE and null is returned. A cancelled or failed load returns
	 * null without changing the status.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAgeMilliseconds) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Captured before load() so the age is measured from the start of the request.
				long currentTimeMilliseconds = System.currentTimeMillis();
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMilliseconds = currentTimeMilliseconds - loader.timestamp;
					// A negative age means the saved timestamp is later than now, and it is
					// treated as stale like an over-age file.
					if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0
							|| ageMilliseconds > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before onHandleIntent stores it as
						// current and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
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

	/**
	 * Reads the value written by persistStatus from the same preferences file, so callers without
	 * the service instance can check progress. valueOf throws IllegalArgumentException if the
	 * stored string is not a constant name.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper
				.getSharedPreferences(
						"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager",
						Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				String saved = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(saved);
			}
		}
		return status;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(
				"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The STATUS extra carries whatever status was set just before the call; the filename and id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String filename,
			String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
				"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so a loadStatus call made after this returns sees the new
	 * value.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
				"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
	 * broadcast. A successful save returns early after the SAVED broadcast, and an IOException
	 * falls through to the same error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here so the field and the persisted copy stay in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * This and the two helpers below read the persisted status, not the instance field, so they
	 * work from any context.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (loadStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is only marked cancelling when no save is under way, so a save in progress can
	 * finish writing; a pending or running expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLING;
				}
			}
		}
		if (this.expander != null && (
				this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// ACTION_LOAD:
			if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.LOAD"
					.equals(action)) {
				// LOADING is persisted first, so polling callers see the request as active while
				// the file is read.
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent
						.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
				long maxAgeMilliseconds = intent.getLongExtra(
						"kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked after loading and takes precedence over the result.
					// Otherwise the outcome is PLAYLIST_LOADED with the id, or PLAYLIST_NOT_LOADED
					// carrying the status, such as STALE, NOT_FOUND or ERROR_LOADING, or LOADING
					// after a silent loader failure.
					if (this.cancelled
							|| (loader != null && loader.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(
									"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is set before the broadcast goes out, so
							// receivers calling getCurrentPlaylist see the new one.
							setCurrentPlaylist(playlist);
							broadcast.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
							broadcast.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
									playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(
									"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
							localBroadcastManager.sendBroadcast(broadcast);
						}
					}
				} else {
					// A missing or empty filename is reported as a load error without touching the
					// file system.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				// ACTION_EXPAND:
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// Each id defaults to 0 when its extra is absent, so the intent must carry all
					// four array ids for the getStringArray calls below.
					int fileArrayResId = intent
							.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleArrayResId = intent
							.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionArrayResId = intent
							.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeArrayResId = intent
							.getIntExtra(
									"kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent
							.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes this test; if the flag is set, savePlaylist later
					// rejects the name with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent
								.getBooleanExtra(
										"kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}
					// Checked before building, so a cancel that arrived during an earlier intent
					// stops this expand.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (playlist != null) {
						// the playlist items come from string-array resources:
						Resources resources = getResources();
						if (resources != null) {
							this.expander = new Playlist.PlaylistBuilder(
									playlist.id, playlist.name);
							if (this.expander != null) {
								String[] fileUrls = resources
										.getStringArray(fileArrayResId);
								String[] titles = resources
										.getStringArray(titleArrayResId);
								String[] descriptions = resources
										.getStringArray(descriptionArrayResId);
								String[] itemTypes = resources.getStringArray(
										trackTypeArrayResId);
								// Copies the metadata so the expanded playlist keeps the
								// original's description, creator, category and image alongside
								// its id and name.
								expander.description = playlist.description;
								expander.creator = playlist.creator;
								expander.category = playlist.category;
								expander.image = playlist.image;
								// The four arrays are passed to addTracks in this order: files,
								// titles, descriptions and track types.
								expandedPlaylist = expander.addTracks(
										fileUrls, titles, descriptions, itemTypes).build();
							}
						}
					}
					// A cancel raised while building wins over a built result, which is then
					// dropped.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(
									"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							broadcast.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
						// The status moves from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING, saving the expanded playlist directly.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist exists to expand, so neither a filename nor an id is
					// reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				// ACTION_SAVE:
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Saves whatever the static current playlist holds, which may be null;
				// savePlaylist then reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent
						.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
				// ACTION_CANCEL:
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// handled by onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// ACTION_CANCEL:
			if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.CANCEL"
					.equals(action)) {
				this.cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLING;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
