/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Loading reads a stored playlist through
 * Playlist.PlaylistLoader and checks its age. Expanding builds a fuller playlist from the current
 * playlist plus four string-array resources through Playlist.PlaylistBuilder, and can save it
 * afterwards. The static currentPlaylist links the jobs: a successful load or expand sets it, and
 * expand and save read it, so those two need a prior load or setCurrentPlaylist. Each status
 * change is also written to shared preferences, so the static isLoading/isExpanding/isSaving
 * checks work from other components, while cancel intents are handled on the main thread in
 * onStartCommand.
 */
package kpop.musicradio.download;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Service for pre-loading and saving/expanding playlists.
 */
public class Shoutcastradio_1594500239_4b266deabd_PlaylistManager
		extends IntentService {

	// Intent Types
	private static final String ACTION_LOAD = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.CANCEL";

	// Types of Data Broadcasts we make.
	private static final String BROADCAST_PLAYLIST_LOADED = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Besides the filename, this broadcast carries the status name, so receivers can tell STALE,
	 * NOT_FOUND and ERROR_LOADING apart.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Carries the status name, plus the filename and playlist id when these are known.
	 */
	private static final String BROADCAST_ERROR = 
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.ERROR";

	/**
	 * Shared-preferences file that holds the persisted status under the STATUS key.
	 */
	private static final String PREF_NAME =
		"kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager";

	private static final String STATUS = "STATUS";

	// intent parameters
	private static final String EXTRA_FILENAME =
		"kpop.musicradio.download.PlaylistManager.extra.FILENAME";
	/**
	 * A long in milliseconds; zero or less turns off the staleness check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE = 	
		"kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
		"kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		"kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		"kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		"kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read whenever the filename extra is not the empty string, including when it is absent; a
	 * null filename then leads savePlaylist to report ERROR_SAVING.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID =	
		"kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
		"kpop.musicradio.download.PlaylistManager.extra.STATUS";

	/**
	 * The action, broadcast and preference names of this class start with this prefix; the extra
	 * keys use a shorter one.
	 */
	public static String getPrefix() {
		return "kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.";
	}


	/**
	 * Static, so it is shared by every instance of the service in the process and outlives a
	 * single job.
	 */
	static private Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread replaces it while onStartCommand and onDestroy read it on
	 * the main thread; it holds the loader for the latest load or save.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	
	// system
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	// thread stuff
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by the most recent expand and kept afterwards, so later load jobs also consult its
	 * cancelled state.
	 */
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	/**
	 * Set only by a cancel intent; each job checks it.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1594500239_4b266deabd_PlaylistManager() {
		super("Shoutcastradio_1594500239_4b266deabd_PlaylistManager");
	}

	/**
	 * Max age 0 disables the staleness check, so a file of any age loads as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename){
		Intent i = new Intent(Shoutcastradio_1594500239_4b266deabd_PlaylistManager.ACTION_LOAD, 
				null, context, Shoutcastradio_1594500239_4b266deabd_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE, 0L);
		return i;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand can end in a
	 * save.
	 */
	static boolean isLoading(ContextWrapper ctx){
		PlaylistStatus status = getStoredStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper ctx){
		return getStoredStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctx){
		PlaylistStatus status = getStoredStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted status, so it reflects the last job even after the service has stopped;
	 * UNKNOWN when nothing is stored yet.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper ctx){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, 0);
		if (prefs != null && prefs.contains(STATUS)){
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * commit writes synchronously, so a caller of getStoredStatus right after sees the new value.
	 */
	private void storeStatus(String key, PlaylistStatus status){
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, 0);
		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null){
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Keeps the field and the preferences in step; broadcastError and onDestroy read the field.
	 */
	private void setStatus(PlaylistStatus aStatus){
		status = aStatus;
		storeStatus(STATUS, status);
	}

	@Override
	public void onCreate(){
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Returns null unless the load succeeds and the file is fresh enough. Example with maxAge
	 * 86,400,000 (one day): a file stamped 90,000,000 ms ago gives age above maxAge, so the status
	 * becomes STALE and nothing is returned. If the loader is cancelled or failed without an
	 * exception, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge){
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null){
			try {
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled()|| playlistStore.hasFailed()){
					// stopped before loading, nothing to return
				} else {
					// not cancelled, so load from PlaylistStore
					long fileTime = playlistStore.timestamp;
					long age = currentTime - fileTime;
					// A negative age, from a timestamp later than now, is also treated as stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)){
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before the LOADED broadcast is sent.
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
	 * Replaces playlistStore with a loader wrapping the playlist, so a cancel or onDestroy during
	 * the save sees this loader.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if (playlist==null || filename == null || "".equals(filename)){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null){
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOAD
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day (86,400,000 ms) only when the extra is absent;
				// createLoadIntent always sets 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, 1000 * 60 * 60 * 24);

				// load new playlist

				// check for bad filename
				if (filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// attempt to load
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// are we cancelled or was any of our workers cancelled??
					if (cancelled 
							|| (playlistStore != null && playlistStore.isCancelled()) 
							|| (playlistBuilder != null && playlistBuilder.isCancelled())
					){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {

						// not canceled, so broadcast the result
						// and we'll let caller decide visuals

						if (playlist == null){
							// Reached on STALE, NOT_FOUND, ERROR_LOADING, or a loader that stopped
							// without an exception.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							
							broadcaster.sendBroadcast(broadcastIntent);
						} else {
							// playlist is valid, broadcast it loaded
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// store as current Playlist!
								currentPlaylist = playlist;

								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
					}
				}

			} else if (ACTION_EXPAND.equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist=null;

				// setup needed variables
				Playlist simplePlaylist = getCurrentPlaylist();
				String playlistId = null;
				int filesResId=0; 
				int titlesResId=0; 
				int descriptionsResId=0; 
				int trackTypesResId=0; 
				String filename=null;
				boolean saveAfter = false;
				
				// With no current playlist both filename and id are still null, so the error
				// broadcast carries only the status.
				if (simplePlaylist == null){
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(filename, playlistId);
					return;
				} else {
					//fill vars
					playlistId = simplePlaylist.id;
					// The caller must supply all four resource ids; with the default 0,
					// getStringArray finds no array and throws Resources.NotFoundException.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); //default
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);// default
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);// default
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);// default
					filename = intent.getStringExtra(EXTRA_FILENAME);
					if (!"".equals(filename)){
						saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
				}

				// check if we were cancelled already
				if (cancelled){
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// ok expand the SimplePlaylist!
					if (simplePlaylist != null){

						Resources resources = this.getResources();
						if (resources != null){
							// The builder takes id and title in its constructor; description,
							// name, category and source URL are copied across, and the four arrays
							// go to addTracks together.
							playlistBuilder = new Playlist.PlaylistBuilder(simplePlaylist.id, simplePlaylist.title);
							if (playlistBuilder != null){
								String[] t_files = resources.getStringArray(filesResId);
								String[] t_titles = resources.getStringArray(titlesResId);
								String[] t_description = resources.getStringArray(descriptionsResId);
								String[] t_trackTypes = resources.getStringArray(trackTypesResId);
								playlistBuilder.description = simplePlaylist.description;
								
								playlistBuilder.name = simplePlaylist.name;
								playlistBuilder.category = simplePlaylist.category;
								playlistBuilder.sourceUrl = simplePlaylist.sourceUrl;
								expandedPlaylist = playlistBuilder.addTracks(t_files, t_titles, t_description, t_trackTypes).build();
							}
						}
					}
				}

				// cancelled while expanding
				if (playlistBuilder != null && playlistBuilder.isCancelled()){
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

				} else {
					// not cancelled, so broadcast success/fail ids and we'll let caller decide visuals
					if (expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService gets the expanded playlist before it becomes current and
						// before the broadcast.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcaster.sendBroadcast(broadcastIntent);

						}
						// Saving comes after the EXPANDED broadcast, so receivers see EXPANDED,
						// then SAVED or an error.
						if (saveAfter){
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}





			} else if (ACTION_SAVE.equals(action)){
				// savePlaylist sets SAVING again, or ERROR_SAVING if the playlist or filename is
				// missing.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = Shoutcastradio_1594500239_4b266deabd_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)){
			}
		}
	}

	/**
	 * Method to handle our custom action intent
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// Runs on the main thread while the worker may be busy, which is why cancellation is
		// handled here and not in onHandleIntent. The cancel intent is still handed to super and
		// later reaches onHandleIntent, where its branch does nothing.
		if (intent != null){
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)){
				// setup cancellation
				cancelled = true;

				// cancel IO
				if (playlistStore != null){
					// Flags the active loader directly, then stopSelf ends the service.
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// cancel Network
				if (playlistBuilder != null){
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}



	/**
	 * Leaves a loader alone while the status is SAVING, so a save is not interrupted; a pending or
	 * running build is still cancelled.
	 */
	@Override
	public void onDestroy(){
		// only cancel when we know it is not saving
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())){
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())){
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	private void broadcastPlaylistSaved(String filename){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The broadcast includes the current status name, so set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null){
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(broadcastIntent);
	}

}
