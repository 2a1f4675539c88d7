/*
 * Runs a list screen of radio and audio tracks. It plays them through a bound AudioService, tracks
 * downloads through a bound AudioCacheService, and loads, expands and saves the list file through
 * a playlist manager service. onCreate builds the playlist from resources or asks the manager to
 * load it. onStart binds both services and registers local broadcast receivers, whose callbacks
 * then keep the `playlist` field, the service's playlist and the on-screen controls in step.
 * onStop reverses all of this and saves the list. Context menu actions, the ringtone permission
 * flow and the track info dialogs share pending-item fields that carry one request across dialogs,
 * permission prompts and activity recreation.
 */
package kpop.musicradio.download;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.Color;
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
 * Implements the button click listener and the adapter's item-click and context-menu callbacks, so
 * taps on rows and on the player controls all land in this activity and are routed by view id or
 * menu group id.
 */
public class Shoutcastradio_1594500239_f732ea8172
        extends AndromoActivity
        implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * TAG is the analytics label and also the prefix of the playlist file, the cache file and the
     * playlist id, so renaming it changes which saved files this screen reads and writes.
     */
    private static final String TAG = "Shoutcastradio_1594500239_f732ea8172";

    /**
     * Names the shared preference file that holds the shuffle and repeat choices; list scroll and
     * player state go to getPreferences instead, which is a separate per-activity file.
     */
    private static final String AUDIO_PREFERENCES_ID = "kpop.musicradio.download.AudioActivity";
    private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";
    private static final String LIST_INDEX_PREFERENCE = "listIndex";
    private static final String PLAYER_STATE_PREFERENCE = "playerState";
    private static final String CURRENT_TRACK_PREFERENCE = "currentTrack";
    /**
     * File name the playlist manager is given for every LOAD, SAVE and EXPAND request from this
     * screen.
     */
    private static final String PLAYLIST_FILENAME = TAG + "_playlist.json";
    /**
     * Legacy per-screen cache file; when the cache service connects it is merged into the shared
     * "audio_cache.dat" store and then deleted.
     */
    private static final String CACHE_FILENAME = TAG + "_cache.dat";
    private static final String TAB_TYPE = "Radio";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; passed as the maximum playlist
     * age on normal loads and on restart.
     */
    private static final int AUTO_REFRESH_INTERVAL_ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Base permission request code: ringtone uses 1, notification sound uses 1 + 1 = 2 and alarm
     * uses 1 + 2 = 3, and onRequestPermissionsResult maps each code back to its RingtoneManager
     * type.
     */
    private static final int REQUEST_ALL_SERVICE = 1;
    /**
     * Request code for the system write-settings screen, kept apart from the 1 to 3 range used by
     * permission requests so onActivityResult can tell them apart.
     */
    private static final int REQUEST_SYSTEM_SETTINGS = 50;

    /**
     * Multiplied by 100 to give the progress polling interval: 10 * 100 = 1000 ms between position
     * updates while playing.
     */
    private static final int SEEK_POSITION_DELTA = 10;
    /**
     * The empty string, used wherever a blank title, blank text or an empty starting buffer is
     * needed.
     */
    private static final String NO_STRING_LENGTH = "";
    private static final String STRING_BRACKET_OPENER = " (";

    /**
     * These flags gate which context menu entries are offered and whether their handlers act; with
     * ringtone, notification and alarm set to false, only track info and share are added by
     * onCreateContextMenu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Id given to every playlist built by this screen, both the one built from resources in
     * onCreate and the placeholder handed to the manager before an expand.
     */
    private static final String PLAYLIST_UNIQUE_ID = TAG + "/radio_playlist_8";

    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Replaced in onStart by the stored player type preference, so this initial value only holds
     * until the activity first starts.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this screen shares one helper for deciding whether the parent
     * screen can be reached.
     */
    private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();

    /**
     * Set when the framework asks for a retained instance during a configuration change and
     * cleared again in onPause.
     */
    private boolean retainedForConfig;
    /**
     * True when the track list must go through the playlist manager; it decides whether onStop
     * saves the list and whether onRestart reloads it, and it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch that did not come from a notification; the first successful
     * auto-play check clears it so track 0 is started at most once.
     */
    private boolean playFirstOnStart;

    /**
     * Null until the options menu is built, and also null when the refresh entry has been removed
     * from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh entry; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Remembers that a refresh spinner was asked for before the menu existed, so
     * onCreateOptionsMenu can show it once the refresh item is available.
     */
    private boolean startProgressWhenReady;

    /**
     * Tracks whether the cache service connection is live; onStart binds only when this is false,
     * and onStop unbinds only when it is true.
     */
    private boolean cacheBound;
    private Shoutcastradio_1594500239_f732ea8172.SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Background pass started on each cache connection and cancelled in onStop; it reads this
     * activity's fields through its activity reference.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheStatus cacheRequestHandle;
    private AudioCacheService audioCacheService;
    /**
     * On connect, the cache service is switched to the shared cache file, the legacy per-screen
     * file is merged into it, and only then does the sync task run, so the task sees the merged
     * entries.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and its serviceRef is read; this assumes the
            // cache service returns that binder type from onBind.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.mergeAndDelete(CACHE_FILENAME);

            // A new task is created on every connection because an AsyncTask instance can be
            // executed only once.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1594500239_f732ea8172.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag lets the next onStart bind again after the service has gone away.
            cacheBound = false;
            cacheRequestHandle = null;
        }
    };

    private Shoutcastradio_1594500239_f732ea8172.AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioService audioService;

    private int toolbarColor;
    /**
     * Starting tint for the player controls; applyToolbarTheme replaces it in onCreate and again
     * when the toolbar swatch is ready.
     */
    private int themeColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;
    /**
     * Set in the audio connection callback and cleared in onStop and on disconnect; playTrack uses
     * it to choose between binding and refreshing the UI directly.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so onStart does not issue a second bind while the
     * first one is still connecting.
     */
    private boolean serviceBindRequested = false;
    private ImageButton playButton, pauseButton;

    /**
     * Carries the request code and row index of a ringtone-type request across the permission
     * prompt and the settings screen; -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Row to play once both the list and the service are ready, taken from the launching intent's
     * "AutoPlayTrack" extra; -1 means none, and it is reset to -1 after one attempt.
     */
    private int autoPlayTrack = -1;

    /**
     * One toast is reused, so a quick run of shuffle or repeat changes replaces the text on screen
     * rather than stacking several toasts.
     */
    private Toast toast = null;

    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private String nowPlayingText;
    private ImageButton stopButton;

    /**
     * Each tick shows or hides the elapsed-time view, making it blink; it is started when playback
     * pauses and stopped, with the view forced visible, on Preparing, Playing and Stopped.
     */
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Visibility to apply on the next blink tick; it flips after every tick that finds a time
     * view.
     */
    private boolean blinkVisible = false;

    /**
     * Created when the activity is constructed, on the main thread, so runnables posted to it can
     * touch views and show toasts.
     */
    private final Handler handler = new Handler();
    /**
     * Reads the service position, shows it, and schedules itself again 1000 ms later only while
     * the service reports playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means the service has no position yet, so the time shows
                    // "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, SEEK_POSITION_DELTA * 100);
                } else {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        currentTimeView.postDelayed(progressUpdater, SEEK_POSITION_DELTA * 100);
                }
            }
        }
    };

    /**
     * Display rotation captured in onCreate; it stays -1 if no display could be read.
     */
    private int lastDisplayRotation = -1;

    /**
     * Index into the station names; onCreate replaces -1 with the default index, and the share
     * actions fall back to that station's name.
     */
    int stationId = -1;

    /**
     * The dialog text fields below are saved in onSaveInstanceState and restored in onCreate, so
     * the track info dialog can be filled again after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Read by isNewBadHtml to decide whether a live stream's stats are fetched, and carried across
     * recreation under the "LastBad7Html" key.
     */
    volatile String lastFailedUrl;
    /**
     * Item whose info is being fetched; non-null while a fetch is pending, and saved as a
     * parcelable so the fetch can be restarted after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task; it is cancelled when the progress dialog is cancelled or the activity
     * is destroyed, and cleared when a result is shown.
     */
    TrackInfoTask trackInfoLoader;

    /**
     * True only when the bound service holds a playlist that matches this screen's; most UI
     * updates and every AudioServiceReceiver broadcast are ignored otherwise.
     */
    private boolean isPlaylistActive() {
        return audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * True only for a non-null value that differs from lastFailedUrl. A live stream whose URI equals
     * lastFailedUrl skips the stats fetch and shows the dialog without stats.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastFailedUrl);
    }

    /**
     * Scrolls to the row index saved by saveListState, starting at row 0 when nothing was saved.
     */
    void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        if (prefs != null) {
            int lastPosition = prefs.getInt(LIST_INDEX_PREFERENCE, 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(lastPosition);
        }
    }

    /**
     * Saves the first fully visible row plus the playlist's player state and current index; commit
     * writes synchronously, so the values are on disk when onPause returns.
     */
    void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (-1) comes back when no row is fully visible, for example with an empty
            // list, so index 0 is stored instead.
            if (index == RecyclerView.NO_POSITION)
                index = 0;

            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_PREFERENCE, index);

                    if (playlist != null) {
                        // playerState.name() is stored; this needs playerState to be non-null
                        // whenever the playlist exists.
                        editor.putString(PLAYER_STATE_PREFERENCE, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_PREFERENCE, playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(kpop.musicradio.download.R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(kpop.musicradio.download.R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(kpop.musicradio.download.R.string.Shoutcastradio_1594500239_f732ea8172_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return TAB_TYPE;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Flags that this instance is being torn down for a configuration change; onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A title colour other than white becomes the background of the player control bar; the body
     * colour always goes on to applyToolbarTheme.
     */
    @Override
    protected void onToolbarSwatchReady(int titleColor, int bodyColor) {
        if (titleColor != Color.WHITE) {
            toolbarColor = titleColor;
            LinearLayout llControls = (LinearLayout) findViewById(kpop.musicradio.download.R.id.music_controls);
            if (llControls != null)
                llControls.setBackgroundColor(toolbarColor);
        }
        applyToolbarTheme(bodyColor);
    }

    /**
     * Picks the control tint: white is treated as "use the toolbar theme's primary colour", and
     * any other colour is used as given. If the theme attribute does not resolve, themeColor keeps
     * its previous value. The accent colour is derived next, then the play, pause and stop icons
     * and the title and time text are tinted.
     */
    private void applyToolbarTheme(int bodyColor) {
        if (bodyColor == Color.WHITE) {
            int theme = ThemeUtils.resolveThemeAttribute(this, kpop.musicradio.download.R.attr.toolbar_theme);
            if (theme != 0) {
                bodyColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
                themeColor = bodyColor;
            }
        } else {
            themeColor = bodyColor;
        }
        // The accent colour starts equal to the theme colour and is replaced only when a toolbar
        // theme resolves.
        accentColor = themeColor;

        int theme = ThemeUtils.resolveThemeAttribute(this, kpop.musicradio.download.R.attr.toolbar_theme);
        if (theme != 0)
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), themeColor);

        ImageView playView = (ImageView) findViewById(kpop.musicradio.download.R.id.play);
        if (playView != null) {
            playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) findViewById(kpop.musicradio.download.R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }


        TextView titleView = (TextView) findViewById(kpop.musicradio.download.R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(themeColor);
        }

        TextView timeView = (TextView) findViewById(kpop.musicradio.download.R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(themeColor);
        }

        ImageView stopView = (ImageView) findViewById(kpop.musicradio.download.R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Looks the time view up once and caches it; a layout without that view makes this a no-op.
     */
    private void setTimeText(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(kpop.musicradio.download.R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    /**
     * nowPlayingText is stored even when no title view exists, because onSaveInstanceState and the
     * Stopped and text-changed broadcasts all read it.
     */
    private void setTrackTitle(String title) {
        nowPlayingText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(kpop.musicradio.download.R.id.track_title);

        if (trackTitleView != null) {

            trackTitleView.setText(title);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // The toast is created once with empty text and then reused through setText for every
            // later message.
            if (toast == null) {
                toast = Toast.makeText(this, NO_STRING_LENGTH, Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Moves the playlist's current index first, then needs both an adapter row and a bound service
     * before it hands the playlist over and sends the play action. An index with no row, or no
     * service yet, leaves only the index change.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // Assumes recyclerView is set; it is created in onCreate before any row can be tapped.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null ? adapter.getItem(index) : null);
        if (item == null || audioService == null)
            return;

        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoStart(false);

        // Starting the service as well as binding keeps playback alive after this activity unbinds
        // in onStop.
        Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                this, audioService.getClass());
        serviceIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", index);
        startService(serviceIntent);

        // Clearing the cached title view makes updateNowPlayingState look it up again and set the
        // new track's title.
        trackTitleView = null;

        // When not bound yet, a bind is requested and the connection callback will call
        // updateNowPlayingState; otherwise the UI is refreshed right away.
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateNowPlayingState();
        }
    }

    /**
     * Refreshes the title, elapsed time and play/pause buttons from the service, but only while
     * the service is playing this screen's playlist.
     */
    void updateNowPlayingState() {
        if (audioService == null)
            return;

        if (isPlaylistActive()) {
            boolean hasTrack = audioService.hasTrack();

            if (hasTrack) {
                // The title is pulled from the service only when the title view cache was cleared,
                // as playTrack and onStop do; otherwise the text set by broadcasts stays.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }

                // Starts the one-second progress loop; it reposts itself only while playback
                // continues.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, SEEK_POSITION_DELTA * 100);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown only when the service is playing this screen's playlist; in every other
        // case play is shown, so exactly one of the two buttons is visible.
        boolean isActive = isPlaying && isPlaylistActive();

        if (playButton == null)
            playButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.play);

        if (playButton != null) {
            if (isActive)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.pause);
        if (pauseButton != null) {
            if (isActive)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes such as RecyclerView.NO_POSITION (-1) are ignored.
        if (index < 0)
            return;
        playTrack(index);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent(TAB_TYPE, "Play", TAG);
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays and save it
     * afterwards. The result comes back as a PLAYLIST_EXPANDED or ERROR broadcast, and either one
     * stops the refresh spinner started here.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1594500239_f732ea8172_PlaylistManager.class);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_files);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_titles);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_descriptions);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_types);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // The placeholder is built without fromResources; it carries only the id, the shuffle and
        // repeat modes and the owner class.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_UNIQUE_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        // The placeholder is published before startService so it is already in place when the
        // manager handles the intent.
        Shoutcastradio_1594500239_f732ea8172_PlaylistManager.setCurrentPlaylist(builder.build());

        startService(serviceIntent);

        startRefreshProgress();
    }

    /**
     * Asks the manager to load the saved list file; a PLAYLIST_LOADED broadcast delivers it and
     * PLAYLIST_NOT_LOADED triggers an expand. onCreate passes 0 when a track info dialog is being
     * restored and one day otherwise.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMillis) {
        Intent serviceIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1594500239_f732ea8172_PlaylistManager.class);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Publishes this screen's playlist through the manager's static holder before the SAVE intent
     * is sent, so the manager saves the current object; a null playlist is published as null.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1594500239_f732ea8172_PlaylistManager.class);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1594500239_f732ea8172_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;

        // The local playlist's mode, else the service's, else SEQUENTIAL.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private SharedPreferences getActivityPreferences() {
        return getSharedPreferences(AUDIO_PREFERENCES_ID, Activity.MODE_PRIVATE);
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, which can be the same
     * object, then persists the mode name. The menu path passes null and so gets no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        // The service's list is updated even when it is some other screen's playlist.
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;

        SharedPreferences prefs = getActivityPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Every caller shown passes an enum constant, so name() never sees null here.
                editor.putString(PLAYLIST_MODE_PREFERENCE, mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }


    /**
     * Pushes the mode into the service and the local playlist and persists it; loaded and expanded
     * playlists are later reset to OFF by PlaylistManagerReceiver.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
            playlist.repeatMode = mode;

        SharedPreferences prefs = getActivityPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREFERENCE, mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Dispatches on the tapped view's id; play, pause and stop need a bound service, while prev
     * and next fall back to moving only the local selection.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play always hands this screen's playlist to the service and starts from its current
            // index, or from 0 when there is no playlist.
            if (id == kpop.musicradio.download.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    serviceIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent(TAB_TYPE, "Play", TAG);
                }
            } else if (id == kpop.musicradio.download.R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == kpop.musicradio.download.R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == kpop.musicradio.download.R.id.prev) {
                // When the service is playing this list, it moves the track itself; otherwise only
                // the highlighted row moves and nothing starts playing.
                if (isPlaylistActive()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == kpop.musicradio.download.R.id.next) {
                if (isPlaylistActive()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == kpop.musicradio.download.R.id.indicator_shuffle) {
                // Toggles between the two modes: SEQUENTIAL turns into SHUFFLE, and any other mode
                // turns into SEQUENTIAL.
                Playlist.ShuffleMode currentMode = getShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(kpop.musicradio.download.R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(kpop.musicradio.download.R.string.audio_shuffle_is_off));
            } else if (id == kpop.musicradio.download.R.id.indicator_repeat) {
                // Repeat moves on from the playlist's current mode: OFF, ONE_TRACK, ALL_TRACKS.
                Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // A repeat mode outside these three cases matches no branch, so nothing changes.
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(kpop.musicradio.download.R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(kpop.musicradio.download.R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(kpop.musicradio.download.R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Context menu entries carry their action in the group id and the row index in the item id;
     * the group values must stay distinct for the switch in onContextItemSelected to dispatch
     * correctly.
     */
    private static final int MENU_CONTEXT_TRACK_INFO_ID = 6;

    private static final int MENU_CONTEXT_BUFFER_QUEUE_ID = 11;
    private static final int MENU_CONTEXT_CACHE_DOWNLOAD_ID = 12;
    private static final int MENU_CONTEXT_CACHE_CANCEL_ID = 13;
    private static final int MENU_CONTEXT_PLAY_TRACK_ID = 14;
    private static final int MENU_CONTEXT_BUFFER_STREAM_ID = 15;
    private static final int MENU_CONTEXT_PLAYBACK_PAUSE_ID = 16;
    private static final int MENU_CONTEXT_PLAYBACK_STOP_ID = 17;
    private static final int MENU_CONTEXT_CACHE_RESET_ID = 18;
    private static final int MENU_CONTEXT_CACHE_DELETE_ID = 19;

    /**
     * Group ids 1 to 3 line up with the permission request codes REQUEST_ALL_SERVICE + 0, + 1 and
     * + 2 used for the same sound types.
     */
    private static final int MENU_CONTEXT_RINGTONE_ID = 1;
    private static final int MENU_CONTEXT_NOTIFICATION_SOUND_ID = 2;
    private static final int MENU_CONTEXT_ALARM_SOUND_ID = 3;
    private static final int MENU_CONTEXT_SHARE_ID = 4;

    /**
     * Adds entries only for a valid row: track info when the item exists, the three sound entries
     * when enabled, and share. Each entry passes the row index as its item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);

                contextMenu.add(MENU_CONTEXT_TRACK_INFO_ID, index, 0, kpop.musicradio.download.R.string.audio_context_menu_track_info);
            } else
                contextMenu.setHeaderTitle(kpop.musicradio.download.R.string.audio_context_menu_title);

            // The ringtone entry also needs a phone radio; hasPhoneService returns false only when
            // the device reports PHONE_TYPE_NONE.
            if (ringtoneEnabled && hasPhoneService())
                contextMenu.add(MENU_CONTEXT_RINGTONE_ID, index, 0, kpop.musicradio.download.R.string.audio_context_menu_ringtone);

            if (notificationSoundEnabled)
                contextMenu.add(MENU_CONTEXT_NOTIFICATION_SOUND_ID, index, 0, kpop.musicradio.download.R.string.audio_context_menu_notification_sound);

            if (alarmSoundEnabled)
                contextMenu.add(MENU_CONTEXT_ALARM_SOUND_ID, index, 0, kpop.musicradio.download.R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                contextMenu.add(MENU_CONTEXT_SHARE_ID, index, 0, kpop.musicradio.download.R.string.audio_context_menu_share);
        }
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service, so only an explicit
        // PHONE_TYPE_NONE hides ringtone options.
        if (telephonyManager != null)
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                return false;
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row index set when the menu was built; NO_POSITION means no row, so
        // the item is passed to the superclass.
        int index = item.getItemId();
        if (index == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case MENU_CONTEXT_TRACK_INFO_ID:
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(index);
                    if (trackInfoItem != null) {
                        pendingTrackItem = trackInfoItem;
                        // Dialog 3 is the progress dialog; its onPrepareDialog step starts the
                        // info fetch for pendingTrackItem.
                        showDialog(3);
                    }
                }
                break;

            case MENU_CONTEXT_RINGTONE_ID:
                if (ringtoneEnabled) {
                    // On M and later the write-settings grant is checked first; the storage
                    // permission is checked afterwards, inside applyRingtoneWithPermission.
                    if (canWriteSystemSettings())
                        applyRingtoneWithPermission(REQUEST_ALL_SERVICE, index);
                    else
                        requestWriteSettingsPermission(REQUEST_ALL_SERVICE, index);
                }
                break;

            case MENU_CONTEXT_NOTIFICATION_SOUND_ID:
                if (notificationSoundEnabled) {
                    if (canWriteSystemSettings())
                        applyRingtoneWithPermission(REQUEST_ALL_SERVICE + 1, index);
                    else
                        requestWriteSettingsPermission(REQUEST_ALL_SERVICE + 1, index);
                }
                break;

            case MENU_CONTEXT_ALARM_SOUND_ID:
                if (alarmSoundEnabled) {
                    if (canWriteSystemSettings())
                        applyRingtoneWithPermission(REQUEST_ALL_SERVICE + 2, index);
                    else
                        requestWriteSettingsPermission(REQUEST_ALL_SERVICE + 2, index);
                }
                break;

            case MENU_CONTEXT_SHARE_ID:
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem trackAudioItem = playlist.getItem(index);
                        if (trackAudioItem != null) {
                            String sendText = buildListeningToText(trackAudioItem);
                            // buildListeningToText always wraps its text in the listening_to
                            // string, so this station-name fallback is reached only when that
                            // formatted result is empty.
                            if (sendText.length() == 0)
                                sendText = getString(kpop.musicradio.download.R.string.listening_to, StationNames.getName(this, stationId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, sendText);
                        } else {
                            Toast.makeText(this, kpop.musicradio.download.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        startActivity(intent);

                }
                break;

            case MENU_CONTEXT_BUFFER_QUEUE_ID:
                bufferTrack(index);
                break;

            case MENU_CONTEXT_CACHE_DOWNLOAD_ID:
                if (playlist != null) {
                    AudioItem trackAudioItem = playlist.getItem(index);
                    // Only downloadable items that are not live streams are downloaded. Without a
                    // bound cache service the request goes through a DOWNLOAD start intent with
                    // AUTOPLAY false; otherwise the service is called directly.
                    if (trackAudioItem != null && trackAudioItem.isDownloadable() && !trackAudioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent serviceIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", trackAudioItem.uri);
                            serviceIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        } else
                            audioCacheService.download(trackAudioItem.uri);
                    }
                }
                break;

            case MENU_CONTEXT_CACHE_CANCEL_ID:
                // Cancelling needs a bound cache service; without one, the selection does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackAudioItem = playlist.getItem(index);
                    if (trackAudioItem != null) {
                        audioCacheService.cancelDownload(trackAudioItem.uri);
                    }
                }
                break;

            // Both entries play the row through the same path as a row tap, including the
            // analytics event.
            case MENU_CONTEXT_PLAY_TRACK_ID:
            case MENU_CONTEXT_BUFFER_STREAM_ID:
                playTrack(index);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(TAB_TYPE, "Play", TAG);
                break;

            case MENU_CONTEXT_PLAYBACK_PAUSE_ID:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds; otherwise the selection has no effect.
                    boolean isTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isTrackPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;

            case MENU_CONTEXT_PLAYBACK_STOP_ID:
                if (audioService != null && playlist != null) {
                    boolean isTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    if (isTrackPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;

            // Resets a track's cached progress to 0. If it is the current track, playback stops
            // first. The list is redrawn only when something changed, and a current track counts
            // as changed even without a bound cache service.
            case MENU_CONTEXT_CACHE_RESET_ID:
                boolean progressReset = false;
                if (audioService != null && playlist != null) {
                    boolean isTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    if (isTrackPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        progressReset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        progressReset = true;
                    }

                    if (progressReset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletes the cached file directly through the bound cache service, or through a
            // DELETE start intent when the service is not bound.
            case MENU_CONTEXT_CACHE_DELETE_ID:
                if (playlist != null) {
                    AudioItem trackAudioItem = playlist.getItem(index);
                    if (trackAudioItem != null) {
                        if (audioCacheService == null) {
                            Intent serviceIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", trackAudioItem.uri);
                            startService(serviceIntent);
                        } else
                            audioCacheService.deleteCachedFile(trackAudioItem.uri);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Example result text: "Title (Artist, Album, Year) uri" inside the listening_to string.
     * Empty parts are left out along with their commas, and the brackets are dropped when all
     * three are empty.
     */
    private String buildListeningToText(AudioItem item) {
        // Worked example of the title path: title "T", artist empty, album "B", year "Y" gives "T
        // (B, Y)", and a shareable URI "u" then makes it "T (B, Y) u".
        String s = NO_STRING_LENGTH;
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    name += STRING_BRACKET_OPENER;
                    if (hasArtist) {
                        name += artist;
                        if (hasAlbum)
                            name += ", " + album;
                        if (hasYear)
                            name += ", " + year;
                    } else if (hasAlbum) {
                        name += album;
                        if (hasYear)
                            name += ", " + year;
                    } else if (hasYear)
                        name += year;
                    name += ")";
                }
                // The URI is added only for items that allow sharing it, after a space when text
                // already precedes it.
                if (item.isUriShareable()) {
                    if (name.length() > 0)
                        name += " ";
                    name += item.uri;
                }

                s = name;
            } else {
                // An item with no title falls back to its URI alone; with no URI either, the
                // listening_to text gets an empty argument.
                name = item.uri;
                if (name != null && name.length() > 0)
                    s = item.uri;
            }
        }

        return getString(kpop.musicradio.download.R.string.listening_to, s);
    }

    private void applyRingtoneWithPermission(int requestCode, int index) {
        // pendingRequestCode and pendingTrackIndex carry the request across the permission
        // dialog and the system settings screen. A value of -1 means nothing is pending.
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(kpop.musicradio.download.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions
                                                (Shoutcastradio_1594500239_f732ea8172.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }

        // Reached only once storage permission is granted; the request code picks the sound type,
        // and an unknown code does nothing before the pending values are cleared.
        switch (requestCode) {
            case REQUEST_ALL_SERVICE:
                setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_ALL_SERVICE + 1:
                setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALL_SERVICE + 2:
                setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Clears the pending request whether or not a sound was set, so a later settings result
        // cannot replay it.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private boolean canWriteSystemSettings() {
        // Before Android M, apps hold write-settings access from install, so the check always
        // passes there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Records the request, then offers to open the system write-settings screen for this package;
     * the result comes back to onActivityResult under REQUEST_SYSTEM_SETTINGS.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        showConfirmDialog(getString(kpop.musicradio.download.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings page for this app directly
                                // rather than the list of all apps.
                                permissionIntent.setData(Uri.parse("package:kpop.musicradio.download"));
                                startActivityForResult(permissionIntent, REQUEST_SYSTEM_SETTINGS);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; dismissing
     * the dialog goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The result carries only the request code, so the row comes from pendingTrackIndex, which
        // was stored before the permission request.
        switch (requestCode) {
            case REQUEST_ALL_SERVICE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_ALL_SERVICE + 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALL_SERVICE + 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending values are cleared on grant, on denial and on unknown codes alike.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings screen, a granted write access resumes the stored request at
        // the storage permission step, and a refusal drops it.
        if (requestCode == REQUEST_SYSTEM_SETTINGS) {
            if (canWriteSystemSettings()) {
                // Both values must still be set; a cleared request (-1) is not resumed.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                    applyRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid item, not a live stream and,
     * for ringtones, a phone radio, then hands the work to SetRingtoneService. Each failed check
     * shows its own toast.
     */
    private void setTrackAsSound(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // Validating the index first makes a stale -1 index end in the "could not get
                // selected item" toast rather than a lookup.
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream())
                        Toast.makeText(this, getString(kpop.musicradio.download.R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    else {
                        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, kpop.musicradio.download.R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The item, the playlist's folder and the ringtone type travel as extras;
                        // the service does the file work.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", audioItem);
                        serviceIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        serviceIntent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, kpop.musicradio.download.R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(kpop.musicradio.download.R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts.
     */
    private String getSoundTypeName(int ringtoneType) {
        int typeNameResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeNameResId = kpop.musicradio.download.R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeNameResId = kpop.musicradio.download.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeNameResId = kpop.musicradio.download.R.string.alarm_sound;
                break;
            default:
                // Only the ringtone, notification and alarm types are valid; any other type
                // throws.
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(typeNameResId);
    }

    private static String getAnalyticsEventName() {
        // Worked value: "Radio" lowercased plus "_event" gives "radio_event".
        return TAB_TYPE.toLowerCase() + "_event";
    }

    // Queues the track in the audio cache and lets the cache start playback once it is buffered.
    private void bufferTrack(final int index) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                // Used as the request code of the play PendingIntent, so each buffered track gets
                // its own PendingIntent instead of replacing an earlier one whose intent differs
                // only in extras.
                int notificationId = IdGenerator.next();

                // The play intent names the track index, the playlist id, the manager's action
                // prefix and the title, so the play request carries its own copy of these details.
                Playlist playlistForExtras = playlist;
                String trackTitle = audioItem.title;

                Intent playIntent = new Intent("kpop.musicradio.download.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", index);
                playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                if (playlistForExtras != null)
                    playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", playlistForExtras.id);
                playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1594500239_f732ea8172_PlaylistManager.getActionPrefix());
                if (trackTitle != null && !trackTitle.isEmpty())
                    playIntent.putExtra("kpop.musicradio.download.extra.TITLE", trackTitle);

                // A nested PendingIntent that reloads the saved list file, passed with the play
                // intent under PLAYLIST_LOAD_INTENT.
                Intent loadPlaylistIntent = Shoutcastradio_1594500239_f732ea8172_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                // A second fresh id keeps this PendingIntent from matching the play one.
                PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(this, IdGenerator.next(),
                        loadPlaylistIntent, 0);
                playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);

                // The cache service fires this PendingIntent to start playback once the download
                // allows it; it is passed directly to enqueueDownload or as the AUTOPLAY_INTENT
                // extra.
                PendingIntent mainPendingIntent = PendingIntent.getService(this, notificationId,
                        playIntent, 0);

                // A null PendingIntent shows a toast and nothing is queued.
                if (mainPendingIntent != null) {
                    if (audioCacheService != null) {
                        audioCacheService.enqueueDownload(audioItem.uri, false, true, mainPendingIntent);
                    } else {
                        Intent serviceIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        serviceIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                        serviceIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                        serviceIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", mainPendingIntent);
                        startService(serviceIntent);
                    }

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent(TAB_TYPE, "Play", TAG);
                } else {
                    Toast.makeText(this, kpop.musicradio.download.R.string.error_unable_to_start_audio_service,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * With the refresh item present, its action view becomes a progress spinner right away;
     * otherwise the request is remembered for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        boolean needProgress = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            needProgress = false;
        }
        // Worked case: an expand that starts before the menu exists sets this to true, and the
        // spinner appears when the menu is built.
        startProgressWhenReady = needProgress;
    }

    /**
     * Also drops any remembered request, so a menu built later shows no spinner.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.setActionView(refreshMenuItem, null);
        startProgressWhenReady = false;
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldServicePlaylist = audioService.getPlaylist();
            if (oldServicePlaylist != null) {
                Playlist.ensureInitialized();
                // A service on the new list has its current index reconciled here. If it plays
                // some other list, the service keeps it and nothing below runs.
                if (oldServicePlaylist.matches(newPlaylist) || !oldServicePlaylist.matches(playlist)) {
                    if (!oldServicePlaylist.matches(newPlaylist))
                        return;
                    // Worked example: the service's list is on index 2 but its current item is now
                    // X; X is found at position 5 in the new list, so 5 becomes the new current
                    // index.
                    int index = oldServicePlaylist.getCurrentIndex();
                    // The stored index is trusted only when it still points at the item the
                    // service is playing; otherwise the item is looked up by identity, then by
                    // URI.
                    if (index == -1 || !AudioItem.areSame(oldServicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        } else
                            index = -1;
                    }
                    // An index of -1, meaning the item was not found, leaves the new list's
                    // current index as it was built.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copies the service's playback state onto the new list whenever the service held
                // a playlist and no early return happened.
                newPlaylist.playerState = audioService.getPlaybackState();
            }

            // Reached unless the early return fired; from here the service plays from the new list
            // object.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Registered in onStart for the set-ringtone service's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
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
     * Receives the playlist manager's results; LOADED and EXPANDED both replace this screen's
     * playlist with the manager's current one, and NOT_LOADED starts an expand.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no list, or
                // holds the one this screen had until now.
                boolean playNow = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist)));

                // Loaded lists always start with repeat OFF and this screen's shuffle mode,
                // overriding any mode stored in the file.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist loadedPlaylist = null;

                loadedPlaylist = Shoutcastradio_1594500239_f732ea8172_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    // The service is reconciled before the adapter changes, so the row highlight
                    // matches the service's current track.
                    syncServicePlaylist(playlist);

                    updatePlaylistAdapter();

                    // The freshly loaded list is saved back through the manager right away.
                    savePlaylist();

                    // Gives the service this list when it had none, or had this screen's previous
                    // list.
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlayingState();

                    // A paused service on this list starts the blinking time display, as it does
                    // when the service connects.
                    if (audioService != null && isPlaylistActive()) {
                        AudioService.PlaybackState playbackState = audioService.getPlaybackState();
                        if (playbackState == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null)
                                blinkTimer.start();
                        }
                    }
                }
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so one is built from the resource arrays.
                expandPlaylist();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except for the save, since the expand request already
                // asked the manager to save after expanding.
                boolean playNow = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist)));

                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist loadedPlaylist = null;

                loadedPlaylist = Shoutcastradio_1594500239_f732ea8172_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist(playlist);

                    updatePlaylistAdapter();

                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner stops after every expand broadcast, whether or not a playlist came
                // back.
                stopRefreshProgress();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * On connect: refreshes the UI, starts blinking if paused, then reconciles playlists and runs
     * auto-play at most once. autoPlayTrack takes priority over playFirstOnStart.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Like the cache connection, this assumes the binder is a ServiceBinder holding a
            // reference to the audio service.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            updateNowPlayingState();

            // A paused service on this list makes the time display blink, as a Paused broadcast
            // does.
            if (audioService != null && isPlaylistActive()) {
                AudioService.PlaybackState playbackState = audioService.getPlaybackState();
                if (playbackState == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null)
                        blinkTimer.start();
                }
            }

            // A non-empty matching list in the service wins, and this screen adopts that object,
            // so index changes made by either side are seen by both; an empty or missing service
            // list gets this screen's playlist instead.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                }

                // Worked cases: a stopped service can auto-play; a service paused on this list
                // cannot, so the paused track is not restarted; a service paused on another list
                // can.
                boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlistIsActive);
                // Both pending flags are cleared whether or not playback started.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstOnStart = false;
                } else if (playFirstOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    playFirstOnStart = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Follows the service's playback broadcasts; every action is ignored while the service is
     * playing some other playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive())
                return;

            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // Shows the pause button before playback actually starts and resets the time
                    // display to 0.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);

                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;

                    // updateNowPlayingState restarts the one-second progress loop for the new
                    // playback.
                    case Playing:
                        updateNowPlayingState();

                        updatePlayPauseButtons(true);

                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Only the buttons change, and the time display blinks; the seek bar keeps its
                    // position.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;

                    // The seek bar is looked up here if needed, because onStop clears the cached
                    // reference.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(kpop.musicradio.download.R.id.seekbar);

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked unless it already shows the "no track" text.
                        if (nowPlayingText != null &&
                                !nowPlayingText.equals(getString(kpop.musicradio.download.R.string.no_track)))
                            setTrackTitle(NO_STRING_LENGTH);
                        break;

                    default:
                        break;
                }

                // Every row is redrawn so per-row state follows the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra counts as position 0.
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The local name hides the field, so the field is read through the qualified this
                // on the lines below.
                String nowPlayingText = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
                // Empty text turns into the "no track" string; while stopped, any other incoming
                // text is blanked unless the title already shows "no track".
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(kpop.musicradio.download.R.string.no_track);
                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        Shoutcastradio_1594500239_f732ea8172.this.nowPlayingText != null &&
                        !Shoutcastradio_1594500239_f732ea8172.this.nowPlayingText.equals(getString(kpop.musicradio.download.R.string.no_track)))
                    nowPlayingText = NO_STRING_LENGTH;
                setTrackTitle(nowPlayingText);
            } else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Runs off the main thread and checks every cache entry of this playlist against the files on
     * disk and the current playback, returning true when any entry changed. The list is then
     * redrawn on the main thread.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute by the cache connection; the task reads the activity's fields
         * directly through it.
         */
        Shoutcastradio_1594500239_f732ea8172 activity;

        CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object aobj[]) {
            Playlist currentPlaylist = activity.playlist;
            boolean flag = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both policies are read once per pass, so a change during the pass is seen only
                // on the next run.
                boolean cacheEnabled = CachePolicy.isCacheEnabled();
                boolean autoDownloadEnabled = CachePolicy.isAutoDownloadEnabled();
                // With a bound audio service, queued downloads are also resumed and playback
                // states marked; without one, only the complete and downloaded checks run.
                if (activity.audioService != null) {
                    boolean isActive = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service plays some other list, items are compared with an empty
                    // item instead of the service's track.
                    AudioItem currentItem = isActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A complete entry is marked incomplete unless caching is enabled and
                                // its cached file still exists.
                                if (cacheItem.complete) {
                                    if (!cacheEnabled
                                            || activity.audioCacheService == null
                                            || cacheItem.fileName == null
                                            || cacheItem.fileName.length() <= 0
                                            || !(new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists()) {
                                        activity.audioCacheService.setComplete(uri, false);
                                        flag = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists()) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    flag = true;
                                }

                                // Read from the entry fetched earlier in this same iteration.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries are resubmitted for download only when auto-download
                                // is enabled, and never for live streams or local tracks.
                                if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) && (!isActive || !isCurrent)) {
                                    // An entry still marked playing or streaming that is not the
                                    // active current track is set to STOPPED.
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    flag = true;
                                }
                            }

                            // The active current track gets the service's state: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and no change otherwise.
                            if (isActive && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused, so the entry is left alone and
                                    // the loop moves on.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setStatus(uri, newState);
                                flag = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the complete and downloaded checks from the branch
                    // above run.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.complete) {
                                    if (!cacheEnabled
                                            || activity.audioCacheService == null
                                            || cacheItem.fileName == null
                                            || cacheItem.fileName.length() <= 0
                                            || !(new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists()) {
                                        activity.audioCacheService.setComplete(uri, false);
                                        flag = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists()) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    flag = true;
                                }
                            }
                        }
                    }
                }

            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            // Autoboxed to Boolean and unboxed in onPostExecute.
            return flag;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            boolean flag1 = ((Boolean) obj).booleanValue();
            // A cancelled pass does not redraw; onStop cancels it when the activity stops.
            if (!isCancelled()) {
                if (flag1 && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls, sets up the list, restores dialog and title state, then chooses
        // between loading through the manager and building the playlist directly from resources.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(kpop.musicradio.download.R.string.Shoutcastradio_1594500239_f732ea8172_activity_title);

        // The stub stands in for the controls bar and is inflated with the radio controls layout;
        // if inflation returns null, the stub is hidden.
        ViewStub vs = (ViewStub) findViewById(kpop.musicradio.download.R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(kpop.musicradio.download.R.layout.radio_controls);
            // NO_ID keeps the id of the inflated layout's own root view rather than replacing it
            // with a stub-assigned id.
            vs.setInflatedId(View.NO_ID);
            if (vs.inflate() == null)
                vs.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // The list view must exist in audio_main; later calls to recyclerView.getAdapter() do not
        // check it for null.
        recyclerView = (RecyclerView) findViewById(kpop.musicradio.download.R.id.recycler);
        // Row changes do not resize the list view, so it can skip layout passes when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no station was chosen, so the default index is used.
        if (stationId == -1)
            stationId = StationNames.getDefaultIndex(this);

        boolean needTrackInfo = false;

        // Only a recreated activity has this bundle; its keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");

            // A non-null item means an info fetch was interrupted; it later forces a max age of 0
            // on the playlist load.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            needTrackInfo = (pendingTrackItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored title is shown at once, before any service broadcast arrives.
            nowPlayingText = savedInstanceState.getString("StatusText");
            if (nowPlayingText != null)
                setTrackTitle(nowPlayingText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        // The notification flag and auto-play row come from the launching intent.
        Intent intent = getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("fromNotification", false);
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        // Worked cases: a first launch gives true; a rotation, whose bundle is non-null, gives
        // false; a launch from a notification gives false.
        playFirstOnStart = (savedInstanceState == null && !fromNotification);

        // With the manager idle, an expandable list is loaded through it and a plain list is built
        // here; if the manager is busy, its broadcasts will deliver the list.
        if (!Shoutcastradio_1594500239_f732ea8172_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_types,
                    kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAge;
                // A track info dialog being shown or fetched gives a max age of 0; otherwise the
                // one-day limit applies.
                if (showingTrackInfo || needTrackInfo)
                    maxAge = 0;
                else
                    maxAge = AUTO_REFRESH_INTERVAL_ONE_DAY_MILLISECS;

                loadPlaylistWithMaxAge(maxAge);
            } else {
                // Builds the list directly from the four resource arrays and shows it, with no
                // manager round trip.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

                builder.id = PLAYLIST_UNIQUE_ID;
                builder = builder.fromResources(this,
                        kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_files,
                        kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_titles,
                        kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_descriptions,
                        kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                updatePlaylistAdapter();
            }
        } else {
            // Recomputed only on a fresh launch; a recreated activity already restored these flags
            // from its bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_types,
                        kpop.musicradio.download.R.array.Shoutcastradio_1594500239_f732ea8172_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expand already in progress shows the spinner, which the EXPANDED or ERROR
            // broadcast will stop.
            if (Shoutcastradio_1594500239_f732ea8172_PlaylistManager.isExpanding(this))
                startRefreshProgress();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the ad into the content layout; onDelayedAdLoad repeats the same call later.
        AdLoader.load(this,
                (LinearLayout) findViewById(kpop.musicradio.download.R.id.contentAdLayout));

        // Assumes the window service is always present; only the returned display is checked for
        // null.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastDisplayRotation = display.getRotation();

        // White tells applyToolbarTheme to take the toolbar theme's primary colour.
        applyToolbarTheme(Color.WHITE);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.load(this, (LinearLayout) findViewById(kpop.musicradio.download.R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu, keeps or removes the share and refresh entries, and shows a pending
        // spinner once the refresh item exists.
        inflater.inflate(kpop.musicradio.download.R.menu.radio_list_options_menu, menu);

        // Share is pinned as an always-visible action with its own icon.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(kpop.musicradio.download.R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(kpop.musicradio.download.R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(kpop.musicradio.download.R.id.share);

        // The refresh entry stays only for expandable lists; when it is removed, refreshMenuItem
        // becomes null so the spinner calls skip it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(kpop.musicradio.download.R.id.refresh);
            if (startProgressWhenReady)
                startRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(kpop.musicradio.download.R.id.refresh);
        }

        // Passes the inflater and menu on to the base activity's own menu setup.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        // Each case sets handled; an unhandled item falls through to the superclass.
        switch (itemId) {
            case kpop.musicradio.download.R.id.refresh:
                saveListState();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(TAB_TYPE, "Refresh", TAG);

                handled = true;
                break;

            case kpop.musicradio.download.R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;

            case kpop.musicradio.download.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                // The shuffle items stay unhandled here, so the superclass also sees them after
                // the mode is set.
                handled = false;
                break;

            case kpop.musicradio.download.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case kpop.musicradio.download.R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; otherwise the
                // superclass gets them.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case kpop.musicradio.download.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case kpop.musicradio.download.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // Always answers with the "no current track" toast.
            case kpop.musicradio.download.R.id.goto_current_track:
                Toast.makeText(this, kpop.musicradio.download.R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case kpop.musicradio.download.R.id.share:
                // Builds the share text from the service's now-playing text plus a shareable
                // stream URI, or else from the playlist's current item, and finally falls back to
                // the station name.
                String sendText = NO_STRING_LENGTH;

                // Worked example: now-playing text "X" and a shareable URI "u" give
                // listening_to("X") followed by " u".
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null &&
                            nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(kpop.musicradio.download.R.string.no_track)))
                        sendText = getString(kpop.musicradio.download.R.string.listening_to, nowPlayingText);

                    AudioItem audioItem = audioService.getCurrentItem();
                    // The URI is appended even when there was no now-playing text; then it is the
                    // whole text, with no leading space.
                    if (audioItem != null && audioItem.isUriShareable()) {
                        String streamUrl = audioItem.uri;
                        if (sendText.length() > 0)
                            sendText += " ";
                        sendText += streamUrl;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != RecyclerView.NO_POSITION) {
                    // Used when the service has no track but the playlist has a current row.
                    AudioItem trackAudioItem = playlist.getCurrentItem();
                    sendText = buildListeningToText(trackAudioItem);
                }

                // Empty text, meaning no track and no shareable URI, falls back to the station
                // name.
                if (sendText.length() == 0)
                    sendText = getString(kpop.musicradio.download.R.string.listening_to, StationNames.getName(this, stationId));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sendText);
                startActivity(intent);

                handled = true;
                break;
        }

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    private void updatePlaylistAdapter() {
        if (recyclerView == null)
            return;

        // The adapter is created once; later calls only swap in the new playlist.
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist,
                    kpop.musicradio.download.R.layout.audio_list_row_shoutcastradio_1594500239_f732ea8172);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // The saved scroll position is restored each time a playlist arrives.
        restoreListScroll();

        // Runs the same auto-play rules as the service connection, since either one can be ready
        // first.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                // Plays only when the service is stopped, or paused on another list, so a track
                // paused on this list is not restarted.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (playFirstOnStart) {
                boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive))
                    playTrack(0);
            } else
                return;

            // Cleared only after an auto-play check has run; the check needs both the playlist and
            // the service.
            playFirstOnStart = false;
        }
    }

    @Override
    public void onDestroy() {
        // The running info task is cancelled and the pending item dropped, so no result arrives at
        // a destroyed activity.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;

        // The reference is dropped; onStop has already unbound by this point in the lifecycle.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // List position and player state are written on every pause.
        super.onPause();
        saveListState();
        // Any retained-instance flag set during a configuration change is cleared here.
        retainedForConfig = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved unless the manager is busy saving or expanding.
        if (playlistExpandable && !Shoutcastradio_1594500239_f732ea8172_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        // The sync pass is cancelled before the cache service is unbound.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        // Each receiver is unregistered and nulled, so onStart registers a fresh one.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped; the next updateNowPlayingState then looks up the title again.
        trackTitleView = null;
        seekBar = null;

        // The spinner and any remembered spinner request are cleared, since the menu may be
        // rebuilt before the next start.
        stopRefreshProgress();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on every start, so a preference change applies on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // The bind is skipped while a connection exists or is still pending.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            // The START action and PLAYER_TYPE extra travel in the bind intent.
            Intent serviceIntent = new Intent("kpop.musicradio.download.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound with auto-create; its connection callback merges the legacy
        // file and starts the sync pass.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers go through LocalBroadcastManager, so they hear only broadcasts sent inside
        // this app's process.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter; a broadcast then matches only if every
            // category it carries is one the filter lists.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Shoutcastradio_1594500239_f732ea8172.AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Shoutcastradio_1594500239_f732ea8172.SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }

        // Listens for all five manager results: loaded, not loaded, saved, expanded and error.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f732ea8172.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // Refreshes the controls from whatever the service already knows; before the bind
        // completes, the service is null and this does nothing.
        updateNowPlayingState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After returning, an expandable list is refreshed: the status EXPANDED triggers a new
        // expand, and SAVED triggers a load with the one-day limit.
        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1594500239_f732ea8172_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                // Other statuses leave the list as it is.
                loadPlaylistWithMaxAge(AUTO_REFRESH_INTERVAL_ONE_DAY_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is written only while a fetch is pending, so onCreate sees null when
        // none was.
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastFailedUrl);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is shown and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(kpop.musicradio.download.R.id.scrollview);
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

        // Together these let the refresh spinner and the refresh entry come back after recreation.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Restored in onCreate and shown at once as the title.
        outState.putString("StatusText", nowPlayingText);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is the info view, filled from the trackInfo fields; dialog 3 is the progress
        // dialog, and preparing it starts the fetch.
        switch (id) {
            case 2:
                // Filled only while showingTrackInfo is set and onCreateDialog has inflated the
                // view.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.title_text);
                    if (titleView != null) {
                        // An empty title shows the "no title" string; every other field below
                        // hides its heading, line and text when it is empty.
                        titleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                                trackInfoTitle : getString(kpop.musicradio.download.R.string.track_has_no_title));
                    }

                    final View trackArtistHeading = trackInfoView.findViewById(kpop.musicradio.download.R.id.artist_heading);
                    final View trackArtistLine = trackInfoView.findViewById(kpop.musicradio.download.R.id.artist_line);
                    TextView trackArtistText = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.artist_text);
                    // The same show-or-hide pattern repeats for artist, album, year, stats and
                    // description.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (trackArtistHeading != null)
                            trackArtistHeading.setVisibility(View.VISIBLE);
                        if (trackArtistLine != null)
                            trackArtistLine.setVisibility(View.VISIBLE);
                        if (trackArtistText != null) {
                            trackArtistText.setText(trackInfoArtist);
                            trackArtistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackArtistHeading != null)
                            trackArtistHeading.setVisibility(View.GONE);
                        if (trackArtistLine != null)
                            trackArtistLine.setVisibility(View.GONE);
                        if (trackArtistText != null)
                            trackArtistText.setVisibility(View.GONE);
                    }

                    final View trackAlbumHeading = trackInfoView.findViewById(kpop.musicradio.download.R.id.album_heading);
                    final View trackAlbumLine = trackInfoView.findViewById(kpop.musicradio.download.R.id.album_line);
                    TextView trackAlbumText = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (trackAlbumHeading != null)
                            trackAlbumHeading.setVisibility(View.VISIBLE);
                        if (trackAlbumLine != null)
                            trackAlbumLine.setVisibility(View.VISIBLE);
                        if (trackAlbumText != null) {
                            trackAlbumText.setText(trackInfoAlbum);
                            trackAlbumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackAlbumHeading != null)
                            trackAlbumHeading.setVisibility(View.GONE);
                        if (trackAlbumLine != null)
                            trackAlbumLine.setVisibility(View.GONE);
                        if (trackAlbumText != null)
                            trackAlbumText.setVisibility(View.GONE);
                    }

                    final View trackYearHeading = trackInfoView.findViewById(kpop.musicradio.download.R.id.year_heading);
                    final View trackYearLine = trackInfoView.findViewById(kpop.musicradio.download.R.id.year_line);
                    TextView trackYearText = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (trackYearHeading != null)
                            trackYearHeading.setVisibility(View.VISIBLE);
                        if (trackYearLine != null)
                            trackYearLine.setVisibility(View.VISIBLE);
                        if (trackYearText != null) {
                            trackYearText.setText(trackInfoYear);
                            trackYearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackYearHeading != null)
                            trackYearHeading.setVisibility(View.GONE);
                        if (trackYearLine != null)
                            trackYearLine.setVisibility(View.GONE);
                        if (trackYearText != null)
                            trackYearText.setVisibility(View.GONE);
                    }

                    final View trackShoutcastHeading = trackInfoView.findViewById(kpop.musicradio.download.R.id.shoutcast_heading);
                    final View trackShoutcastLine = trackInfoView.findViewById(kpop.musicradio.download.R.id.shoutcast_line);
                    TextView trackShoutcastText = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (trackShoutcastHeading != null)
                            trackShoutcastHeading.setVisibility(View.VISIBLE);
                        if (trackShoutcastLine != null)
                            trackShoutcastLine.setVisibility(View.VISIBLE);
                        if (trackShoutcastText != null) {
                            trackShoutcastText.setText(trackInfoShoutcast);
                            trackShoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackShoutcastHeading != null)
                            trackShoutcastHeading.setVisibility(View.GONE);
                        if (trackShoutcastLine != null)
                            trackShoutcastLine.setVisibility(View.GONE);
                        if (trackShoutcastText != null)
                            trackShoutcastText.setVisibility(View.GONE);
                    }

                    final View trackDescriptionHeading = trackInfoView.findViewById(kpop.musicradio.download.R.id.description_heading);
                    final View trackDescriptionLine = trackInfoView.findViewById(kpop.musicradio.download.R.id.description_line);
                    TextView trackDescriptionText = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (trackDescriptionHeading != null)
                            trackDescriptionHeading.setVisibility(View.VISIBLE);
                        if (trackDescriptionLine != null)
                            trackDescriptionLine.setVisibility(View.VISIBLE);
                        if (trackDescriptionText != null) {
                            trackDescriptionText.setText(trackInfoDescription);
                            trackDescriptionText.setVisibility(View.VISIBLE);

                            // Scrolling is posted, so it runs after the dialog lays out; an
                            // earlier scroll would be clamped while the view has no height.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(kpop.musicradio.download.R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (trackDescriptionHeading != null)
                            trackDescriptionHeading.setVisibility(View.GONE);
                        if (trackDescriptionLine != null)
                            trackDescriptionLine.setVisibility(View.GONE);
                        if (trackDescriptionText != null)
                            trackDescriptionText.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                // Snapshot of the pending item; null here means there is nothing to fetch.
                final AudioItem trackInfoItem = this.pendingTrackItem;
                if (trackInfoItem != null) {
                    if (trackInfoItem.type.isLiveStream()) {
                        // A stream whose URI differs from lastFailedUrl gets a stats fetch; one
                        // equal to it shows the dialog at once with empty stats.
                        if (isNewBadHtml(trackInfoItem.uri)) {
                            this.pendingTrackItem = trackInfoItem;
                            StreamInfoTask shoutcastTask = new StreamInfoTask(new Shoutcastradio_1594500239_f732ea8172_TrackInfoResultListener(this, trackInfoItem));
                            this.trackInfoLoader = shoutcastTask;
                            shoutcastTask.execute(trackInfoItem.uri);
                        } else
                            showTrackInfoDialog(trackInfoItem, ShoutcastStats.empty());
                    } else {
                        this.pendingTrackItem = trackInfoItem;
                        // Asset tracks are read through a file descriptor from the APK's assets,
                        // and other tracks are fetched by URI.
                        if (trackInfoItem.isAsset()) {
                            AssetInfoTask metadataTask = new AssetInfoTask(new Shoutcastradio_1594500239_f732ea8172_InfoDialogListener(this, trackInfoItem));
                            this.trackInfoLoader = metadataTask;
                            try {
                                String assetFileName = trackInfoItem.uri;
                                // Worked example: folder "f" and URI "a.mp3" open "f/a.mp3"; with
                                // no folder, or an empty one, the URI is used as given.
                                String assetFolder = (this.playlist != null ? this.playlist.folder : null);
                                if (assetFolder != null && !"".equals(assetFolder))
                                    assetFileName = assetFolder + "/" + assetFileName;
                                AssetFileDescriptor fd = getAssets().openFd(assetFileName);
                                metadataTask.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.trackInfoLoader = null;
                                this.pendingTrackItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Shoutcastradio_1594500239_f732ea8172.this, kpop.musicradio.download.R.string.unable_to_show_track_info,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask metadataTask = new RemoteInfoTask(new Shoutcastradio_1594500239_f732ea8172_InfoDialogListener(this, trackInfoItem));
                            this.trackInfoLoader = metadataTask;
                            metadataTask.execute(trackInfoItem.uri);
                        }
                    }
                } else {
                    // Reached when dialog 3 is prepared with no pending item, for example after a
                    // restore that had none.
                    if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Shoutcastradio_1594500239_f732ea8172.this, kpop.musicradio.download.R.string.track_not_available,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                break;

            default:
        }
    }

    void showTrackInfoDialog(AudioItem result, ShoutcastStats shoutcastStats) {
        // Called with a finished result; the task and pending item are cleared at once, so the
        // progress dialog's cancel handler finds nothing to cancel.
        this.trackInfoLoader = null;
        final AudioItem item = result;
        final ShoutcastStats stats = shoutcastStats;

        this.pendingTrackItem = null;
        if (this.handler != null) {
            // The rest runs on the main thread through the handler, since dialogs and fields must
            // be touched there.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing dialog 3 both dismisses it and drops the instance, so the next
                    // request builds a fresh one.
                    Shoutcastradio_1594500239_f732ea8172.this.removeDialog(3);
                    // Null or the shared empty stats skip the stats block and leave the title as
                    // the item's own.
                    if (stats == null || stats == ShoutcastStats.empty()) {
                        Shoutcastradio_1594500239_f732ea8172.this.trackInfoTitle = item.title;
                        Shoutcastradio_1594500239_f732ea8172.this.trackInfoShoutcast = NO_STRING_LENGTH;
                    } else {
                        String endl = System.getProperty("line.separator");
                        // A stream's current song title goes under the item title, after a blank
                        // line.
                        if (stats.getSongTitle().length() > 0)
                            Shoutcastradio_1594500239_f732ea8172.this.trackInfoTitle = item.title + endl + endl + stats.getSongTitle();
                        else
                            Shoutcastradio_1594500239_f732ea8172.this.trackInfoTitle = item.title;
                        // The stats block lists status, then current and unique listeners, then
                        // peak, max and bitrate, each on its own line; a nonzero status shows the
                        // online text.
                        Shoutcastradio_1594500239_f732ea8172.this.trackInfoShoutcast = Shoutcastradio_1594500239_f732ea8172.this
                                .getString(stats.status != 0 ? kpop.musicradio.download.R.string.metadata_status_online : kpop.musicradio.download.R.string.metadata_status_offline)
                                + endl +
                                Shoutcastradio_1594500239_f732ea8172.this.getString(kpop.musicradio.download.R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners)) + endl +
                                Shoutcastradio_1594500239_f732ea8172.this.getString(kpop.musicradio.download.R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners)) + endl +
                                Shoutcastradio_1594500239_f732ea8172.this.getString(kpop.musicradio.download.R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners)) + endl +
                                Shoutcastradio_1594500239_f732ea8172.this.getString(kpop.musicradio.download.R.string.metadata_bitrate, Integer.valueOf(stats.bitrate));
                    }

                    // Artist, album and year stay empty on this path, so onPrepareDialog hides
                    // those sections.
                    Shoutcastradio_1594500239_f732ea8172.this.trackInfoArtist = NO_STRING_LENGTH;
                    Shoutcastradio_1594500239_f732ea8172.this.trackInfoAlbum = NO_STRING_LENGTH;
                    Shoutcastradio_1594500239_f732ea8172.this.trackInfoYear = NO_STRING_LENGTH;
                    Shoutcastradio_1594500239_f732ea8172.this.trackInfoDescription = item.description;
                    Shoutcastradio_1594500239_f732ea8172.this.trackInfoScrollY = 0;
                    // The flag is set before showDialog(2), because onPrepareDialog fills the view
                    // only while it is set.
                    Shoutcastradio_1594500239_f732ea8172.this.showingTrackInfo = true;
                    Shoutcastradio_1594500239_f732ea8172.this.showDialog(2);

                    Shoutcastradio_1594500239_f732ea8172.this.isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialog 2 from an inflated info view and dialog 3 as an indeterminate progress
        // dialog; other ids go to the superclass.
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field, so onPrepareDialog and onSaveInstanceState can find its
                // subviews.
                trackInfoView = inflater.inflate(kpop.musicradio.download.R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(kpop.musicradio.download.R.string.track_info_dialog_title)
                        .setView(trackInfoView);

                // OK and cancel both clear showingTrackInfo, so the dialog is not reopened after
                // recreation.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Shoutcastradio_1594500239_f732ea8172.this.showingTrackInfo = false;
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1594500239_f732ea8172.this.showingTrackInfo = false;
                    }
                });

                dialog = builder.create();
                break;

            case 3:
                ProgressDialog pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(getString(kpop.musicradio.download.R.string.getting_track_info));
                // Indeterminate, since the info tasks report no progress.
                pDialog.setIndeterminate(true);

                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a running fetch is cancelled; the pending item is dropped, and the
                        // dialog is removed so the next request builds a fresh one.
                        if (Shoutcastradio_1594500239_f732ea8172.this.trackInfoLoader != null) {
                            Shoutcastradio_1594500239_f732ea8172.this.trackInfoLoader.cancel(true);
                            Shoutcastradio_1594500239_f732ea8172.this.trackInfoLoader = null;
                            Shoutcastradio_1594500239_f732ea8172.this.pendingTrackItem = null;
                            Shoutcastradio_1594500239_f732ea8172.this.removeDialog(3);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

}
