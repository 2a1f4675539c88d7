/*
 * Screen for a radio station list. It shows a playlist of tracks in a RecyclerView, drives
 * playback by sending intents to a bound AudioService, and mirrors that service's state back into
 * the play, pause and time controls through local broadcasts. The playlist is either built at once
 * from resource arrays or loaded and expanded by a separate playlist manager service, whose
 * broadcasts replace the playlist field and rebind the adapter. Both services are bound in onStart
 * and unbound in onStop, and an automatic first start waits until both the playlist and the
 * service connection exist, whichever arrives last. Long-press actions cover info lookups shown in
 * dialogs, cache downloads, sharing and setting sounds, the last behind a chain of settings and
 * storage permission requests.
 */
package kpop.musicradio.download;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the adapter's click and context menu callbacks itself, so row taps arrive in
 * onItemClick and long presses in onCreateContextMenu, each with the row index.
 */
public class Shoutcastradio_1594500239_4b266deabd
        extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener,
        AudioListAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();
    private int swatchColor;
    /**
     * Last text written to the track title. It is set even when no title view exists, saved across
     * recreation, and compared with the no_track string to decide whether a stop should blank the
     * title.
     */
    private String statusText;
    /**
     * Set only from the binder in onServiceConnected and cleared in onDestroy; most controls do
     * nothing while it is null.
     */
    private AudioService audioService;
    /**
     * Registered in onStart and set back to null in onStop, so each start registers a fresh
     * receiver.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Set when the cache service connects. While it is null, most cache actions fall back to
     * intents that start AudioCacheService instead of direct calls.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Receivers registered here only get broadcasts sent inside this process through the same
     * LocalBroadcastManager.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new task is started on every cache connection and cancelled in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * Content view of the info dialog (id 2), inflated in onCreateDialog and filled from the
     * trackInfo fields in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Values shown by the info dialog. They live in fields so onSaveInstanceState can carry them
     * across recreation and onPrepareDialog can rebuild the dialog from them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is running while the progress dialog (id 3) is up. It is saved as
     * GettingTrackInfo, and a restored value makes onCreate load the playlist with max age 0.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask metadataTask;
    /**
     * Stream URL compared in isDifferentFromLastBad; a stream whose URL equals it skips the
     * network lookup. It is saved under the key LastBad7Html.
     */
    volatile String lastFailedUrl;
    /**
     * -1 until onCreate fills in the default index from StationNames. It names the station in the
     * fallback share text.
     */
    int shareSourceId = -1;
    /**
     * True when the playlist comes from the playlist manager rather than straight from the
     * resource arrays. It enables saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification. bindAdapter or
     * onServiceConnected, whichever finds both a playlist and a service first, starts track 0 and
     * clears it.
     */
    private boolean startPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    /**
     * Used by saveListState and restoreScrollPosition to read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * refreshItem is the toolbar refresh entry, or null when the menu dropped it.
     * startProgressWhenReady remembers a spinner request made before the menu existed. needRefresh
     * decides whether the refresh entry stays in the menu.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
    private boolean needRefresh;
    /**
     * True while the info dialog should be visible. Its OK and cancel handlers clear it, and it is
     * saved so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    /**
     * The list shown here. It may be null until built or loaded, and after onServiceConnected it
     * may be the same instance the service holds.
     */
    private Playlist playlist;
    private CacheStatus pendingCache;
    /**
     * The seek bar and text views below are looked up lazily on first use; onStop clears
     * trackTitleView and seekBar so they are found again.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Request code and row of a set-as action waiting on permissions, with -1 meaning none. Each
     * end of the permission chain resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused so repeated messages replace each other instead of queueing.
     */
    private Toast toast = null;
    /**
     * These values are kept unless applyToolbarColor receives a color other than -1 or resolves a
     * toolbar theme attribute.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBinding prevents a second bindService call while a connection is still pending;
     * onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * With ringtone, notification and alarm off by default, the long-press menu offers only Track
     * info and Share.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Next visibility the blinker gives the time label; it flips on every tick.
     */
    private boolean timeVisible = false;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Row to start, taken from the AutoPlayTrack intent extra, with -1 meaning none. It takes
     * precedence over startPending and is consumed once.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Unwraps the service from the binder. updateNowPlaying runs before any playlist
            // hand-over so the controls first reflect the service as it already is.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            updateNowPlaying();
            // A service already paused on this playlist makes the time label blink again after a
            // reconnect or recreation.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service list that matches ours replaces ours, so both share one
                // instance and the service's current index. A non-empty list that does not match
                // is left alone. An empty or missing one is replaced by ours with autostart off.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        AudioListAdapter audioListAdapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (audioListAdapter != null) {
                            audioListAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                }
                // Starting is allowed only when the service is stopped, or paused on another
                // playlist, so a track playing or paused on this list is never interrupted.
                // Example: service paused on this same list gives mayStart false, and the pending
                // start is dropped.
                boolean mayStart = audioService.isStopped() ||
                    (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()));
                // Each request is cleared whether or not it ran, so a later reconnect never
                // replays it.
                if (autoPlayTrack >= 0) {
                    if (mayStart) {
                        startTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPending = false;
                } else if (startPending) {
                    if (mayStart) {
                        startTrack(0);
                    }
                    startPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and audioService is kept, so the next onStart or startTrack
            // binds again.
            serviceBound = false;
        }
    };
    /**
     * On connect it selects audio_cache.dat in the cache service, passes this screen's own cache
     * file name to mergeAndDelete, and then starts a CacheSyncTask against the result.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1594500239_4b266deabd_cache.dat");

            // The task reads the activity through this field from its worker thread, so the field
            // must be set before execute.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Shoutcastradio_1594500239_4b266deabd.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping the connection also drops any pending cache status.
            cacheBound = false;
            pendingCache = null;
        }
    };
    /**
     * Each tick toggles the time label between visible and invisible. It runs while playback is
     * paused and is stopped, with the label forced visible, on Playing, Stopped and Preparing.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Polls the service position and posts itself again after 1000 ms only while the service
     * reports playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // With a seek bar present, its progress is set even for a position of -1; only
                    // the label falls back to 0:00.
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    // Without a seek bar, only the label is updated and the next tick is posted
                    // through timeCurrentView.
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * This builds "title (album, artist, year)" and includes only the non-empty parts. For
     * example, title "News", no album, artist "A" and year "S" give "News (A, S)". URL items
     * then get their path appended after a space.
     */
    private String buildNowPlayingText(
            AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            String title = audioItem.title;
            // Without a title, the bare uri is used without album details. Example: title null and
            // uri u give the listening_to string with u. A null item, or one with neither title
            // nor uri, gives an empty argument.
            if (title == null || title.length() <= 0) {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    listeningTo = audioItem.uri;
                }
            } else {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    // Example with an album: title T, album B, no artist and year Y give T (B, Y).
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (audioItem.isUriShareable()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }
                listeningTo = title;
            }
        }
        // The result always goes through the listening_to format string, even when the argument is
        // empty.
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Last step of a set-as request once permissions are held. It checks storage, the row and the
     * stream type, then hands the item, the playlist folder and the type to SetRingtoneService.
     * ringtoneType must be 1, 2 or 4, as describeRingtoneType throws for any other value on the
     * storage and stream error paths.
     */
    private void handleSetTrackAs(
            int trackIndex,
            int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                describeRingtoneType(ringtoneType)),
                Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(trackIndex)) {
                audioItem = playlist.getItem(trackIndex);
            }
            if (audioItem != null) {
                // Live streams cannot be set as a sound; a toast names the sound type.
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        describeRingtoneType(ringtoneType)),
                        Toast.LENGTH_LONG).show();
                    return;
                }
                // Type 1 also needs telephony; notification and alarm types go ahead without it.
                if (hasTelephony() || ringtoneType != 1) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. loadMaxAge is in
     * milliseconds; for example 1000 * 60 * 60 * 24 = 86,400,000 is one day. Results arrive as
     * broadcasts handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(
            long loadMaxAge) {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1594500239_4b266deabd_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1594500239_4b266deabd_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", loadMaxAge);
        startService(intent);
    }

    /**
     * Second step of the set-as chain, after write settings. It stores the request so the result
     * callback can resume it. With the permission already held, it maps request codes to sound
     * types at once (1 to 1, 2 to 2, 3 to 4; other codes do nothing) and resets the pending
     * values.
     */
    private void requestStoragePermission(
            int requestCode,
            int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, a confirm dialog explains first. OK then
            // requests the permission with the stored code, while cancel or back clears the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored pendingRequestCode because this callback runs
                                // later, after the method has returned.
                                ActivityCompat.requestPermissions(Shoutcastradio_1594500239_4b266deabd.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                // Without a rationale the system request goes out at once;
                // onRequestPermissionsResult finishes the chain.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    handleSetTrackAs(trackIndex, 1);
                    break;
                case 2:
                    handleSetTrackAs(trackIndex, 2);
                    break;
                case 3:
                    handleSetTrackAs(trackIndex, 4);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; back or a
     * touch outside goes to cancelListener.
     */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Null or empty text shows nothing. The reused toast has its text replaced and is shown again.
     */
    private void showToast(
            String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Negative row indices are ignored. Any other row starts playback and logs a Play event.
     */
    @Override
    public final void onItemClick(
            int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        startTrack(trackIndex);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_4b266deabd");
    }

    /**
     * Delivery point of a finished info lookup. It clears the lookup state, then on the UI thread
     * swaps the progress dialog (id 3) for the info dialog (id 2). Stats, when present, add the
     * current song below the title after two line breaks, plus a five-line block: status, current
     * and unique listeners, peak, max and bitrate.
     */
    void showTrackInfo(
            final AudioItem audioItem,
            final ShoutcastStats shoutcastStats) {
        metadataTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Have to remove the dialog first, so it can be recreated.
                    // Otherwise the updated strings won't be shown.
                    removeDialog(3);
                    String shoutcast = "";
                    // Compared by identity with ShoutcastStats.empty(), the value passed when the
                    // lookup was skipped for a URL equal to lastFailedUrl.
                    if (shoutcastStats != null &&
                        shoutcastStats != ShoutcastStats.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // A status of 0 selects the offline text; any other value selects online.
                        int stringId = (shoutcastStats.status != 0) ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline;
                        if (shoutcastStats.getSongTitle().length() > 0) {
                            trackInfoTitle = audioItem.title +
                                    newLine + newLine + shoutcastStats.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        shoutcast = getString(stringId) +
                                newLine +
                                getString(R.string.metadata_current_listeners,
                                        shoutcastStats.currentListeners, shoutcastStats.uniqueListeners) +
                                newLine +
                                getString(R.string.metadata_peak_listeners,
                                        shoutcastStats.peakListeners) +
                                newLine +
                                getString(R.string.metadata_max_listeners,
                                        shoutcastStats.maxListeners) +
                                newLine +
                                getString(R.string.metadata_bitrate,
                                        shoutcastStats.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    // Album, artist and year are cleared, so onPrepareDialog hides those sections;
                    // only the title, stats and description fill this dialog.
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = shoutcast;
                    trackInfoDescription = audioItem.description;
                    // A new result starts scrolled to the top; only restored state brings back
                    // another offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Creates the list adapter on the first call and afterwards only swaps its playlist, then
     * restores the saved scroll row. It is the playlist side of the deferred start: with the
     * service already connected, it runs autoPlayTrack or the pending first track under the same
     * stopped-or-paused-elsewhere rule as onServiceConnected.
     */
    private void bindAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this,
                playlist, R.layout.audio_list_row_shoutcastradio_1594500239_4b266deabd));
        } else {
            AudioListAdapter audioListAdapter = (AudioListAdapter) recyclerView.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null &&
            audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist =
                    playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !isSamePlaylist)) {
                    startTrack(autoPlayTrack);
                }
                // autoPlayTrack is consumed even when the start was refused.
                autoPlayTrack = -1;
            } else if (startPending) {
                boolean isSamePlaylist =
                    playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !isSamePlaylist)) {
                    startTrack(0);
                }
            } else {
                // Not pending and don't need to start
                return;
            }
            // Reached only after one of the two start requests was tried, so the pending flag is
            // cleared once.
            startPending = false;
        }
    }

    /**
     * Holds the stored shuffle and repeat modes, separate from getPreferences, which holds the
     * list position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("kpop.musicradio.download.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the activity's list and to the service's list, which may be a different
     * instance, and stores it under PLAYLIST_MODE. A null or empty toast text, as the options menu
     * passes, shows nothing.
     */
    private void setShuffle(
            Playlist.ShuffleMode shuffleMode,
            String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }
        if (toastText != null &&
            toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Order of precedence: the activity's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Sets the service first, then the local list, then REPEAT_MODE in the preferences. Toast text
     * is handled as in setShuffle.
     */
    private void setRepeatMode(
            Playlist.RepeatMode repeatMode,
            String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null &&
            toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reads the row saved by saveListState, using 0 when nothing was saved.
     */
    void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Exactly one of play and pause ends up visible. The views are looked up lazily, and missing
     * ones are skipped.
     */
    private void updatePlayPauseButtons(
            boolean isPlaying) {
        boolean showPause = false;
        // The pause button is shown only while the service plays and is on this playlist.
        if (isPlaying &&
            isPlayingCurrentPlaylist()) {
            showPause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the spinner in the refresh item when the menu exists. Otherwise it sets
     * startProgressWhenReady so onCreateOptionsMenu shows the spinner later; with the item
     * present, the flag is cleared.
     */
    private void startRefreshing() {
        boolean createProgressView = true;
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            createProgressView = false;
        }
        startProgressWhenReady = createProgressView;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1594500239_4b266deabd_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Builds the long-press menu for one row. Each entry's group id names the action and its item
     * id carries the row index, which onContextItemSelected reads back. Invalid rows get no
     * entries, and a null item loses the Track info entry and gets a generic header.
     */
    @Override
    public final void onCreateContextMenu(
            ContextMenu contextMenu,
            int trackIndex) {
        if (playlist != null &&
            playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem =
                playlist.getItem(trackIndex);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in handleSetTrackAs.
            if (ringtoneAllowed &&
                hasTelephony()) {
                contextMenu.add(1, trackIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, trackIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, trackIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, trackIndex, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The text is stored in statusText before the view lookup, so it can be saved and compared
     * even without a title view.
     */
    private void setTrackTitle(
            String newTitle) {
        statusText = newTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    private void setTimeText(
            String labelText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(labelText);
        }
    }

    /**
     * Request 50 returns from the system write settings screen. If the grant now holds and a
     * set-as request is waiting, the chain continues with the storage permission; otherwise the
     * request is dropped.
     */
    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent results) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 &&
                        pendingTrackIndex != -1) {
                        requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, results);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the transport buttons and the shuffle and repeat indicators by view id. A null
     * view is ignored.
     */
    @Override
    public void onClick(
            View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.play) {
            // The service gets this activity's playlist and starts at its current index, or at 0
            // without a playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
                int startIndex = 0;
                if (playlist != null) {
                    startIndex = playlist.getCurrentIndex();
                }
                intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", startIndex);
                intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_4b266deabd");
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                    null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // When the service is on this playlist, the step goes to the service. Otherwise only
            // the local cursor moves and the list redraws, with no playback.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                    null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            // Same split as previous: the service steps when it owns this list, otherwise the
            // local cursor advances with MANUAL as the reason.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                    null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, starting from the mode getPlaylistMode
            // resolves.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffle(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffle(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Cycle: OFF to ONE_TRACK to ALL_TRACKS to OFF. Without a playlist the mode reads as
            // OFF, so a tap sets ONE_TRACK on the service and in preferences.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the row from the item id and the action from the group id; the groups handled here go
     * beyond the 6, 1, 2, 3 and 4 added in onCreateContextMenu. Each handled group returns true
     * even when its checks fail, while an item id of -1 or an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(
            MenuItem menuItem) {
        int trackIndex = menuItem.getItemId();
        if (trackIndex != -1) {
            switch (menuItem.getGroupId()) {
                // Download then play. It builds a PLAY intent for AudioService carrying the row,
                // player type 3, the playlist id, the manager prefix, an optional title and a
                // PendingIntent that reloads this playlist, then passes it to the cache service
                // with autoplay on. Only downloadable items that are not live streams qualify.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null &&
                            audioItem.isDownloadable() &&
                            !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code from IdGenerator. With
                            // flags 0, an existing PendingIntent for an equal intent and the same
                            // code would be returned with its old extras.
                            int pendingIntentId = IdGenerator.next();
                            Playlist intentPlaylist = playlist;
                            String audioTitle = audioItem.title;
                            Intent audioIntent =
                                new Intent("kpop.musicradio.download.audio.action.PLAY",
                                    null, this, AudioService.class);
                            audioIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
                            audioIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                            if (intentPlaylist != null) {
                                audioIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID",
                                        intentPlaylist.id);
                            }
                            audioIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1594500239_4b266deabd_PlaylistManager.getPrefix());
                            if (audioTitle != null &&
                                !audioTitle.isEmpty()) {
                                audioIntent.putExtra("kpop.musicradio.download.extra.TITLE", audioTitle);
                            }
                            Intent loadIntent = Shoutcastradio_1594500239_4b266deabd_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1594500239_4b266deabd_playlist.json");
                            audioIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent onSyncComplete = PendingIntent
                                    .getService(this, pendingIntentId, audioIntent, 0);
                            if (onSyncComplete != null) {
                                // A bound cache service is called directly; otherwise the same
                                // request goes as a DOWNLOAD intent that starts the service.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(
                                        audioItem.uri, false, true, onSyncComplete);
                                } else {
                                    Intent cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", onSyncComplete);
                                    startService(cacheIntent);
                                }
                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_4b266deabd");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    return true;
                // Plain download without autoplay, with the same eligibility as group 11.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null &&
                            audioItem.isDownloadable() &&
                            !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            } else {
                                Intent cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    return true;
                // Cancelling needs the bound cache service; while it is unbound, nothing happens.
                case 13:
                    if (playlist != null &&
                        audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    return true;
                // Deletes the cached copy, directly or through a DELETE intent when the cache
                // service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            } else {
                                Intent cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    return true;
                // Track info: records the item and shows the progress dialog, whose
                // onPrepareDialog starts the lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    return true;
                case 16:
                    // Pause and stop from the menu only act when the service is on this playlist
                    // and the row can be played (Playlist.isPlayable). Other rows are ignored.
                    if (audioService != null &&
                        playlist != null &&
                        (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex))) {
                        // Player type 3 and autostart off are set before the pause intent, as
                        // startTrack does before play.
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    return true;
                // Both groups start the row and log a Play event.
                case 14:
                case 15:
                    startTrack(trackIndex);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_4b266deabd");
                    return true;
                // Stop is sent under the same conditions as pause in group 16.
                case 17:
                    if (audioService != null &&
                        playlist != null &&
                        (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex))) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    return true;
                case 18:
                    // Resetting the position stops the service's player only when it is on this
                    // playlist and the row can be played. The stored position under the track key
                    // is always set to 0 when the cache service is bound.
                    boolean changed = false;
                    if (audioService != null &&
                        playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoStart(false);
                            // Stops the player by a direct call instead of an intent, then zeroes
                            // the stored position for the row's uri.
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                    playlist.getUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            // For a row that is not current, only the stored position is zeroed,
                            // and only with the cache bound.
                            audioCacheService.setProgress(
                                playlist.getUri(trackIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                // Alarm set-as: group 3 becomes request 3, which later maps to sound type 4.
                // Without write settings permission, the settings screen comes first and
                // onActivityResult resumes the chain.
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    return true;
                // Notification set-as: request 2 maps to sound type 2, through the same permission
                // chain.
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    return true;
                // Shares one row's text. The station name from shareSourceId is used only when the
                // formatted text is empty.
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String listeningTo = buildNowPlayingText(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to,
                                            StationNames.getName(this, shareSourceId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                // Ringtone set-as: request 1 maps to sound type 1, through the same permission
                // chain.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Builds the screen and decides where the playlist comes from. Saved state is restored before
     * that decision because a restored info dialog or lookup changes the load's max age. The
     * playlist may arrive later through PlaylistManagerReceiver, which then calls bindAdapter.
     */
    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent;
        setToolbarTitle(R.string.Shoutcastradio_1594500239_4b266deabd_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // Inflates the radio controls into the stub; setInflatedId(-1) leaves the inflated
            // root with the id from its own layout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each transport button is wired only when the inflated layout has it.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // recyclerView is used here and later without a null check, so the layout must contain
        // R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (shareSourceId == -1) {
            shareSourceId = StationNames.getDefaultIndex(this);
        }
        boolean preparing = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one written in onSaveInstanceState.
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            // A saved item means a lookup was running; preparing then makes the load below use max
            // age 0.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                preparing = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack names a row to start; fromNotification suppresses the automatic
            // first-track start.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Only a fresh launch that did not come from a notification plays track 0 automatically;
        // recreation never does.
        startPending = (savedInstanceState == null && !fromNotification);
        // While the manager is already loading, the playlist arrives later by broadcast, so
        // nothing is built here.
        if (!Shoutcastradio_1594500239_4b266deabd_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_4b266deabd_track_types, R.array.Shoutcastradio_1594500239_4b266deabd_track_files);
            if (!playlistExpandable) {
                // Static list: built straight from the four resource arrays with a fixed id,
                // automatic source, repeat off and the resolved shuffle mode, then bound at once.
                Playlist.PlaylistBuilder builder =
                        new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1594500239_4b266deabd/radio_playlist_5";
                builder = builder.fromResources(this, R.array.Shoutcastradio_1594500239_4b266deabd_track_files, R.array.Shoutcastradio_1594500239_4b266deabd_track_titles, R.array.Shoutcastradio_1594500239_4b266deabd_track_descriptions, R.array.Shoutcastradio_1594500239_4b266deabd_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                bindAdapter();
            } else {
                needRefresh = true;
                // Expandable list: loads the saved copy, accepting one up to a day old (86,400,000
                // ms), or uses max age 0 while an info dialog or lookup is being restored.
                loadPlaylist(!showingTrackInfo && !preparing ? 1000 * 60 * 60 * 24 : 0);
            }
        } else {
            // On a fresh start during a load, the refresh entry is shown only for expandable
            // lists; recreation keeps the restored needRefresh.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1594500239_4b266deabd_track_types,
                        R.array.Shoutcastradio_1594500239_4b266deabd_track_files);
                needRefresh = playlistExpandable;
            }
            // An expansion that is already running gets its spinner back.
            if (Shoutcastradio_1594500239_4b266deabd_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }
        // Hardware volume keys then control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.load(Shoutcastradio_1594500239_4b266deabd.this,
            (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyToolbarColor read the color from the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * Id 2 is the info dialog and id 3 is the progress dialog for a running lookup. Managed
     * dialogs are created once and reused until removeDialog, so content that changes is filled in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(
            int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 2:
                trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            // Closing the dialog clears the flag so recreation does not show it
                            // again.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Back during a lookup cancels the task and removes the dialog so the next request
                // builds a new one. With no task, nothing is cleared.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(
                            DialogInterface dialogInterface) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * Share is pinned as an action with its icon, or removed. Refresh is kept only while
     * needRefresh holds, and a spinner requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(Shoutcastradio_1594500239_4b266deabd.this,
            (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running lookup and drops the pending item and the service reference.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Items that set handled to false are also passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(
            MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                // Saves the scroll row first, then asks the manager to rebuild the list from the
                // resource arrays.
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_4b266deabd");
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            // Prefers the service's now-playing text, unless it equals no_track, plus the current
            // uri when shareable. Without a service track it uses the playlist's current row, and
            // the station name is the last resort.
            case R.id.share:
                String listeningTo = "";
                if (audioService != null &&
                    audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null &&
                        nowPlayingText.length() > 0 &&
                        !nowPlayingText.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isUriShareable()) {
                        if (listeningTo.length() > 0) {
                            listeningTo += " ";
                        }
                        listeningTo += audioItem.uri;
                    }
                } else if (playlist != null &&
                        playlist.getCurrentIndex() != -1) {
                    listeningTo = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to,
                            StationNames.getName(this, shareSourceId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra( Intent.EXTRA_TEXT, listeningTo);
                startActivity(intent);
                break;
            // handled is set to false after the mode is applied, so super also receives these
            // items.
            case R.id.shuffle_mode_off:
                setShuffle(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffle(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the scroll row and cursor each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Runs each time a managed dialog is shown. For id 2 it copies the trackInfo fields into the
     * view; for id 3 it starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(
            int dialogId,
            Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case 2:
                // Each section (artist, album, year, stats, description) is shown with its heading
                // and divider only when its text is non-empty, and hidden with GONE otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String titleText = null;
                        if (trackInfoTitle != null) {
                            titleText = trackInfoTitle;
                        }
                        // An empty or missing title falls back to track_has_no_title.
                        if (titleText == null || titleText.length() <= 0) {
                            titleText = getString(R.string.track_has_no_title);
                        }
                        textView.setText(titleText);
                    }
                    View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    String artistName = null;
                    if (trackInfoArtist != null) {
                        artistName = trackInfoArtist;
                    }
                    if (artistName != null && artistName.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    String albumName = null;
                    if (trackInfoAlbum != null) {
                        albumName = trackInfoAlbum;
                    }
                    if (albumName != null && albumName.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    String yearTitle = null;
                    if (trackInfoYear != null) {
                        yearTitle = trackInfoYear;
                    }
                    if (yearTitle != null && yearTitle.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = (View)
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = (View)
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)
                            trackInfoView.findViewById(R.id.shoutcast_text);
                    String shoutcastStats = null;
                    if (trackInfoShoutcast != null) {
                        shoutcastStats = trackInfoShoutcast;
                    }
                    if (shoutcastStats != null && shoutcastStats.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = (View)
                            trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = (View)
                            trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)
                            trackInfoView.findViewById(R.id.description_text);
                    String description = null;
                    if (trackInfoDescription != null) {
                        description = trackInfoDescription;
                    }
                    if (description != null && description.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The saved offset is applied in a posted runnable so it runs after
                            // the dialog's views have been laid out with the new text.
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                break;
            case 3:
                // Starts the lookup for the pending item. Each branch stores its task in
                // metadataTask so cancel and destroy can stop it.
                AudioItem audioItem = pendingItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // A stream URL equal to lastFailedUrl skips the network lookup and shows the
                        // info without stats.
                        if (isDifferentFromLastBad(audioItem.uri)) {
                            pendingItem = audioItem;
                            final AudioItem item = audioItem;
                            // Stream lookups report through a TrackInfoResultListener, and other
                            // types use an InfoDialogListener.
                            StreamInfoTask streamInfoTask = new StreamInfoTask(
                                    new Shoutcastradio_1594500239_4b266deabd_TrackInfoResultListener(this, item));
                            metadataTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{audioItem.uri});
                        } else {
                            showTrackInfo(audioItem, ShoutcastStats.empty());
                        }
                    } else {
                        pendingItem = audioItem;
                        final AudioItem item = audioItem;
                        // Shared by the asset and the remote lookup
                        InfoListener trackInfoListener =
                                new Shoutcastradio_1594500239_4b266deabd_InfoDialogListener(this, item);
                        // Assets are opened under the playlist folder when one is set; for
                        // example, folder a and uri b.mp3 open a/b.mp3.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                            metadataTask = assetInfoTask;
                            try {
                                String fileName = audioItem.uri;
                                String playlistFolder = (playlist != null ? playlist.folder : null);
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    fileName = playlistFolder + "/" + fileName;
                                }
                                AssetManager assetManager = getAssets();
                                AssetFileDescriptor afd = assetManager.openFd(fileName);
                                assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Shoutcastradio_1594500239_4b266deabd_ShowTrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            // Any item that is neither a stream nor an asset is looked up remotely
                            // by its uri.
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                            metadataTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else if (uiHandler != null) {
                    // With no item to look up, the progress dialog is removed in a posted
                    // runnable, after this callback has returned.
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(
            Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps request codes 1, 2 and 3 to sound types 1, 2 and 4, as requestStoragePermission does; a
     * denial or an empty result does nothing. The pending request is cleared afterwards in every
     * case, including codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSetTrackAs(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSetTrackAs(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSetTrackAs(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Only for expandable lists: refreshes ads, then expands again when the stored status is
     * EXPANDED, or reloads a saved copy up to a day old when it is SAVED. Other statuses leave the
     * list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1594500239_4b266deabd_PlaylistManager.getStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(
            Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being kept for a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys must match those read in onCreate. The info dialog's scroll offset is read from the
     * live view only while it is showing; otherwise the key is absent and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(
            Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service, binds the cache service and registers the three receivers once
     * each. onStop reverses all of this and nulls the receivers, so the next onStart registers
     * fresh ones.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        // The player is bound with the START action and player type 3, unless a binding is already
        // done or in progress.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            intent = new Intent("kpop.musicradio.download.audio.action.START", null, this, AudioService.class);
            intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Refreshes the controls from a service reference still held from an earlier connection; a
        // new connection refreshes them again.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache sync,
     * unbinds both services and unregisters the receivers. The stored title view and seek bar are
     * dropped so they are looked up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1594500239_4b266deabd_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshing();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Stores the first fully visible row (0 when none is), the playlist's player state name and
     * its current row in the activity's own preferences.
     */
    void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service's list matches this one, whether the service is playing, paused or
     * stopped.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean result = false;
        if (audioService != null &&
            playlist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (playlist.matches(serviceList)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Hands the freshly loaded playlist to the audio service, keeping the
     * service's current track and state when it plays the same list.
     */
    private void syncServicePlaylist(
            Playlist newPlaylist) {
        // Does nothing without a service or a new list.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.ensureInitialized();
                // When the service's list is not equal to the new one but matches it, the
                // service's current track is carried over. A service list that does not match
                // makes this return early, and the service keeps its own list.
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrack = serviceList.getCurrentIndex();
                    // The service list's index is trusted only when its item is the service's
                    // current item. Otherwise that item is searched for in the new list, first
                    // with indexOf, then by uri. Example: index -1 with a current item whose uri
                    // sits at row 4 of the new list gives 4.
                    if (currentTrack == -1 ||
                            !AudioItem.areSame(serviceList.getItem(currentTrack),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index the new list cannot hold, such as -1 for an item that is absent,
                    // leaves the new list's cursor untouched.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new list takes on the service's playback state.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            // Also reached when the service has no list, so the new list is handed over then as
            // well.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * False without the cache service or with an empty name; otherwise checks whether the file
     * exists at the path the cache service builds from the name.
     */
    private boolean isCachedFileOnDisk(
            String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Registers a playlist built only with this screen's id, source, modes and owner as the
     * manager's current playlist, then asks the manager to expand it from the four resource arrays
     * and save the result. A PLAYLIST_EXPANDED broadcast later replaces the activity's playlist;
     * the spinner runs until then or until ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1594500239_4b266deabd_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1594500239_4b266deabd/radio_playlist_5";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1594500239_4b266deabd_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_4b266deabd_track_files);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_4b266deabd_track_titles);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_4b266deabd_track_descriptions);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_4b266deabd_track_types);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1594500239_4b266deabd_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshing();
    }

    /**
     * The list is handed to the manager through its static setter before the SAVE intent, since
     * the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1594500239_4b266deabd_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1594500239_4b266deabd_playlist.json");
        Shoutcastradio_1594500239_4b266deabd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Below Android 6.0 (API 23) there is no runtime grant to write system settings, so the result
     * is true.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * First step of a set-as request on API 23 and above. After confirmation it opens the system
     * write settings screen for this package with request 50, and onActivityResult then resumes
     * with requestStoragePermission. Cancelling at any point clears the pending request.
     */
    private void requestWriteSettingsPermission(
            int requestCode,
            int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(
                        DialogInterface dialog,
                        int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent =
                                new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:kpop.musicradio.download"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(
                        DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            }
        );
    }

    /**
     * Counts a device as having telephony when no TelephonyManager is returned, or when its phone
     * type is anything but NONE.
     */
    private boolean hasTelephony() {
        boolean available = false;
        TelephonyManager manager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null ||
            manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            available = true;
        }
        return available;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True for a non-null url that differs from lastFailedUrl. A null url gives false, so a stream
     * without a uri is never looked up.
     */
    private boolean isDifferentFromLastBad(
            String url) {
        boolean result = false;
        if (url != null &&
                !url.equals(lastFailedUrl)) {
            result = true;
        }
        return result;
    }

    /**
     * Moves the playlist cursor first, then reads the item through the adapter, so a row the
     * adapter cannot return starts nothing. It needs the service reference; without it, only the
     * cursor moves.
     */
    private void startTrack(
            int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter audioListAdapter =
                (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (audioListAdapter != null) {
            audioItem = audioListAdapter.getItem(trackIndex);
        }
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
                // Unlike the play button, this intent carries no player type extra; the type is
                // set on the service object just above.
                intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Nulling the stored title view makes updateNowPlaying rewrite the title, since it
                // sets the title only when that view is null.
                trackTitleView = null;
                // If the connection was dropped, binding again lets onServiceConnected refresh the
                // controls once it reconnects.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Refreshes the title, time label and play/pause buttons from the service, but only when the
     * service is on this playlist. While it plays, the first progress tick is posted after 1000 ms
     * and progressUpdater keeps itself going.
     */
    void updateNowPlaying() {
        if (audioService != null &&
            isPlayingCurrentPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() &&
                    timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Removes the spinner from the refresh item and cancels any spinner still waiting for the
     * menu.
     */
    private void stopRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Accepts only 1, 2 and 4, the sound types used by the set-as actions; any other value throws
     * IllegalArgumentException.
     */
    private String describeRingtoneType(
            int ringtoneType) {
        int descriptionId = 0;
        switch (ringtoneType) {
            case 1:
                descriptionId = R.string.ringtone;
                break;
            case 2:
                descriptionId = R.string.notification_sound;
                break;
            case 4:
                descriptionId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(descriptionId);
    }

    /**
     * A color of -1 means the primary color is read from the toolbar theme attribute; a theme
     * value of 0 leaves primaryColor as it was. The play, pause and stop icons and the title and
     * time texts are then tinted with primaryColor.
     */
    private void applyToolbarColor(
            int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        accentColor = primaryColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }
        TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(primaryColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A swatch other than -1 colors the controls bar background. The color is then applied as in
     * applyToolbarColor, where -1 again falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(
            int swatch,
            int color) {
        if (swatch != -1) {
            swatchColor = swatch;
            LinearLayout music_controls = (LinearLayout) findViewById(R.id.music_controls);
            if (music_controls != null) {
                music_controls.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarColor(color);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Receives the service's local broadcasts and ignores every one of them while the service is
     * on another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
                Context context,
                Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an exact PlaybackState name; Enum.valueOf throws for
                // null or an unknown name.
                AudioService.PlaybackState audioState =
                        AudioService.PlaybackState.valueOf(state);
                switch (audioState) {
                    // Playing refreshes the title and time, shows pause and stops the blinking.
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        if (blinker != null &&
                            timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused shows play and starts the blinking time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped resets progress and time, shows play and stops the blinking. It also
                    // blanks the title unless it already shows no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinker != null &&
                            timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing shows the coming track's title and the pause button before audio
                    // starts, with progress at zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinker != null &&
                            timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so their play state matches.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when the extra is missing.
                if (seekBar != null) {
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. With the service stopped, any other text is
                // replaced by an empty title unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlaybackState audioState = audioService.getPlaybackState();
                    if (audioState == AudioService.PlaybackState.Stopped) {
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the track title.
                String message = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Handles messages broadcast from {@link SetRingtoneService}.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "kpop.musicradio.download.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles messages broadcast from {@link AudioCacheService}.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
                Context context,
                Intent intent) {
        }
    }

    /**
     * Handles asynchronous caching status sync.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute. doInBackground reads the activity's fields from the worker thread.
         */
        Shoutcastradio_1594500239_4b266deabd activity;

        /**
         * Reconciles each playlist row's cache entry with the disk and with playback, and returns
         * whether any entry changed so onPostExecute can redraw. The loop stops early once the
         * task is cancelled.
         */
        @Override
        protected final Object doInBackground(
                Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean dirty = false;
            if (currentPlaylist != null &&
                    activity.audioCacheService != null) {
                boolean storageAvailable = CachePolicy.isCacheEnabled();
                boolean downloadEnabled = CachePolicy.isAutoDownloadEnabled();
                // With a service, play states are corrected as well; without one, only file
                // completeness is checked.
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if (playingThisPlaylist) {
                        currentItem = activity.audioService.getCurrentItem();
                    } else {
                        // When the service is not on this list, no row counts as current.
                        currentItem = AudioItem.empty();
                    }
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String key = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A complete entry whose file is gone, or any complete entry while
                            // caching is off, becomes incomplete.
                            if (cacheItem.complete) {
                                if (!(storageAvailable && activity.isCachedFileOnDisk(cacheItem.fileName))) {
                                    activity.audioCacheService.setComplete(key, false);
                                    dirty = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A downloaded but incomplete entry becomes complete if its file
                                // exists; otherwise its state resets to NONE.
                                if (storageAvailable && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                dirty = true;
                            }
                            // status is read from the CacheItem fetched before the updates above.
                            CacheItem.CacheState status = cacheItem.state;
                            // Queued entries are downloaded when auto download is on, for
                            // downloadable items that are not live streams.
                            if (downloadEnabled && status == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() &&
                                        !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            } else if ((status == CacheItem.CacheState.PLAYING ||
                                    status == CacheItem.CacheState.STREAMING)) {
                                // An entry left PLAYING or STREAMING that is not the current item
                                // of this list becomes STOPPED.
                                if (!playingThisPlaylist ||
                                        !isCurrentItem) {
                                    activity.audioCacheService.setStatus(key,
                                            CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // Set it again after potentially updating it above, so we get the
                        // correct status
                        if (playingThisPlaylist &&
                                isCurrentItem) {
                            // The current item becomes STREAMING or PLAYING while playing and
                            // PAUSED while paused; a stopped service leaves its state alone.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key,
                                            CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(key,
                                            CacheItem.CacheState.PLAYING);
                                }
                                dirty = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key,
                                        CacheItem.CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only completeness against the disk is corrected, with the
                    // same rules as above.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String key = audioItem.uri;
                        if (activity.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.complete) {
                                if (storageAvailable && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setComplete(key, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (storageAvailable && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                            }
                            dirty = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
            }
            return dirty;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws only when something changed and the task was not
         * cancelled.
         */
        @Override
        protected final void onPostExecute(
                Object result) {
            Boolean dirty = (Boolean) result;
            if (!isCancelled() &&
                    dirty &&
                    activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles messages broadcast from {@link Shoutcastradio_1594500239_4b266deabd_PlaylistManager}.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Replaces the activity's playlist on LOADED and EXPANDED, while NOT_LOADED falls back to
         * expanding from the resource arrays.
         */
        @Override
        public void onReceive(
                Context context,
                Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // playingServicePlaylist is false without a service or when its list differs from
                // the old playlist; a service with no list counts as true.
                boolean playingServicePlaylist = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    playingServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Shuffle is read before the swap, so the new list keeps the old list's mode,
                // while repeat always resets to OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist =
                        Shoutcastradio_1594500239_4b266deabd_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current track is carried into the new list before the adapter
                    // sees it, then the list is saved back through the manager.
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    savePlaylist();
                    if (playingServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    // Refreshes the controls, and restores the blinking when the service is paused
                    // on the new list.
                    updateNowPlaying();
                    if (audioService != null
                            && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy could be loaded, so the list is rebuilt from resources, which also
                // starts the spinner.
                expandPlaylist();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingServicePlaylist = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    playingServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist =
                        Shoutcastradio_1594500239_4b266deabd_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Same hand-over as for LOADED, without the save or the now-playing refresh.
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    if (playingServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Expansion is finished, so the spinner stops whether or not a list was delivered.
                stopRefreshing();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_4b266deabd.PlaylistManager.broadcast.ERROR".equals(action)) {
                // A non-null STATUS must be an exact PlaylistStatus name, as Enum.valueOf throws
                // otherwise; only ERROR_EXPANDING acts, by stopping the spinner.
                String status = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
