/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND rebuilds the current playlist with tracks taken from string-array
 * resources, and SAVE writes the current playlist to a file. Each outcome is announced through
 * LocalBroadcastManager, with the status name attached to failures. A loaded or expanded playlist
 * is kept in a static field that SAVE and other components read. Each setStatus call is persisted
 * to SharedPreferences so the static isLoading, isSaving and isExpanding checks work from outside
 * the service. CANCEL is acted on in onStartCommand on the main thread by flagging the service and
 * cancelling the active loader or builder.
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

public class Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager extends IntentService {
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * This field is static, so it outlives each service instance and is shared with the static
	 * accessors below.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status;
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager() {
		super("Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so a file of any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.class);
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * The action and broadcast names used here both begin with this prefix.
	 */
	public static String getActionPrefix() {
		return "kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.";
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader != null) {
			try {
				// The time is taken before load runs, so a timestamp written during the load can
				// yield a negative age.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				// If the loader was cancelled or failed, no status is set here; the caller's
				// LOADING remains and null is returned.
				if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long age = now - this.loader.timestamp;
					// For example, with maxAgeMillis of one day, a file stamped two hours ago is
					// FRESH, while one stamped 25 hours ago, or in the future, is STALE.
					if(maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {
						playlist = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch(FileNotFoundException e) {
				// This catch must precede the IOException catch because FileNotFoundException is
				// its subclass.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A missing key yields UNKNOWN, while a stored string that is not a constant name makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager", 0);
		if(sp != null && sp.contains("STATUS"))
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	
		return status;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The message carries the current status name, plus the filename and playlist id only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS", this.status.name());
		if(filename != null) {
			intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences sp = this.getSharedPreferences("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager", 0);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously, so a getStatus call from elsewhere sees the new
				// status as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, for example a SAVE sent before anything was loaded, ends in
		// ERROR_SAVING without touching storage.
		if(playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// The saving loader replaces this.loader, so onDestroy and CANCEL see it; onDestroy
			// leaves it running while the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
				} catch(IOException e) {
					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}

		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.saveStatus("STATUS", status);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		boolean loading = false;
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts as loading here and as saving in isSaving, so both checks report true
		// during an expansion.
		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			loading = true;
		}
		return loading;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		boolean saving = false;
		PlaylistStatus status = getStatus(contextWrapper);
		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			saving = true;
		}
		return saving;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled on destroy, while a pending or running load and an
		// active expansion are.
		if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			Resources resources;String[] files = null;
			String[] titles = null;
			String[] descriptions = null;
			String[] trackTypes = null;
			String action = intent.getAction();
			if("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
				// When the extra is absent the default max age is one day (86,400,000 ms), whereas
				// createLoadIntent sends 0.
				long maxAgeMillis = intent.getLongExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					// A CANCEL received during the load wins over any result, and the outcome
					// becomes CANCELLED_LOADING.
					if(!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if(playlist != null) {
							if(playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory("android.intent.category.DEFAULT");
								// The loaded playlist becomes the shared current playlist before
								// listeners hear about it.
								currentPlaylist = playlist;
								loadedIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
								loadedIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								this.broadcastManager.sendBroadcast(loadedIntent);
							}
							return;
						}
						// This point is reached when nothing was loaded without a cancellation,
						// such as a STALE, NOT_FOUND or ERROR_LOADING outcome, or a failed loader
						// that left LOADING; the status tells receivers which one.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory("android.intent.category.DEFAULT");
						notLoadedIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS", this.status.name());
						notLoadedIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
						this.broadcastManager.sendBroadcast(notLoadedIntent);
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
						return;
					}
					
				}else {
					// A null or empty filename is treated as a load error without any file access.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
				
			} else if("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// This local copy is read once, so the rest of the branch works on one playlist
				// even if the static field changes.
				Playlist currentPlaylist = Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.currentPlaylist;
				if(currentPlaylist != null) {
					String playlistId = currentPlaylist.id;
					int filesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving; a null filename keeps the extra's value,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename)? false: intent.getBooleanExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					// A CANCEL that arrived before expansion began stops it. The status check
					// below then sees no builder and overwrites the status with EXPANDED or
					// ERROR_EXPANDING.
					if(this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, currentPlaylist.id);
					}else if(currentPlaylist != null) {
						resources = this.getResources();
						if(resources != null) {
							this.expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
							if(this.expander != null) {
								files = resources.getStringArray(filesResId);
								titles = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descriptionsResId);
								trackTypes = resources.getStringArray(trackTypesResId);
								this.expander.name = currentPlaylist.name;
								this.expander.description = currentPlaylist.description;
								this.expander.category = currentPlaylist.category;
								this.expander.sourceUrl = currentPlaylist.sourceUrl;
								// The new playlist keeps the current playlist's id, title, name,
								// description, category and source URL, and gains the tracks from
								// the four resource arrays.
								expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}else {
							expandedPlaylist = null;
						}
					}
					if(this.expander == null || !this.expander.isCancelled()) {
						if(expandedPlaylist != null) {
							this.setStatus(PlaylistStatus.EXPANDED);
							// AudioService, the static field and the broadcast all receive the
							// expanded playlist.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if(expandedPlaylist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory("android.intent.category.DEFAULT");
								Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.currentPlaylist = expandedPlaylist;
								expandedIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
								this.broadcastManager.sendBroadcast(expandedIntent);
							}
							// Saving runs on the same worker thread right away, moving the status
							// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							if(saveAfterExpanding) {
								this.savePlaylist(expandedPlaylist, filename);
							}
							return;
						}else{
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
							return;
						}
					}else {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
						return;
					}
				}else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
			}else if("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE always writes the shared current playlist, the last one loaded or expanded.
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
				this.savePlaylist(currentPlaylist, filename);
				return;
			}else {
				"kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.CANCEL".equals(action);
			}
		}
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here because onHandleIntent runs queued intents one by one and would
		// reach it only after the current work finished; the queued CANCEL itself matches no
		// branch there and does nothing.
		if(intent != null && "kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if(this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if(this.expander != null) {
				this.expander.cancel();
			}
			// stopSelf ends the service once the queue drains, which runs onDestroy's cleanup.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
