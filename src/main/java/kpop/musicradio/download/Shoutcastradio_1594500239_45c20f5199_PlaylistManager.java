/*
 * Runs playlist loading, expanding and saving on the worker thread of an IntentService and reports
 * each outcome as a local broadcast. Every status change is kept in a field and also written to
 * shared preferences, so the static status helpers can read it from other components.
 * onStartCommand handles cancel requests on the main thread while onHandleIntent works through the
 * other requests one at a time. The static currentPlaylist links the steps: a load or an expand
 * replaces it, and an expand or a save reads it, so an expand needs a loaded playlist or one set
 * through setCurrentPlaylist first.
 */
package kpop.musicradio.download;

import static kpop.musicradio.download.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

import kpop.musicradio.download.Playlist.PlaylistBuilder;
import kpop.musicradio.download.Playlist.PlaylistLoader;

public class Shoutcastradio_1594500239_45c20f5199_PlaylistManager extends IntentService {

    private static final String INTENT_PREFIX		  = "kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.";
    private static final String EXTRA_PREFIX		  = "kpop.musicradio.download.PlaylistManager.extra.";
    private static final String PREFERENCES_NAME	  = "kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS = "STATUS";

    private static final String ACTION_LOAD			  = INTENT_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND	 	  = INTENT_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE			  = INTENT_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL		  = INTENT_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX 	  = INTENT_PREFIX + "broadcast.";
    private static final String BROADCAST_ERROR 		  = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED    
													  = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED    
													  = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED    
													  = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String EXTRA_FILENAME  		  = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID  	  = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID 	  = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID 
													  = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID 
													  = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING 
													  = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS			  = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID      = EXTRA_PREFIX + "PLAYLIST_ID";
    
    /**
     * One day in milliseconds (1000 * 60 * 60 * 24 = 86,400,000), used as the maximum age when a
     * load intent carries no age extra.
     */
    private static final long   EXTRA_MAX_AGE_MILLISECS_DEFAULT = 1000 * 60 * 60 * 24;
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read and write them.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;
    private LocalBroadcastManager broadcaster; 
    private volatile boolean cancelled;

    /** Current playlist (the one last loaded or expanded) */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1594500239_45c20f5199_PlaylistManager() {
        super("Shoutcastradio_1594500239_45c20f5199_PlaylistManager");

        /*The IntentService class creates a default worker thread that executes
         * all intents in a separated queue from the application's main thread.
         * If the intent being handle is a request for a particular operation, 
         * work can be executed. If the intent being handle is used to demand a 
         * different job, IntentService handles automatically the work of 
         * queuing up the requests and calls to onHandleIntent when the intent 
         * is ready for handling.
         * 
         * When the onHandleIntent finishes, IntentService will stop itself 
         * automatically.
         * */
    }
    
    @Override public void onCreate() {
    	super.onCreate();
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * An age limit of 0 makes loadPlaylist accept the file however old it is, so loads started
     * through this intent are never reported as STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1594500239_45c20f5199_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
    	return INTENT_PREFIX;
    }
    
    /**
     * Returns the playlist only when the loader has finished, was not cancelled and the file is
     * young enough; AudioService is notified before the playlist is returned. If the loader is
     * still running or was cancelled, it returns null and leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

    	loader = new PlaylistLoader();
    	Playlist theLoaded = null;
    	PlaylistStatus result = null;
    	
    	if (loader != null) {
	    	try {  
	    		long time = System.currentTimeMillis();
	    		loader.load(this, filename);
	    		if (!loader.isRunning() && !loader.isCancelled()) {
	    			// The age is measured from the time taken before loading began. For example,
	    			// with a limit of 86,400,000 and a timestamp two hours earlier, fileAge is
	    			// 7,200,000 and the result is FRESH. A timestamp later than that time gives a
	    			// negative age and the result is STALE.
	    			long fileAge = time - loader.timestamp;
	    			if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
	    				theLoaded = loader.getPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
	    				AudioService.onPlaylistLoaded(theLoaded);
	    			} else {
	    				setStatus(PlaylistStatus.STALE);
	    			}
	    		}
	    	} catch (FileNotFoundException e) {
	    		// FileNotFoundException must be caught before IOException, its superclass, or Java
	    		// rejects the second catch as unreachable.
	    		result = PlaylistStatus.NOT_FOUND;
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		result = PlaylistStatus.ERROR_LOADING;
	    	}
	    	if (result != null) {
	    		setStatus(result);
	    	}
    	}
    	
    	return theLoaded;
    }

    /**
     * Works without a running service because it reads the persisted copy. It returns UNKNOWN when
     * no status was ever saved, and valueOf throws IllegalArgumentException if the stored text is
     * not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus result = UNKNOWN;
    	SharedPreferences prefs
    		= contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    	if (prefs != null) {
    		if (prefs.contains(PLAYLIST_MANAGER_STATUS)) {
    			result = PlaylistStatus.valueOf(
    				prefs.getString(
    					PLAYLIST_MANAGER_STATUS,
    					PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return result;
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
    }

    /**
     * The current status name goes with the error, so receivers can tell, for example,
     * CANCELLED_LOADING from ERROR_SAVING. Filename and id extras are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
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
     * commit writes synchronously, so once setStatus returns, readStatus in another component sees
     * the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs
    		= getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			editor.commit();
    		}
    	}
    }
    
    static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1594500239_45c20f5199_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips saving and goes straight to
	 * ERROR_SAVING. An IOException during the save ends up at the same place, while success
	 * returns early after the SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist != null && filename != null && !"".equals(filename))
    	{
    		setStatus(SAVING);
        	loader = new PlaylistLoader(playlist);
        	if (loader != null) {
                try {  
            		loader.save(this, filename);
		            setStatus(PlaylistStatus.SAVED);
		            broadcastPlaylistSaved(filename);
	                return;
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
        	} else {
        		return;
        	}
    	} 
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }

    /**
     * All status changes pass through here so the volatile field and the persisted copy stay
     * equal.
     */
    private void setStatus(PlaylistStatus value) {
    	status = value;
		saveStatus(PLAYLIST_MANAGER_STATUS, value);
    }

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading as well.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == LOADING || status == EXPANDING;
	}
	
	/**
	 * EXPANDING counts as saving too, since an expand may end in a save.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * While a save is running, the loader is left alone so the file write can finish; otherwise a
	 * pending or running loader is flagged cancelled. Any active expander is cancelled in either
	 * case.
	 */
	@Override public void onDestroy() {
		if (status != SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is stored before any work so isLoading reports true for the whole
            	// request.
            	setStatus(LOADING);
                final String filename 
                	= intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis 
	            	= intent.getLongExtra(
	            		EXTRA_MAX_AGE_MILLISECS,
	            		EXTRA_MAX_AGE_MILLISECS_DEFAULT);
                // A missing or empty filename fails at once with ERROR_LOADING and no load
                // attempt.
                if (filename == null || "".equals(filename)) {
	            	setStatus(ERROR_LOADING);
                	broadcastError(filename, null);
                } else {     
	                Playlist loaded = loadPlaylist(filename, maxAgeMillis);
	                // This check runs after loading and takes priority, so a cancel flag, a loader
	                // still running or a cancelled expander gives CANCELLED_LOADING even if a
	                // playlist came back.
	                if (cancelled 
	                	|| loader != null && loader.isRunning()
	                	|| expander != null && expander.isCancelled()) {
	                	setStatus(CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                } else if (loaded != null) {
	                	if (loaded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
								.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast so receivers calling
							// getCurrentPlaylist already get the new playlist.
							currentPlaylist = loaded;
							broadcastIntent
								.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent
								.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
							broadcaster.sendBroadcast(broadcastIntent);
	                	}
	                } else {
						// A null result with no cancellation lands here; the status extra (STALE,
						// NOT_FOUND or ERROR_LOADING) tells receivers why.
						Intent broadcastIntent = new Intent();
						broadcastIntent
							.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent
							.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent
							.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent
							.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
	                }
                }                  
	        } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(EXPANDING);
	        	// The static playlist is read once, so the whole expansion works on the same
	        	// source even if another call replaces currentPlaylist meanwhile.
	        	final Playlist target = currentPlaylist;
	        	if (target != null) {
		        	final String targetId = target.id;
		        	// A missing resource extra yields 0, which is not a valid resource id, so
		        	// getStringArray below would throw Resources.NotFoundException.
		        	int filesResId 
		        		= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	int titlesResId 
		        		= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	int descriptionsResId 
		        		= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	int trackTypesResId 
		        		= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	String filename
		        		= intent.getStringExtra(EXTRA_FILENAME);
		        	// Saving requires the flag and a filename other than the empty string. A null
		        	// filename passes this test, and savePlaylist then reports ERROR_SAVING.
		        	boolean save = !"".equals(filename) && 
		        		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                Playlist expanded = null;
	                if (cancelled) {
	                	setStatus(CANCELLED_EXPANDING);
	                	broadcastError(null, target.id);
	                } else {
	                	if (target != null) {
	    	        		Resources resources = getResources();
	                		if (resources != null) {
	    		        		// The builder starts from the source's id and title, so the
	    		        		// expanded playlist keeps the same id in broadcasts.
	    		        		expander = new PlaylistBuilder(target.id, target.title);
	    		        		if (expander != null) {
	    		            		String[] files = resources.getStringArray(filesResId);
	    		            		String[] titles = resources.getStringArray(titlesResId);
	    		            		String[] descriptions = resources.getStringArray(descriptionsResId);
	    		            		String[] trackTypes = resources.getStringArray(trackTypesResId);
	    		        			// Fields of the target are copied so the expanded playlist
	    		        			// keeps its source's url, category, folder and description.
	    		        			expander.sourceUrl = target.sourceUrl;
	    		        			expander.category = target.category;
	    		        			expander.folder = target.folder;
	    		        			expander.description = target.description;
	    		        			// The four arrays are handed over together, and addTracks is
	    		        			// followed by build to produce the expanded playlist.
	    		        			expanded = expander.addTracks(files, titles, descriptions, 
	    	    		        			trackTypes).build();
	    		        		}
	                		}
		                }
	                }
                    // A cancel delivered through onStartCommand while the builder was running is
                    // detected here, and the result is dropped as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
	                	setStatus(CANCELLED_EXPANDING);
	                	broadcastError(null, targetId);
	                } else if (expanded != null) {
	                	// AudioService hears of the expansion before the broadcast, and
	                	// currentPlaylist is replaced so later saves and expands use the expanded
	                	// playlist.
	                	setStatus(PlaylistStatus.EXPANDED);
	                	AudioService.onPlaylistExpanded(expanded);
	                	if (expanded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
								.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							broadcastIntent
								.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(broadcastIntent);
	                	}
	                    // The save runs after the expand broadcast and moves the status on to
	                    // SAVING, then to SAVED or ERROR_SAVING.
	                    if (save) {
                			savePlaylist(expanded, filename);
	                    }
	                } else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, targetId);
	                } 
                } else {
	            	// Nothing has been loaded, so there is no playlist id to report.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, null);
                }  
	        } else if (ACTION_SAVE.equals(action)) {
            	setStatus(SAVING);
	        	String filename
	        		= intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, filename);
	        } else if (ACTION_CANCEL.equals(action)) { 
            	// cancelling is handled in onStartCommand
        	}
        }
    }
    
    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches the
     * loader and expander while the worker is still busy. The cancelled flag stays set for the
     * rest of this service instance. The cancel intent is still passed to super and queued, and
     * onHandleIntent then ignores it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
	   		final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) { 
            	cancelled = true;
            	if (loader != null) {
                	loader.state = PlaylistLoader.LoaderState.CANCELLED;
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
