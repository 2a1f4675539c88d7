/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's status is stored in private SharedPreferences so the static helpers can query it
 * from any context. Outcomes go out as local broadcasts whose action names begin with
 * getActionPrefix(). LOAD reads a stored playlist, rejects it if it is too old, and publishes it
 * in the static currentPlaylist; EXPAND rebuilds that playlist with tracks from four string-array
 * resources and can then save it; SAVE writes currentPlaylist to a file. CANCEL is handled in
 * onStartCommand on the main thread, and the volatile fields carry that signal to the running job.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1594500239_9e0b183803_PlaylistManager extends IntentService {
    /**
     * Mirrors the last status written by setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * intent read this field, so callers set the status before they broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent on the main thread; LOAD and EXPAND check it on the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a service instance that stops between requests, letting a later
     * EXPAND or SAVE use the playlist an earlier LOAD or EXPAND published.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1594500239_9e0b183803_PlaylistManager() {
        super("Shoutcastradio_1594500239_9e0b183803_PlaylistManager");
    }

    /**
     * Returns null when the loader reports it was cancelled or failed, when the stored playlist is
     * stale, or when reading throws; the status written on the way says which case applied. A
     * maxAgeMillis of zero or less turns off the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The time is taken before load() so the time spent loading does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long playlistAgeMillis = now - storage.timestamp;
                    // Example: with a maximum of 86,400,000 ms and a timestamp 90,000,000 ms
                    // before now, the age exceeds the limit and the result is STALE with a null
                    // playlist. A timestamp ahead of the clock gives a negative age and is also
                    // treated as STALE.
                    if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so Java requires it to be
                // caught first; this keeps a missing file distinct from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING. For a null name
     * the error broadcast leaves out the FILENAME extra.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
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

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        // Receivers must match the full prefixed action; the extra keys do not use
        // getActionPrefix().
        i.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        broadcaster.sendBroadcast(i);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(getActionPrefix() + "broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // This reads the status field at the time of the call, which is why each error path calls
        // setStatus before broadcastError.
        i.putExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // The status is written through to preferences so readStatus and the static is-checks see
        // it without a reference to this service.
        writeStatus("STATUS", newStatus);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a stored playlist is
     * accepted whatever its age. The intent names this class explicitly.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
                Shoutcastradio_1594500239_9e0b183803_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager",
                Context.MODE_PRIVATE);
        // Without a stored key the result stays UNKNOWN. Enum valueOf throws
        // IllegalArgumentException if the stored text is not a constant name.
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences(
                "kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                // commit() writes synchronously, so the new status is persisted before the job
                // continues or broadcasts.
                edit.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1594500239_9e0b183803_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * These checks use the persisted status rather than the instance field, so they work from any
     * component without a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        return "kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before any onHandleIntent, so broadcaster is set before any
        // broadcast is sent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An in-progress save is left alone when the service is destroyed, while a running or
        // pending load or expansion is marked cancelled.
        if (status != PlaylistStatus.SAVING && storage != null
                && (storage.isRunning() || storage.isPending())) {
            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = getActionPrefix() + "action.CANCEL";
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL can stop
        // the job the worker is busy with. The serial queue would otherwise deliver CANCEL only
        // after that job finished.
        if (intent != null && action.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued through super, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the default of 86,400,000 ms (24 hours) applies;
                // createLoadIntent sends 0, which turns off the limit.
                long maxAgeMillis = intent.getLongExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after loading returns, so a cancel that arrives
                    // during the load is reported as CANCELLED_LOADING even if a playlist came
                    // back.
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(getActionPrefix()
                                    + "broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast, so a receiver that
                            // calls getCurrentPlaylist gets it.
                            currentPlaylist = playlist;
                            i.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                                    filename);
                            i.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcaster.sendBroadcast(i);
                        }
                    } else {
                        // This broadcast carries the status, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why no playlist arrived.
                        Intent i = new Intent();
                        i.setAction(getActionPrefix()
                                + "broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS",
                                status.name());
                        i.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                                filename);
                        broadcaster.sendBroadcast(i);
                    }
                }

            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Reading the static field once means the whole expansion uses a single playlist
                // even if the field changes meanwhile.
                Playlist currentPlaylist = Shoutcastradio_1594500239_9e0b183803_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so saveAfter can be true;
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename)
                            && intent.getBooleanExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else if (currentPlaylist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            this.expander = new Playlist.PlaylistBuilder(
                                    currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                // The four arrays are passed together to addTracks. Description,
                                // image, creator and extras are copied from the current playlist,
                                // while id and title go to the builder's constructor.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.image = currentPlaylist.image;
                                expander.creator = currentPlaylist.creator;
                                expander.extras = currentPlaylist.extras;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation during the build is checked only after build() returns.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified with the expanded playlist;
                        // the static field is replaced just after.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(getActionPrefix()
                                    + "broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // reading getCurrentPlaylist see the expanded version.
                            Shoutcastradio_1594500239_9e0b183803_PlaylistManager.currentPlaylist = playlist;
                            i.putExtra("kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcaster.sendBroadcast(i);
                        }

                        // Saving runs after the expanded broadcast, and its own statuses replace
                        // EXPANDED with SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    }
                } else {
                    // With no current playlist there is no id to report, so the error broadcast
                    // has neither extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE uses whatever LOAD or EXPAND last published; if the playlist is null,
                // savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
            }
        }
    }

}
