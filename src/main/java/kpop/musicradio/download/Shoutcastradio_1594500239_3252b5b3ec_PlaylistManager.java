/*
 * An IntentService that loads, expands and saves a playlist on its worker thread. Each stage is
 * recorded as a PlaylistStatus in shared preferences, and each outcome is reported through
 * LocalBroadcastManager broadcasts. onHandleIntent dispatches on the action: LOAD reads a file
 * through Playlist.PlaylistLoader and checks its age, EXPAND builds a new playlist from the
 * current one plus string-array resources through Playlist.PlaylistBuilder and may save it, and
 * SAVE writes the current playlist to a file. The static currentPlaylist carries the result of one
 * intent to the next and to static callers. CANCEL is handled in onStartCommand on the main
 * thread, which flags the volatile fields that the worker inspects once loading or expanding
 * returns.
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

public class Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager
    extends IntentService
{
    /**
     * Shared by all instances and static callers. A successful LOAD or EXPAND sets it, as does
     * setCurrentPlaylist, and it is read as the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns it while onStartCommand, on the main thread,
     * reads it to mark it CANCELLED.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Volatile for the same reason as loader: onStartCommand calls cancel on it from the main
     * thread while the worker builds with it.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent in onStartCommand and checked by the LOAD and EXPAND handling after
     * their work.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * In-memory copy of the last status. setStatus also persists it, so the static queries can
     * read it without an instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager()
    {
        super("Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service with a max age of 0, which loadPlaylist treats as no
     * limit, so the file is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(
            Context context,
            String filename)
    {
        Intent intent = new Intent(
            "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.LOAD",
            null,
            context,
            Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.class
        );

        intent.putExtra(
            "kpop.musicradio.download.PlaylistManager.extra.FILENAME",
            filename);
        intent.putExtra(
            "kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS",
            0L);

        return intent;
    }

    /**
     * Loads filename through a fresh loader kept in the loader field, so onStartCommand can cancel
     * it. It returns null when loading is cancelled, fails, is stale, is not found or hits an
     * IOException. For example, with maxAgeMs 60000 and a timestamp 90000 ms before now, age is
     * 90000, which is above 60000, so the status becomes STALE and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        Playlist playlist = null;

        try
        {
            loader = new Playlist.PlaylistLoader();

            if (loader != null)
            {
                // Taken before load, so time spent reading the file is not counted in the age.
                long now = System.currentTimeMillis();

                loader.load(
                    this,
                    filename);

                // A cancelled or failed load sets no status here, so LOADING stays until
                // onHandleIntent reacts.
                if (!loader.isCancelled()
                    && !loader.hasFailed())
                {
                    long age = now - loader.timestamp;

                    // && binds tighter than ||. A zero or negative maxAgeMs accepts any age;
                    // otherwise age must lie in 0..maxAgeMs, so a timestamp in the future is
                    // rejected.
                    if (maxAgeMs <= 0
                        || age >= 0
                            && age <= maxAgeMs)
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist before onHandleIntent sends
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // Caught before IOException because it is a subclass; any other IOException is
            // reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the status that setStatus persisted in the same preferences file, so any component
     * with a context can query progress. It returns UNKNOWN when nothing is stored, and valueOf
     * throws IllegalArgumentException if the stored string names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
            "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager",
            Context.MODE_PRIVATE
            );

        if (preferences != null
            && preferences.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(
                preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
                );
        }

        return status;
    }

    /**
     * Tells local receivers that filename was written, using the same FILENAME extra key as the
     * LOAD intent.
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(
            "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(
            Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "kpop.musicradio.download.PlaylistManager.extra.FILENAME",
            filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sends the current status name with the ERROR broadcast, so receivers can tell
     * CANCELLED_LOADING from ERROR_SAVING and the like. Callers therefore set the status first.
     * filename and playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();

        intent.setAction(
            "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.ERROR");
        intent.addCategory(
            Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "kpop.musicradio.download.PlaylistManager.extra.STATUS",
            status.name());

        if (filename != null)
        {
            intent.putExtra(
                "kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(
                "kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
                playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before the
     * broadcast that follows it.
     */
    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences preferences = getSharedPreferences(
            "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager",
            Context.MODE_PRIVATE
            );

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString(
                    key,
                    value.name()
                    );

                editor.commit();
            }
        }
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist through a loader that wraps it, also kept in the loader field. A null
     * playlist, a null or empty filename, or an IOException each end in ERROR_SAVING plus an ERROR
     * broadcast carrying filename. Success gives SAVED and PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;

        if (playlist != null
            && filename != null
            && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try
                {
                    loader.save(
                        this,
                        filename);
                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filename);
                    saved = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(
                filename,
                null);
        }
    }

    /**
     * Every status change goes through here, keeping the field and the stored preference in step.
     */
    private void setStatus(PlaylistStatus value)
    {
        status = value;
        saveStatus(
            "STATUS",
            status);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING
            );
    }

    /**
     * EXPANDING also counts as saving here, so during an expand both isLoading and isSaving return
     * true.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING
            );
    }

    /**
     * Common prefix of the action and broadcast strings used in this class.
     */
    public static String getActionPrefix()
    {
        return "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before onHandleIntent runs, since every broadcast helper sends through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While status is SAVING the loader is not marked cancelled, so a save in progress runs
        // on; otherwise a pending or running loader is cancelled.
        if (status != PlaylistStatus.SAVING
            && loader != null
            && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null
            && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.LOAD".equals(action))
            {
                // Set first, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
                // 86400000 is the limit only when the extra is missing; createLoadIntent always
                // supplies 0.
                final long maxAgeMs = intent.getLongExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                final Playlist playlist;

                if (filename != null
                    && !"".equals(filename))
                {
                    playlist = loadPlaylist(
                        filename,
                        maxAgeMs
                        );

                    // Cancellation is checked before the result, so it reports CANCELLED_LOADING
                    // even when a playlist was returned because the cancel arrived after loading.
                    if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(
                            filename,
                            null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent dataIntent = new Intent();

                            dataIntent.setAction(
                                "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            dataIntent.addCategory(
                                Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            dataIntent.putExtra(
                                "kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                                filename);
                            dataIntent.putExtra(
                                "kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.id);

                            broadcaster.sendBroadcast(dataIntent);
                        }
                    }
                    else
                    {
                        // Reached when loadPlaylist returned null without cancellation. The STATUS
                        // extra then carries STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                        // when the loader reported failure.
                        Intent dataIntent = new Intent();

                        dataIntent.setAction(
                            "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        dataIntent.addCategory(
                            Intent.CATEGORY_DEFAULT);
                        dataIntent.putExtra(
                            "kpop.musicradio.download.PlaylistManager.extra.STATUS",
                            status.name());
                        dataIntent.putExtra(
                            "kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                            filename);

                        broadcaster.sendBroadcast(dataIntent);
                    }
                }
                else
                {
                    // A null or empty filename gives an ERROR broadcast without a FILENAME extra
                    // when filename is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(
                        filename,
                        null);
                }
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist. Without one,
                // it sends ERROR_EXPANDING with neither extra.
                final Playlist source = currentPlaylist;

                if (source != null)
                {
                    final String sourceId = source.id;
                    // Each resource id defaults to 0 when its extra is missing; the four arrays
                    // are read by these ids below.
                    final int filesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final Playlist playlist;
                    final String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename with the flag set still reaches
                    // savePlaylist, which then reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename)
                        && intent.getBooleanExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                            null,
                            source.id);

                        playlist = null;
                    }
                    else
                    {
                        if (source != null)
                        {
                            final Resources resources = getResources();

                            if (resources != null)
                            {
                                // The new builder keeps the source id and title, copies its
                                // description, sourceUrl, name and category, then appends tracks
                                // from the four parallel arrays.
                                expander = new Playlist.PlaylistBuilder(
                                    source.id,
                                    source.title
                                    );

                                if (expander != null)
                                {
                                    final String[] fileUrls = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    expander.description = source.description;
                                    expander.sourceUrl = source.sourceUrl;
                                    expander.name = source.name;
                                    expander.category = source.category;

                                    playlist = expander.addTracks(
                                        fileUrls,
                                        titles,
                                        descriptions,
                                        trackTypes
                                        ).build();
                                }
                                else
                                {
                                    playlist = null;
                                }
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }

                    // A cancel from onStartCommand during the build takes precedence over a
                    // playlist that was built.
                    if (expander != null
                        && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                            null,
                            sourceId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the PLAYLIST_EXPANDED broadcast goes out.
                        AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null)
                            {
                                Intent dataIntent = new Intent();

                                dataIntent.setAction(
                                    "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                dataIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);

                                // The expanded playlist replaces the source, so a later SAVE
                                // writes the expanded one.
                                currentPlaylist = playlist;
                                dataIntent.putExtra(
                                    "kpop.musicradio.download.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);

                                broadcaster.sendBroadcast(dataIntent);
                            }

                        // savePlaylist moves the status from EXPANDED to SAVING, then to SAVED or
                        // ERROR_SAVING.
                        if (save)
                        {
                            savePlaylist(
                                playlist,
                                filename
                                );
                        }
                    }
                    else
                    {
                        // Reached when the resources or builder gave no playlist; sourceId
                        // identifies which playlist failed.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(
                            null,
                            sourceId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(
                        null,
                        null);
                }
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.SAVE".equals(action))
            {
                // Saves whatever currentPlaylist holds now; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME");

                savePlaylist(
                    playlist,
                    filename
                    );
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can reach a job the worker
     * is already running. The worker sees the flag, loader state and expander cancel when load or
     * expand returns. The intent is still passed to super, which queues it, and onHandleIntent
     * does nothing for CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null
            && "kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
