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

/**
 * Receives clicks from the play, pause and stop buttons, which onCreate registers, and is passed
 * to AudioListAdapter as both its item click listener and its context menu listener, so row taps
 * arrive in onItemClick and long presses in onCreateContextMenu.
 */
public class Shoutcastradio_1594500238_fa0a1ec0b1 extends AndromoActivity

    implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {

    /**
     * The list this screen shows and controls, null until it is built from resources in onCreate
     * or delivered by the playlist manager. onServiceConnected may swap it for the audio service's
     * own instance, after which both sides share one object and its current index.
     */
    private Playlist playlist;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is
     * consumed once both the service and the playlist are ready, either in onServiceConnected or
     * in updatePlaylistView, and is then reset to -1 so it plays at most once.
     */
    private int autoPlayTrack = -1;
    /**
     * When set, track 0 is started at the same two points as autoPlayTrack; autoPlayTrack takes
     * precedence and clears this flag too.
     */
    private boolean playFirstPending;
    /**
     * The seek bar, time text and title views are looked up lazily with findViewById; onStop nulls
     * seekBar and trackTitleView so they are looked up again on the next use.
     */
    private SeekBar seekBar;
    private TextView timeText;
    private TextView trackTitleView;
    private int swatchColor;
    /**
     * Written by applyToolbarTheme; the initializer value remains in use only when the
     * toolbar_theme attribute cannot be resolved and no concrete color has been passed in.
     */
    private int toolbarColor = -536870913;
    private int toolbarTint = -536870913;
    private LocalBroadcastManager broadcastManager;
    /**
     * audioBound is true from onServiceConnected until a disconnect or onStop. audioBindRequested
     * is set as soon as bindService is called, so onStart does not bind a second time while the
     * first connection is still pending; onStop clears both after unbinding.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * These flags decide which entries onCreateContextMenu adds and are checked again in
     * onContextItemSelected before acting; the ringtone entry also requires hasTelephony.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Index handed to StationNames.getName for share text when no track text is available; -1
     * until onCreate fills in the default index.
     */
    int fallbackNameId = -1;
    /**
     * Phase of the blinking time readout; the blink runnable applies it and then flips it.
     */
    private boolean timeVisible = false;
    private CacheStatus cacheHelper;
    /**
     * Created with the activity on the main thread, so runnables that fetch callbacks post here
     * run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private CacheSyncTask cacheTask;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * honours it, and it is kept in the saved instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, saved across recreation and compared against the no_track
     * string to decide whether the title is blanked when playback stops.
     */
    private String statusText;

    private static boolean defaultAllowed = true;
    private int rotation = -1;

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; most callers test it for
     * null because binding is asynchronous.
     */
    private AudioService audioService;
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            audioBound = true;

            // Refresh the seek bar and status text.
            refreshNowPlayingUi();

            // If the service is playing the current playlist and is paused, blink the time.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                    blinkHelper.start();
                }
            }

            // The rest needs both a playlist and the service; when the playlist is still loading,
            // updatePlaylistView handles the handover and auto-play later.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // A non-empty service playlist that does not match this one is left alone, and the
                // service keeps playing it; an empty or missing one is replaced by this screen's
                // playlist in the else branch.
                if (servicePlaylist != null  &&  servicePlaylist.size() != 0) {
                    // On a match the activity adopts the service's instance, so index and state
                    // changes made by either side are seen by both, and the adapter is pointed at
                    // that same instance.
                    if (playlist.matches(servicePlaylist)) {
                        // Keep using the service's copy.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // Give the service a copy.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                }

                // && binds tighter than ||, so this reads stopped, or paused on a playlist that
                // does not match this one. Example: the service paused on an unrelated list gives
                // true and auto-play takes over; paused on this list gives false, so the
                // listener's paused track is not replaced.
                boolean canAutoPlay = audioService.isStopped()  ||
                    audioService.isPaused() && !playlist.matches(audioService.getPlaylist());
                // autoPlayTrack wins over playFirstPending: after handling it, both are cleared
                // and the method returns whether or not playback started.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstPending = false;
                    return;
                }

                if (playFirstPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    playFirstPending = false;
                }
            }
        }

        // Only the bound flag is cleared; audioService keeps its value until onDestroy, and
        // playTrack binds again when it next runs with audioBound false.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }

    };

    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The cache service is taken from the binder the same way as the audio service above.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // switchTo runs before mergeAndDelete, so the merge happens while the service is on
            // the shared "audio_cache.dat" store, and mergeAndDelete is given this screen's own
            // cache file name.
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1594500238_fa0a1ec0b1_cache.dat");

            // A new sync job starts on every cache connection, and onStop cancels it. audioService
            // may still be null at this point, in which case the job only reconciles completion
            // flags. The activity field must be set before execute because doInBackground
            // dereferences it.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Shoutcastradio_1594500238_fa0a1ec0b1.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // cacheHelper is dropped with the connection, while audioCacheService keeps its last
            // value.
            cacheBound = false;
            cacheHelper = null;
        }

    };

    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Receives the audio service's local broadcasts while the activity is started and mirrors its
     * state onto the controls, the readout and the list rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service's playlist matches this one, so
            // playback of a different playlist never changes these controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the extra is missing, so STATE_CHANGED
                // must always carry a valid state name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {

                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Preparing already shows the pause button, and the readout is reset to
                        // 0:00 and forced visible in case it was mid-blink.
                        updatePlayPauseButtons(true);

                        if (blinkHelper != null && timeText != null) {
                            blinkHelper.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;

                    case Stopped:
                        // seekBar is nulled in onStop, so it is looked up again before it is
                        // reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if (blinkHelper != null && timeText != null) {
                            blinkHelper.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked on stop unless it shows the no_track placeholder,
                        // which is kept.
                        if (statusText != null  &&
                            statusText.equals(getString(R.string.no_track)) == false) {
                            setTrackTitle("");
                        }

                        break;

                    case Playing:
                        refreshNowPlayingUi();
                        updatePlayPauseButtons(true);

                        if (blinkHelper != null && timeText != null) {
                            blinkHelper.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused swaps in the play button and starts the blinking readout; the other
                    // states stop blinking and force the time visible again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }

                        break;

                    default:
                        break;

                }

                // After any state change every row is rebound so each row's appearance follows the
                // new playback state; recyclerView is set in onCreate and is not null-checked
                // here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                // The same position value drives the seek bar progress and the formatted time;
                // without a seek bar only the text changes.
                if (seekBar != null) {
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }

            }
            else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Missing or empty text becomes the no_track placeholder. Real text is blanked
                // while the service is stopped unless the title currently shows the placeholder.
                // Example: stopped with title "Song" gives ""; stopped with the placeholder
                // showing lets the new text through.
                String text = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
                if (text == null  ||  text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && statusText.equals(getString(R.string.no_track)) == false) {
                    text = "";
                }

                setTrackTitle(text);
            }
            else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message changes
                // nothing.
                String message = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }

    }

    private SetRingtoneReceiver ringtoneReceiver;
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("kpop.musicradio.download.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Handles the playlist manager's results: a loaded or expanded playlist replaces this screen's
     * list and may be handed to the service, a failed load triggers an expand, and errors stop the
     * refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Computed against the old playlist before it is replaced: true when the service
                // has no playlist yet or holds one matching the old list, meaning the service
                // should follow this screen to the new list.
                boolean playing = audioService != null &&
                                  (audioService.getPlaylist() == null ||
                                   audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before playlist is reassigned, so getShuffleMode still returns the old
                // list's shuffle mode and it carries over, while repeat is always reset to OFF.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // May move the new list's current index to the track the service is playing
                    // and hands the list to the service, unless the service holds an unrelated
                    // playlist.
                    synchronizePlaylist(playlist);

                    updatePlaylistView();
                    // Writes the loaded list back through the manager; savePlaylist also makes it
                    // the manager's current playlist.
                    savePlaylist();

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshNowPlayingUi();

                    // Blink the time if the service is paused.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // When no saved list was loaded, the manager is asked to expand the resource
                // arrays; expandPlaylist also starts the refresh spinner that the EXPANDED and
                // ERROR_EXPANDING branches stop.
                expandPlaylist();
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                // Same handover as PLAYLIST_LOADED, but without savePlaylist, since expandPlaylist
                // already asked the manager to save after expanding.
                boolean playing = audioService != null &&
                                  (audioService.getPlaylist() == null ||
                                   audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    synchronizePlaylist(playlist);

                    updatePlaylistView();

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Runs even when getCurrentPlaylist returned null, so an expand result never
                // leaves the spinner running.
                stopRefreshSpinner();
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {

                // An unknown status name makes valueOf throw; of the known statuses only
                // ERROR_EXPANDING stops the spinner, and the rest leave the screen as it is.
                String statusName = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Pending set-as-sound request, a REQUEST_PERMISSION_* code and a track index, kept across the
     * write-settings screen and the permission dialogs; -1 in either field means nothing is
     * pending.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;

    /**
     * Track info dialog state; onSaveInstanceState stores it and onCreate restores it, so the
     * dialog and an in-flight fetch survive recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;

    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose details are being fetched; non-null only from the context menu choice until
     * showTrackInfo, a cancel, or an asset open failure clears it.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch, kept so the progress dialog's cancel listener and onDestroy can stop it.
     */
    TrackInfoTask pendingTask;
    /**
     * Uri that isNewHtml compares against; declared volatile so a write on one thread is visible
     * to reads on another.
     */
    volatile String lastFailedUrl;

    /**
     * Each run shows or hides the time according to timeVisible and then flips it, so repeated
     * runs alternate. Code that stops the blinking also forces the time visible, because stopping
     * can leave it on an invisible phase.
     */
    private BlinkController blinkHelper = new BlinkController(new Runnable() {

        @Override
        public void run() {
            if (timeText != null) {
                timeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }

    });

    /**
     * Reads the position from the service once and, while isPlaying() stays true, reposts itself
     * one second later on whichever view exists, so the readout ticks every 1000 ms and stops by
     * itself when playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    // A position of -1 is not formatted; the text reads 0:00 instead.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeText.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }

    };

    /**
     * Passing -1 asks for the primary color of the theme named by the toolbar_theme attribute,
     * keeping the current field value if that attribute does not resolve; any other value is used
     * as the color. The play, pause and stop icons and the title and time texts are then tinted
     * with it. onCreate passes -1, and onToolbarSwatchReady later passes a concrete color that
     * replaces it.
     */
    private void applyToolbarTheme(int toolbarColor) {
        if (toolbarColor == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                this.toolbarColor = toolbarColor;
            }
        }
        else {
            this.toolbarColor = toolbarColor;
        }

        // The tint starts as the toolbar color and becomes the theme's accent color when the
        // attribute resolves, with the toolbar color passed as the second argument.
        toolbarTint = this.toolbarColor;

        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarTint = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.toolbarColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.toolbarColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.toolbarColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * statusText is updated even when the view cannot be found yet, so onSaveInstanceState and the
     * stop and now-playing checks always see the latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the view up on first use, or again after it was cleared; without the view the text is
     * dropped.
     */
    private void setTimeText(String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }

        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Builds the share line for an item. With a title, the non-empty artist, album and year follow
     * in parentheses, in that order, joined by ", ": title "Song", artist "A", no album, year
     * "1999" gives "Song (A, 1999)". A shareable item then gets a space and its uri, and without a
     * title the uri alone is used. The result always goes through the listening_to string, with ""
     * for a null item or one with neither title nor uri.
     */
    private String formatNowPlaying(AudioItem audioItem) {
        String result = "";

        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null  &&  title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;

                boolean gotArtist = artist != null && artist.length() > 0;
                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotYear = year != null && year.length() > 0;

                if (gotArtist || gotAlbum || gotYear) {
                    title = title + " (";
                    if (gotArtist) {
                        title = title + artist;
                        if (gotAlbum) {
                            title = title + ", " + album;
                        }
                        if (gotYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (gotAlbum) {
                        title = title + album;
                        if (gotYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (gotYear) {
                        title = title + year;
                    }

                    title = title + ")";
                }

                if (audioItem.isUriShareable()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }

                result = title;
            }
            else {
                String uri = audioItem.uri;
                if (uri != null  &&  uri.length() > 0) {
                    result = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream, and that a ringtone is only set on a device with telephony;
     * the first failing check shows a toast and nothing is started. Otherwise SetRingtoneService
     * receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAudioAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                else {
                    item = null;
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live stations stream from a URL, so their audio can't
                        // be used as a sound.
                        Toast.makeText(
                                Shoutcastradio_1594500238_fa0a1ec0b1.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (!hasTelephony()  &&  type == RingtoneManager.TYPE_RINGTONE) {
                        // A ringtone can't be set on non-phone (Wi-Fi) devices.
                        Toast.makeText(
                                Shoutcastradio_1594500238_fa0a1ec0b1.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else {
                    Toast.makeText(
                            Shoutcastradio_1594500238_fa0a1ec0b1.this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(
                    Shoutcastradio_1594500238_fa0a1ec0b1.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws, and
     * every caller in this class passes one of the three constants.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * Settings.System.canWrite exists from API 23 (M); earlier versions have no such runtime
     * check, so true is returned without asking.
     */
    private boolean canWriteSettings() {
        return
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * First step of the set-as-sound flow when canWriteSettings is false. The request code and
     * track index are stored because the system settings screen reports back only with a result
     * code, and onActivityResult reads them back. Declining or cancelling the dialog clears both
     * to -1.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener positiveHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the system screen for this package's write-settings access; its
                        // return is matched in onActivityResult by
                        // ACTIVITY_REQUEST_WRITE_SETTINGS.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:kpop.musicradio.download"));
                        startActivityForResult(intent, ACTIVITY_REQUEST_WRITE_SETTINGS);
                        break;

                    // showPermissionDialog uses this one listener for both buttons, so the
                    // negative button lands here.
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        };

        showPermissionDialog(message, positiveHandler, cancelHandler);
    }

    /**
     * Only the write-settings round trip is handled here. If access was granted, the stored
     * request continues to the storage permission step; otherwise the pending request is dropped.
     * When either stored value is already -1, the follow-up is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_WRITE_SETTINGS) {
            boolean hasPermission = canWriteSettings();

            if (hasPermission) {
                if (permissionRequestCode != -1  &&  permissionTrackIndex != -1) {
                    requestSoundPermission(permissionRequestCode, permissionTrackIndex);
                }
            }
            else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Second step of the chain, which needs WRITE_EXTERNAL_STORAGE. When it is granted, the sound
     * is set at once and the pending state cleared. Otherwise the permission is requested
     * directly, or after an explanation dialog when the platform says a rationale should be shown.
     * The same REQUEST_PERMISSION_* value is used as the request code, so
     * onRequestPermissionsResult can pick the sound type from it.
     */
    private void requestSoundPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;

        int permission = ContextCompat.checkSelfPermission(
                             this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_PERMISSION_RINGTONE:
                    setAudioAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_PERMISSION_NOTIFICATION:
                    setAudioAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_PERMISSION_ALARM:
                    setAudioAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
        else {
            boolean shouldShowRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!shouldShowRequestRationale) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
            else {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored field because this listener runs later, after
                                // requestSoundPermission has returned; it still holds the
                                // requestCode stored above.
                                ActivityCompat.requestPermissions(Shoutcastradio_1594500238_fa0a1ec0b1.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                };

                showPermissionDialog(message, clickHandler, cancelHandler);
            }
        }
    }

    /**
     * Both buttons share clickHandler, which tells them apart by its which argument; dismissing
     * with back or an outside tap goes to cancelHandler instead.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickHandler,
                                      DialogInterface.OnCancelListener cancelHandler) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickHandler)
                .setNegativeButton(android.R.string.cancel, clickHandler)
                .setOnCancelListener(cancelHandler)
                .create()
                .show();
    }

    /**
     * The permission result carries only the request code, so the track index comes from
     * permissionTrackIndex stored earlier. Only the first grant result is read, since one
     * permission is requested at a time. The pending state is cleared for every request code,
     * including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_PERMISSION_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_PERMISSION_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play always hands the service this playlist first, so pressing
     * play moves the service over from whatever it held; pause and stop just send the service's
     * action for whatever it is playing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass());
    
                    // Play resumes from the playlist's current index, or 0 when there is no
                    // playlist, and PLAYER_TYPE 3 matches the playerType set on the service just
                    // above.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
    
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500238_fa0a1ec0b1");
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // When the service is on this playlist it changes tracks itself; otherwise only
                // this list's cursor moves and the rows are redrawn, without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(
                        audioService.getPreviousAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(
                            Shoutcastradio_1594500238_fa0a1ec0b1.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(
                        audioService.getNextAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(
                            Shoutcastradio_1594500238_fa0a1ec0b1.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle always lands on
                // one of the two modes.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the cycle
                // starts from OFF.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }

            }

        }
    }

    @Override
    public final void onItemClick(final int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500238_fa0a1ec0b1");
    }

    /**
     * Every entry uses the row position as its item id and a MENU_GROUP_* value as its group id;
     * onContextItemSelected reads the track index back from getItemId and the action from
     * getGroupId.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, final int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(
                MENU_GROUP_TRACK_INFO,
                position,
                0,
                R.string.audio_context_menu_track_info);
        }
        else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry is also hidden on devices without a phone radio, matching the check
        // in setAudioAsSound.
        if (ringtoneAllowed  &&  hasTelephony()) {
            contextMenu.add(
                MENU_GROUP_RINGTONE,
                position,
                0,
                R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
            contextMenu.add(
                MENU_GROUP_NOTIFICATION,
                position,
                0,
                R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
            contextMenu.add(
                MENU_GROUP_ALARM,
                position,
                0,
                R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            contextMenu.add(
                MENU_GROUP_SHARE,
                position,
                0,
                R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the track position written by onCreateContextMenu; -1 is not a position,
        // so such items, and any group not listed below, go to the superclass.
        int trackIndex = menuItem.getItemId();

        if (trackIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }

        // Most branches either call a bound service directly or fill intent, which is sent once
        // after the switch.
        int menuGroup = menuItem.getGroupId();

        Intent intent = null;
        boolean trackPlayEvent = false;

        switch (menuGroup) {
            // Only stores the item and shows the progress dialog; onPrepareDialog for
            // DIALOG_GETTING_TRACK_INFO then starts the actual fetch.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        trackInfoItem = item;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case MENU_GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    // Setting a sound is a chain: write-settings access first, through
                    // requestWriteSettingsPermission and then onActivityResult; then storage
                    // access through requestSoundPermission; then setAudioAsSound.
                    if (canWriteSettings()) {
                        requestSoundPermission(
                            REQUEST_PERMISSION_RINGTONE,
                            trackIndex);
                    }
                    else {
                        requestWriteSettingsPermission(
                            REQUEST_PERMISSION_RINGTONE,
                            trackIndex);
                    }
                }
                break;

            case MENU_GROUP_NOTIFICATION:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(
                            REQUEST_PERMISSION_NOTIFICATION,
                            trackIndex);
                    }
                    else {
                        requestWriteSettingsPermission(
                            REQUEST_PERMISSION_NOTIFICATION,
                            trackIndex);
                    }
                }
                break;

            case MENU_GROUP_ALARM:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(
                            REQUEST_PERMISSION_ALARM,
                            trackIndex);
                    }
                    else {
                        requestWriteSettingsPermission(
                            REQUEST_PERMISSION_ALARM,
                            trackIndex);
                    }
                }
                break;

            case MENU_GROUP_SHARE:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    int errorId = 0;

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String message = formatNowPlaying(item);

                            // Falls back to the default station name when the formatted line comes
                            // out empty.
                            if (message.length() == 0) {
                                message = getString(
                                    R.string.listening_to,
                                    StationNames.getName(
                                        Shoutcastradio_1594500238_fa0a1ec0b1.this, fallbackNameId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            errorId = R.string.error_could_not_get_selected_item;
                        }
                    }
                    else {
                        errorId = R.string.error_no_playlist;
                    }

                    if (errorId != 0) {
                        Toast.makeText(
                            Shoutcastradio_1594500238_fa0a1ec0b1.this,
                            errorId,
                            Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            // Queues the track for download and attaches a PendingIntent that starts
            // AudioService's PLAY action for this track when the cache service fires it. That
            // intent carries the playlist id, the manager's action prefix, the title and a second
            // PendingIntent asking the manager to load this screen's playlist file.
            case MENU_GROUP_PLAY_LATER:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code because PendingIntents with
                        // equal intents and request codes are matched regardless of extras, and
                        // with flags 0 an existing match is returned with its old extras, so a
                        // second queued track could otherwise start the first one's index.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String extraTitle = item.title;

                        Intent playIntent = new Intent(
                            "kpop.musicradio.download.audio.action.PLAY",
                            null,
                            this,
                            AudioService.class);
                        playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);

                        if (currentPlaylist != null) {
                            playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }

                        playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.getActionPrefix());

                        if (extraTitle != null  &&  !extraTitle.isEmpty()) {
                            playIntent.putExtra("kpop.musicradio.download.extra.TITLE", extraTitle);
                        }

                        Intent loadPlaylistIntent =
                            Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.createLoadIntent(
                                this, "Shoutcastradio_1594500238_fa0a1ec0b1_playlist.json");
                        playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(
                            this,
                            requestCode,
                            playIntent,
                            0);

                        if (pendingIntent != null) {
                            // With the cache service bound, the download is queued directly;
                            // otherwise the same request goes out as a DOWNLOAD intent with
                            // AUTOPLAY true and the PendingIntent as AUTOPLAY_INTENT.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(item.uri, false, true, pendingIntent);
                            }
                            else {
                                Intent downloadIntent = new Intent(
                                    "kpop.musicradio.download.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                downloadIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(downloadIntent);
                            }

                            trackPlayEvent = true;
                        }
                        else {
                            Toast.makeText(
                                Shoutcastradio_1594500238_fa0a1ec0b1.this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // The unbound case fills intent, which is started after the switch; the bound case
            // calls download directly. Live streams and items that are not downloadable are
            // skipped in both cases.
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent(
                                "kpop.musicradio.download.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("kpop.musicradio.download.extra.FROM_URI", item.uri);
                            intent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                        }
                        else {
                            audioCacheService.download(item.uri);
                        }
                    }
                }
                break;

            case MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null  &&  audioCacheService != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;

            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY_NOW:
                playTrack(trackIndex);
                trackPlayEvent = true;
                break;

            case MENU_GROUP_PAUSE:
                // Pause and stop act only on the row the service is currently positioned at in
                // this same playlist; any other row's choice is ignored.
                if (audioService != null  &&  playlist != null
                        &&  playlist.matches(audioService.getPlaylist())
                        &&  playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);

                    intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass());
                }
                break;

            case MENU_GROUP_STOP:
                if (audioService != null  &&  playlist != null
                        &&  playlist.matches(audioService.getPlaylist())
                        &&  playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);

                    intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass());
                }
                break;

            // Resets the track's stored cache progress to 0, stopping playback first if it is the
            // current track in the service's playlist. The rows are redrawn only when something
            // changed; with no bound cache service and a non-current track, nothing happens.
            case MENU_GROUP_RESET:
                if (audioService != null  &&  playlist != null) {
                    boolean updated = false;

                    if (playlist.matches(audioService.getPlaylist())  &&
                        playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);

                        audioService.stopPlayback();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }

                        updated = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        updated = true;
                    }

                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case MENU_GROUP_DELETE:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        if (audioCacheService == null) {
                            intent = new Intent(
                                "kpop.musicradio.download.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("kpop.musicradio.download.extra.FROM_URI", item.uri);
                        }
                        else {
                            audioCacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);

        }

        // Sends the service intent built by the download, pause, stop or delete branches.
        if (intent != null) {
            startService(intent);
        }

        if (trackPlayEvent) {
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500238_fa0a1ec0b1");
        }

        // True is returned for every handled group, even when a precondition failed and nothing
        // was done, so the selection never reaches the superclass.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1594500238_fa0a1ec0b1_activity_title);

        // The controls are inflated from radio_controls into the music_controls stub;
        // setInflatedId(-1), which is View.NO_ID, leaves the inflated root with the id from its
        // own layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop get this activity as their click listener here.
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

        // The layout must contain the recycler view; it is used without a null check here and in
        // several other methods.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no station name index has been chosen yet, and StationNames supplies the
        // default one used for share text.
        if  (fallbackNameId == -1) {
            fallbackNameId = StationNames.getDefaultIndex(this);
        }

        boolean trackInfoPending;

        // Restores the track info state written by onSaveInstanceState. trackInfoPending becomes
        // true if the info dialog was open or a fetch was still running, shown by a saved
        // trackInfoItem, which changes the max age used for loading below.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The last status line goes back on screen at once, before any service connection
            // exists.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restored so the options menu, the spinner and onRestart behave as they did before
            // recreation.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            isPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;

        // While the manager is already loading for this screen, no second load is started and the
        // result arrives later through playlistReceiver. Otherwise the arrays are checked:
        // expandable lists go through the manager, and plain ones are built right here.
        if (!Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.isLoading(this)) {
            isPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_types,
                    R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_files);
            if (isPlaylistExpandable) {
                needRefreshAction = true;
                // Loads the saved playlist file with a maximum age of 86400000 ms, which is 24
                // hours; when a track info dialog is being restored, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else {
                // The non-expandable playlist is built synchronously from the files, titles,
                // descriptions and types arrays, with repeat OFF, and shown straight away. Here
                // both playlist and audioService are still null, so getShuffleMode yields
                // SEQUENTIAL.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

                String playlistGroup = "Shoutcastradio_1594500238_fa0a1ec0b1";
                String playlistId = "radio_playlist_1";

                playlistGroup += "/" + playlistId;

                // Same group and id string as in expandPlaylist, so playlists from either route
                // carry one id.
                builder.id = playlistGroup;
                builder = builder.fromResources(this,
                    R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_files,
                    R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_titles,
                    R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_descriptions,
                    R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                updatePlaylistView();
            }
        }
        else {
            // A fresh launch recomputes expandability so the refresh action appears; a recreation
            // keeps the values restored above.
            if (savedInstanceState == null) {
                isPlaylistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_types,
                        R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_files);
                needRefreshAction = isPlaylistExpandable;
            }

            // The spinner is restarted for an expand still in progress; if the menu does not exist
            // yet, the request is deferred until it does.
            if (Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 asks applyToolbarTheme for the theme's own toolbar color.
        applyToolbarTheme(-1);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the ad again into the same contentAdLayout container that onCreate uses.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1594500238_fa0a1ec0b1_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // When share is enabled it is shown as an action if there is room; otherwise the item is
        // removed.
        boolean showShare = shareMenuEnabled;

        if (showShare) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only for expandable playlists. A spinner requested before the
        // menu existed, recorded in startProgressWhenReady, is started now that refreshMenuItem is
        // set.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;

        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        switch (item.getItemId()) {

            case R.id.refresh:
                // Scroll and track position are saved first so restoreScrollPosition, run by
                // updatePlaylistView, can put the list back after the expanded playlist replaces
                // it.
                savePlaylistState();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500238_fa0a1ec0b1");

                itemHandled = true;
                break;

            case R.id.goto_current_track:
                // This item always answers with the no_current_track toast.
                Toast.makeText(
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemHandled = true;
                break;

            // itemHandled stays false for both shuffle items, so the selection is also passed to
            // super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items take effect only with a playlist; without one itemHandled stays
                // false and the superclass gets the selection.
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    itemHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    itemHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    itemHandled = true;
                }
                break;

            // Prefers the service's now-playing text unless it is empty or the no_track
            // placeholder, then appends the current item's uri when it is shareable. Without a
            // service track this playlist's current item is formatted, and an empty result falls
            // back to the default station name. Example: now-playing "Song" and a shareable uri U
            // give listening_to("Song"), a space, then U.
            case R.id.share: {
                String message = "";

                if (audioService != null  &&  audioService.hasTrack()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null  &&  currentTitle.length() > 0
                            &&  currentTitle.equals(getString(R.string.no_track)) == false) {
                        message = getString(R.string.listening_to, currentTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null  &&  audioItem.isUriShareable()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                }
                else if (playlist != null  &&  playlist.getCurrentIndex() != -1) {
                    message = formatNowPlaying(playlist.getCurrentItem());
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to, StationNames.getName(this, fallbackNameId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);

                itemHandled = true;
                break;
            }

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                        audioService.getStopAction(),
                        null,
                        Shoutcastradio_1594500238_fa0a1ec0b1.this,
                        audioService.getClass());
                    startService(stopIntent);
                }

                itemHandled = true;
                break;

            default:
                break;

        }

        // Unhandled items fall through to the superclass.
        return itemHandled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Called when a track info fetch finishes, with the fetched stream statistics or none, and
     * turns the result into the info dialog.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        // Clearing these first means a recreation after this point neither saves nor restarts the
        // fetch.
        pendingTask = null;
        trackInfoItem = null;

        // The dialog work is posted to uiHandler, so this method may be called from a fetch
        // callback on another thread.
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcast = "";

                    // Null stats, or the instance returned by ShoutcastStats.empty() compared with
                    // ==, mean the title alone and no stream section.
                    if (stats == null  ||  stats == ShoutcastStats.empty()) {
                        trackTitle = item.title;
                    }
                    else {
                        String lineSeparator = System.getProperty("line.separator");
                        // Example: item title "Station" with song title "Tune" gives "Station", a
                        // blank line, then "Tune"; an empty song title leaves just "Station".
                        trackTitle = stats.getSongTitle().length() > 0 ?
                            (item.title + lineSeparator + lineSeparator + stats.getSongTitle()) : item.title;

                        // Five lines joined by the line separator: online or offline, where any
                        // non-zero status counts as online; current and unique listeners; peak;
                        // maximum; and bitrate.
                        shoutcast =
                            getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                            lineSeparator +
                            getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) +
                            lineSeparator +
                            getString(R.string.metadata_peak_listeners, stats.peakListeners) +
                            lineSeparator +
                            getString(R.string.metadata_max_listeners, stats.maxListeners) +
                            lineSeparator +
                            getString(R.string.metadata_bitrate, stats.bitrate);
                    }

                    trackShoutcast = shoutcast;

                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // on this path, leaving title, stream statistics and description.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;

                    // A freshly shown dialog starts at the top; a restored dialog gets the saved
                    // offset from onCreate instead.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // showDialog calls onPrepareDialog before each display, which fills the views
                    // from the fields set above.
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }

            });
        }
    }

    /**
     * True when uri is non-null and differs from lastFailedUrl; onPrepareDialog uses it to skip
     * fetching a stream recorded there and show the item without statistics.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastFailedUrl);
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise the stored
     * file name is turned into a path by the cache service and checked on disk. CacheSyncTask
     * calls this from its worker thread.
     */
    private boolean cacheFileExists(String filePath) {
        return audioCacheService != null && filePath != null && filePath.length() > 0
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. The info layout is
     * kept in trackInfoView so onPrepareDialog can refill it and onSaveInstanceState can read its
     * scroll offset.
     */
    @Override
    protected Dialog onCreateDialog(int type) {
        Dialog dialog;

        switch (type) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog by either route clears the flag, so the
                                // dialog is not restored after a recreation.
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

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the running fetch and removes the
                        // dialog, so a later showDialog builds a fresh one; with no fetch pending
                        // the cancel only dismisses it.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                });
                break;

            default:
                dialog = super.onCreateDialog(type);
                break;

        }

        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Writes to this activity's own preferences: the first fully visible row, or 0 when none is
     * fully visible, which restoreScrollPosition scrolls back to, plus the playlist's player state
     * name and current index. commit() writes synchronously, so the values are stored before
     * onPause returns.
     */
    void savePlaylistState() {
        if (layoutManager != null) {
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == RecyclerView.NO_POSITION) {
                firstPosition = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPosition);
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
     * The local playlist's mode, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * A preferences file with a fixed name, separate from getPreferences, that holds the persisted
     * shuffle and repeat choices.
     */
    private SharedPreferences getAppPreferences() {
        return
            getSharedPreferences("kpop.musicradio.download.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, often the same object after
     * onServiceConnected, and persists it under PLAYLIST_MODE. A toast appears only for a
     * non-empty message, so the options menu path, which passes null, shows none.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                audioServicePlaylist.shuffleMode = shuffleMode;
            }
        }

        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null  &&  message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat goes to the service through setRepeatMode, then onto this playlist, and is persisted
     * under REPEAT_MODE; the toast rule is the same as for shuffle.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null  &&  message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One Toast is created lazily and reused, so rapid toggles replace the visible text instead of
     * queueing a toast per tap.
     */
    private Toast toast = null;
    private void showToast(String message) {
        if (message != null  &&  message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(
                            Shoutcastradio_1594500238_fa0a1ec0b1.this,
                            "",
                            Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public void onPause() {
        // Scroll position and current track are saved on every pause, not only when leaving the
        // screen.
        super.onPause();
        savePlaylistState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int type, Dialog dialog) {
        super.onPrepareDialog(type, dialog);

        // Runs each time the dialog is shown, including re-display after recreation, so every
        // section is refilled from fields restored in onCreate.
        if (type == DIALOG_TRACK_INFO) {
            if (showingTrackInfo  &&  trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing title shows the track_has_no_title string.
                    textView.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle
                            : getString(R.string.track_has_no_title));
                }

                // Each optional section, namely artist, album, year, stream statistics and
                // description, hides its heading, divider and text together when its field is null
                // or empty, and shows all three with the text otherwise.
                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist == null  ||  trackArtist.length() == 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum == null  ||  trackAlbum.length() == 0) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear == null  ||  trackYear.length() == 0) {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast == null  ||  trackShoutcast.length() == 0) {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription == null  ||  trackDescription.length() == 0) {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position of the dialog.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {

                            // Posted so the scroll happens after the dialog is laid out; a scroll
                            // before layout would be clamped against a child that has not been
                            // measured yet.
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }

                            });
                        }
                    }
                }
            }
        }
        else if (type == DIALOG_GETTING_TRACK_INFO) {
            // Starts the fetch for the item chosen in the context menu, while the dialog itself
            // only shows a spinner.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Get the ShoutCast metadata for live stations.
                    if (isNewHtml(item.uri)) {
                        // Kept set while the stream job runs, so onSaveInstanceState can save the
                        // request.
                        trackInfoItem = item;

                        StreamInfoTask streamTask =
                            new StreamInfoTask(new Shoutcastradio_1594500238_fa0a1ec0b1_TrackInfoResultListener(this, item));

                        pendingTask = streamTask;
                        streamTask.execute(new String[] { item.uri });
                        return;
                    }

                    // A stream whose uri equals lastFailedUrl is shown at once with empty
                    // statistics, with no network fetch.
                    showTrackInfo(item, ShoutcastStats.empty());
                    return;
                }

                trackInfoItem = item;

                InfoListener callbacks = new Shoutcastradio_1594500238_fa0a1ec0b1_InfoDialogListener(this, item);

                // Asset items are opened from the app's assets, under the playlist folder when one
                // is set: folder "music" and uri "a.mp3" give "music/a.mp3", while a null or empty
                // folder uses the uri as it is.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callbacks);
                    pendingTask = assetTask;
                    try {
                        String uri = item.uri;

                        String folder = (playlist != null ? playlist.folder : null);
                        String path = folder != null  &&  !"".equals(folder) ? folder + "/" + uri : uri;

                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException e) {
                        // If the asset cannot be opened, the pending state is cleared and a
                        // runnable built for this item is posted to uiHandler instead of running a
                        // fetch.
                        e.printStackTrace();

                        pendingTask = null;
                        trackInfoItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Shoutcastradio_1594500238_fa0a1ec0b1_ShowTrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }

                // Any other item is fetched remotely by its uri.
                RemoteInfoTask remoteTask = new RemoteInfoTask(callbacks);
                pendingTask = remoteTask;
                remoteTask.execute(new String[] { item.uri });
                return;
            }

            // With no item pending, the progress dialog is just removed.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }

                });
            }
        }
    }

    private void playTrack(int trackIndex) {
        if  (playlist != null) {
            // The index is set on this playlist before the service receives it, so the service
            // starts where the list points.
            playlist.setCurrentIndex(trackIndex);
        }

        // The item is looked up through the adapter; if that yields no item, or the service is not
        // known, nothing is started.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ?
            adapter.getItem(trackIndex) : null;

        if (audioItem != null  &&  audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoStart(false);

            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    Shoutcastradio_1594500238_fa0a1ec0b1.this,
                    audioService.getClass());
            intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);

            startService(intent);
            // Dropping the cached title view makes refreshNowPlayingUi, which only sets the title
            // when trackTitleView is null, write the new now-playing text.
            trackTitleView = null;

            // If the service is not currently bound, the same play intent is used to bind and
            // onServiceConnected then refreshes the UI; audioBindRequested keeps onStart from
            // binding a second time meanwhile.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshNowPlayingUi();
            }
        }
    }

    /**
     * Attaches the adapter on the first call and afterwards only swaps its playlist, then scrolls
     * to the saved row. It also runs a pending auto-play for the case where the service connected
     * before the playlist existed, while onServiceConnected covers the reverse order.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // Create and attach a new adapter to the list view.
            AudioListAdapter adapter = new AudioListAdapter(
                this,       // current list activity
                this,       // on item click listener
                this,       // context menu listener
                playlist,
                R.layout.audio_list_row_shoutcastradio_1594500238_fa0a1ec0b1);
            recyclerView.setAdapter(adapter);
        }
        else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Without a playlist or a known service, any pending auto-play waits for
        // onServiceConnected.
        if (playlist == null  ||  audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // Same rule as onServiceConnected: play only when the service is stopped, or paused on
            // a playlist that does not match this one; the request is cleared either way.
            boolean playlistChanged = playlist.matches(servicePlaylist) == false;
            if (audioService.isStopped()  ||
                audioService.isPaused() && playlistChanged) {

                playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
            playFirstPending = false;
        }
        else if (playFirstPending) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean playlistChanged = playlist.matches(servicePlaylist) == false;
            if (audioService.isStopped()  ||
                audioService.isPaused() && playlistChanged) {

                playTrack(0);
            }

            playFirstPending = false;
        }
    }

    /**
     * Reads the row saved by savePlaylistState, 0 when nothing was saved yet.
     */
    void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * If the options menu has not been created yet, only records the request; onCreateOptionsMenu
     * starts the spinner once refreshMenuItem exists.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the deferred request, so a stopped spinner is not restarted by a later menu
     * creation.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // PHONE_TYPE_NONE marks a device with no phone radio.
        return telephonyManager == null ||  // Play it safe if uncertain.
                           telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return
            Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * True whenever the service holds a playlist matching this one, whatever its playback state;
     * callers check the state themselves.
     */
    private boolean isPlayingCurrentPlaylist() {
        return
            audioService != null  &&  playlist != null  &&
            playlist.matches(audioService.getPlaylist());
    }

    /**
     * Always yields "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Seeds the manager's current playlist with one built only from this screen's id, source,
     * modes and owner class, then asks the manager to fill it from the four resource arrays and
     * save the result to the playlist file. The spinner runs until the receiver sees
     * PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.class);

        String playlistGroup = "Shoutcastradio_1594500238_fa0a1ec0b1";
        String playlistId = "radio_playlist_1";
        playlistGroup += "/" + playlistId;
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = playlistGroup;

        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_files);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_titles);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_descriptions);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1594500238_fa0a1ec0b1_track_types);

        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1594500238_fa0a1ec0b1_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Asks the manager to read the saved playlist file, passing maxAgeMillis through as
     * MAX_AGE_MILLISECS; the receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * outcomes.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
            "kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.LOAD",
            null,
            this,
            Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.class);

        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1594500238_fa0a1ec0b1_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: status EXPANDED triggers a new
        // expand, SAVED reloads the saved file with the 24-hour max age, and any other status
        // keeps the current list.
        if (isPlaylistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself reaches the manager through
     * setCurrentPlaylist, which therefore runs before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
            "kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.action.SAVE",
            null,
            this,
            Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.class);

        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1594500238_fa0a1ec0b1_playlist.json");
        Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // trackInfoItem is only written while a fetch is pending, so its presence on restore makes
        // onCreate treat the dialog as pending.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Every key written here must match the one read in onCreate.
        savedInstanceState.putString("LastBad7Html", lastFailedUrl);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the info dialog is
        // showing; otherwise no offset is stored and onCreate falls back to 0.
        if (showingTrackInfo  &&  trackInfoView != null) {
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

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", isPlaylistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Does nothing unless the service holds this playlist. The title is only written when
     * trackTitleView is null, which is after onStop or playTrack dropped it, so a status or error
     * line already on screen is otherwise kept. A playing track schedules progressUpdater one
     * second ahead.
     */
    void refreshNowPlayingUi() {
        if  (audioService == null  ||  !isPlayingCurrentPlaylist()) {
            return;
        }

        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int seekPosition = audioService.getPosition();
            setTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");

            if (audioService.isPlaying()  &&  timeText != null) {
                timeText.postDelayed(progressUpdater, 1000L);
            }
        }
        else {
            setTimeText("0:00");
        }

        // The play and pause buttons are updated even when the service has no track.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Shows exactly one of play and pause: pause only while playing a playlist that matches
        // this one, play otherwise.
        boolean showPause = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // audioBindRequested keeps repeated starts from binding again while a connection is
        // pending. The START action and player type 3 travel with the bind intent, and
        // BIND_AUTO_CREATE creates the service if it is not running.
        if (audioBound == false  &&  audioBindRequested == false) {
            audioBindRequested = true;

            Intent intent = new Intent(
                "kpop.musicradio.download.audio.action.START",
                null,
                this,
                AudioService.class);
            intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound on each start until its connection arrives, and onStop
        // unbinds it.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers go through LocalBroadcastManager, so only broadcasts sent within this process
        // arrive. Each is registered once per start and nulled in onStop, which these null checks
        // rely on.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                // Register the receiver to receive broadcasts from the audio service.
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500238_fa0a1ec0b1.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Brings the controls up to date from a service instance that is still known from an
        // earlier start; a fresh binding refreshes again in onServiceConnected.
        refreshNowPlayingUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving.
        if (isPlaylistExpandable
                && !Shoutcastradio_1594500238_fa0a1ec0b1_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // The cache sync job is cancelled so it does not keep working after the cache service is
        // unbound below.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // The flags are reset after unbinding so the next onStart binds again; audioService itself
        // is kept until onDestroy.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped so later lookups go through findViewById again, and
        // refreshNowPlayingUi treats a null trackTitleView as a cue to rewrite the title.
        trackTitleView = null;

        seekBar = null;

        // Also clears any deferred spinner request.
        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Inflated once in onCreateDialog; read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDestroy() {
        // Cancels any running track info fetch and drops the references before the base class
        // tears the activity down.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int toolbarColor) {
        // A swatch of -1 leaves the controls' background unchanged, and the toolbar color is
        // applied again either way.
        if (swatch != -1) {
            swatchColor = swatch;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }

        applyToolbarTheme(toolbarColor);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Background pass that brings the cache service's per-track records in line with the files on
     * disk and with the audio service. It reads the activity's fields from its worker thread, and
     * its result tells onPostExecute whether to redraw the list.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by the cache connection callback before execute.
         */
        Shoutcastradio_1594500238_fa0a1ec0b1 activity;

        @Override
        protected final Object doInBackground(Object... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean updated = false;

            // Needs both a playlist and the bound cache service; otherwise nothing is touched and
            // false is returned.
            if (currentPlaylist != null  &&  activity.audioCacheService != null) {
                boolean keepCached = CachePolicy.isCacheEnabled();
                boolean resumeQueuedTracks = CachePolicy.isAutoDownloadEnabled();

                // With the audio service known, playback states are reconciled as well; without
                // it, the else branch only reconciles completion flags.
                if (activity.audioService != null) {
                    boolean playing = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service is on another playlist, playing is false and playingItem is
                    // AudioItem.empty(), so the block that syncs the playing row below is skipped.
                    AudioItem playingItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        boolean isPlayingItem = audioItem.isSameAs(playingItem);

                        if (activity.audioCacheService.containsItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            // Fix UI to reflect truth of cached file.
                            if (cacheItem.complete) {
                                // A record marked complete is demoted when caching is off or its
                                // file is missing, which lets the track be downloaded again.
                                if (!(keepCached && activity.cacheFileExists(cacheItem.fileName))) {
                                    // Allow redownloading.
                                    activity.audioCacheService.setComplete(uri, false);
                                    updated = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A DOWNLOADED record not yet marked complete is promoted when
                                // caching is on and its file exists, and otherwise reset to NONE.
                                // Example: caching on with the file present gives complete; the
                                // same record with the file deleted gives NONE.
                                if (keepCached && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(uri, true);
                                }
                                else {
                                    // Allow resuming the download or redownloading.
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }

                                updated = true;
                            }

                            // Check for ongoing operations that were restored.
                            CacheItem.CacheState state = cacheItem.state;

                            // Queued downloads restart only when auto-download is on, and never
                            // for live streams or items that are not downloadable.
                            if (resumeQueuedTracks  &&  state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            }
                            else if ((state == CacheItem.CacheState.PLAYING  ||
                                      state == CacheItem.CacheState.STREAMING)  &&
                                     (!playing  ||  !isPlayingItem)) {

                                // Reset state so the state will reflect the service.
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                // A row still marked PLAYING or STREAMING that the service is not
                                // playing is reset to STOPPED.
                                updated = true;
                            }
                        }

                        // The playing row takes the service's state: playing while streaming gives
                        // STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and any
                        // other state leaves the record alone through continue.
                        if (playing  &&  isPlayingItem) {
                            // Synchronize the playing item with the player state.
                            CacheItem.CacheState nowState;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    nowState = CacheItem.CacheState.STREAMING;
                                }
                                else {
                                    nowState = CacheItem.CacheState.PLAYING;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                nowState = CacheItem.CacheState.PAUSED;
                            }
                            else {
                                continue;
                            }

                            activity.audioCacheService.setStatus(uri, nowState);
                            updated = true;
                        }
                    }
                }
                else {
                    // Same completion rules as above, with no playback states touched.
                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        if (activity.audioCacheService.containsItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // Complete records whose file exists while caching is on are left
                            // alone, and every other complete record is demoted.
                            if (cacheItem.complete) {
                                if (keepCached && activity.cacheFileExists(cacheItem.fileName)) {
                                    continue;
                                }

                                activity.audioCacheService.setComplete(uri, false);
                            }
                            else {
                                // Only DOWNLOADED records are reconciled here; every other state
                                // is skipped.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }

                                if (keepCached && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }

                            updated = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The Object result is the boxed updated flag from doInBackground; the list is redrawn
            // only when something changed and the job was not cancelled.
            Boolean refresh = (Boolean) result;
            // Do the UI things on the UI thread.
            if (!isCancelled()  &&  refresh  &&  activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request codes for the storage permission request; requestSoundPermission and
     * onRequestPermissionsResult each map one of them to one RingtoneManager type.
     */
    private static final int REQUEST_PERMISSION_RINGTONE = 0x01;
    private static final int REQUEST_PERMISSION_NOTIFICATION = 0x02;
    private static final int REQUEST_PERMISSION_ALARM = 0x03;

    /**
     * Request code for the write-settings screen, distinct from the three permission codes above.
     */
    private static final int ACTIVITY_REQUEST_WRITE_SETTINGS = 50;

    /**
     * Group ids for context menu entries; the item id carries the track position, so the group
     * alone chooses the action in onContextItemSelected.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_LATER = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_NOW = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * True when the resource arrays need expanding through the playlist manager. It decides
     * between manager loading and a direct build in onCreate, is kept across recreation, and gates
     * the saves in onStop and the reloads in onRestart.
     */
    private boolean isPlaylistExpandable;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Aligns a newly delivered playlist with what the service holds, then hands it to the service.
     * If the service holds an unrelated playlist, neither equal to the field playlist nor matching
     * the copy, it returns early and the service is left untouched.
     */
    private void synchronizePlaylist(Playlist playlistCopy) {
        if (audioService != null  &&  playlistCopy != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.ensureInitialized();

                // Compared with the field playlist, which both callers have already set to
                // playlistCopy before calling.
                if (!existingPlaylist.isEqualTo(playlist)) {
                    if (!existingPlaylist.matches(playlistCopy)) {
                        return;
                    }

                    // Synchronize the current track index with the currently playing item.
                    int index = existingPlaylist.getCurrentIndex();
                    // The service's own index is kept when it still points at the item being
                    // played; otherwise the playing item is searched in the copy, first with
                    // indexOf and then by uri. Example: the service's index is -1 but it is
                    // playing an item found at 5 in the new list, so the copy's index becomes 5;
                    // when the service's index 3 still matches its playing item, 3 is used.
                    if (index == -1  ||
                        !AudioItem.areSame(existingPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            index = playlistCopy.indexOf(playingItem);
                            if (index == -1) {
                                index = playlistCopy.indexOfUri(playingItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // An index that was not found stays -1 and fails isValidIndex, so the copy
                    // keeps its own current index.
                    if (playlistCopy.isValidIndex(index)) {
                        playlistCopy.setCurrentIndex(index);
                    }
                }

                // Synchronize the player state of the master playlist.
                playlistCopy.playerState = audioService.getPlaybackState();
            }

            // Reached whenever the early return was not taken, including when the service had no
            // playlist, so the service ends up holding the copy.
            audioService.setPlaylist(playlistCopy);
            audioService.playerType = 3;
        }
    }

}
