/*
 * Runs a radio station screen. It builds or loads a playlist of streams, shows it in a
 * RecyclerView, and sends play, pause, stop, skip, shuffle and repeat commands to a bound
 * AudioService as start-service intents. A playlist manager service loads, expands and saves the
 * playlist and replies through local broadcasts; the audio service reports playback state,
 * position and now-playing text the same way, and both are received only between onStart and
 * onStop. A second bound AudioCacheService keeps per-track download state, which a background task
 * checks against files on disk each time that service connects. Context-menu actions cover track
 * info dialogs, sharing, sound settings and cache downloads; permission requests wait in pending
 * fields until their result callbacks finish them.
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
 * Acts as its own click listener for the transport buttons and as the adapter's row-click and
 * context-menu listener, so all three work on state held in this one instance.
 */
public class Shoutcastradio_1594500239_5ff1dc800b extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {

    private static boolean enabled = true;

    /**
     * Shared by every instance of the screen; isParentReachable asks it whether the parent can be
     * reached for the "material" key.
     */
    private static AndromoActivity.ThemeHelper navigationChecker = new AndromoActivity.ThemeHelper();

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource, so the parent chain is set by
        // that array rather than by code here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1594500239_5ff1dc800b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private static String getAnalyticsEvent() {
        // Lower-cases the type label and appends "_event". For "Radio" this gives "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    //----------------------------------------------------------------

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Starts at -1 and is filled in onCreate from StationNames. The share actions pass it back to
     * StationNames.getName to build fallback text when no track text is available.
     */
    int radioIconResId = -1;

    /**
     * Holds the menu sound type (1 ringtone, 2 notification, 3 alarm) while a permission prompt or
     * settings screen is open. -1 means nothing is pending, and every result and cancel path
     * resets it.
     */
    private int pendingPermissionType = -1;
    /**
     * Holds the row index that goes with pendingPermissionType. A resumed request in
     * onActivityResult needs both values to be set, not -1.
     */
    private int pendingPermissionTrack = -1;
    /**
     * Overwritten in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private LocalBroadcastManager broadcastManager;
    private Toast toast = null;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * True from cacheConnection's connect callback until the unbind in onStop or a disconnect.
     * onStart checks it so the cache service is not bound twice.
     */
    private boolean cacheBound;
    private Shoutcastradio_1594500239_5ff1dc800b.PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True once serviceConnection has delivered the AudioService. onStop clears it together with
     * bindRequested after unbinding.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called, before the connection callback arrives. This stops onStart
     * and playTrack from issuing a second bind while the first is still in flight.
     */
    private boolean bindRequested = false;
    /**
     * Of the context-menu options, only share is on by default. onContextItemSelected checks the
     * matching flag again before acting, so an entry added earlier cannot run once its flag is
     * off.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the toolbar share item as an icon or removes it.
     */
    private boolean showShareAction = true;

    /**
     * Taken from the binder in serviceConnection and cleared only in onDestroy. It stays null
     * until the first bind completes, which is why nearly every command path checks it.
     */
    private AudioService audioService;
    /**
     * Taken from the cache binder in cacheConnection. Download actions fall back to start-service
     * intents while it is null.
     */
    private AudioCacheService audioCacheService;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The list shown on screen. When the service's playlist matches it, the service's own instance
     * replaces it, so the activity, adapter and service then share one object and its current
     * index.
     */
    private Playlist playlist;
    /**
     * Started on each cache-service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheTask;

    /**
     * Routes clicks by view id. Play, pause and stop go to the service as intents. Previous and
     * next go to the service only while it plays this playlist; otherwise they move the local
     * current index and redraw the list. The two indicators cycle the shuffle and repeat modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // The playlist is handed to the service before the play intent, so playback starts
                // from this list. The track index falls back to 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_5ff1dc800b");
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // If the service were sent "previous" while it plays another list, it would step
            // through that list. So the local index is moved instead, and only the highlighted row
            // changes.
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
        } else if (viewId == R.id.next) {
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
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, using the mode from getPlaylistMode, and
            // toasts the new state.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // A missing playlist counts as OFF, so the first press selects ONE_TRACK. Presses then
            // cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A negative position, meaning no row, is ignored. Any other position starts that row through
     * playTrack and logs a play event.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_5ff1dc800b");
    }

    /**
     * Builds the row menu with the group id as the action and the item id as the row position.
     * Track info (group 6) appears only when the row has an item. Ringtone (1) also needs
     * telephony, notification (2) and alarm (3) follow their flags, and share (4) follows
     * showShareOption. A missing playlist or an invalid position gives an empty menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (showRingtoneOption && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareOption) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * An argument of -1 asks for the primary color of the theme named by the toolbar_theme
     * attribute; if that attribute does not resolve, the field keeps its earlier value. The accent
     * is then taken from the same theme, or equals the text color when there is no theme. The
     * play, pause and stop icons and the title and time text are tinted with the text color, and
     * views that are not found are skipped.
     */
    private void applyThemeColors(int toolbarTextColor) {
        if (toolbarTextColor == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                toolbarTextColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                this.toolbarTextColor = toolbarTextColor;
            }
        } else {
            this.toolbarTextColor = toolbarTextColor;
        }

        accentColor = this.toolbarTextColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.toolbarTextColor);
        }

        ImageView playImg = (ImageView) findViewById(R.id.play);
        if (playImg != null) {
            playImg.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImg = (ImageView) findViewById(R.id.pause);
        if (pauseImg != null) {
            pauseImg.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.toolbarTextColor);
        }

        TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(this.toolbarTextColor);
        }

        ImageView stopImg = (ImageView) findViewById(R.id.stop);
        if (stopImg != null) {
            stopImg.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions, and removed in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("kpop.musicradio.download.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the playlist manager's replies. LOADED and EXPANDED both adopt the manager's shared
     * playlist. NOT_LOADED falls back to expanding from resources. An ERROR whose status is
     * ERROR_EXPANDING stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Update the current playlist with the one that was just loaded
                boolean serviceUsesThisPlaylist = audioService != null &&
                    ((audioService.getPlaylist() == null) ||
                     (audioService.getPlaylist().matches(playlist)));
                // serviceUsesThisPlaylist is computed before the playlist field is replaced,
                // because the comparison has to be made against the list the service was given; a
                // service with no list also counts. Repeat is forced to OFF, and the shuffle mode
                // carries over through getPlaylistMode, which still reads the old list at this
                // point.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // A null shared playlist leaves the current list, service and UI unchanged.
                Playlist newPlaylist = Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // updateServicePlaylist runs first, so the new list takes over the service's
                    // current track before updateList can trigger auto-play on it. savePlaylist
                    // then writes the list back through the manager.
                    updateServicePlaylist(playlist);

                    updateList();
                    savePlaylist();

                    if (serviceUsesThisPlaylist) {
                        // If the audio service is using the current playlist, update it to use the new one
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Refreshes the title, time and buttons, since the shown list may now match
                    // the service's list.
                    updateNowPlayingUi();

                    // Start blinking on the time display if the state is 'paused'.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand the playlist
                expandPlaylist();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Adopts the shared playlist the same way as for LOADED but does not save it here,
                // because expandPlaylist already sends SAVE_AFTER_EXPANDING. The spinner stops
                // whether or not a playlist arrived.
                boolean serviceUsesThisPlaylist = audioService != null &&
                    ((audioService.getPlaylist() == null) ||
                     (audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    updateList();

                    if (serviceUsesThisPlaylist) {
                        // If the audio service is using the current playlist, update it to use the new one
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name is parsed with PlaylistStatus.valueOf, which throws
                // IllegalArgumentException for a name outside the enum. Of the valid statuses,
                // only ERROR_EXPANDING changes anything here.
                String statusValue = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the track that is currently playing selected
    private void updateServicePlaylist(Playlist newPlaylist) {
        // At both call sites the playlist field already points to newPlaylist, so the first test
        // asks whether the service already holds an equal list; if it does, only the playback
        // state is copied. A service list that does not match newPlaylist ends the method without
        // handing anything over. When the service has no list, newPlaylist is handed over
        // unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index while it still points at the item the service is
                    // playing. Otherwise the playing item is looked up in newPlaylist, first with
                    // indexOf and then by uri. Example: the service plays item X, which now sits
                    // at index 5 of the new list, so newPlaylist's current index becomes 5. An
                    // index that is not valid in newPlaylist leaves that list's own index
                    // unchanged.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 ||
                        !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list records the service's playback state before it replaces the
                // service's list.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Checks the cache service's per-track state against the playlist and the files on disk, off
     * the UI thread. The activity field must be set before execute, because doInBackground reads
     * everything through it. The task returns whether any entry changed, and onPostExecute redraws
     * the list only in that case and only if the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1594500239_5ff1dc800b activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean updateRequired = false;

            // Nothing is done until both a playlist and the cache service exist. The loops check
            // isCancelled before each row, so a cancel from onStop stops the work between rows.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cachePlaylist = CachePolicy.isCacheEnabled();
                boolean downloadPlaylist = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // useService is true only while the service plays this playlist. In that case
                    // playItem is the service's current item; otherwise rows are compared against
                    // AudioItem.empty().
                    boolean useService = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem playItem = useService ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item == null) {
                            continue;
                        }
                        String fileName = item.uri;
                        boolean isPlaying = item.isSameAs(playItem);
                        // The completeness and stale-state checks apply only to tracks the cache
                        // service already has an entry for.
                        if (activity.audioCacheService.containsItem(fileName)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                            // A complete entry is marked incomplete when caching is off, when its
                            // file name is null or empty, or when no file exists at getFilePath.
                            // Example: caching is on and the name is set, but the file was deleted
                            // from disk, so setComplete(false) is called and a redraw is
                            // requested.
                            if (cacheItem.complete) {
                                if (cachePlaylist == false || !(activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())) {
                                    activity.audioCacheService.setComplete(fileName, false);
                                    updateRequired = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachePlaylist && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                    activity.audioCacheService.setComplete(fileName, true);
                                } else {
                                    activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.NONE);
                                }
                                updateRequired = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download on, queued rows that are downloadable and are not
                            // live streams are sent to the cache service. A row still marked
                            // PLAYING or STREAMING that is not the service's current item is reset
                            // to STOPPED.
                            if (downloadPlaylist && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!useService || !isPlaying)) {
                                activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.STOPPED);
                                updateRequired = true;
                            }
                        }
                        // The service's current item then gets its live state: STREAMING or
                        // PLAYING while playing, PAUSED while paused. This step runs even when the
                        // cache had no entry for the track.
                        if (useService && isPlaying) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.PLAYING);
                                }
                                updateRequired = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.PAUSED);
                                updateRequired = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the completeness checks run, and playing
                    // states are left as they are.
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item == null) {
                            continue;
                        }
                        String fileName = item.uri;
                        if (activity.audioCacheService.containsItem(fileName)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                            if (cacheItem.complete) {
                                if (cachePlaylist == false || !(activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())) {
                                    activity.audioCacheService.setComplete(fileName, false);
                                    updateRequired = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachePlaylist && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                    activity.audioCacheService.setComplete(fileName, true);
                                } else {
                                    activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.NONE);
                                }
                                updateRequired = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updateRequired;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the Boolean returned by doInBackground.
            Boolean updateRequired = (Boolean) result;
            if (!isCancelled() && updateRequired && activity.recyclerView != null) {
                // Update the list
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies the audio service's broadcasts to the controls, but only while the service plays
     * this screen's playlist. Broadcasts about another list are dropped before the action is read.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);
                // The state name is parsed with valueOf, so it must be one of PlaybackState's
                // constant names.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);
                switch (state) {
                    // Preparing shows the title at once, switches to the pause button, stops the
                    // blinking and resets both the seek bar and the time text to zero.
                    case Preparing:
                        // Get the current track info
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        // Reset time display and stop blinking
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Stopped first looks up the seek bar if it has not been found yet, then
                    // resets the progress, shows the play button and blanks the title unless it
                    // already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);

                        // Stop time display blinking
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows the play button and starts the time display blinking; Playing
                    // stops it again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Start blinking the time display
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list, since each row's appearance can depend on
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent. It moves the seek bar when there
                // is one, and the time text is always updated.
                if (seekBar != null) {
                    int progress = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setTimeText(TimeFormatter.format(progress));
                } else {
                    int progress = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(progress));
                }
            } else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows no_track. While the service is stopped, any other text blanks
                // the title unless the title already reads no_track.
                String text = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                // An error with a message replaces the title; an error without one is ignored.
                String errorMessage = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Takes the AudioService from the binder's serviceRef, then reconciles the two playlists and
     * consumes any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder playerBinder = (ServiceBinder) service;
            audioService = (AudioService) playerBinder.serviceRef.get();

            serviceBound = true;

            updateNowPlayingUi();

            if (audioService != null) {
                // A service found paused on this playlist starts the time display blinking, as a
                // Paused broadcast would.
                if (isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    // Start blinking the time display
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // canAutoPlay is computed before the playlists are merged. Auto-play may start
                // when the service is stopped, or when it is paused on a different list; a service
                // paused on this list stays paused.
                boolean canAutoPlay = audioService.isStopped() ||
                    (audioService.isPaused() && !playlist.matches(servicePlaylist));
                // A service with no list, or an empty one, takes this list. A matching service
                // list is adopted instead, so the activity, adapter and service share one
                // instance. A service busy with an unrelated list keeps it.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit AutoPlayTrack index takes priority over the pending flag, and both
                // are cleared after one attempt whether or not playback started. Example: launched
                // with AutoPlayTrack 3 while the service is stopped, track 3 plays; a fresh launch
                // with no extra plays track 0.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On connect, points the cache service at its data file and starts a new CacheSyncTask. On
     * disconnect, clears cacheBound and cacheStatus.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder cacheBinder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) cacheBinder.serviceRef.get();

            cacheBound = true;

            doWorkForAllServices();

            cacheTask = new CacheSyncTask();
            cacheTask.activity = Shoutcastradio_1594500239_5ff1dc800b.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            cacheBound = false;
            cacheStatus = null;
        }
    };

    /**
     * Switches the cache service to "audio_cache.dat" first, then calls mergeAndDelete with this
     * screen's own cache file name. It needs audioCacheService to be set, so it is called only
     * from the connection callback.
     */
    private void doWorkForAllServices() {
        audioCacheService.switchTo("audio_cache.dat");
        audioCacheService.mergeAndDelete("Shoutcastradio_1594500239_5ff1dc800b_cache.dat");
    }

    /**
     * Builds the share text: the title, then artist, album and year in brackets, then the
     * uri if shareable, all wrapped in the listening_to string. A title "A" with artist "B" and
     * year "S" gives "A (B, S)" plus the uri; with no title only the uri is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                text = title;
                if (hasArtist || hasAlbum || hasYear) {
                    text = title + " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }

                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // With a null item, or one with neither a title nor a uri, the text is empty, but the
        // result is still formatted through listening_to.
        return getString(R.string.listening_to, text);
    }

    /**
     * Stores the type and row first, because the result arrives later in
     * onRequestPermissionsResult with ringtoneType as the request code. Without storage
     * permission, it shows a rationale dialog when the system asks for one and requests directly
     * otherwise. With permission, the menu type is mapped to a sound type (1 to 1, 2 to 2, 3 to 4)
     * and the pending values are cleared.
     */
    private void setRingtoneWithPermission(int ringtoneType, int clickedIndex) {
        pendingPermissionType = ringtoneType;
        pendingPermissionTrack = clickedIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1594500239_5ff1dc800b.this,
                                                                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                          pendingPermissionType);
                                        // pendingPermissionType will be cleared in onRequestPermissionsResult
                                        break;

                                    // The negative button, or any other choice, drops the pending
                                    // request.
                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
                // pendingPermissionType will be cleared in onRequestPermissionsResult
            }
        } else {
            // Menu type 3 becomes sound type 4 here, because getSoundTypeName and the service call
            // use 1, 2 and 4.
            switch (ringtoneType) {
                case 1:
                    setAsRingtone(clickedIndex, 1);
                    break;

                case 2:
                    setAsRingtone(clickedIndex, 2);
                    break;

                case 3:
                    setAsRingtone(clickedIndex, 4);
                    break;

                default:
                    break;
            }

            // Clear the pending permission type
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist and passes the allowed age
     * in milliseconds. PlaylistManagerReceiver handles both the PLAYLIST_LOADED and the
     * PLAYLIST_NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_5ff1dc800b_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Both buttons report to the same onConfirm listener, which tells them apart by its which
     * argument. Dismissing the dialog without a button goes to onCancel.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onConfirm,
                                   DialogInterface.OnCancelListener onCancel) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onConfirm)
                .setOnCancelListener(onCancel)
                .create();
        dialog.show();
    }

    /**
     * Created when the activity is constructed, so posted work runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * The row whose info is being fetched. It is set before showDialog(3), cleared on success,
     * failure, cancel and in onDestroy, and saved across recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info fetch. Cancelling dialog 3 or destroying the activity cancels it.
     */
    TrackInfoTask pendingTask;

    /**
     * Inflated once in onCreateDialog for dialog 2 and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Texts for the track info dialog. They are kept in fields and in the saved state so the
     * dialog can be refilled after recreation; sections whose text is null or empty are hidden.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Restored from and saved to the instance state. hasNewHtml treats this uri as not new.
     */
    volatile String lastFailedUrl;
    /**
     * True when the resource track list has to be expanded by the playlist manager. It controls
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Fills the track info fields from the item and the optional station stats, then shows dialog
     * 2, all inside a Runnable posted to the handler so the dialog work runs on the UI thread
     * wherever this is called from. It first clears the pending task and item, then removes
     * progress dialog 3. With stats, the stream's song title follows the item title after two line
     * separators, and a status block lists status, listener counts, peak, maximum and bitrate; a
     * non-zero status reads as online. Artist, album and year are cleared on every call.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String shoutcast = "";

                    // The empty stats object is recognized by reference, so only the instance
                    // returned by empty() skips the stats block.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        shoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                            getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lineSeparator +
                            getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator +
                            getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator +
                            getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null link that differs from lastFailedUrl.
     */
    boolean hasNewHtml(String link) {
        if (link != null && !link.equals(lastFailedUrl) ) {
            return true;
        }
        return false;
    }

    /**
     * Prefers the shown playlist's shuffle mode, then the service's, then SEQUENTIAL. Callers that
     * replace the playlist read this first, so the old mode carries over to the new list.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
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

    /**
     * True only when both the service and the playlist exist and the shown playlist matches the
     * service's. Most updates driven by the service are gated on this.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null &&
               playlist != null &&
               playlist.matches(audioService.getPlaylist());
    }

    /**
     * Puts a playlist built with only this screen's id, source, owner and modes into the manager's
     * shared slot. It then asks the manager to expand using the resource ids of the track files,
     * titles, descriptions and types, and to save the result to the JSON file. The reply arrives
     * as PLAYLIST_EXPANDED or as an ERROR with ERROR_EXPANDING, and both stop the refresh
     * animation started here.
     */
    private void expandPlaylist() {
        // Expand the playlist
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1594500239_5ff1dc800b/radio_playlist_6";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Playlist copy = builder.build();
        Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.setSharedPlaylist(copy);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_5ff1dc800b_track_files);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_5ff1dc800b_track_titles);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_5ff1dc800b_track_descriptions);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_5ff1dc800b_track_types);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_5ff1dc800b_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * A preferences file with a fixed name that holds the shuffle and repeat modes. The list
     * position and player state go to this activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("kpop.musicradio.download.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Scrolls to the row saved by saveListState, or to row 0 when nothing was saved. It does
     * nothing before the layout manager exists.
     */
    void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) stored as 0, together
     * with the playlist's player state name and current index. It is called from onPause and
     * before a manual refresh.
     */
    void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    // Save player state
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        int trackIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", trackIndex);
                    }

                    // commit writes synchronously before returning.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved scroll row. When the service is already bound, it also consumes pending auto-play with
     * the same rule as the service connection: start only if the service is stopped, or paused on
     * another list. Otherwise the connection callback handles it later.
     */
    private void updateList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1594500239_5ff1dc800b);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean useService = playlist.matches(servicePlaylist);

                if (audioService.isStopped() ||
                    (audioService.isPaused() &&  !useService)) {
                    playTrack(autoPlayIndex);
                }
                // Both auto-play branches continue on to clear autoPlayPending; with nothing
                // pending, the method returns early.
                autoPlayIndex = -1;
            } else if (autoPlayPending) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean useService = playlist.matches(servicePlaylist);

                if (audioService.isStopped() ||
                    (audioService.isPaused() &&  !useService)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Puts the current playlist into the manager's shared slot before starting the SAVE request,
     * because the intent carries only the file name.
     */
    private void savePlaylist() {

        // Ask the playlist manager to save the playlist
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_5ff1dc800b_playlist.json");
        Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    private boolean retainingInstance;
    /**
     * Sets the mode on the shown playlist and on the service's playlist, which may be the same
     * object, and stores the mode name under PREF_PLAYLIST_MODE. The toast appears only for a
     * non-empty message, so the options menu passes null to change the mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        // Save the new mode to the preferences
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        // Notify the user
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The service is told through setRepeatMode rather than by editing its playlist directly. The
     * mode name is stored under PREF_REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Save the new mode to the preferences
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        // Notify the user
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Checks in order that external storage is mounted, that the row exists, that it is not a live
     * stream and, for ringtones (type 1), that the device has telephony. Each failure shows a
     * toast naming the sound type. If all checks pass, it hands the item, the playlist folder and
     * the type to SetRingtoneService.
     */
    private void setAsRingtone(int index, final int ringtoneType) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasTelephony() &&
                    ringtoneType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to their display names and throws IllegalArgumentException for
     * anything else. Every caller here passes 1, 2 or 4, which is why menu type 3 is mapped to 4
     * first.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(resId);
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only or removed storage returns false.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Before Android 6.0 (API 23) this returns true; from then on it asks
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Stores the type and row, then on confirmation opens the system screen that grants this
     * package access to write settings. REQUEST_WRITE_SETTINGS is the request code, so
     * onActivityResult can resume the flow.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, int clickedIndex) {
        pendingPermissionType = ringtoneType;
        pendingPermissionTrack = clickedIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:kpop.musicradio.download"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    /**
     * A value outside the request codes 1 to 3 used for the storage permission.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * The settings screen's result code does not carry the grant, so the permission is checked
     * again. If it is granted and both pending values are set, the flow resumes in
     * setRingtoneWithPermission, which may still ask for storage permission. A refusal drops the
     * request.
     */
    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                // For Android versions >= 6.0, returns true if permission is granted by the user, false if denied
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                        setRingtoneWithPermission(pendingPermissionType, pendingPermissionTrack);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, result, intent);
    }

    /**
     * Request codes 1, 2 and 3 are the menu types passed by setRingtoneWithPermission; a grant
     * sets the stored row as sound type 1, 2 or 4. A denial or an empty result does nothing, and
     * other codes go to the superclass. The pending values are cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:  // handle ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, 1);
                }
                break;

            case 2:  // handle notification sound
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, 2);
                }
                break;

            case 3:  // handle alarm sound
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Clear the pending permission type
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Reuses one Toast instance and only changes its text. Null or empty messages are skipped.
     */
    private void showToast(String text) {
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
     * Treats a device as having telephony when no TelephonyManager is returned or when its phone
     * type is anything other than PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Each run of the runnable flips the time view between visible and invisible. Starting from
     * blinkVisible false, the first run hides the view and the next shows it. Every place that
     * stops the blinker then forces the view visible, because it may have stopped in the hidden
     * phase.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
            @Override
            public void run() {
                if (timeCurrentView != null) {
                    if (blinkVisible) {
                        timeCurrentView.setVisibility(View.VISIBLE);
                    } else {
                        timeCurrentView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                }
            }
        });
    private boolean blinkVisible = false;

    /**
     * Null until onCreateOptionsMenu finds the refresh item; onStop keeps the reference and only
     * clears the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu item existed. It is saved across recreation
     * under StartProgressWhenActionReady.
     */
    private boolean refreshAnimating;

    /**
     * With the menu item present, it swaps in the progress layout at once. Otherwise it sets
     * refreshAnimating so onCreateOptionsMenu starts the spinner once the item exists.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        refreshAnimating = false;
    }

    /**
     * Comes from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of
     * updateList or the service connection first sees both a playlist and the service consumes it.
     */
    private int autoPlayIndex = -1;
    /**
     * True on a fresh launch that was not opened from the status-bar notification. It is cleared
     * after one auto-play attempt.
     */
    private boolean autoPlayPending;
    /**
     * Sets the playlist's current index, then takes the item from the adapter; without an adapter,
     * an item or the service, nothing more happens. Otherwise the service gets this playlist and a
     * play intent for the index. trackTitleView is cleared so the next updateNowPlayingUi reloads
     * the title. If the service is not bound, the same play intent is also used to bind, and the
     * UI refresh waits for the connection callback.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", index);
                startService(intent);

                // Update the UI
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Updates only while the service plays this playlist. The title is refreshed only when
     * trackTitleView is null, which playTrack and onStop arrange. A position of -1 shows 0:00, and
     * any other position is formatted. While playing, it schedules progressUpdater one second
     * later, and the updater then keeps itself running.
     */
    void updateNowPlayingUi() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                // Update the now playing time
                if (audioService.hasTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    String timeString = "0:00";
                    if (position != -1) {
                        timeString = TimeFormatter.format(position);
                    }
                    setTimeText(timeString);
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown only when isPlaying is true and the service plays this playlist, so a
        // service playing another list still leaves the play button visible. Exactly one of the
        // two buttons is visible.
        boolean hidePlayButton = isPlaying && isPlayingThisPlaylist();

        // Update the play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hidePlayButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update the pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hidePlayButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the text in statusText, which is saved in the instance state and compared against
     * no_track by the receiver, then shows it if the title view can be found.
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
     * Looks up the time view on first use and keeps it; onStop leaves it set.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Reads the service position once per run and shows it, with -1 shown as 0:00. While the
     * service is still playing, it reposts itself after 1000 ms on the seek bar, or on the time
     * view when there is no seek bar, so the updates stop once playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int position = audioService.getPosition();
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setTimeText(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setTimeText("0:00");
                        }

                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000L);
                        }
                    } else {
                        int position = audioService.getPosition();
                        if (position != -1) {
                            setTimeText(TimeFormatter.format(position));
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

    private int rotation = -1;

    private TextView trackTitleView;
    private TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private int toolbarColor;
    /**
     * Initial text and accent colors, used until applyThemeColors or onToolbarSwatchReady supplies
     * a color.
     */
    private int toolbarTextColor = -536870913;
    private int accentColor = -536870913;
    private String statusText;

    /**
     * Inflates the radio controls into the stub, wires up the buttons and the list, restores track
     * info and refresh state from a saved bundle, and reads the auto-play extras. It then either
     * asks the playlist manager for the playlist or builds the playlist directly from resources.
     * When the manager is already loading or expanding, no new request is made here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1594500239_5ff1dc800b_activity_title);

        ViewStub stub = ((ViewStub) findViewById(R.id.music_controls));
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Hook up the controls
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

        // Get the list
        recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (radioIconResId == -1) {
            radioIconResId = StationNames.getDefaultIndex(this);
        }
        boolean gettingTrackInfo = false;
        // An open track info dialog, or a fetch under way (a saved pendingTrackItem), sets
        // gettingTrackInfo, which changes the load age passed below.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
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
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean statusBarNotificationPressed = false;
        if (intent != null) {
            // -1 when the intent has no AutoPlayTrack extra.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            statusBarNotificationPressed = intent.getBooleanExtra("fromNotification", false);
        }

        // Recreation and launches from the notification do not auto-play; only a fresh, ordinary
        // launch does.
        autoPlayPending = savedInstanceState == null && !statusBarNotificationPressed;

        if (!Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_5ff1dc800b_track_types, R.array.Shoutcastradio_1594500239_5ff1dc800b_track_files);
            if (playlistExpandable) {
                // Attempt to load the playlist
                needRefresh = true;
                // Allows a saved playlist up to 86,400,000 ms (24 hours) old. When track info was
                // showing or being fetched before recreation, it passes 0 instead.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                // Create the playlist from the editor's list
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // Tracks that do not need expanding are built synchronously from the four resource
                // arrays, so the list can be shown at once.
                builder.id = "Shoutcastradio_1594500239_5ff1dc800b/radio_playlist_6";
                builder = builder.fromResources(this,
                        R.array.Shoutcastradio_1594500239_5ff1dc800b_track_files,
                        R.array.Shoutcastradio_1594500239_5ff1dc800b_track_titles,
                        R.array.Shoutcastradio_1594500239_5ff1dc800b_track_descriptions,
                        R.array.Shoutcastradio_1594500239_5ff1dc800b_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                updateList();
            }
        } else {
            // On a fresh start, the expandable flag and the refresh item are decided here; after
            // recreation they come from the saved bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_5ff1dc800b_track_types, R.array.Shoutcastradio_1594500239_5ff1dc800b_track_files);
                needRefresh = playlistExpandable;
            }
            if (Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load our advertisements
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 makes applyThemeColors resolve the text color from the theme. onToolbarSwatchReady
        // later calls it with a concrete color.
        applyThemeColors(-1);
    }

    /**
     * Runs each time a managed dialog is about to be shown. For dialog 2 it copies the track info
     * fields into the inflated view, shows each heading, divider and text only when its value is
     * non-empty, and restores the description's scroll offset. For dialog 3 it starts the fetch
     * for pendingTrackItem, whose result comes back through a listener object that receives this
     * activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = null;
                    View line = null;
                    TextView textView = null;

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new description text
                                // has been laid out.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                if (pendingTrackItem != null) {
                    // Live streams get station stats through StreamInfoTask when hasNewHtml
                    // accepts the uri. Otherwise the info is shown at once with empty stats.
                    if (pendingTrackItem.type.isLiveStream()) {
                        if (hasNewHtml(pendingTrackItem.uri)) {
                            final AudioItem item = pendingTrackItem;
                            pendingTrackItem = item;
                            final StreamInfoTask.ResultListener callback = new Shoutcastradio_1594500239_5ff1dc800b_TrackInfoResultListener(this, item);
                            StreamInfoTask task = new StreamInfoTask(callback);
                            pendingTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(pendingTrackItem, ShoutcastStats.empty());
                        }
                    } else {
                        final AudioItem item = pendingTrackItem;
                        pendingTrackItem = item;
                        final InfoListener callback = new Shoutcastradio_1594500239_5ff1dc800b_InfoDialogListener(this, item);

                        // Bundled assets are opened relative to the playlist folder when one is
                        // set; for example, folder "radio" and uri "a.mp3" open "radio/a.mp3". An
                        // IOException clears the pending fetch and removes the progress dialog.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            pendingTask = task;
                            boolean streamSuccess = false;
                            try {
                                String path = item.uri;
                                String folder = (playlist != null ? playlist.folder : null);
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[]{afd});
                                streamSuccess = true;
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }

                            if (!streamSuccess) {
                                pendingTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other item is fetched from its uri by RemoteInfoTask.
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            pendingTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed in a posted Runnable, after this preparation returns.
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Builds dialog 2 (track info) around a newly inflated trackInfoView, and dialog 3 (progress
     * while fetching). Closing dialog 2 by OK or cancel clears showingTrackInfo so it is not
     * restored. Cancelling dialog 3 cancels the running fetch and removes the dialog, so the next
     * request builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Set when the playlist is expandable. It decides whether the refresh menu item is kept and is
     * saved across recreation.
     */
    private boolean needRefresh;

    /**
     * Keeps the share item as an always-visible icon, or removes it. Keeps the refresh item only
     * when needRefresh is set, and starts any spinner that was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Get references to the menu items that we need later
        if (showShareAction) {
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

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for handled items. The shuffle items are not marked handled, so after changing
     * the mode they also reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share:
                {
                    // Prefers the service's now-playing text, with the current uri appended when
                    // it is shareable. Without a service track, it describes the playlist's
                    // current item; when no text results, it names the station from
                    // radioIconResId. The text is sent as a plain-text ACTION_SEND.
                    String nowPlayingText = "";
                    if (audioService != null && audioService.hasTrack()) {
                        String trackTitle = audioService.getNowPlayingText();
                        if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                            nowPlayingText = getString(R.string.listening_to, trackTitle);
                        }
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isUriShareable()) {
                            if (nowPlayingText.length() > 0) {
                                nowPlayingText += " ";
                            }
                            nowPlayingText += currentItem.uri;
                        }
                    } else if (playlist != null) {
                        if (playlist.getCurrentIndex() != -1) {
                            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                        }
                    }
                    if (nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.listening_to, StationNames.getName(this, radioIconResId));
                    }
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                    startActivity(i);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first, so the same row can be scrolled to once the
                // expanded list arrives through updateList.
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_5ff1dc800b");
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    // Stop works whichever list the service is playing.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Item id -1 means no row and goes to the superclass. Sound actions check their flag again,
     * then take the settings-permission route when settings cannot be written. Share builds text
     * for the chosen row, groups 11 to 19 drive playback and the download cache for that row, and
     * group 6 opens the track info progress dialog. Unknown groups go to the superclass; every
     * other group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        // The group id is the action and the item id the row position, as set in
        // onCreateContextMenu.
        int type = item.getGroupId();
        switch (type) {
            case 1:
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, id);  // Will only prompt if WRITE_EXTERNAL_STORAGE permission is needed
                    } else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;

            case 2:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, id);  // Will only prompt if WRITE_EXTERNAL_STORAGE permission is needed
                    } else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;

            case 3:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, id);  // Will only prompt if WRITE_EXTERNAL_STORAGE permission is needed
                    } else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;

            // Shares the chosen row rather than the playing track; a missing row or playlist shows
            // an error toast and nothing is sent.
            case 4:
                if (showShareOption) {
                    Intent i = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            String nowPlayingText = buildNowPlayingText(selectedItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, StationNames.getName(this, radioIconResId));
                            }
                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;

            case 11:
                // Downloads the row and plays it when the download finishes. A PendingIntent for
                // the service's play action with this row, the playlist id and the manager prefix,
                // plus one that reloads the playlist file, go to the cache service: directly when
                // bound, or through a DOWNLOAD intent with AUTOPLAY otherwise. Each PendingIntent
                // gets a new IdGenerator request code so one does not replace another. Live
                // streams and rows that cannot be downloaded are skipped.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(id);
                    if (item2 != null) {
                        if (item2.isDownloadable()) {
                            if (!item2.type.isLiveStream()) {
                                int requestCode = IdGenerator.next();
                                Playlist currentPlaylist = playlist;
                                String text = item2.title;
                                Intent playItemIntent = new Intent("kpop.musicradio.download.audio.action.PLAY", null, this, AudioService.class);
                                playItemIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", id);
                                playItemIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                                if (currentPlaylist != null) {
                                    playItemIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                playItemIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.getPrefix());
                                if (text != null && !text.isEmpty()) {
                                    playItemIntent.putExtra("kpop.musicradio.download.extra.TITLE", text);
                                }
                                Intent loadIntent = Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1594500239_5ff1dc800b_playlist.json");
                                playItemIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent playIntent = PendingIntent.getService(this, requestCode, playItemIntent, 0);
                                if (playIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(item2.uri, false, true, playIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item2.uri);
                                        downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", playIntent);
                                        startService(downloadIntent);
                                    }
                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_5ff1dc800b");
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;

            case 12:
                // Downloads without auto-play, through the bound cache service or a DOWNLOAD
                // intent when it is not bound.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(id);
                    if (item2 != null && item2.isDownloadable() && !item2.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item2.uri);
                            cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.download(item2.uri);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling a download needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item2 = playlist.getItem(id);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.uri);
                    }
                }
                break;

            case 14:
            case 15:
                // Groups 14 and 15 both start the row, exactly as a tap on it does.
                playTrack(id);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_5ff1dc800b");
                break;

            case 16:
                // Pauses only when the row is the current track of the list the service is
                // playing.
                if (audioService != null && playlist != null &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(id)) {
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 17:
                if (audioService != null && playlist != null &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(id)) {
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 18:
                // Stops playback when the row is current in the service's matching list, and
                // resets the row's cached progress to 0. For any other row it only resets the
                // progress, which needs the cache service. The list is redrawn when something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean needsUpdate = false;
                    if (playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoStart(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                        }
                        needsUpdate = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(id), 0);
                        needsUpdate = true;
                    }
                    if (needsUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // Deletes the row's cached file, through the bound cache service or a DELETE
                // intent.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(id);
                    if (item2 != null) {
                        if (audioCacheService == null) {
                            Intent uncacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            uncacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item2.uri);
                            startService(uncacheIntent);
                        } else {
                            audioCacheService.deleteCachedFile(item2.uri);
                        }
                    }
                }
                break;

            case 6:
                // showDialog(3) triggers onPrepareDialog, which starts the fetch for the
                // pendingTrackItem set here.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(id);
                    if (item2 != null) {
                        pendingTrackItem = item2;
                        showDialog(3);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Saves what onCreate reads back: the pending fetch item, the track info texts, whether the
     * dialog is open and its current scroll offset, the refresh flags and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Read from the view at save time, because the field holds only the value last
                // restored or saved.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Keys in the getPrefs file for the shuffle and repeat mode names.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Binds the audio service once per start with a START action and player type 3, binds the
     * cache service, and registers the three local receivers, each only if it is not already
     * registered. It ends by refreshing the controls from the service reference, if one is held.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Start the service, if necessary
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("kpop.musicradio.download.audio.action.START", null, this, AudioService.class);
            intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register for AudioService notices
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register for ringtone-setting broadcasts
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            filter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register for PlaylistManager broadcasts
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_5ff1dc800b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Shoutcastradio_1594500239_5ff1dc800b.PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlayingUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            // Only expandable playlists react here. The manager's last status decides the
            // follow-up: EXPANDED expands again, SAVED loads the saved file with the 24-hour
            // limit, and any other status does nothing.
            PlaylistStatus status = Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the updated playlist.
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding, then cancels the cache
     * task, unbinds both services and resets the bind flags, and unregisters the receivers. It
     * also drops the cached title view and seek bar so they are looked up again after a restart.
     * audioService itself is kept until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1594500239_5ff1dc800b_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancelling the fetch means its AsyncTask result is not delivered to onPostExecute after
        // the activity is gone.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    private SeekBar seekBar;
    /**
     * Saves the scroll row and player state each time the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retainingInstance = false;
    }

    /**
     * A swatch of -1 leaves the controls' background unchanged. The text color is always applied,
     * and -1 there makes applyThemeColors fall back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads ads again into the same container that onCreate used.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);
    }

    /**
     * Sets retainingInstance here; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Non-null exactly while registered, from onStart to onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private CacheStatus cacheStatus;
}
