/*
 * Runs playlist jobs on a background IntentService: it loads a playlist from a file, expands the
 * shared playlist with tracks from string-array resources, saves a playlist to a file, and cancels
 * work in progress. onHandleIntent takes requests one at a time on the worker thread. CANCEL is
 * also seen earlier, on the main thread, in onStartCommand, which sets the volatile cancelled flag
 * and cancels the current loader or builder. Results go out as local broadcasts; a successful load
 * or expansion stores the playlist in a static field that the next EXPAND or SAVE reads. Each
 * status change is also written to private shared preferences, where the static is-helpers read
 * it.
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

public class Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager extends IntentService {
    /**
     * PREFIX builds the action and broadcast names; PREFS_NAME names the preferences file that
     * holds the persisted status.
     */
    private static final String PREFIX = "kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.";
    private static final String PREFS_NAME = "kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager";
    public static final String ACTION = PREFIX + "action.";
    public static final String BROADCAST = PREFIX + "broadcast.";
    /**
     * Extra keys use their own prefix, separate from PREFIX, so senders and receivers must use
     * these constants rather than build the strings themselves.
     */
    private static final String EXTRA = "kpop.musicradio.download.PlaylistManager.extra.";

    public static final String LOAD = ACTION + "LOAD";
    public static final String SAVE = ACTION + "SAVE";
    public static final String EXPAND = ACTION + "EXPAND";
    public static final String CANCEL = ACTION + "CANCEL";

    public static final String PLAYLIST_LOADED = BROADCAST + "PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = BROADCAST + "PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED = BROADCAST + "PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED = BROADCAST + "PLAYLIST_EXPANDED";
    public static final String  ERROR = BROADCAST + "ERROR";

    public static final String FILENAME = EXTRA + "FILENAME";
    public static final String MAX_AGE_MILLISECS = EXTRA + "MAX_AGE_MILLISECS";
    public static final String FILES_RES_ID = EXTRA + "FILES_RES_ID";
    public static final String TITLES_RES_ID = EXTRA + "TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID = EXTRA + "DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID = EXTRA + "TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING = EXTRA + "SAVE_AFTER_EXPANDING";
    public static final String STATUS = EXTRA + "STATUS";
    public static final String PLAYLIST_ID = EXTRA + "PLAYLIST_ID";

    /**
     * Key inside the preferences file, separate from the STATUS extra key that carries the same
     * status name in broadcasts.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Last status set by setStatus; it is also persisted, and broadcastError and the not-loaded
     * broadcast read its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The worker thread writes these fields and onStartCommand and onDestroy read them on the main
     * thread, hence volatile; playlistFile holds the loader of the latest load or save.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;
    /**
     * Static, so it outlives one service instance; set by successful loads and expansions and by
     * setSharedPlaylist, and read as input by EXPAND and SAVE.
     */
    private static Playlist sharedPlaylist;

    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager() {
        super(Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist is
     * accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(LOAD, null, context, Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.class);
        intent.putExtra(FILENAME, playlistFileName);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();

        if (LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            Playlist playlist = null;

            String filename = intent.getStringExtra(FILENAME);
            // When the extra is absent the default is 86400000 ms, that is 24 × 60 × 60 × 1000,
            // one day.
            long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);

            // A missing or empty filename ends in ERROR_LOADING and an error broadcast without a
            // load attempt.
            if (filename == null ||"".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation is checked after the load returns, so a cancelled request reports
                // CANCELLED_LOADING even if a playlist came back.
                if (cancelled || playlistFile != null && playlistFile.isCancelled() ||
                                 (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // Here the load returned null without cancellation; the status set by
                    // loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING, goes with the
                    // broadcast.
                    Intent lBroadcastIntent = new Intent();
                    lBroadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                    lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    lBroadcastIntent.putExtra(STATUS, status.name());
                    lBroadcastIntent.putExtra(FILENAME, filename);
                    broadcastManager.sendBroadcast(lBroadcastIntent);
                }
            }
        } else if (EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion needs a playlist already loaded, expanded or set through
            // setSharedPlaylist; without one it fails with no playlist id.
            Playlist initialPlaylist = getSharedPlaylist();
            if (initialPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = initialPlaylist.id;
            Playlist constructedPlaylist = null;
            Resources res = getResources();

            // Each id should name a string-array resource; the four arrays go together to
            // addTracks.
            int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
            String playlistFilename = intent.getStringExtra(FILENAME);


            // Saves only when the flag is set and the filename is not empty; a null filename
            // passes this test but savePlaylist then rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = !("".equals(playlistFilename)) &&
                    intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

            // A cancel seen before the resources are read skips the build.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (res == null) {
                    constructedPlaylist = null;
                } else {
                    // The builder is kept in a field so that onStartCommand or onDestroy can
                    // cancel it during the build.
                    expander = new Playlist.PlaylistBuilder(initialPlaylist.id, initialPlaylist.title);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);

                        // The builder takes only id and title, so the rest of the metadata is
                        // copied across to keep it in the expanded playlist.
                        expander.description = initialPlaylist.description;
                        expander.image = initialPlaylist.image;
                        expander.category = initialPlaylist.category;
                        expander.options = initialPlaylist.options;

                        constructedPlaylist = expander
                                .addTracks(files, titles, descriptions, trackTypes).build();
                    } else {
                        constructedPlaylist = null;
                    }
                }
            }
            // A cancellation while already cancelled still falls through to the error broadcast below
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // On success the status becomes EXPANDED, AudioService is told first, then the
            // broadcast replaces sharedPlaylist, then the optional save runs.
            if (constructedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(constructedPlaylist);
                broadcastPlaylistExpanded(constructedPlaylist);

                if (saveAfterExpanding) {
                    savePlaylist(constructedPlaylist, playlistFilename);
                }
            } else {
                // A null result, as when no Resources were available, is reported as
                // ERROR_EXPANDING with the original playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
        } else if (SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(FILENAME);
            // Saves whatever shared playlist is current; savePlaylist reports a null one as
            // ERROR_SAVING.
            savePlaylist(getSharedPlaylist(), filename);
        } else if (CANCEL.equals(action)) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);;

        String action = intent.getAction();
        if (CANCEL.equals(action)) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf() with no id stops the service whatever else is queued, which leads to
            // onDestroy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay within the app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING, because playlistFile then holds the saver created
        // in savePlaylist.
        if (status != PlaylistStatus.SAVING &&
                playlistFile != null &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
                // Trying to cancel a loading
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // An expansion still pending or running is cancelled when the service goes away.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns null on every failure path; a cancelled or failed load returns without changing
     * status, so it stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the load's own duration does not add to
                // the computed age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                {
                    return null;
                }

                long created = playlistFile.timestamp;
                long ageMillisecs = now - created;

                // Example: max age 86400000 and a file written 25 hours ago gives an age of
                // 90000000, more than the max, so STALE. A timestamp in the future makes the age
                // negative and also counts as stale.
                if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = playlistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService gets the playlist before broadcastPlaylistLoaded stores it as
                // sharedPlaylist.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent lBroadcastIntent = new Intent();
            lBroadcastIntent.setAction(PLAYLIST_LOADED);
            lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sending so that receivers can fetch it at once through
            // getSharedPlaylist; only the id travels in the intent.
            sharedPlaylist = playlist;
            lBroadcastIntent.putExtra(FILENAME, filename);
            lBroadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(lBroadcastIntent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist constructedPlaylist) {
        if (constructedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loads, the shared playlist is replaced before receivers are told.
            sharedPlaylist = constructedPlaylist;
            intent.putExtra(PLAYLIST_ID, constructedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Null filename or id are left out, so receivers see those extras as absent; the status name
     * is always included.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent lBroadcastIntent = new Intent();
        lBroadcastIntent.setAction(ERROR);
        lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        lBroadcastIntent.putExtra(STATUS, status.name());
        if (filename != null)
            lBroadcastIntent.putExtra(FILENAME, filename);
        if (playlistId != null)
            lBroadcastIntent.putExtra(PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(lBroadcastIntent);
    }

    /**
     * Every status change is persisted at once, so readStatus from any component sees the latest
     * step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences;

        sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key yields UNKNOWN; any ContextWrapper works because the preferences file is
        // per app.
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences;

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes synchronously on the worker thread, so a readStatus right after
                // sees the new value.
                edit.commit();
            }
        }
    }

    /**
     * Bad arguments, a failed loader and an IOException all end as ERROR_SAVING and share the
     * single error broadcast at the end.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename))
            // Parameter errors
            setStatus(PlaylistStatus.ERROR_SAVING);

        else {
            setStatus(PlaylistStatus.SAVING);
            // Wraps the playlist in a new loader and stores it in playlistFile, replacing the
            // loader from any earlier load.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                }
            } else
                setStatus(PlaylistStatus.ERROR_SAVING);
        }
        if (status == PlaylistStatus.ERROR_SAVING)
            broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent lBroadcastIntent = new Intent();
        lBroadcastIntent.setAction(PLAYLIST_SAVED);
        lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        lBroadcastIntent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(lBroadcastIntent);
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * These helpers read only the persisted status, so they reflect the last status set by any
     * service instance; isLoadingOrExpanding, for one, is true for LOADING or EXPANDING.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
