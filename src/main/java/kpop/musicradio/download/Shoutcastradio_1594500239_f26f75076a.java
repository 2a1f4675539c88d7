/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService,
 * binding it and an AudioCacheService in onStart and unbinding both, along with three local
 * broadcast receivers, in onStop. The playlist is built straight from string-array resources or,
 * when those resources are expandable, loaded or expanded by the PlaylistManager service, whose
 * broadcasts PlaylistManagerReceiver applies to the list and the service. Audio service broadcasts
 * update the title, elapsed time, play and pause buttons and blinking time view. CacheSyncTask
 * aligns cache states with files and playback. Context-menu actions download, delete, share, set
 * sounds behind permission prompts, or open track-info dialogs.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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
 * Acts as the click listener for the transport buttons and as the list adapter's row-click and
 * context-menu callback, so button taps, row taps and context-menu picks route back into the same
 * fields. Those fields are read and written from lifecycle callbacks, the two ServiceConnection
 * objects, the broadcast receivers and several posted runnables.
 */
public class Shoutcastradio_1594500239_f26f75076a
    extends AndromoActivity
    implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached
     * under the "material" key.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; it stays set after
     * onServiceDisconnected, which only drops serviceBound. Clicks and broadcasts can arrive
     * before the first bind completes, so it may be null at those points.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache connection's onServiceConnected until its onServiceDisconnected or the
     * unbind in onStop; onStart binds the cache service again only while it is false.
     */
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    /**
     * Icon tint and text color for the control bar, plus a color derived from the toolbar theme;
     * applyToolbarTheme sets both, and accentColor falls back to textColor when no toolbar theme
     * attribute resolves.
     */
    private int textColor;
    private int accentColor;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; the
     * track-info code uses it to defer dialog changes until the current callback has returned.
     */
    private final Handler handler;
    /**
     * Screen rotation read from the default display at the end of onCreate; stays -1 if no display
     * is returned.
     */
    private int displayRotation;
    /**
     * serviceBound marks a live audio connection, and bindPending marks a bind that was requested
     * but has not yet connected. onStart binds only when both are false, so a bind already started
     * by playTrack is not repeated, and onStop clears both after unbinding a live connection.
     */
    private boolean serviceBound;
    private boolean bindPending;
    private CacheStatus cacheListener;
    private CacheSyncTask cacheTask;
    /**
     * Set in onCreate for a fresh launch without the fromNotification extra. Consumed by
     * refreshList or onServiceConnected, whichever first has both a playlist and a service, and
     * then cleared so the general auto-play is attempted at most once.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    /**
     * Records that a refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu starts it once the refresh item is found. It is also saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set only for expandable playlists and
     * is saved across recreation.
     */
    private boolean needRefreshAction;
    private View trackInfoView;
    /**
     * Track-info dialog state. showingTrackInfo is true while dialog 2 should be shown, the
     * strings fill its sections in onPrepareDialog, and trackInfoScrollY restores its scroll; they
     * are written to the saved-state bundle so the dialog can come back after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched behind the progress dialog. A non-null value is saved
     * under GettingTrackInfo, and onCreate then treats the dialog as showing when it picks the
     * playlist's maximum age.
     */
    AudioItem trackInfoItem;
    /**
     * Uri that isNewHtml compares against before a live-stream lookup; a live stream whose uri
     * equals it gets empty stats at once instead of a new StreamInfoTask. Declared volatile and
     * kept in the saved-state bundle under LastBad7Html.
     */
    volatile String lastFailedUrl;
    /**
     * Running track-info lookup; cancelled when the progress dialog is cancelled and in onDestroy,
     * and set to null when results are shown.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Whether the track resources describe a playlist that PlaylistManager must load or expand. It
     * picks loading over building from resources in onCreate, and it gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * Index from the launching intent's AutoPlayTrack extra, -1 when absent; when set it takes
     * priority over autoPlayPending and is reset to -1 after one attempt.
     */
    private int autoPlayTrack;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private Playlist playlist;
    private String statusText;
    /**
     * Station index for StationNames, filled with the default index in onCreate; sharing falls
     * back to that station's name when no track text is available.
     */
    int streamId;
    /**
     * Re-read from PodcastPreferences in onStart each time the activity becomes visible.
     */
    private PlayerType streamType;
    /**
     * Sound request remembered across the permission prompts and the write-settings screen: the
     * request code (1, 2 or 3) and the playlist index. -1 in both means nothing is pending, and
     * onActivityResult resumes only when both are set.
     */
    private int pendingRequestCode;
    private int pendingTrackIndex;
    /**
     * A single Toast reused by showToast, created on first use.
     */
    private Toast toast;
    /**
     * Visibility the blinker applies to the time view on its next run; each run flips it.
     */
    private boolean blinkVisible;
    private int swatchColor;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    /**
     * Blinks the elapsed-time view while playback of this playlist is paused. It is started on
     * Paused and stopped, with the view made visible again, on Stopped, Playing and Preparing.
     */
    private BlinkController blinker;
    /**
     * Refreshes the seek bar and time text once a second while the service reports that it is
     * playing.
     */
    private Runnable progressUpdater;
    /**
     * All three start false in the constructor; onCreateContextMenu offers the matching sound
     * items, and onContextItemSelected acts on them, only while these are true.
     */
    private boolean canSetRingtone;
    private boolean canSetNotificationSound;
    private boolean canSetAlarmSound;
    /**
     * canShare gates the per-row share item in the context menu; showShareAction decides whether
     * the toolbar share action is shown or removed.
     */
    private boolean canShare = true;
    private boolean showShareAction = true;
    /**
     * Both connections are built in the constructor so they exist before onStart first binds.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    
    /**
     * Sets the -1 sentinels for rotation, stream, pending request and auto-play, then builds the
     * blinker, the progress loop and both service connections as inner objects that read and write
     * the activity's fields.
     */
    public Shoutcastradio_1594500239_f26f75076a() {
        this.textColor = -536870913;
        this.accentColor = -536870913;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.streamId = -1;
        this.serviceBound = false;
        this.bindPending = false;
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
        this.streamType = PlayerType.STREAM;
        this.autoPlayTrack = -1;
        this.toast = null;
        this.blinkVisible = false;
        // Each run applies blinkVisible to the time view and then flips it, so successive runs
        // alternate visible and invisible; while the time view is null, neither the view nor the
        // flag changes.
        this.blinker = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                if (Shoutcastradio_1594500239_f26f75076a.this.timeView != null) {
                    if (Shoutcastradio_1594500239_f26f75076a.this.blinkVisible) {
                        Shoutcastradio_1594500239_f26f75076a.this.timeView.setVisibility(View.VISIBLE);
                    }
                    else {
                        Shoutcastradio_1594500239_f26f75076a.this.timeView.setVisibility(View.INVISIBLE);
                    }
                    Shoutcastradio_1594500239_f26f75076a.this.blinkVisible = (Shoutcastradio_1594500239_f26f75076a.this.blinkVisible ^ true);
                }
            }
        });
        // Reads the service position and writes it to the seek bar and time text, then reschedules
        // itself 1000 ms later only while the service is playing. A pause or stop therefore ends
        // the loop until updateNowPlaying posts it again. It posts through the seek bar when one
        // is cached and through the time view otherwise.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (Shoutcastradio_1594500239_f26f75076a.this.audioService != null) {
                    if (Shoutcastradio_1594500239_f26f75076a.this.seekBar != null) {
                        final int position = Shoutcastradio_1594500239_f26f75076a.this.audioService.getPosition();
                        // A position of -1 shows 0:00 while the seek bar still receives the -1
                        // itself; any other position is formatted by TimeFormatter for the text.
                        if (position != -1) {
                            Shoutcastradio_1594500239_f26f75076a.this.seekBar.setProgress(position);
                            Shoutcastradio_1594500239_f26f75076a.this.setTimeText(TimeFormatter.format(position));
                        }
                        else {
                            Shoutcastradio_1594500239_f26f75076a.this.seekBar.setProgress(position);
                            Shoutcastradio_1594500239_f26f75076a.this.setTimeText("0:00");
                        }
                        if (Shoutcastradio_1594500239_f26f75076a.this.audioService.isPlaying()) {
                            Shoutcastradio_1594500239_f26f75076a.this.seekBar.postDelayed(Shoutcastradio_1594500239_f26f75076a.this.progressUpdater, 1000L);
                        }
                    }
                    else {
                        final int position = Shoutcastradio_1594500239_f26f75076a.this.audioService.getPosition();
                        if (position != -1) {
                            Shoutcastradio_1594500239_f26f75076a.this.setTimeText(TimeFormatter.format(position));
                        }
                        else {
                            Shoutcastradio_1594500239_f26f75076a.this.setTimeText("0:00");
                        }
                        if (Shoutcastradio_1594500239_f26f75076a.this.audioService.isPlaying()) {
                            Shoutcastradio_1594500239_f26f75076a.this.timeView.postDelayed(Shoutcastradio_1594500239_f26f75076a.this.progressUpdater, 1000L);
                        }
                    }
                }
            }
        };
        this.canSetRingtone = false;
        this.canSetNotificationSound = false;
        this.canSetAlarmSound = false;
        // Runs when the bind from onStart or playTrack completes. It stores the service, refreshes
        // the now-playing views, reconciles the activity's playlist with the service's, and then
        // performs any pending auto-play.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The binder is cast to ServiceBinder, and its serviceRef is dereferenced to reach
                // the service instance.
                Shoutcastradio_1594500239_f26f75076a.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
                Shoutcastradio_1594500239_f26f75076a.this.serviceBound = true;
                Shoutcastradio_1594500239_f26f75076a.this.updateNowPlaying();
                // When connecting to a paused session of this playlist, the blinker is started.
                if (Shoutcastradio_1594500239_f26f75076a.this.audioService != null && Shoutcastradio_1594500239_f26f75076a.this.isPlayingThisPlaylist() && Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Shoutcastradio_1594500239_f26f75076a.this.blinker != null) {
                    Shoutcastradio_1594500239_f26f75076a.this.blinker.start();
                }
                // When the service already holds a non-empty playlist that matches ours, the
                // activity adopts the service's instance so both share one current index and
                // state. When the service holds none or an empty one, ours is pushed to it. A
                // non-empty playlist that does not match is left in the service.
                if (Shoutcastradio_1594500239_f26f75076a.this.playlist != null && Shoutcastradio_1594500239_f26f75076a.this.audioService != null) {
                    final Playlist playlist = Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaylist();
                    if (playlist != null && playlist.size() != 0) {
                        if (Shoutcastradio_1594500239_f26f75076a.this.playlist.matches(playlist)) {
                            Shoutcastradio_1594500239_f26f75076a.this.playlist = playlist;
                            Shoutcastradio_1594500239_f26f75076a.this.audioService.playerType = 3;
                            Shoutcastradio_1594500239_f26f75076a.this.audioService.setAutoStart(false);
                            final AudioListAdapter audioListAdapter = (AudioListAdapter)Shoutcastradio_1594500239_f26f75076a.this.recyclerView.getAdapter();
                            if (audioListAdapter != null) {
                                audioListAdapter.setPlaylist(playlist);
                            }
                        }
                    }
                    else {
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.setPlaylist(Shoutcastradio_1594500239_f26f75076a.this.playlist);
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.playerType = 3;
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.setAutoStart(false);
                    }
                    // Auto-play is allowed only when the service is stopped, or paused on a
                    // different playlist. Example: a service paused on this same playlist gives
                    // matches true and isPaused true, so canAutoPlay is false and the paused
                    // session is kept.
                    boolean matches = Shoutcastradio_1594500239_f26f75076a.this.playlist.matches(Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaylist());
                    boolean canAutoPlay = Shoutcastradio_1594500239_f26f75076a.this.audioService.isStopped() || (Shoutcastradio_1594500239_f26f75076a.this.audioService.isPaused() && !matches);
                    // An explicit autoPlayTrack takes priority over autoPlayPending. Both flags
                    // are cleared whether or not playback starts, so a later reconnect does not
                    // try again.
                    if (Shoutcastradio_1594500239_f26f75076a.this.autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            Shoutcastradio_1594500239_f26f75076a.this.playTrack(Shoutcastradio_1594500239_f26f75076a.this.autoPlayTrack);
                        }
                        Shoutcastradio_1594500239_f26f75076a.this.autoPlayTrack = -1;
                        Shoutcastradio_1594500239_f26f75076a.this.autoPlayPending = false;
                    }
                    else if (Shoutcastradio_1594500239_f26f75076a.this.autoPlayPending) {
                        if (canAutoPlay) {
                            Shoutcastradio_1594500239_f26f75076a.this.playTrack(0);
                        }
                        Shoutcastradio_1594500239_f26f75076a.this.autoPlayPending = false;
                    }
                }
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the flag is cleared; audioService keeps its last reference until onDestroy.
                Shoutcastradio_1594500239_f26f75076a.this.serviceBound = false;
            }
        };
        // On connect, it points the cache service at the shared audio_cache.dat, folds this
        // activity's own cache file into it, and starts a CacheSyncTask to align cache states with
        // the playlist.
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                Shoutcastradio_1594500239_f26f75076a.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
                Shoutcastradio_1594500239_f26f75076a.this.cacheServiceBound = true;
                // The shared file is selected first, then the activity-specific file is merged and
                // deleted; the sync task starts only after both calls return.
                Shoutcastradio_1594500239_f26f75076a.this.cacheService.switchTo("audio_cache.dat");
                Shoutcastradio_1594500239_f26f75076a.this.cacheService.mergeAndDelete("Shoutcastradio_1594500239_f26f75076a_cache.dat");
                // A new task is created on each connect. It gets the activity reference before
                // execute because doInBackground reads the playlist and both services through that
                // field; onStop cancels it.
                Shoutcastradio_1594500239_f26f75076a.this.cacheTask = new CacheSyncTask();
                Shoutcastradio_1594500239_f26f75076a.this.cacheTask.activity = Shoutcastradio_1594500239_f26f75076a.this;
                Shoutcastradio_1594500239_f26f75076a.this.cacheTask.execute();
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                Shoutcastradio_1594500239_f26f75076a.this.cacheServiceBound = false;
                Shoutcastradio_1594500239_f26f75076a.this.cacheListener = null;
            }
        };
    }
    
    /**
     * Lowercases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }
    
    /**
     * Looks up and caches the elapsed-time view on first use; when the layout has no such view,
     * the text is dropped.
     */
    private void setTimeText(final String text) {
        if (this.timeView == null) {
            this.timeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(text);
        }
    }
    
    /**
     * Stores the text in statusText before touching the view, so onSaveInstanceState keeps it even
     * when the title view is missing; the view is looked up and cached on first use.
     */
    private void setTitleText(final String statusText) {
        this.statusText = statusText;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(statusText);
        }
    }
    
    /**
     * True when Environment reports external storage as "mounted"; setAsSound checks this before
     * anything else.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    /**
     * Writes the mode to the local playlist and to the service's playlist, which may be the same
     * object after onServiceConnected adopted it, then saves the mode's name under PLAYLIST_MODE
     * in the app preferences. A toast appears only for a non-empty message, so the menu paths pass
     * null and stay silent while the shuffle button passes a message.
     */
    private void setShuffleMode(final Playlist.ShuffleMode playlist_shuffle_mode, final String s) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = playlist_shuffle_mode;
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = playlist_shuffle_mode;
        }
        final SharedPreferences appPreferences = this.getAppPreferences();
        if (appPreferences != null) {
            final SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null) {
                // commit writes to storage before returning, here on the calling UI thread.
                edit.putString("PLAYLIST_MODE", playlist_shuffle_mode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Same pattern as setShuffleMode, except that the service gets setRepeatMode rather than a
     * write to its playlist's field, and the name is saved under REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeat_mode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeat_mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeat_mode;
        }
        final SharedPreferences appPreferences = this.getAppPreferences();
        if (appPreferences != null) {
            final SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeat_mode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Named preferences file opened in private mode (0), reached by any code that opens the same
     * name; this differs from getPreferences(0), which savePlaylistState uses for this activity's
     * own scroll and track state.
     */
    private SharedPreferences getAppPreferences() {
        return this.getSharedPreferences("kpop.musicradio.download.AudioActivity", 0);
    }
    
    /**
     * Creates the adapter on the first call, passing this activity for its first three arguments
     * plus the row layout, or hands a later playlist to the existing adapter, then restores the
     * saved scroll position. If both a playlist and a service are present, it performs the pending
     * auto-play with the same stopped-or-paused-elsewhere rule as onServiceConnected.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1594500239_f26f75076a));
        }
        else {
            final AudioListAdapter audioListAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreScrollPosition();
        // Without a playlist or a service, the auto-play flags stay set so onServiceConnected can
        // act on them after binding.
        if (this.playlist == null || this.audioService == null) {
            return;
        }
        if (this.autoPlayTrack >= 0) {
            final boolean matches = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !matches)) {
                this.playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        }
        else {
            // With no explicit track and nothing pending, the method ends here and autoPlayPending
            // stays false.
            if (!this.autoPlayPending) {
                return;
            }
            final boolean matches2 = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !matches2)) {
                this.playTrack(0);
            }
        }
        // Reached after either auto-play branch, so the pending flag is consumed even when the
        // service state blocked playback.
        this.autoPlayPending = false;
    }
    
    /**
     * Saves, in this activity's own preferences, the first fully visible row, plus the playlist's
     * player state name and current index. The layout manager returns -1 when no row is fully
     * visible, which is stored as 0. Runs from onPause and before a refresh, and does nothing
     * until the layout manager exists.
     */
    void savePlaylistState() {
        if (this.layoutManager != null) {
            int findFirstCompletelyVisibleItemPosition;
            if ((findFirstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition()) == -1) {
                findFirstCompletelyVisibleItemPosition = 0;
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }
    
    /**
     * Scrolls to the row saved under listIndex, or 0 when none was saved; refreshList calls it
     * after the adapter has its playlist.
     */
    void restoreScrollPosition() {
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final int int1 = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(int1);
            }
        }
    }
    
    /**
     * Asks the PlaylistManager service to load the playlist saved in
     * Shoutcastradio_1594500239_f26f75076a_playlist.json, passing the maximum age in milliseconds.
     * The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
     * PlaylistManagerReceiver handles. Callers pass 0 while track info is showing and 86400000,
     * which is 24 hours, otherwise.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1594500239_f26f75076a_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_f26f75076a_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * The playlist goes through the manager's static current-playlist slot, which is set before
     * the service starts; the intent carries only the action and the file name.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1594500239_f26f75076a_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_f26f75076a_playlist.json");
        Shoutcastradio_1594500239_f26f75076a_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    /**
     * From API 23, writing system settings needs a grant from the user, checked through
     * Settings.System.canWrite; older versions return true without asking.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }
    
    /**
     * Request codes 1, 2 and 3 map to sound types 1, 2 and 4: ringtone, notification and alarm.
     * pendingTrackIndex holds the playlist index of the track. Both pending values are
     * reset to -1 once the request resolves or is declined.
     */
    private void setSoundWithPermission(final int pendingRequestCode, final int pendingTrackIndex) {
        this.pendingRequestCode = pendingRequestCode;
        this.pendingTrackIndex = pendingTrackIndex;
        // 0 is PackageManager.PERMISSION_GRANTED, so this branch runs when storage write access is
        // missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When the platform says a rationale should be shown, the request is made only after
            // the user confirms the dialog; otherwise it is made at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        // -1 is the positive button and -2 the negative one; OK requests the
                        // permission, while Cancel or any other button clears the pending request.
                        switch (n) {
                            case -2: {
                                Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode = -1;
                                Shoutcastradio_1594500239_f26f75076a.this.pendingTrackIndex = -1;
                                break;
                            }
                            case -1: {
                                // The pending request code also serves as the permission request
                                // code, so onRequestPermissionsResult can map it back to a sound
                                // type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1594500239_f26f75076a.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode);
                                break;
                            }
                            default: {
                                Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode = -1;
                                Shoutcastradio_1594500239_f26f75076a.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Back or an outside touch dismisses the dialog without a button, and that
                        // also clears the pending request.
                        Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode = -1;
                        Shoutcastradio_1594500239_f26f75076a.this.pendingTrackIndex = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
            }
        }
        else {
            // The permission is already held, so the request code is translated to its sound type
            // at once (3 becomes 4) and the pending values are cleared.
            switch (pendingRequestCode) {
                case 1: {
                    this.setAsSound(pendingTrackIndex, 1);
                    break;
                }
                case 2: {
                    this.setAsSound(pendingTrackIndex, 2);
                    break;
                }
                case 3: {
                    this.setAsSound(pendingTrackIndex, 4);
                    break;
                }
            }
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        }
    }
    
    /**
     * Remembers the request, then explains the need in a dialog. OK opens the system screen for
     * granting write-settings access to this package with request code 50. onActivityResult then
     * checks canWriteSettings and, if access was granted, continues through setSoundWithPermission
     * with the remembered values. Cancel, another button or a dismissal clears them.
     */
    private void requestWriteSettingsPermission(final int pendingRequestCode, final int pendingTrackIndex) {
        this.pendingRequestCode = pendingRequestCode;
        this.pendingTrackIndex = pendingTrackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                switch (n) {
                    case -2: {
                        Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode = -1;
                        Shoutcastradio_1594500239_f26f75076a.this.pendingTrackIndex = -1;
                        break;
                    }
                    case -1: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:kpop.musicradio.download"));
                        Shoutcastradio_1594500239_f26f75076a.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode = -1;
                        Shoutcastradio_1594500239_f26f75076a.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Shoutcastradio_1594500239_f26f75076a.this.pendingRequestCode = -1;
                Shoutcastradio_1594500239_f26f75076a.this.pendingTrackIndex = -1;
            }
        });
    }
    
    /**
     * Reuses one short Toast (duration 0) and replaces its text, so quick successive messages
     * update one toast instead of queueing several; null or empty text shows nothing.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * False only when a TelephonyManager exists and reports phone type 0, PHONE_TYPE_NONE; a
     * missing TelephonyManager counts as a phone.
     */
    private boolean isCellularPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }
    
    /**
     * Puts the progress layout into the refresh item's action view when the menu already has that
     * item; otherwise it sets startProgressWhenReady so onCreateOptionsMenu starts the spinner
     * later. Example: onCreate finding the manager still expanding runs before the menu exists, so
     * only the flag is set.
     */
    private void startRefreshSpinner() {
        boolean startProgressWhenReady = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        }
        this.startProgressWhenReady = startProgressWhenReady;
    }
    
    /**
     * Clears the action view and the deferred flag, so a spinner requested earlier does not start
     * when the menu is next built.
     */
    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, null);
        }
        this.startProgressWhenReady = false;
    }
    
    /**
     * trackIndex is the playlist index and soundType the sound type (1, 2 or 4). Live streams cannot be set as a
     * sound. A ringtone also requires telephony hardware.
     */
    private void setAsSound(final int trackIndex, final int soundType) {
        // Checks run in order: storage mounted, playlist present, index valid, not a live stream,
        // and for ringtones a phone. Each failure shows its own long toast and stops there.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem current;
                if (this.playlist.isValidIndex(trackIndex)) {
                    current = this.playlist.getItem(trackIndex);
                }
                else {
                    current = null;
                }
                if (current != null) {
                    if (current.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), 1).show();
                        return;
                    }
                    // Only ringtones (type 1) need telephony; notification and alarm sounds pass
                    // this check on any device.
                    if (!this.isCellularPhone() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    }
                    // The work goes to SetRingtoneService with the item, the playlist folder and
                    // the sound type; onStart registers SetRingtoneReceiver for its RINGTONE_SET
                    // and ERROR broadcasts.
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", current);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", soundType);
                    this.startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), 1).show();
        }
    }
    
    /**
     * Takes sound types 1, 2 and 4, not request codes. Callers translate request code 3 to type 4
     * first, because passing 3 here throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int n) {
        switch (n) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }
    
    /**
     * Shows the pause button and hides play only when playing is true and the service's playlist
     * matches ours; otherwise it shows play and hides pause. Each button is looked up and cached
     * on first use, and a missing one is skipped.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        int i = 0;
        if (playing && this.isPlayingThisPlaylist()) {
            i = 1;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (i != 0) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (i != 0) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing unless the service is playing from this playlist. With a track, it writes the
     * elapsed time and, while the service plays, posts the progress loop; without a track it shows
     * 0:00. The buttons are updated last from isPlaying.
     */
    void updateNowPlaying() {
        if (this.audioService == null || !this.isPlayingThisPlaylist()) {
            return;
        }
        if (this.audioService.hasTrack()) {
            // The title is rewritten only when the cached title view is null, which playTrack and
            // onStop arrange by nulling it; setTitleText then looks the view up again and caches
            // it.
            if (this.titleView == null) {
                this.setTitleText(this.audioService.getNowPlayingText());
            }
            final int position = this.audioService.getPosition();
            String format;
            if (position != -1) {
                format = TimeFormatter.format(position);
            }
            else {
                format = "0:00";
            }
            this.setTimeText(format);
            // The loop is posted through the time view, so this step needs that view; the loop
            // then reschedules itself.
            if (this.audioService.isPlaying() && this.timeView != null) {
                this.timeView.postDelayed(this.progressUpdater, 1000L);
            }
        }
        else {
            this.setTimeText("0:00");
        }
        this.updatePlayPauseButtons(this.audioService.isPlaying());
    }
    
    /**
     * Ours when the service and the playlist both exist and our playlist matches the service's.
     * Audio broadcasts, button states and several context actions depend on this test.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }
    
    /**
     * Registers a playlist skeleton with the manager (same id, automatic source, the current
     * shuffle mode, repeat OFF, this class as owner). It then starts the EXPAND action with the
     * four resource array ids, the JSON file name and a save-after-expanding flag. The spinner
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1594500239_f26f75076a_PlaylistManager.class);
        final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Shoutcastradio_1594500239_f26f75076a/radio_playlist_7";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = this.getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1594500239_f26f75076a_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_f26f75076a_track_files);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_f26f75076a_track_titles);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_f26f75076a_track_descriptions);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_f26f75076a_track_types);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_f26f75076a_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshSpinner();
    }
    
    /**
     * Moves the local playlist to the index, then needs the adapter to return an item for it and
     * the service to be present; otherwise nothing is sent. The service gets our playlist with
     * autostart off, and a play intent carrying TRACK_INDEX is started through startService.
     */
    private void playTrack(final int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        AudioItem item = null;
        // The adapter can still be absent before refreshList first runs; then item stays null and
        // no playback starts.
        final AudioListAdapter audioListAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
        if (audioListAdapter != null) {
            item = audioListAdapter.getItem(currentIndex);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoStart(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            // Dropping the cached title view makes the next updateNowPlaying write the title for
            // the new track.
            this.titleView = null;
            // When not yet bound, binding with the same intent lets onServiceConnected refresh the
            // views later; bindPending stops onStart from binding a second time.
            if (!this.serviceBound) {
                this.bindPending = true;
                this.bindService(intent, this.audioServiceConnection, 1);
            }
            else {
                this.updateNowPlaying();
            }
        }
    }
    
    // Hands the freshly loaded playlist to the audio service, keeping its current track where possible.
    private void updateServicePlaylist(final Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // Callers store the new playlist in this.playlist before calling, so this test
                // compares the service's playlist with the new one; when they are equal, only the
                // player state is copied.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    // A service holding some other playlist is left untouched, including its
                    // player state.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's own index is reused when its item still agrees with what the
                    // service is playing. Otherwise the playing item is searched in the new
                    // playlist, first as an item and then by uri. Example: service index 3 holds a
                    // different item and the playing item sits at 5 in the new list, so the new
                    // playlist's current index becomes 5.
                    int indexOf = servicePlaylist.getCurrentIndex();
                    if (indexOf == -1 || !AudioItem.areSame(servicePlaylist.getItem(indexOf), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            indexOf = playlist.indexOf(currentItem);
                            if (indexOf == -1) {
                                indexOf = playlist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            indexOf = -1;
                        }
                    }
                    // An index the new list rejects, such as -1, leaves its current index
                    // unchanged.
                    if (playlist.isValidIndex(indexOf)) {
                        playlist.setCurrentIndex(indexOf);
                    }
                }
                // Copied so that savePlaylistState later records the service's actual state for
                // the new playlist object.
                playlist.playerState = this.audioService.getPlaybackState();
            }
            // Reached when the service had no playlist, an equal one or a matching one; from here
            // the service plays from the new object.
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 3;
        }
    }
    
    /**
     * Views and the layout manager are set up before any playlist path runs, because refreshList
     * needs the RecyclerView. Saved state is restored before the load decision, because a showing
     * track-info dialog changes the maximum age passed to loadPlaylist.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Shoutcastradio_1594500239_f26f75076a_activity_title);
        // Inflates the radio controls into the stub; setInflatedId with -1 (View.NO_ID) lets the
        // inflated root keep its own id.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Each transport button is looked up once, cached and wired to onClick in this activity.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        (this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler)).setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.streamId == -1) {
            this.streamId = StationNames.getDefaultIndex(this);
        }
        // Local flag: true if the dialog was showing, or a lookup was under way, when state was
        // saved; it selects a maximum age of 0 below.
        boolean showingTrackInfo = false;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            this.lastFailedUrl = bundle.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                showingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            // Restores the title through setTitleText, so the view shows it again and statusText
            // is kept for the next save.
            if ((this.statusText = bundle.getString("StatusText")) != null) {
                this.setTitleText(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // AutoPlayTrack asks for one specific index, and fromNotification suppresses the general
        // auto-play below.
        final Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a first launch without the fromNotification extra sets autoPlayPending, so
        // track 0 plays once the service is bound, if it is stopped. A recreation with a bundle,
        // or a launch with fromNotification true, leaves the flag false.
        this.autoPlayPending = (bundle == null && !fromNotification);
        // When the manager is idle, the resources decide: an expandable playlist is loaded
        // asynchronously and gets the refresh action, while a fixed one is built from the four
        // resource arrays and shown at once. When the manager is already loading, the activity
        // waits for its broadcast, recomputes the flags only on a fresh start, and starts the
        // spinner if an expansion is under way.
        if (!Shoutcastradio_1594500239_f26f75076a_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_f26f75076a_track_types, R.array.Shoutcastradio_1594500239_f26f75076a_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long n;
                if (this.showingTrackInfo || showingTrackInfo) {
                    n = 0L;
                }
                else {
                    n = 86400000L;
                }
                this.loadPlaylist(n);
            }
            else {
                final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Shoutcastradio_1594500239_f26f75076a/radio_playlist_7";
                final Playlist.PlaylistBuilder withResources = playlistBuilder.fromResources(this, R.array.Shoutcastradio_1594500239_f26f75076a_track_files, R.array.Shoutcastradio_1594500239_f26f75076a_track_titles, R.array.Shoutcastradio_1594500239_f26f75076a_track_descriptions, R.array.Shoutcastradio_1594500239_f26f75076a_track_types);
                withResources.source = Playlist.PlaylistSource.AUTOMATIC;
                withResources.shuffleMode = this.getShuffleMode();
                withResources.repeatMode = Playlist.RepeatMode.OFF;
                withResources.ownerClassName = this.getClass().getName();
                this.playlist = withResources.build();
                this.refreshList();
            }
        }
        else {
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_f26f75076a_track_types, R.array.Shoutcastradio_1594500239_f26f75076a_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Shoutcastradio_1594500239_f26f75076a_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume while
        // this screen is in front.
        this.setVolumeControlStream(3);
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 asks applyToolbarTheme to resolve the color from the toolbar theme attribute.
        this.applyToolbarTheme(-1);
    }
    
    /**
     * Request code 50 comes back from the write-settings screen. The result code is not read;
     * canWriteSettings is checked directly, and if access was granted the remembered sound request
     * continues through the storage-permission step. Otherwise the remembered request is cleared.
     */
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        if (n == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.setSoundWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(n, n2, intent);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Dispatches on the view id. The transport buttons send intents to the audio service, prev and
     * next either act on the service or only move the local cursor, and the shuffle and repeat
     * indicators cycle modes.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play needs a bound service; it pushes our playlist and requests the current
                // index, or 0 without a playlist. Unlike playTrack, it does not consult the
                // adapter or set autostart.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int currentIndex = 0;
                    if (this.playlist != null) {
                        currentIndex = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                    // Logs a Play event under category Radio with the class name as the label.
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_f26f75076a");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service plays our playlist, the request goes to the service; otherwise
                // only the local cursor moves and the rows are redrawn, with no playback started.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
                // between the two.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Switches on the current mode, so each tap moves OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF.
                switch (this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Binds the audio service with player type 3, and binds the cache service, when each is not
     * already bound or binding. It registers the three local receivers once each, then refreshes
     * the now-playing views from whatever service reference is held.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.streamType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            final Intent intent = new Intent("kpop.musicradio.download.audio.action.START", null, this, AudioService.class);
            intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        if (!this.cacheServiceBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, 1);
        }
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters and nulls all three, so repeated starts do not register duplicates.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            intentFilter.addAction("kpop.musicradio.download.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        this.updateNowPlaying();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache task,
     * unbinds both services and unregisters the receivers. It then drops the cached title view and
     * seek bar so they are looked up again, and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1594500239_f26f75076a_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            // cancel(true) also interrupts the worker thread, and the task checks isCancelled
            // between rows.
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshSpinner();
    }
    
    /**
     * The share item is shown with SHOW_AS_ACTION_ALWAYS (2) when showShareAction is set. The
     * refresh item is kept, and cached for the spinner, only when needRefreshAction is set, and a
     * spinner requested earlier is applied at this point.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshSpinner();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Cancels a running track-info lookup and clears the item and service references before the
     * base class runs its own teardown.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }
    
    /**
     * Returns true for handled items. The shuffle items, and the repeat items when there is no
     * playlist, yield false, so super.onOptionsItemSelected also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, 1).show();
                b = true;
                break;
            }
            case R.id.refresh: {
                // Scroll position and current track are saved before expansion replaces the
                // playlist, so refreshList can restore the scroll afterwards.
                this.savePlaylistState();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_f26f75076a");
                b = true;
                break;
            }
            case R.id.repeat_mode_all: {
                b = false;
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                b = false;
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                b = false;
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    b = true;
                }
                break;
            }
            // Text comes from the service's now-playing text plus a shareable uri when the service
            // has a track, even if it plays another playlist. Otherwise it comes from the local
            // current item, and failing that from the station name. Example: now-playing text
            // "Song" with shareable uri u gives listening_to formatted with "Song", then a space
            // and u.
            case R.id.share: {
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String trackTitle = this.audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, trackTitle);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.buildNowPlayingText(this.playlist.getCurrentItem());
                }
                // Covers a service track with neither usable text nor a shareable uri.
                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, StationNames.getName(this, this.streamId));
                }
                // A plain-text ACTION_SEND leaves the choice of target app to the system.
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                b = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                b = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                b = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                b = true;
                break;
            }
            default: {
                b = false;
                break;
            }
        }
        return b || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * The local playlist's mode, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Saves the track-info state, the refresh flags and the title text. The scroll offset is read
     * from the dialog only while it is showing; otherwise no TrackInfoScrollY is written and
     * onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastFailedUrl);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY = viewById.getScrollY());
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Saves scroll and track state each time the activity leaves the foreground, and clears
     * retainingInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.savePlaylistState();
        this.retainingInstance = false;
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the framework asks for a retained instance during a configuration change.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Request codes 1, 2 and 3 come from setSoundWithPermission and map to sound types 1, 2 and 4.
     * An empty grantResults array, which the platform returns when the request is interrupted, or
     * a denial does nothing. Other codes go to the base class, and the pending values are cleared
     * for every code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }
    
    /**
     * Acts only for expandable playlists. It refreshes the ads, then runs expansion again when the
     * manager's status is EXPANDED, or reloads with a 24-hour maximum age when it is SAVED; other
     * statuses leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.refresh();
            final PlaylistStatus status = Shoutcastradio_1594500239_f26f75076a_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * Builds dialog 2, the track-info view with an OK button, and dialog 3, an indeterminate
     * progress dialog; other ids go to the base class. OK and cancel on dialog 2 clear
     * showingTrackInfo so it is not restored after recreation.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        Dialog dialog = null;
        switch (n) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        Shoutcastradio_1594500239_f26f75076a.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1594500239_f26f75076a.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog dialog2 = new ProgressDialog(this);
                dialog = dialog2;
                dialog2.setMessage(this.getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the lookup, forgets the item and
                        // removes the dialog, so the next showDialog(3) creates it anew; nothing
                        // happens when no task is running.
                        if (Shoutcastradio_1594500239_f26f75076a.this.trackInfoTask != null) {
                            Shoutcastradio_1594500239_f26f75076a.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1594500239_f26f75076a.this.trackInfoTask = null;
                            Shoutcastradio_1594500239_f26f75076a.this.trackInfoItem = null;
                            Shoutcastradio_1594500239_f26f75076a.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(n);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * True for a non-null uri that differs from lastFailedUrl. Example: lastFailedUrl "u" and uri
     * "u" give false, so the live-stream branch shows empty stats instead of starting
     * StreamInfoTask.
     */
    private boolean isNewHtml(final String s) {
        return s != null && !s.equals(this.lastFailedUrl);
    }
    
    /**
     * Runs before each showing. For dialog 2 it fills the sections from the trackInfo fields; for
     * dialog 3 it starts the lookup whose result later removes dialog 3 and shows dialog 2.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if (n == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A null or empty title shows the track_has_no_title text instead.
                    textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stats and description each have a heading, a divider and a
                // text view. A section is shown with its text only when its string is non-empty,
                // and is hidden with GONE otherwise, so empty sections take no space.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted to the scroll view's queue rather than done
                            // inline, so it runs after this prepare call returns; the offset is
                            // restored only when a description is present.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1594500239_f26f75076a.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (n == 3) {
            // Dialog 3 starts one of three lookups for the item picked in the context menu: stream
            // stats for a live stream, asset metadata for a bundled file, or remote metadata for
            // anything else. Without an item, the dialog is removed on a later handler turn.
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                if (trackInfoItem.type.isLiveStream()) {
                    // A live stream whose uri equals lastFailedUrl skips the lookup and shows the
                    // dialog with empty stats.
                    if (this.isNewHtml(trackInfoItem.uri)) {
                        this.trackInfoItem = trackInfoItem;
                        final StreamInfoTask.ResultListener onResultListener = new Shoutcastradio_1594500239_f26f75076a_TrackInfoResultListener(this, trackInfoItem);
                        final StreamInfoTask downloader = new StreamInfoTask(onResultListener);
                        this.trackInfoTask = downloader;
                        downloader.execute(new String[] { trackInfoItem.uri });
                        return;
                    }
                    this.showTrackInfo(trackInfoItem, ShoutcastStats.empty());
                    return;
                }
                this.trackInfoItem = trackInfoItem;
                final InfoListener onResultListener2 = new Shoutcastradio_1594500239_f26f75076a_InfoDialogListener(this, trackInfoItem);
                // The asset is opened through the AssetManager as a file descriptor. If opening
                // fails, the task and item are cleared and a runnable carrying the item is posted
                // to the handler.
                if (trackInfoItem.isAsset()) {
                    final AssetInfoTask trackInfoTask = new AssetInfoTask(onResultListener2);
                    this.trackInfoTask = trackInfoTask;
                    try {
                        String string = trackInfoItem.uri;
                        // A non-empty playlist folder is put in front. Example: folder "music" and
                        // uri "a.mp3" open "music/a.mp3".
                        if (this.playlist != null && this.playlist.folder != null && !"".equals(this.playlist.folder)) {
                            string = this.playlist.folder + "/" + string;
                        }
                        trackInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(string) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Shoutcastradio_1594500239_f26f75076a_ShowTrackInfoRunnable(this, trackInfoItem));
                        }
                        return;
                    }
                }
                final RemoteInfoTask trackInfoTask2 = new RemoteInfoTask(onResultListener2);
                this.trackInfoTask = trackInfoTask2;
                trackInfoTask2.execute(new String[] { trackInfoItem.uri });
                return;
            }
            // Removal is posted to the handler, so it happens after onPrepareDialog returns.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1594500239_f26f75076a.this.removeDialog(3);
                    }
                });
            }
        }
    }
    
    /**
     * Builds "Title (album, artist, year) uri", leaving out empty parts. Without a title it uses
     * the uri alone. The result is always wrapped in the listening_to string, so it is never
     * empty.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String s = "";
        if (audioItem != null) {
            String s2;
            if ((s2 = audioItem.title) != null && s2.length() > 0) {
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Only the parts present go inside the parentheses, joined by ", ". Example: title
                // "Song", no album, artist "A" and year "1999" give "Song (A, 1999)"; with none of
                // the three, the title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    s2 += " (";
                    if (hasAlbum) {
                        s2 += album;
                        if (hasArtist) {
                            s2 = s2 + ", " + artist;
                        }
                        if (hasYear) {
                            s2 = s2 + ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        s2 += artist;
                        if (hasYear) {
                            s2 = s2 + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        s2 += year;
                    }
                    s2 += ")";
                }
                // The title is non-empty at this point, so a shareable uri always follows a space.
                if (audioItem.isUriShareable()) {
                    if (s2.length() > 0) {
                        s2 += " ";
                    }
                    s2 += audioItem.uri;
                }
                s = s2;
            }
            else {
                // Without a title, a non-empty uri is used on its own; with neither, an empty
                // string is passed to listening_to.
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    s = audioItem.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, s);
    }
    
    /**
     * Package-private, so other classes in the package can hand in a live-stream result. It clears
     * the task and item at once, then on the handler removes the progress dialog, fills the
     * track-info fields and shows dialog 2.
     */
    void showTrackInfo(final AudioItem trackInfoItem, final ShoutcastStats result) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1594500239_f26f75076a.this.removeDialog(3);
                    // Stats count as present only when non-null and not the same instance that
                    // ShoutcastStats.empty() returns, compared by reference.
                    if (result != null && result != ShoutcastStats.empty()) {
                        // Example: title "Radio" and song title "Tune" give "Radio", two line
                        // separators, then "Tune". The stats text puts online or offline (a
                        // non-zero status means online), current and unique listeners, peak,
                        // maximum and bitrate on separate lines.
                        final String property = System.getProperty("line.separator");
                        String title = trackInfoItem.title;
                        if (result.getSongTitle().length() > 0) {
                            title = title + property + property + result.getSongTitle();
                        }
                        Shoutcastradio_1594500239_f26f75076a.this.trackInfoTitle = title;
                        Shoutcastradio_1594500239_f26f75076a.this.trackInfoShoutcast = Shoutcastradio_1594500239_f26f75076a.this.getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + property + Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + property + Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.metadata_peak_listeners, result.peakListeners) + property + Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.metadata_max_listeners, result.maxListeners) + property + Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        Shoutcastradio_1594500239_f26f75076a.this.trackInfoTitle = trackInfoItem.title;
                        Shoutcastradio_1594500239_f26f75076a.this.trackInfoShoutcast = "";
                    }
                    // These three are blanked for a live stream, which hides those sections in
                    // onPrepareDialog.
                    Shoutcastradio_1594500239_f26f75076a.this.trackInfoArtist = "";
                    Shoutcastradio_1594500239_f26f75076a.this.trackInfoAlbum = "";
                    Shoutcastradio_1594500239_f26f75076a.this.trackInfoYear = "";
                    Shoutcastradio_1594500239_f26f75076a.this.trackInfoDescription = trackInfoItem.description;
                    Shoutcastradio_1594500239_f26f75076a.this.trackInfoScrollY = 0;
                    Shoutcastradio_1594500239_f26f75076a.this.showingTrackInfo = true;
                    Shoutcastradio_1594500239_f26f75076a.this.showDialog(2);
                    Shoutcastradio_1594500239_f26f75076a.this.isNewHtml(trackInfoItem.uri);
                }
            });
        }
    }
    
    private void showTrackInfo(final String trackInfoTitle, final String trackInfoArtist, final String trackInfoAlbum, final String trackInfoYear, final String trackInfoDescription) {
        this.removeDialog(3);
        this.trackInfoTitle = trackInfoTitle;
        this.trackInfoArtist = trackInfoArtist;
        this.trackInfoAlbum = trackInfoAlbum;
        this.trackInfoYear = trackInfoYear;
        this.trackInfoShoutcast = "";
        this.trackInfoDescription = trackInfoDescription;
        this.trackInfoScrollY = 0;
        this.showingTrackInfo = true;
        this.showDialog(2);
    }
    
    /**
     * A color of -1 means resolve from the toolbar theme: the themed primary color becomes
     * textColor, and textColor keeps its old value if the attribute does not resolve. accentColor
     * starts as textColor and is replaced by the theme accent when one resolves. The play, pause
     * and stop icons are tinted with SRC_IN, and the title and time texts are recolored.
     */
    private void applyToolbarTheme(int color) {
        if (color == -1) {
            final int resolveAttr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resolveAttr != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resolveAttr));
                this.textColor = color;
            }
        }
        else {
            this.textColor = color;
        }
        this.accentColor = this.textColor;
        final int resolveAttr2 = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (resolveAttr2 != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, resolveAttr2), this.textColor);
        }
        final ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView2 = (ImageView)this.findViewById(R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.textColor);
        }
        final TextView textView2 = (TextView)this.findViewById(R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.textColor);
        }
        final ImageView imageView3 = (ImageView)this.findViewById(R.id.stop);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    @Override
    protected void onToolbarSwatchReady(final int swatchColor, final int toolbarColor) {
        // A swatch of -1 leaves the control bar background unchanged. The toolbar color is always
        // applied, and -1 there makes applyToolbarTheme resolve the theme color.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.swatchColor);
            }
        }
        this.applyToolbarTheme(toolbarColor);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    /**
     * Parent activity class names come from the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }
    
    /**
     * One click listener serves both OK and Cancel, so it tells them apart by the button value;
     * the cancel listener covers a dismissal without a button.
     */
    private void showPermissionDialog(final String s, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1594500239_f26f75076a_activity_title);
    }
    
    /**
     * Supplies audio_main, the layout holding the views that onCreate looks up after
     * super.onCreate returns.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
    
    /**
     * The item id carries the playlist index, and the group id selects the action. An id of -1
     * goes straight to the base class. Handled groups return true even when a guard stops the
     * action, while unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                // Group ids are the menu groups used by the list adapter and by
                // onCreateContextMenu. Each item id carries the playlist index.
                case 14:
                case 15: {
                    this.playTrack(itemId);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_f26f75076a");
                    break;
                }
                // Sound groups 1, 2 and 3 double as request codes. Without write-settings access,
                // the user is sent to grant it first; with it, the storage-permission step
                // follows.
                case 1: {
                    if (this.canSetRingtone) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(1, itemId);
                        }
                        else {
                            this.requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.canSetNotificationSound) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(2, itemId);
                        }
                        else {
                            this.requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.canSetAlarmSound) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(3, itemId);
                        }
                        else {
                            this.requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    }
                    break;
                }
                // Shares one row's text through ACTION_SEND, or shows a toast when the playlist or
                // the item is missing.
                case 4: {
                    if (this.canShare) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                String nowPlayingText;
                                // An empty result falls back to the station name.
                                if ((nowPlayingText = this.buildNowPlayingText(item)).length() == 0) {
                                    nowPlayingText = this.getString(R.string.listening_to, StationNames.getName(this, this.streamId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", nowPlayingText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                // Stores the item and shows the progress dialog; onPrepareDialog for dialog 3 then
                // starts the lookup from trackInfoItem.
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item2 = this.playlist.getItem(itemId);
                        if (item2 != null) {
                            this.trackInfoItem = item2;
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                // Download-and-play for a downloadable item that is not a live stream. A play
                // intent for AudioService, carrying the index, player type, playlist id, manager
                // prefix and title, is wrapped in a PendingIntent and handed over with the
                // download request.
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item3 = this.playlist.getItem(itemId);
                        if (item3 != null && item3.isDownloadable() && !item3.type.isLiveStream()) {
                            // Fresh request codes from IdGenerator keep these PendingIntents
                            // apart. PendingIntent matching ignores extras, so a repeated code
                            // could return an earlier token with old extras.
                            final int next = IdGenerator.next();
                            final Playlist playlist = this.playlist;
                            final String extra_TITLE = item3.title;
                            final Intent intent2 = new Intent("kpop.musicradio.download.audio.action.PLAY", null, this, AudioService.class);
                            intent2.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", itemId);
                            intent2.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                            if (playlist != null) {
                                intent2.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", playlist.id);
                            }
                            intent2.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1594500239_f26f75076a_PlaylistManager.getActionPrefix());
                            if (extra_TITLE != null && !extra_TITLE.isEmpty()) {
                                intent2.putExtra("kpop.musicradio.download.extra.TITLE", extra_TITLE);
                            }
                            // The nested PendingIntent carries a load intent for the saved
                            // playlist file, with its own request code.
                            final Intent loadIntent = Shoutcastradio_1594500239_f26f75076a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1594500239_f26f75076a_playlist.json");
                            intent2.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            final PendingIntent service = PendingIntent.getService(this, next, intent2, 0);
                            if (service != null) {
                                // With a bound cache service, the download is enqueued directly;
                                // otherwise a DOWNLOAD intent with AUTOPLAY true starts the
                                // service with the same PendingIntent.
                                if (this.cacheService != null) {
                                    this.cacheService.enqueueDownload(item3.uri, false, true, service);
                                }
                                else {
                                    final Intent intent3 = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent3.putExtra("kpop.musicradio.download.extra.FROM_URI", item3.uri);
                                    intent3.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                    intent3.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", service);
                                    this.startService(intent3);
                                }
                                getEventName();
                                this.getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_f26f75076a");
                                break;
                            }
                            else {
                                // getService returning null is reported as a failure to start the
                                // audio service.
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                // The same download without playback: a direct download call when the service is
                // bound, otherwise a DOWNLOAD intent with AUTOPLAY false.
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item4 = this.playlist.getItem(itemId);
                        if (item4 != null && item4.isDownloadable() && !item4.type.isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(item4.uri);
                                break;
                            }
                            final Intent intent4 = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("kpop.musicradio.download.extra.FROM_URI", item4.uri);
                            intent4.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                            this.startService(intent4);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                // Deletes the cached copy for the row's uri, directly or through a DELETE intent
                // when the cache service is not bound.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item5 = this.playlist.getItem(itemId);
                        if (item5 != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteCachedFile(item5.uri);
                                break;
                            }
                            final Intent intent5 = new Intent("kpop.musicradio.download.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent5.putExtra("kpop.musicradio.download.extra.FROM_URI", item5.uri);
                            this.startService(intent5);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                // Cancelling acts only through a bound cache service.
                case 13: {
                    if (this.playlist != null && this.cacheService != null) {
                        final AudioItem item6 = this.playlist.getItem(itemId);
                        if (item6 != null) {
                            this.cacheService.cancelDownload(item6.uri);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                // Pause and stop (groups 16 and 17) apply only when the row is the current track
                // of the playlist the service is playing; other rows are ignored.
                case 16: {
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoStart(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoStart(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                // Group 18 resets the stored progress of the row's uri to 0. For the service's
                // current track it stops playback first; for any other row it needs only the cache
                // service. The rows are redrawn when something was reset.
                case 18: {
                    boolean b = false;
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoStart(false);
                            this.audioService.stopPlayback();
                            if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                            }
                            b = true;
                        }
                        else if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                            b = true;
                        }
                        if (b) {
                            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }
    
    @Override
    public final void onItemClick(final int n) {
        // Negative positions are ignored; any other position plays that index and logs a Play
        // event.
        if (n < 0) {
            return;
        }
        this.playTrack(n);
        getEventName();
        this.getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_f26f75076a");
    }
    
    /**
     * Builds the long-press menu for row n, using that index as each entry's item id so
     * onContextItemSelected gets it back; nothing is added for an invalid index.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu contextMenu, final int n) {
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem value = this.playlist.getItem(n);
            if (value != null) {
                // Only a row with an item gets its title as the header and the track-info entry;
                // otherwise the generic header is used while the remaining entries can still be
                // added.
                contextMenu.setHeaderTitle(value.title);
                contextMenu.add(6, n, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, the same check setAsSound makes.
            if (this.canSetRingtone && this.isCellularPhone()) {
                contextMenu.add(1, n, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.canSetNotificationSound) {
                contextMenu.add(2, n, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.canSetAlarmSound) {
                contextMenu.add(3, n, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.canShare) {
                contextMenu.add(4, n, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "kpop.musicradio.download.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    /**
     * Applies PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
     * playlist, reset repeat to OFF, keep the shuffle mode, hand the playlist to the service and
     * redraw. LOADED also saves and refreshes the now-playing views, and EXPANDED stops the
     * spinner. NOT_LOADED starts an expansion, and an ERROR broadcast with status ERROR_EXPANDING
     * stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when a service exists and either
                // has no playlist or matches the old one. Example: a service holding another
                // station's playlist gives false, so only updateServicePlaylist's rules apply and
                // that playlist stays.
                final boolean b = !(Shoutcastradio_1594500239_f26f75076a.this.audioService == null || (Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaylist() != null && !Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaylist().matches(Shoutcastradio_1594500239_f26f75076a.this.playlist)));
                final Playlist.RepeatMode repeat_MODE_DEFAULT = Playlist.RepeatMode.OFF;
                // Read before the field is replaced, because getShuffleMode takes the mode from
                // the current playlist.
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1594500239_f26f75076a.this.getShuffleMode();
                final Playlist currentPlaylist = Shoutcastradio_1594500239_f26f75076a_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Shoutcastradio_1594500239_f26f75076a.this.playlist = currentPlaylist;
                    Shoutcastradio_1594500239_f26f75076a.this.playlist.repeatMode = repeat_MODE_DEFAULT;
                    Shoutcastradio_1594500239_f26f75076a.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1594500239_f26f75076a.this.updateServicePlaylist(Shoutcastradio_1594500239_f26f75076a.this.playlist);
                    Shoutcastradio_1594500239_f26f75076a.this.refreshList();
                    // Writes the adopted playlist back to the JSON file through the manager.
                    Shoutcastradio_1594500239_f26f75076a.this.savePlaylist();
                    if (b) {
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.setPlaylist(Shoutcastradio_1594500239_f26f75076a.this.playlist);
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1594500239_f26f75076a.this.updateNowPlaying();
                    if (Shoutcastradio_1594500239_f26f75076a.this.audioService != null && Shoutcastradio_1594500239_f26f75076a.this.isPlayingThisPlaylist() && Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Shoutcastradio_1594500239_f26f75076a.this.blinker != null) {
                        Shoutcastradio_1594500239_f26f75076a.this.blinker.start();
                    }
                }
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A PLAYLIST_NOT_LOADED result starts an expansion from the resources.
                Shoutcastradio_1594500239_f26f75076a.this.expandPlaylist();
            }
            else if ("kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean b2 = !(Shoutcastradio_1594500239_f26f75076a.this.audioService == null || (Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaylist() != null && !Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaylist().matches(Shoutcastradio_1594500239_f26f75076a.this.playlist)));
                final Playlist.RepeatMode repeat_MODE_DEFAULT2 = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode2 = Shoutcastradio_1594500239_f26f75076a.this.getShuffleMode();
                final Playlist currentPlaylist2 = Shoutcastradio_1594500239_f26f75076a_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist2 != null) {
                    Shoutcastradio_1594500239_f26f75076a.this.playlist = currentPlaylist2;
                    Shoutcastradio_1594500239_f26f75076a.this.playlist.repeatMode = repeat_MODE_DEFAULT2;
                    Shoutcastradio_1594500239_f26f75076a.this.playlist.shuffleMode = shuffleMode2;
                    Shoutcastradio_1594500239_f26f75076a.this.updateServicePlaylist(Shoutcastradio_1594500239_f26f75076a.this.playlist);
                    Shoutcastradio_1594500239_f26f75076a.this.refreshList();
                    if (b2) {
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.setPlaylist(Shoutcastradio_1594500239_f26f75076a.this.playlist);
                        Shoutcastradio_1594500239_f26f75076a.this.audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                Shoutcastradio_1594500239_f26f75076a.this.stopRefreshSpinner();
            }
            else if (!"kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "kpop.musicradio.download.Shoutcastradio_1594500239_f26f75076a.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PlaylistStatus.valueOf throws IllegalArgumentException for a name it does not
                // know; only ERROR_EXPANDING has an effect here.
                final String stringExtra = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1594500239_f26f75076a.this.stopRefreshSpinner();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
    
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are acted on only while the service plays this playlist, so playback
            // started from another playlist leaves these views alone.
            if (Shoutcastradio_1594500239_f26f75076a.this.isPlayingThisPlaylist()) {
                if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                    final String stringExtra = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                    intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);
                    // valueOf throws IllegalArgumentException for an unknown name, and
                    // NullPointerException when the STATE extra is missing.
                    switch (AudioService.PlaybackState.valueOf(stringExtra)) {
                        // Stopped zeroes the seek bar and time, shows play, stops blinking with
                        // the time visible, and blanks the title unless it already reads no_track.
                        case Stopped: {
                            if (Shoutcastradio_1594500239_f26f75076a.this.seekBar == null) {
                                Shoutcastradio_1594500239_f26f75076a.this.seekBar = (SeekBar)Shoutcastradio_1594500239_f26f75076a.this.findViewById(R.id.seekbar);
                            }
                            if (Shoutcastradio_1594500239_f26f75076a.this.seekBar != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.seekBar.setProgress(0);
                            }
                            Shoutcastradio_1594500239_f26f75076a.this.setTimeText("0:00");
                            Shoutcastradio_1594500239_f26f75076a.this.updatePlayPauseButtons(false);
                            if (Shoutcastradio_1594500239_f26f75076a.this.blinker != null && Shoutcastradio_1594500239_f26f75076a.this.timeView != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.blinker.stop();
                                Shoutcastradio_1594500239_f26f75076a.this.timeView.setVisibility(View.VISIBLE);
                            }
                            if (Shoutcastradio_1594500239_f26f75076a.this.statusText != null && !Shoutcastradio_1594500239_f26f75076a.this.statusText.equals(Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.no_track))) {
                                Shoutcastradio_1594500239_f26f75076a.this.setTitleText("");
                                break;
                            }
                            break;
                        }
                        // Playing refreshes the title and time, which also starts the progress
                        // loop, shows pause and stops blinking.
                        case Playing: {
                            Shoutcastradio_1594500239_f26f75076a.this.updateNowPlaying();
                            Shoutcastradio_1594500239_f26f75076a.this.updatePlayPauseButtons(true);
                            if (Shoutcastradio_1594500239_f26f75076a.this.blinker != null && Shoutcastradio_1594500239_f26f75076a.this.timeView != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.blinker.stop();
                                Shoutcastradio_1594500239_f26f75076a.this.timeView.setVisibility(View.VISIBLE);
                                break;
                            }
                            break;
                        }
                        // Paused shows play and starts the blinker, while the last time text
                        // stays.
                        case Paused: {
                            Shoutcastradio_1594500239_f26f75076a.this.updatePlayPauseButtons(false);
                            if (Shoutcastradio_1594500239_f26f75076a.this.blinker != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.blinker.start();
                                break;
                            }
                            break;
                        }
                        // Preparing shows the now-playing text and the pause button before audio
                        // starts, and zeroes the seek bar and time.
                        case Preparing: {
                            if (Shoutcastradio_1594500239_f26f75076a.this.audioService != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.setTitleText(Shoutcastradio_1594500239_f26f75076a.this.audioService.getNowPlayingText());
                            }
                            Shoutcastradio_1594500239_f26f75076a.this.updatePlayPauseButtons(true);
                            if (Shoutcastradio_1594500239_f26f75076a.this.blinker != null && Shoutcastradio_1594500239_f26f75076a.this.timeView != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.blinker.stop();
                                Shoutcastradio_1594500239_f26f75076a.this.timeView.setVisibility(View.VISIBLE);
                            }
                            if (Shoutcastradio_1594500239_f26f75076a.this.seekBar != null) {
                                Shoutcastradio_1594500239_f26f75076a.this.seekBar.setProgress(0);
                            }
                            Shoutcastradio_1594500239_f26f75076a.this.setTimeText("0:00");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Rows are redrawn after each state change so they can reflect the new state.
                    final RecyclerView.Adapter adapter = Shoutcastradio_1594500239_f26f75076a.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                    // POSITION_CHANGED carries SEEK_POSITION, defaulting to 0; the seek bar is
                    // updated only when it is already cached.
                    if (Shoutcastradio_1594500239_f26f75076a.this.seekBar != null) {
                        final int intExtra = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1594500239_f26f75076a.this.seekBar.setProgress(intExtra);
                        Shoutcastradio_1594500239_f26f75076a.this.setTimeText(TimeFormatter.format(intExtra));
                    }
                    else {
                        final int intExtra = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1594500239_f26f75076a.this.setTimeText(TimeFormatter.format(intExtra));
                    }
                }
                else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // A missing or empty text shows no_track. A non-empty text is blanked when the
                    // service is stopped and the title currently reads something other than
                    // no_track. Example: a stopped service and title "Song" give an empty title.
                    String stringExtra2 = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
                    if (stringExtra2 != null && stringExtra2.length() != 0) {
                        if (Shoutcastradio_1594500239_f26f75076a.this.audioService != null && Shoutcastradio_1594500239_f26f75076a.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1594500239_f26f75076a.this.statusText != null && !Shoutcastradio_1594500239_f26f75076a.this.statusText.equals(Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.no_track))) {
                            stringExtra2 = "";
                        }
                    }
                    else {
                        stringExtra2 = Shoutcastradio_1594500239_f26f75076a.this.getString(R.string.no_track);
                    }
                    Shoutcastradio_1594500239_f26f75076a.this.setTitleText(stringExtra2);
                }
                else if (!"kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
                    // An ERROR broadcast puts its message in the title when one is present.
                    if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                        final String stringExtra2 = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                        if (stringExtra2 != null) {
                            Shoutcastradio_1594500239_f26f75076a.this.setTitleText(stringExtra2);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Walks the playlist in the background and brings each cached item's state in line with the
     * files on disk, the cache settings and, when the audio service is known, the track it is
     * playing. doInBackground returns whether anything changed, and onPostExecute redraws the list
     * on a true result.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Set by the cache connection before execute; doInBackground needs it non-null.
         */
        Shoutcastradio_1594500239_f26f75076a activity;
        
        @Override
        protected final Object doInBackground(final Object[] array) {
            boolean b = false;
            // Works only with both a playlist and a bound cache service; otherwise it reports no
            // change.
            if (this.activity.playlist != null && this.activity.cacheService != null) {
                final boolean keepCached = CachePolicy.isCacheEnabled();
                final boolean autoDownloadEnabled = CachePolicy.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    final boolean playingThisPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if (playingThisPlaylist) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    }
                    else {
                        // The empty item stands in when another playlist plays; the checks below
                        // also test playingThisPlaylist, so no row is treated as the current one
                        // then.
                        currentItem = AudioItem.empty();
                    }
                    // The loop stops early once the task is cancelled.
                    for (int size = this.activity.playlist.size(), i = 0; i < size && !this.isCancelled(); ++i) {
                        final AudioItem value = this.activity.playlist.getItem(i);
                        if (value != null) {
                            final String uri = value.uri;
                            final boolean sameTrack = value.isSameAs(currentItem);
                            if (this.activity.cacheService.containsItem(uri)) {
                                final CacheItem item = this.activity.cacheService.getItem(uri);
                                boolean b2 = true;
                                // A complete entry stays complete only when caching is enabled and
                                // its named file exists in the cache directory; otherwise it is
                                // marked incomplete.
                                if (item.complete) {
                                    if (!keepCached || this.activity.cacheService == null || item.fileName == null || item.fileName.length() <= 0 || !new File(this.activity.cacheService.getFilePath(item.fileName)).exists()) {
                                        b2 = false;
                                    }
                                    if (!b2) {
                                        this.activity.cacheService.setComplete(uri, false);
                                        b = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded entry that is not yet complete is promoted to
                                    // complete under the same conditions, or reset to NONE; either
                                    // outcome counts as a change.
                                    if (keepCached && this.activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(item.fileName)).exists()) {
                                        this.activity.cacheService.setComplete(uri, true);
                                    }
                                    else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    b = true;
                                }
                                // QUEUED entries start downloading when auto-download is on and
                                // the item is downloadable and not a live stream. PLAYING or
                                // STREAMING entries that are not the service's current track from
                                // this playlist become STOPPED.
                                final CacheItem.CacheState state = item.state;
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (value.isDownloadable() && !value.type.isLiveStream()) {
                                        this.activity.cacheService.download(value.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !sameTrack)) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    b = true;
                                }
                            }
                            // The service's current track is marked STREAMING or PLAYING while
                            // playing, depending on isStreaming, or PAUSED while paused; this runs
                            // whether or not the cache already contained the uri.
                            if (playingThisPlaylist && sameTrack) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    b = true;
                                }
                                else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    b = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the audio service, only the file checks run and playback states are
                    // left as they are.
                    for (int size2 = this.activity.playlist.size(), j = 0; j < size2 && !this.isCancelled(); ++j) {
                        final AudioItem value2 = this.activity.playlist.getItem(j);
                        if (value2 != null) {
                            final String uri2 = value2.uri;
                            if (this.activity.cacheService.containsItem(uri2)) {
                                final CacheItem item2 = this.activity.cacheService.getItem(uri2);
                                if (item2.complete) {
                                    final boolean b3 = keepCached && this.activity.cacheService != null && item2.fileName != null && item2.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(item2.fileName)).exists();
                                    if (!b3) {
                                        this.activity.cacheService.setComplete(uri2, false);
                                        b = true;
                                    }
                                }
                                else if (item2.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean b4 = keepCached && this.activity.cacheService != null && item2.fileName != null && item2.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(item2.fileName)).exists();
                                    if (b4) {
                                        this.activity.cacheService.setComplete(uri2, true);
                                    }
                                    else {
                                        this.activity.cacheService.setStatus(uri2, CacheItem.CacheState.NONE);
                                    }
                                    b = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.cacheService;
            }
            return b;
        }
        
        @Override
        protected final void onCancelled() {
        }
        
        /**
         * Runs on the main thread, so redrawing the adapter here is allowed; a cancelled task or a
         * false result leaves the list alone.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
