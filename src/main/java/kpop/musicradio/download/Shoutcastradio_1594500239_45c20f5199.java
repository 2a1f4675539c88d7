/*
 * Shows a radio playlist in a list with play, pause and stop controls, while a separately bound
 * audio service does the actual playback. On start it binds the audio and cache services and
 * registers local broadcast receivers. The playlist is either built at once from string-array
 * resources or, when expandable, requested from a playlist-manager service that answers load,
 * expand and save requests by broadcast. The shared `playlist` field is reconciled with the
 * service's playlist on connect and on each playlist broadcast, and playback requests go to the
 * service as intents carrying a track index. Context-menu actions run a permission chain before
 * setting sounds, share text, fetch track info through background tasks shown in managed dialogs,
 * and manage cached downloads; onStop may save, then unbinds and unregisters everything so onStart
 * rebuilds it.
 */
package kpop.musicradio.download;

import android.Manifest;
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Shoutcastradio_1594500239_45c20f5199 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Key under which setShuffleMode stores the ShuffleMode enum name in the app preferences file;
     * the stored text differs from the constant's name, so values already saved on a device depend
     * on this exact string.
     */
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Ids for the managed dialogs: showDialog with these ids reaches onCreateDialog once and
     * onPrepareDialog on every show, including the automatic re-show after the activity is
     * recreated.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private static boolean enabled = true;
    /**
     * One helper held statically and so shared by every instance of this activity; here only
     * isParentReachable uses it.
     */
    private static AndromoActivity.ThemeHelper sharedHelper = new AndromoActivity.ThemeHelper();

    /**
     * Last text given to setTitleText, kept even when the title view is missing; it is saved in
     * instance state, and the receivers compare it with the no_track string to decide whether the
     * title should be cleared.
     */
    private String statusText;
    private TextView titleView;

    // Play/Pause/Stop controls.
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Time and seek bar controls.
    private TextView timeView;
    private SeekBar seekBar;

    /**
     * -1 means not yet set; onCreate replaces it with StationNames.getDefaultIndex, and the share
     * paths pass it to StationNames.getName to build fallback text.
     */
    int accentColor = -1;

    // Pending permission request while waiting for callback from Android.
    private int pendingRequestCode = -1;
    /**
     * Together with pendingRequestCode this remembers which sound type (1, 2 or 3, the
     * context-menu group) and which track a permission chain is for, across the confirm dialog,
     * the system settings screen and the permission callback; -1 in both means nothing is pending,
     * and every exit path resets them as a pair.
     */
    private int pendingTrackIndex = -1;

    /**
     * May be swapped for the service's own Playlist object when the service connects, after which
     * mode changes written here are also seen by the service.
     */
    private Playlist playlist;

    // If playback was begun from an external activity, this field will indicate the track.
    private int autoPlayTrack = -1;

    // Set when the first track should start playing once the service is bound.
    private boolean autoPlayPending;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    private LocalBroadcastManager broadcastManager;
    private int toolbarColor;

    // Toast message for showing transient user feedback messages.
    private Toast toast = null;

    // Used for indeterminate "busy" indicator when expanding a playlist.
    private boolean progressPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; restored from
     * instance state so a recreated activity keeps it.
     */
    private boolean needRefreshAction;
    /**
     * Held only when the refresh item exists, so showRefreshAction and hideRefreshAction can put a
     * spinner on it or remove it later.
     */
    private MenuItem refreshMenuItem;

    // Flag indicating whether the current playlist is expandable, meaning we need a "refresh" action,
    // and we need to persist any changes made.
    private boolean playlistExpandable;

    // Colors for the playback controls and texts.
    private int primaryColor = -536870913;
    /**
     * Overwritten by applyThemeColor, which onCreate calls; the initial literal remains only while
     * no toolbar theme attribute resolves and no explicit color is given.
     */
    private int secondaryColor = -536870913;

    // Services, connections, and receivers.
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind is asked for, so onStart and playTrack do not both bind before
     * onServiceConnected runs; onStop clears it after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * The connection callback syncs the UI playlist with the service, restores the paused blink
     * and starts any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands over the service through serviceRef; every later step here still
            // checks audioService for null before using it.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Runs before the playlist sync so the buttons and time text already reflect the
            // service's state when the sync starts.
            refreshPlaybackState();

            // If we're still playing the same playlist, restore the paused indicator.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.start();
                }
            }

            // Sync active playlist between the UI and service.
            if (playlist != null && audioService != null) {
                // Get the service's active playlist (if any).
                Playlist servicePlaylist = audioService.getPlaylist();

                // When the service already holds a non-empty playlist that matches ours, its
                // object is adopted, so the list shows the service's current index and state; with
                // no service playlist, or an empty one, ours is pushed into the service instead.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // If the UI and service playlists match, take the service's playlist.
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // The same player type value that the play intents carry in their
                        // PLAYER_TYPE extra; auto-start is switched off so the service does not
                        // begin playback merely because it received a playlist.
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);

                        // Refresh the UI list with the new playlist.
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // If there's no playlist (or an empty playlist) set into the service, use ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                }

                // If there's a pending auto-play track, get the service moving.
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Auto-play may start only when the service is stopped, or paused on a different
                // playlist. For example, paused on this same playlist gives false, so the user's
                // paused track is not replaced by a restart.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // The explicit track wins: both auto-play markers are cleared and the return
                    // skips the generic start at track 0, whether or not playback actually began.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Generic launch auto-play starts the first track, under the same
                // stopped-or-paused-elsewhere rule.
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag changes; audioService keeps its last reference until onDestroy
            // clears it.
            serviceBound = false;
        }
    };
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Each run flips the time text between visible and invisible; it is started on the Paused
     * state and stopped on Preparing, Stopped and Playing, which also force the text back to
     * visible.
     */
    private BlinkController blinkTask = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeView != null) {
                int visibility;
                visibility = timeBlinkOn ? View.VISIBLE : View.INVISIBLE;
                timeView.setVisibility(visibility);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });
    /**
     * Current phase of the blink; the runnable applies it and then inverts it.
     */
    private boolean timeBlinkOn = false;

    /**
     * Updates the seek bar and time text from the service position and reposts itself after one
     * second only while the service reports playing, so the loop ends by itself once playback
     * stops; refreshPlaybackState makes the first post.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // If we use a seek bar...
                if (seekBar != null) {
                    // Get the current playback position.
                    int seconds = audioService.getPosition();

                    // If the position is valid...
                    String timeText;
                    // A position of -1 means no valid position, and the text falls back to "0:00";
                    // any other value is formatted by TimeFormatter.
                    if (seconds != -1) {
                        // Update the seek bar progress and time text.
                        seekBar.setProgress(seconds);
                        timeText = TimeFormatter.format(seconds);
                        setTimeText(timeText);
                    } else {
                        // Update the seek bar progress and time text.
                        seekBar.setProgress(seconds);
                        timeText = "0:00";
                        setTimeText(timeText);
                    }

                    if (audioService.isPlaying()) {
                        // Rescheduled on the seek bar's own queue while it exists; the branch
                        // below uses the time view's queue instead.
                        seekBar.postDelayed(this, 1000L);
                    }
                } else {
                    // Get the current playback position.
                    int seconds = audioService.getPosition();

                    // If the position is valid...
                    String timeText;
                    // Same position handling when there is no seek bar, only the time text.
                    if (seconds != -1) {
                        // Update the time text.
                        timeText = TimeFormatter.format(seconds);
                        setTimeText(timeText);
                    } else {
                        // Update the time text.
                        timeText = "0:00";
                        setTimeText(timeText);
                    }

                    if (audioService.isPlaying()) {
                        timeView.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    private boolean showShareOption = true;    // Whether to show share action.
    /**
     * With these values onCreateContextMenu adds only the track-info and share entries, and the
     * ringtone, notification and alarm branches of onContextItemSelected do nothing.
     */
    private boolean ringtoneAllowed = false;    // Whether to allow setting as ringtones.
    private boolean notificationAllowed = false; // Whether to allow setting as notifications.
    private boolean alarmAllowed = false; // Whether to allow setting as alarms.
    private boolean shareAllowed = true; // Whether to allow sharing.

    // Dialog state to retain when config change occurs.
    boolean showingTrackInfo;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    AudioItem pendingItem;        // The audio item whose metadata is being fetched.
    TrackInfoTask metadataTask;   // Used to get ShoutCast or file metadata.
    /**
     * Restored from and saved under the "LastBad7Html" key; isNewFailedUrl compares a stream uri
     * with it, and a live stream whose uri equals it skips the network fetch and gets empty stats
     * at once.
     */
    volatile String lastFailedUrl;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    View trackInfoView;
    /**
     * Saved only while the dialog is showing, then re-applied by a posted scroll in
     * onPrepareDialog; showTrackInfo resets it to 0 for new content.
     */
    int trackInfoScrollY;

    private CacheStatus cacheRequest;

    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService cacheService;
    /**
     * On connect the cache service is switched to the shared cache file and this screen's own
     * cache file is merged into it, after which a CacheSyncTask reconciles item states.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.switchTo("audio_cache.dat");
            // Both calls run before the sync task starts, since the task reads cacheService.
            cacheService.mergeAndDelete("Shoutcastradio_1594500239_45c20f5199_cache.dat");

            cacheSyncTask = new CacheSyncTask();
            // The task reads its activity field inside doInBackground, so the field must be set
            // before execute.
            cacheSyncTask.activity = Shoutcastradio_1594500239_45c20f5199.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheRequest = null;
        }
    };

    /**
     * A no-argument Handler attaches to the looper of the thread that creates it, which for an
     * activity field is the main thread, so runnables posted here may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Recorded once in onCreate from the default display.
     */
    private int lastRotation = -1;

    /**
     * Set by onRetainCustomNonConfigurationInstance when the activity is being recreated for a
     * configuration change; onPause clears it.
     */
    private boolean configChanging;

    private AudioService audioService;

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the item exists; a missing item gets just a
                // generic header.
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtones also need telephony, per hasPhoneService.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Registered in onStart for the two set-ringtone results; neither result changes anything on
     * this screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // A toast is already shown by the service, so nothing to do here.
            } else if ("kpop.musicradio.download.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Receiver used to communicate with the playlist manager, which loads, expands and saves playlists.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded playlist: adopt the manager's playlist, reapply modes, hand it to the
            // service, refresh the list, save it and restore the player state.
            if ("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated against the old playlist before the field is replaced; true when the
                // service is bound and has no playlist or one matching ours, false whenever the
                // service is not bound.
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                // Repeat is always reset to OFF, while shuffle comes from getShuffleMode before
                // the field is replaced, so the previous playlist's shuffle mode carries over to
                // the new one.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Shoutcastradio_1594500239_45c20f5199_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // If the service is bound, set the loaded playlist into the service.
                    syncServicePlaylist(playlist);

                    // Refresh the UI list with the new playlist.
                    refreshList();

                    savePlaylist();

                    // A second setPlaylist, limited to the case where the service was on the old
                    // copy of this playlist or had none.
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Restore the player state to what the service has.
                    refreshPlaybackState();
                    // When the service sits paused on this playlist, the time text resumes
                    // blinking.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                    }
                }
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist doesn't exist or is too old, so expand it from the source data.
                expandPlaylist();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded playlist: the same adoption as for a loaded one, but no save here,
                // since the expand request already asked the manager to save after expanding.
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Shoutcastradio_1594500239_45c20f5199_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // If the service is bound, set the expanded playlist into the service.
                    syncServicePlaylist(playlist);

                    // Refresh the UI list with the new playlist.
                    refreshList();

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The refresh spinner is hidden even when the manager has no current playlist.
                hideRefreshAction();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name is turned back into the enum; Enum.valueOf throws
                // IllegalArgumentException for a name the enum lacks, and a missing extra is
                // skipped by the null check.
                String statusName = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // Only an expansion failure needs action here: it stops the refresh
                        // spinner that expandPlaylist started.
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Without a bound service or a playlist nothing happens; otherwise the loaded playlist
        // always ends up set into the service, unless the service holds a different, non-matching
        // playlist.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // Callers pass the playlist field itself, so this compares the service's copy with
                // the loaded one; when they are equal, the index transfer is skipped.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // If the service's playlist doesn't match what we loaded, leave it alone.
                    if (!servicePlaylist.matches(loadedPlaylist)) {
                        return;
                    }

                    // The service's current index is trusted only when the item at that index is
                    // still the service's current item.
                    int trackIndex = servicePlaylist.getCurrentIndex();

                    // If the service's current track index isn't valid, find the service's current
                    // item in the loaded playlist.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        // Otherwise the current item is looked up in the loaded playlist, first as
                        // an item and then by uri. For example, a track at index 4 in the
                        // service's copy but at index 2 in a reordered load resolves to 2.
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = loadedPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = loadedPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 (not found, or no current item) leaves the loaded playlist's
                    // own current index unchanged.
                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // Sync up the loaded playlist's player state.
                loadedPlaylist.playerState = audioService.getPlaybackState();
            }

            // Set the loaded playlist into the audio service.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Both buttons go to the same click listener, which tells them apart by the `which` argument;
     * dismissing with back or an outside touch reaches only the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * First step when the app may not write system settings: remembers the request, asks for
     * confirmation and opens the system screen for this package; onActivityResult with code 50
     * then continues into requestSoundPermission.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingRequestCode = ringtoneType;
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" uri names this app so the settings screen opens its own
                        // toggle rather than a list.
                        intent.setData(Uri.parse("package:kpop.musicradio.download"));
                        startActivityForResult(intent, 50); // <-- see onActivityResult.
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Declining ends the chain, so the pending pair is cleared here as well as
                        // on cancel.
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, positiveListener, cancelListener);
    }

    /**
     * Second step: ringtoneType is the menu group (1, 2 or 3), and it doubles as the runtime
     * permission request code, so onRequestPermissionsResult switches on the same values.
     */
    private void requestSoundPermission(int ringtoneType, int trackIndex) {
        pendingRequestCode = ringtoneType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, a confirm dialog comes first; its positive
            // button requests the permission with pendingRequestCode, which still holds the type
            // stored above.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1594500239_45c20f5199.this, permissions, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, positiveListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType);
            }
        } else {
            // Permission already held: map the group to a RingtoneManager type and finish at once.
            // Group 3 becomes TYPE_ALARM, whose value is 4, so the two numberings must not be
            // mixed.
            switch (ringtoneType) {
                case 1:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Here ringtoneType is a RingtoneManager type. Checks run in order: mounted storage, a
     * playlist, a valid index, not a live stream, and a phone for ringtones; the first that fails
     * shows a toast, and only when all pass is the work handed to SetRingtoneService.
     */
    private void setTrackAsSound(int trackIndex, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                // If the item is available...
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == 1) {
                        // Ringtones are only supported on devices with a phone.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Use service to set audio as selected type.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist's folder and the type travel to the service as
                        // extras; the result comes back as a broadcast to SetRingtoneReceiver.
                        serviceIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        serviceIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        serviceIntent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    private boolean hasPhoneService() {
        TelephonyManager phone = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only a reported PHONE_TYPE_NONE
        // returns false.
        return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted state counts; a read-only mount, which reports
        // MEDIA_MOUNTED_READ_ONLY, returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Asks the manager service to load the saved JSON playlist no older than the given age; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSeconds) {
        Intent intent;
        intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1594500239_45c20f5199_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_45c20f5199_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
        startService(intent);
    }

    /**
     * Builds a playlist carrying only id, source, modes and owner, with no tracks added here,
     * publishes it as the manager's current playlist, then sends the four track array resources so
     * the manager can build and save the tracks; the result comes as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1594500239_45c20f5199_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1594500239_45c20f5199/radio_playlist_9";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1594500239_45c20f5199_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_45c20f5199_track_files);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_45c20f5199_track_titles);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_45c20f5199_track_descriptions);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_45c20f5199_track_types);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_45c20f5199_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner stays until the expanded or error broadcast, or onStop, hides it.
        showRefreshAction();
    }

    private boolean isPlayingThisPlaylist() {
        // The gate for most UI updates: false whenever the service reference or our playlist is
        // missing, or the service's playlist does not match ours.
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Does nothing unless the service is on this playlist; then it updates the title, time text
     * and buttons, and restarts the progress loop while playing.
     */
    void refreshPlaybackState() {
        // If we're playing the expected playlist...
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // If we don't have a title view yet, set the title text.
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }

                // Get the current playback position.
                int seconds = audioService.getPosition();

                // If the position is valid, update the time text.
                String timeText;
                if (seconds != -1) {
                    timeText = TimeFormatter.format(seconds);
                } else {
                    timeText = "0:00";
                }
                setTimeText(timeText);

                // If the track is still playing, keep updating the time.
                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(progressTask, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * showPause is true when this playlist is playing, and it means the pause button is shown and
     * play is hidden. The buttons are looked up lazily, so this works before onCreate has cached
     * them.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Show either PLAY or PAUSE.
        boolean showPause = false;
        // Pause shows only when the service is playing and on this playlist; for example, the
        // service playing another station still leaves Play visible here.
        if (isPlaying && isPlayingThisPlaylist()) {
            showPause = true;
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTimeText(String text) {
        // The view is looked up lazily and kept; onStop does not clear this one, unlike the title
        // view and seek bar.
        if (timeView == null) timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    private void setTitleText(String text) {
        // Stored before the view check so the text survives for onSaveInstanceState even when the
        // view is missing.
        statusText = text;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Moves the local cursor, hands the playlist to the service and sends a play intent with the
     * index. startService keeps the service running after unbinding; the bind is added only when
     * none exists yet.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        // The adapter lookup doubles as an index check: an index without an item, or no service
        // yet, sends nothing, though the local cursor has already moved.
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clears the cached title view so refreshPlaybackState sets the new now-playing text.
            titleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                // With the bind just requested, the UI refresh is left to onServiceConnected.
                return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * Lower-cases the fixed label and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        String eventName = "Radio";
        eventName = eventName.toLowerCase() + "_event";
        return eventName;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id; every service command is a startService intent
     * built from the action names the service reports.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always pushes our playlist into the service first, then starts the
                    // current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    // Analytics tracking event.
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_45c20f5199");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist, it moves the track; otherwise only the
                // local cursor moves and the list is redrawn, with nothing played.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes and says which one is now on.
                Playlist.ShuffleMode current = getShuffleMode();
                if (current == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode mode;
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    String message = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(mode, message);
                } else {
                    Playlist.ShuffleMode mode;
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    String message = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(mode, message);
                }
            } else if (id == R.id.indicator_repeat) {
                // The playlist's mode (OFF without a playlist) picks the next one in the cycle.
                Playlist.RepeatMode current = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (current) {
                    case OFF: {
                        Playlist.RepeatMode mode;
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        String message = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, message);
                        break;
                    }
                    case ONE_TRACK: {
                        Playlist.RepeatMode mode;
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        String message = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, message);
                        break;
                    }
                    case ALL_TRACKS: {
                        Playlist.RepeatMode mode;
                        mode = Playlist.RepeatMode.OFF;
                        String message = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, message);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes the mode to our playlist and to the service's, which may be the same object, then
     * persists it with commit, which writes synchronously; a null or empty message, as the menu
     * path passes, shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // Set new shuffle mode in current and audio service playlists, and preferences.
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_SHUFFLE_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through its own setter, our playlist by field; the preference
     * write and toast work as in setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One Toast is created lazily and reused, so rapid taps replace its text instead of queuing
     * several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // If the selected position is valid...
        if (position < 0) {
            return;
        }
        // Play whichever track was selected.
        playTrack(position);

        // Analytics tracking event.
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_45c20f5199");
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override protected boolean isParentReachable() {
        // Asks the shared helper with the "material" key whether the parent screen can be reached.
        return sharedHelper.isReachable(this, "material");
    }

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the activity_000_classes string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1594500239_45c20f5199_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override protected boolean isDetailActivity() {
        return false;
    }

    @Override protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Inflates and wires the controls, sets up the list, restores saved dialog and menu state,
     * reads auto-play extras, then obtains the playlist either directly from resources or through
     * the manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get and retain a reference to local broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1594500239_45c20f5199_activity_title);

        // Inflate the play/pause/stop controls and save references to them.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            // With an inflated id of -1 (View.NO_ID) the inflated root keeps whatever id the
            // radio_controls layout gives it.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only if not already cached and then wired to onClick.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's size does not depend on its contents, so RecyclerView can skip relayout when
        // items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set internal defaults.
        if (accentColor == -1) {
            // Only filled when still -1.
            accentColor = StationNames.getDefaultIndex(this);
        }

        // Whether track info was being shown or fetched before the activity was recreated.
        boolean restoringTrackInfo;

        // If there's a saved instance state, load it now.
        if (savedInstanceState != null) {
            // Pick up any saved track info or status.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restoration: a pending fetch counts as restoring track info too, which later
            // shortens the allowed playlist age to 0.
            showingTrackInfo = restoringTrackInfo;
            // The key string must match the one written in onSaveInstanceState.
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title is set immediately so the text is back before the service connects.
                setTitleText(statusText);
            }

            // Menu-related flags come back so onCreateOptionsMenu rebuilds the same refresh item
            // and spinner.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Deserialize any intent data.
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default when the extra is absent, meaning no explicit track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Configure auto play behavior.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // When the manager is not already loading, decide between a managed, expandable playlist
        // and one built directly from the resource arrays.
        if (!Shoutcastradio_1594500239_45c20f5199_PlaylistManager.isLoading(this)) {
            // Determine if playlist is expandable.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1594500239_45c20f5199_track_types,
                    R.array.Shoutcastradio_1594500239_45c20f5199_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load the playlist, and expand only if it hasn't been saved or is stale.
                long maxAgeMilliSeconds = 86400000L;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMilliSeconds = 0L;
                }
                loadPlaylist(maxAgeMilliSeconds);
            } else {
                // Build the playlist directly from the track resources.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1594500239_45c20f5199/radio_playlist_9";
                // fromResources returns the builder that is used afterwards, so its result
                // replaces the local.
                builder = builder.fromResources(this,
                        R.array.Shoutcastradio_1594500239_45c20f5199_track_files,
                        R.array.Shoutcastradio_1594500239_45c20f5199_track_titles,
                        R.array.Shoutcastradio_1594500239_45c20f5199_track_descriptions,
                        R.array.Shoutcastradio_1594500239_45c20f5199_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                // Set the playlist into the UI.
                refreshList();
            }
        } else {
            // A load is already running, so this waits for its broadcast; only a fresh start
            // recomputes the flags, while a recreation keeps the saved ones.
            if (savedInstanceState == null) {
                // The chained assignment sets both flags to the same result.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1594500239_45c20f5199_track_types,
                        R.array.Shoutcastradio_1594500239_45c20f5199_track_files);
            }

            // An expansion in progress shows the spinner now, or once the menu exists.
            if (Shoutcastradio_1594500239_45c20f5199_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.load(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        // Get the current orientation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Stored once; read nowhere else in this class.
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColor to take the color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Creates the adapter on the first call and later only swaps its playlist, restores the saved
     * scroll position, then runs the same pending auto-play logic as onServiceConnected when the
     * service is already bound.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // Create the adapter, or update the current one with the latest playlist.
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1594500239_45c20f5199);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // If there's a pending auto-play track, get the service moving.
        if (playlist != null && audioService != null) {
            // An explicit track is played under the stopped-or-paused-elsewhere rule and then
            // consumed.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without pending auto-play nothing more is done, so autoPlayPending stays false.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            // Reached by both branches, so an explicit track also cancels the generic start.
            autoPlayPending = false;
        }
    }

    /**
     * Builds the two managed dialogs; onPrepareDialog fills them on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Build the dialog.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag on OK and on cancel keeps a later rotation
                                // from reopening the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // Build the progress dialog
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so the next showDialog builds a fresh one and onPrepareDialog starts a
                        // new fetch.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Binds the services and registers the three receivers; each step is guarded so it happens
     * once per start and stop pair, and onStop undoes them.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        // Guarded by both flags so a bind already under way from playTrack is not repeated.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action and the PLAYER_TYPE extra ride on the bind intent.
            Intent bindIntent = new Intent("kpop.musicradio.download.audio.action.START", null,
                    this, AudioService.class);
            bindIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // Guarded only by cacheBound, which cacheConnection sets on connect.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Capture audio update broadcasts so that we can update our UI.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            audioFilter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            audioFilter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            audioFilter.addAction("kpop.musicradio.download.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        // Capture "set ringtone" results.
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Capture playlist save/load updates.
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Brings the controls up to date right away, in case the service is already connected.
        refreshPlaybackState();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saves every piece of dialog and menu state that onCreate reads back, under the same
        // keys.
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastFailedUrl);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // nothing is written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fills the dialog each time it is shown, including automatic re-shows after recreation: track
     * info gets its sections, and the progress dialog starts the fetch that later ends in
     * showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView view;
        String text;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Needs both the flag and the view; otherwise the dialog keeps whatever it showed
                // before.
                if (showingTrackInfo && trackInfoView != null) {
                    // Setup the view.
                    view = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        text = trackTitle;
                        // An empty or null title shows the track_has_no_title string instead.
                        if (text == null || text.length() == 0) {
                            text = getString(R.string.track_has_no_title);
                        }
                        view.setText(text);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    text = trackArtist;
                    // Each optional section's heading, line and text appear only when its value is
                    // non-empty and are hidden otherwise; artist, album, year, the stream stats
                    // and description all follow this pattern.
                    if (text != null && text.length() != 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(text);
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

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    text = trackAlbum;
                    if (text != null && text.length() != 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(text);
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

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    text = trackYear;
                    if (text != null && text.length() != 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(text);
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

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    text = trackShoutcast;
                    if (text != null && text.length() != 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(text);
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

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    text = trackDescription;
                    if (text != null && text.length() != 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(text);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Restore the saved scroll position.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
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
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Picks the fetch by item kind: live streams ask for stream stats, assets read the
                // local file descriptor, and anything else goes through RemoteInfoTask.
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;

                    // If it's a live stream...
                    if (item.type.isLiveStream()) {
                        // A stream uri equal to lastFailedUrl skips the fetch and shows empty
                        // stats at once.
                        if (isNewFailedUrl(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.ResultListener trackInfoListener = new Shoutcastradio_1594500239_45c20f5199_TrackInfoResultListener(this, item);
                            StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoListener);
                            metadataTask = streamInfoTask;
                            streamInfoTask.execute(new String[] { item.uri });
                        } else {
                            showTrackInfo(item, ShoutcastStats.empty());
                        }
                    } else {
                        pendingItem = item;
                        InfoListener listener = new Shoutcastradio_1594500239_45c20f5199_InfoDialogListener(this, item);

                        // If it's a local asset...
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            metadataTask = assetInfoTask;
                            try {
                                String source = item.uri;
                                String audioFolder = (playlist != null ? playlist.folder : null);
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    source = audioFolder + "/" + source;
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(source) });
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                // Dialog removal and the item info are posted rather than done at
                                // once, because this runs inside onPrepareDialog for the same
                                // dialog.
                                if (handler != null) {
                                    handler.post(new Shoutcastradio_1594500239_45c20f5199_ShowTrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                            metadataTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[] { item.uri });
                        }
                    }
                } else {
                    // With no pending item, as after a cancelled fetch, an error runnable is
                    // posted instead.
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1594500239_45c20f5199_ShowTrackInfoErrorRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the options menu: share shows as an action icon, and the refresh item is kept only
     * when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareOption) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // If the playlist needs a refresh action...
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is applied now that refreshMenuItem is
            // known.
            if (progressPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            // Always shows the no_current_track toast.
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            }
            // The list position is saved before expanding because the list gets rebuilt afterwards
            // and refreshList restores it.
            case R.id.refresh: {
                // Save the list position before the list gets rebuilt.
                saveListPosition();

                // Start the service and let it broadcast results.
                expandPlaylist();

                // Analytics tracking event.
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_45c20f5199");

                consumed = true;
                break;
            }
            // Repeat items from the menu change the mode silently, and only with a playlist;
            // without one the item is not consumed.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    consumed = true;
                }
                break;
            case R.id.share: {
                String message = "";
                // The share text is built from the service's now-playing text, unless it is the
                // no_track string, plus the item uri when shareable; without a service track it
                // comes from our current item; failing both, from the station name. For example,
                // text "Hit" with a shareable uri gives the listening_to string around "Hit", then
                // a space and the uri.
                if (audioService != null && audioService.hasTrack()) {
                    String audioText = audioService.getNowPlayingText();
                    if (audioText != null && audioText.length() > 0 && !audioText.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, audioText);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isUriShareable()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    message = getNowPlayingText(audioItem);
                }

                // Handle no audio, which occurs before the user hits Play, or after the user hits Stop.
                if (message.length() == 0) {
                    String channelName = StationNames.getName(this, accentColor);
                    message = getString(R.string.listening_to, channelName);
                }

                // Start the intent.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sharingIntent);
                consumed = true;
                break;
            }
            // Shuffle items leave consumed false, so super.onOptionsItemSelected also sees them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Stop is consumed even without a service.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            }
            default:
                break;
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index set in onCreateContextMenu; -1 goes to super.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent = null;
        int group = item.getGroupId();
        switch (group) {
            // Sound groups 1 to 3 run only when that sound type is allowed; without the
            // write-settings permission the chain starts at the settings screen, otherwise at the
            // storage permission step.
            case 1: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            }
            case 4: {
                // Shares the listening_to text for the selected track, falling back to the station
                // name when that text is empty.
                if (shareAllowed) {
                    // Get the selected item.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // Create the sharing string.
                            String message = getNowPlayingText(audioItem);
                            if (message.length() == 0) {
                                String channelName = StationNames.getName(this, accentColor);
                                message = getString(R.string.listening_to, channelName);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // The item becomes the pending fetch target, which onPrepareDialog for the
                        // progress dialog reads.
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case 11: {
                // Download the item into the cache, then play it.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Downloads then plays, only for downloadable items that are not live streams;
                    // completion fires a pending play intent that carries the index, player type,
                    // playlist id, manager prefix, title and a pending load intent.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Separate request codes from IdGenerator keep the two PendingIntents
                        // distinct, since PendingIntent matching ignores extras.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;

                        // Build the intent to play the audio after the download is complete.
                        Intent playIntent = new Intent("kpop.musicradio.download.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1594500239_45c20f5199_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("kpop.musicradio.download.extra.TITLE", title);
                        }

                        // Pass along a "load playlist" intent.
                        Intent loadIntent = Shoutcastradio_1594500239_45c20f5199_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1594500239_45c20f5199_playlist.json");
                        playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        // Create pending intent for the service to launch after download completes.
                        PendingIntent operation = PendingIntent.getService(this,
                                requestCode, playIntent, 0);

                        if (operation != null) {
                            // A bound cache service is called directly; otherwise an intent with
                            // the same uri and the autoplay intent starts it.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, operation);
                            } else {
                                Intent fetchIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                fetchIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                fetchIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                fetchIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", operation);
                                startService(fetchIntent);
                            }

                            // Analytics tracking event.
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_45c20f5199");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                // Download the item into the cache.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Download only, with no autoplay, through the bound service or a start
                        // intent.
                        if (cacheService == null) {
                            Intent fetchIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            fetchIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                            fetchIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                            startService(fetchIntent);
                        } else {
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both simply play the track.
            case 14:
            case 15: {
                playTrack(trackIndex);

                // Analytics tracking event.
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_45c20f5199");
                break;
            }
            case 16: {
                // Pause and stop act only on the track the service is currently playing from this
                // playlist.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: {
                // Resets the stored progress of a track to 0; when it is the current track of this
                // playlist, playback is stopped first, and the list redraws only if something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(trackIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Delete the item from the cache.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Deletion of the cached file goes through the service directly when
                        // bound, otherwise by intent.
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the item as consumed, even when its action did nothing.
        return true;
    }

    /**
     * Clears the fetch state at once, then posts the dialog work to handler so it runs on the main
     * thread: it drops the progress dialog, fills the track-info fields and shows the dialog.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats metadata) {
        // Clear the pending item reference, since we're done processing it.
        metadataTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismiss the progress dialog.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String text;
                    // ShoutcastStats.empty() is compared by reference; that object, or null, gives
                    // a plain title and no stats text.
                    if (metadata != null && metadata != ShoutcastStats.empty()) {
                        String newline = System.getProperty("line.separator");

                        // A non-empty song title is appended under the item title after a blank
                        // line.
                        trackTitle = metadata.getSongTitle().length() > 0
                                ? item.title + newline + newline + metadata.getSongTitle() : item.title;

                        // A non-zero status reads as online; the listener counts and bitrate each
                        // take a line of their own.
                        text = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackTitle = item.title;
                        text = "";
                    }
                    trackShoutcast = text;

                    // Artist, album and year are emptied, so their sections stay hidden in
                    // onPrepareDialog.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isNewFailedUrl(item.uri);
                }
            });
        }
    }

    private boolean isNewFailedUrl(String url) {
        // A null url counts as not new.
        return url != null && !url.equals(lastFailedUrl);
    }

    private boolean isCachedFileAvailable(String fileName) {
        // True only when the cache service is bound and the cached file really exists on disk.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before API 23 (M) no WRITE_SETTINGS grant is needed, so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 1 to 3 are the sound types used as request codes; an empty grant array means the
        // request was cancelled.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared after every result, whatever the code.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // If the request is for setting WRITE_SETTINGS...
        if (requestCode == 50) {
            // Code 50 comes from requestWriteSettingsPermission; the outcome is read from
            // canWriteSettings rather than resultCode, and a granted permission continues to the
            // storage step.
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSoundPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Builds "title (album, artist, year)" from the non-empty parts, adds the uri after a space
     * when shareable, uses the uri alone when there is no title, and always wraps the result in
     * the listening_to string, even when empty. For example, title "Song" with only artist "Band"
     * gives "Song (Band)".
     */
    private String getNowPlayingText(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    String details = text + " (";
                    if (haveAlbum) {
                        details += album;
                        if (haveArtist) {
                            details += ", " + artist;
                        }
                        if (haveYear) {
                            details += ", " + year;
                        }
                    } else if (haveArtist) {
                        details += artist;
                        if (haveYear) {
                            details += ", " + year;
                        }
                    } else if (haveYear) {
                        details += year;
                    }
                    text = details + ")";
                }

                if (item.isUriShareable()) {
                    trackName = (text.length() > 0 ? text + " " : text) + item.uri;
                } else {
                    trackName = text;
                }
            } else {
                text = item.uri;
                if (text != null && text.length() > 0) {
                    trackName = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * The local playlist's mode, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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

    private SharedPreferences getAppPreferences() {
        // A named preferences file, separate from the per-activity file used for the list
        // position.
        return getSharedPreferences("kpop.musicradio.download.AudioActivity", Context.MODE_PRIVATE);
    }

    void restoreListPosition() {
        // Per-activity preferences; the scroll position defaults to 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    void saveListPosition() {
        // Save user position.
        if (layoutManager != null) {
            // The first fully visible row is stored; NO_POSITION becomes 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // Playlist state and current index are stored next to the position.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override public void onResume()
    {
        super.onResume();
    }

    @Override public void onPause()
    {
        super.onPause();

        // Save user position.
        saveListPosition();
        configChanging = false;
    }

    @Override protected void onUserLeaveHint() {
    }

    @Override
    public void onStop()
    {
        // Saves the playlist if needed, stops the sync task, unbinds both services and unregisters
        // the receivers; the audio service is started separately, so playback continues.
        super.onStop();

        // If the playlist is expandable and not already being saved, save it.
        if (playlistExpandable && !Shoutcastradio_1594500239_45c20f5199_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Stop syncing cache state to playlist.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from service. The audio keeps playing.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Stop subscribing to broadcast messages.
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again.
        titleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists the manager's saved status decides: EXPANDED triggers another
        // expansion, SAVED a load with the 24-hour limit.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1594500239_45c20f5199_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Load the playlist, and expand only if it hasn't been saved or is stale.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override public Object onRetainCustomNonConfigurationInstance() {
        // Runs only when the activity is being recreated for a configuration change.
        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy() {
        // Prevent further dialog operations.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Publishes the playlist as the manager's current one, then asks it to save to the JSON file;
     * the PLAYLIST_SAVED reply needs no action here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_45c20f5199.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1594500239_45c20f5199_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_45c20f5199_playlist.json");
        Shoutcastradio_1594500239_45c20f5199_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * -1 means take the color from the toolbar theme; the secondary color falls back to the
     * primary; only the primary color is applied to the controls and texts.
     */
    private void applyThemeColor(int themeColor) {
        // -1 means: take the color from the toolbar theme.
        if (themeColor == -1) {
            int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeRes));
                primaryColor = themeColor;
            }
        } else {
            primaryColor = themeColor;
        }

        secondaryColor = primaryColor;
        int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeRes), primaryColor);
        }

        // Apply the color to the playback controls.
        ImageView playIcon = (ImageView)findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        TextView timeView = (TextView)findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(primaryColor);
        }
        ImageView stopIcon = (ImageView)findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int themeColor) {
        // -1 means no swatch color, so the background stays as it is.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;

            LinearLayout musicControlsContainer = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsContainer != null) {
                musicControlsContainer.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(themeColor);
    }

    /**
     * Puts a spinner on the refresh item; when the menu is not built yet, progressPending makes
     * onCreateOptionsMenu apply it later.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressPending = false;
        } else {
            // When this action is ready, we'll show the progress.
            progressPending = true;
        }
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        progressPending = false;
    }

    /**
     * Updates the controls from the audio service's broadcasts, but only while the service is on
     * this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only react when our playlist is the one being played.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateText = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);

                // The STATE extra holds a PlaybackState name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playerStateText);
                switch (playbackState) {
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }

                        // Preparing shows Pause, stops the blink and resets the time.
                        updatePlayPauseButtons(true);
                        if (blinkTask != null && timeView != null) {
                            blinkTask.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");

                        updatePlayPauseButtons(false);
                        if (blinkTask != null && timeView != null) {
                            blinkTask.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the state, which also restarts the progress loop.
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        if (blinkTask != null && timeView != null) {
                            blinkTask.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    default:
                        break;
                }

                // Refresh the list in case the highlighted item should change.
                RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            } else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The broadcast position goes straight into the seek bar and time text; a
                    // missing extra reads as 0.
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");

                // If the text isn't valid...
                if (text == null || text.length() == 0) {
                    // Set the default text.
                    text = getString(R.string.no_track);
                } else {
                    // If the audio service is stopped, clear the text.
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTitleText(text);
            } else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                // A null error message leaves the title as it is.
                if (errorText != null) {
                    setTitleText(errorText);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Brings the cache states of the playlist's items in line with the files and the player.
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * Set by cacheConnection before execute.
         */
        Shoutcastradio_1594500239_45c20f5199 activity;

        @Override
        protected Object doInBackground(Object... params) {
            boolean modified = false;

            // Needs both a playlist and the cache service; otherwise it returns false and nothing
            // is redrawn.
            if (activity.playlist != null && activity.cacheService != null) {
                // See if caching or download are permitted...
                boolean allowCache = CachePolicy.isCacheEnabled();
                boolean allowDownload = CachePolicy.isAutoDownloadEnabled();

                // If there's an audio service...
                if (activity.audioService != null) {
                    // If it's playing our playlist...
                    boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());

                    // Get the currently playing item, if any.
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    // Loop through the list of files...
                    int playlistCount = activity.playlist.size();
                    // Stops early once the task is cancelled.
                    for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            // The audio url is how it's stored in the cache.
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentItem);

                            // If the cache item exists...
                            if (activity.cacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                // A complete item whose file is missing is unmarked; with caching
                                // disallowed, every complete item is unmarked.
                                if (cacheItem.complete) {
                                    boolean existsOnDisk = allowCache &&
                                            activity.isCachedFileAvailable(cacheItem.fileName);

                                    // If the file isn't available on disk, clear the flag.
                                    if (!existsOnDisk) {
                                        activity.cacheService.setComplete(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean existsOnDisk = allowCache &&
                                            activity.isCachedFileAvailable(cacheItem.fileName);

                                    if (existsOnDisk) {
                                        activity.cacheService.setComplete(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // If downloading is allowed and the item is waiting for its turn...
                                if (allowDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!playingThisPlaylist || !isCurrentItem)) {
                                    // Marked as playing, but it isn't.
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }

                            // If the track is the one in the player right now...
                            if (playingThisPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Loop through the list of files...
                    int playlistCount = activity.playlist.size();
                    for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;

                            // If the cache item exists...
                            if (activity.cacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                if (cacheItem.complete) {
                                    boolean existsOnDisk = allowCache &&
                                            activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!existsOnDisk) {
                                        activity.cacheService.setComplete(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean existsOnDisk = allowCache &&
                                            activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (existsOnDisk) {
                                        activity.cacheService.setComplete(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }

            return modified;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The list is redrawn only when something changed and the task was not cancelled.
            boolean modified = (Boolean)result;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
