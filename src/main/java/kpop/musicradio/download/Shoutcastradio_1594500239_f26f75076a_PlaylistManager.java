/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, dispatching on the intent action in onHandleIntent. Loading reads a stored playlist and
 * rejects it if too old; expanding builds a new playlist from four string-array resources around
 * the current one and can chain into saving; saving writes the current playlist to a file. Each
 * step records a PlaylistStatus both in memory and in SharedPreferences, so the static
 * isLoading/isExpanding/isSaving queries work from other components, and results go out as local
 * broadcasts. The playlist itself is handed between steps and to receivers through the static
 * currentPlaylist field. Cancel requests are intercepted in onStartCommand on the main thread,
 * which sets flags the worker checks after each long step.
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

public class Shoutcastradio_1594500239_f26f75076a_PlaylistManager extends IntentService{
    public static final String ACTION_PREFIX = "kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_FILENAME = "kpop.musicradio.download.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "kpop.musicradio.download.PlaylistManager.extra.STATUS";

    /**
     * Volatile because onStartCommand and onDestroy touch these fields from the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    
    /**
     * Set only by a cancel request and never reset here, so once set, every later load or expand
     * handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;// TODO more thread protection?
    
    /**
     * In-memory copy of the persisted status; broadcastError reads it, so callers set the status
     * before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so every
     * broadcast path has it available.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; used only when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 day

    // Holds the loaded or expanded playlist; the broadcasts only carry its id.
    private static Playlist currentPlaylist;

    public Shoutcastradio_1594500239_f26f75076a_PlaylistManager(){
        // The name passed to IntentService labels its worker thread.
        super("Shoutcastradio_1594500239_f26f75076a_PlaylistManager");
    }

    /**
     * Puts a max age of 0, which disables the staleness check in loadPlaylist, so a playlist
     * loaded this way is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename){
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1594500239_f26f75076a_PlaylistManager.class); // Guarantees finding my own package
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix(){
        return ACTION_PREFIX;
    }

    /**
     * Returns the playlist only when it is fresh, after setting FRESH and notifying AudioService;
     * otherwise it returns null and the status tells why: STALE, NOT_FOUND or ERROR_LOADING. If
     * the loader reports cancellation or failure, it returns null without touching the status,
     * which stays LOADING as set by the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs){
        Playlist playlist = null;
        PlaylistStatus stat;

        playlistStore = new Playlist.PlaylistLoader();
        if(playlistStore == null){
            return null;
        }
        try{
            // Age is measured from when loading began, not when it finished.
            long startTime = System.currentTimeMillis();
            playlistStore.load(this, filename);
            if(playlistStore.isCancelled() || playlistStore.hasFailed()){
                return null;
            }
            // A playlist older than maxAgeMilliSecs is stale; a non-positive maximum age disables the check.
            long elapsed = startTime - playlistStore.timestamp;
            // Example: with the default 86,400,000 ms and a stored timestamp 90,000,000 ms before
            // startTime, elapsed exceeds the maximum and the playlist is STALE; a timestamp later
            // than startTime gives a negative elapsed, which also counts as stale.
            boolean stale = maxAgeMilliSecs > 0 && (elapsed < 0 || elapsed > maxAgeMilliSecs);
            if(stale){
                stat = PlaylistStatus.STALE;
            }else{
                playlist = playlistStore.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
        }catch(FileNotFoundException e){
            stat = PlaylistStatus.NOT_FOUND;
        }catch(IOException e){
            e.printStackTrace();
            stat = PlaylistStatus.ERROR_LOADING;
        }
        // Reached only from the stale, not-found and I/O-error paths, where playlist is still
        // null.
        setStatus(stat);
        return playlist;
    }

    /**
     * Reads the same preferences file and key that saveStatus writes; being static, it lets other
     * components query progress without the service instance. Stored values come from enum name(),
     * so valueOf maps them back.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper){
        SharedPreferences prefs = contextWrapper.getSharedPreferences("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        if(prefs != null && prefs.contains("STATUS")){
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void broadcastPlaylistSaved(String filename){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must allow for either
     * extra being absent.
     */
    private void broadcastError(String filename, String playlistId){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null){
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null){
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    
    private void saveStatus(String key, PlaylistStatus val){
        SharedPreferences prefs = getSharedPreferences("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString(key, val.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows it, and a receiver calling getStatus sees it.
                editor.commit();
            }
        }
    }
    
    /**
     * Static and unsynchronized: replaced by successful loads and expansions, and read by expand
     * and save requests.
     */
    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename or a null playlist ends in ERROR_SAVING plus an error broadcast
     * without touching storage; otherwise the playlist is wrapped in a PlaylistLoader and written.
     */
    private void savePlaylist(Playlist playlist, String filename){
        if(playlist == null || filename == null || "".equals(filename)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if(playlistStore == null){
            return;
        }
        try{
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }catch(IOException e){
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Keeps the field and the persisted value in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus stat){
        status = stat;
        saveStatus("STATUS", stat);
    }
    
    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper){
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING also counts as loading, so a caller sees true for either state.
     */
    static boolean isLoading(ContextWrapper contextWrapper){
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving too, since an expand request can chain into a save.
     */
    static boolean isSaving(ContextWrapper contextWrapper){
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy(){
        // A running save is left alone so a file write is not interrupted; a load in progress is
        // marked cancelled.
        if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())){
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())){
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)){
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the extra is missing; a zero or negative value
                // disables the age check.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if(filename == null || "".equals(filename)){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // With && binding tighter than ||, this is true if the cancel flag is set or
                // either worker object reports cancellation; cancellation wins over a successful
                // load.
                if(cancelled || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()){
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Null covers stale, not-found and I/O-error results, plus loader failure, where
                // the status extra still reads LOADING.
                if(playlist == null){
                    Intent initIntent = new Intent();
                    initIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    initIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Include the status
                    initIntent.putExtra(EXTRA_STATUS, status.name());
                    initIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(initIntent);
                }else{
                    // currentPlaylist changes only on a successful load, so a failed load leaves
                    // any earlier playlist in place.
                    setCurrentPlaylist(playlist);
                    Intent initIntent = new Intent();
                    initIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    initIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    initIntent.putExtra(EXTRA_FILENAME, filename);
                    initIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(initIntent);
                }
            }else if(ACTION_EXPAND.equals(action)){
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist already set by a previous load or by
                // setCurrentPlaylist.
                final Playlist playlist = getCurrentPlaylist();
                if(playlist == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // Each missing id defaults to 0, which is not a valid resource id, so callers must
                // supply all four.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename blocks saving here; a missing (null) filename passes this
                // test and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist newPlaylist = null;
                if(cancelled){
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                }else if(playlist != null){
                    Resources res = getResources();
                    if(res != null){
                        // Stored in the field so onStartCommand and onDestroy can cancel the
                        // build.
                        playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                        if(playlistExpander != null){
                            String[] playlistFiles = res.getStringArray(filesResId);
                            String[] playlistTitles = res.getStringArray(titlesResId);
                            String[] playlistDescriptions = res.getStringArray(descriptionsResId);
                            String[] playlistTrackTypes = res.getStringArray(trackTypesResId);
                            playlistExpander.name = playlist.name;
                            playlistExpander.description = playlist.description;
                            playlistExpander.category = playlist.category;
                            playlistExpander.sourceUrl = playlist.sourceUrl;
                            // The four arrays are passed to addTracks together and the builder
                            // supplies the new playlist, keeping the original's id and metadata.
                            newPlaylist = playlistExpander.addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).build();
                        }
                    }
                }
                // A cancel that arrives during the build overrides whatever the build returned.
                if(playlistExpander != null && playlistExpander.isCancelled()){
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if(newPlaylist == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }else{
                    setStatus(PlaylistStatus.EXPANDED);
                    // The listener is given the expanded playlist.
                    AudioService.onPlaylistExpanded(newPlaylist);
    
                    Intent initIntent = new Intent();
                    initIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    initIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist is handed over through the static field; the intent only carries its id
                    setCurrentPlaylist(newPlaylist);
                    initIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcaster.sendBroadcast(initIntent);
                    if(saveAfterExpanding){
                        // Runs on the same worker thread right after the expanded broadcast, so
                        // SAVED or ERROR_SAVING replaces EXPANDED as the stored status.
                        savePlaylist(newPlaylist, filename);
                    }
                }
            }else if(ACTION_SAVE.equals(action)){
                setStatus(PlaylistStatus.SAVING);
                // If no playlist has been loaded or expanded, savePlaylist receives null and
                // records ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }else if(ACTION_CANCEL.equals(action)){// Cancelling is handled in onStartCommand
               
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Runs on the main thread before the intent is queued, so a load or expand already running
        // on the worker can see these flags. stopSelf leads to onDestroy, and super still queues
        // the cancel intent, which onHandleIntent ignores.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())){
            cancelled = true;
            if(playlistStore != null){
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(playlistExpander != null){
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
