/*
 * The activity shows a fixed list of radio streams built from resource arrays and drives playback
 * through a bound audio service and a bound cache service. onCreate either builds the playlist
 * straight from the arrays or asks the playlist manager service to load or expand it; the result
 * comes back as a local broadcast to PlaylistManagerReceiver, which installs the playlist, carries
 * the service's track position across and refreshes the adapter. Playback changes come back
 * through AudioServiceReceiver, which updates the play/pause buttons, elapsed time, blink timer
 * and title line. The context menu starts track-info lookups, sharing, sound setting (through a
 * write-settings step and then a storage permission step) and cache actions. onStart binds both
 * services and registers the three receivers, and onStop undoes all of that, so service calls and
 * broadcasts reach this activity only between those two callbacks.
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
 * Acts as the click listener for the control buttons and as the row click and context menu
 * listener that each AudioListAdapter created in refreshList receives.
 */
public class Shoutcastradio_1594500239_86dd2d8e1c extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {

    /* the radio station whose name is shared when no track text is available */
    int radioId = -1;
    /* the kind of sound being set while a permission request is in progress */
    private int permissionRequestType = -1;
    /* the track whose sound is being set while a permission request is in progress */
    private int permissionRequestTrack = -1;
    /* the user preference for the player type; read in onStart */
    private PlayerType playerMode = PlayerType.STREAM;
    /* show messages here */
    private Toast toast = null;
    /* toolbar text color, applied to the playback controls */
    private int toolbarTextColor = -536870913;
    /* themed toolbar accent color */
    private int accentColor = -536870913;
    /* whether the audio service is bound */
    private boolean serviceBound = false;
    /* whether binding to the audio service was requested */
    private boolean serviceBindRequested = false;
    /* reference to our service */
    private AudioService audioService;
    /* this activity's private service connection for the player service */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Runs when the player binding completes. It takes the service from the binder, refreshes
        // the controls, restarts the pause blink if this playlist is paused, reconciles the two
        // playlists and then consumes any pending autoplay request. The autoplay fields are
        // cleared whether or not playback starts, so each request is tried once.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The reference obtained here can be null, so every use below checks audioService
            // before calling it.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            syncPlaybackUi();
            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            // Nothing here runs until both a local playlist and a service exist. refreshList holds
            // the same autoplay logic for the case where the playlist arrives after the binding.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                // When the service has no playlist or an empty one, this activity's playlist is
                // installed with autostart off, so binding alone does not begin playback.
                if (p == null || p.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(p)) {
                    playlist = p;
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        ((AudioListAdapter) adapter).setPlaylist(playlist);
                    }
                }
                // Autoplay may start only when the service is stopped, or when it is paused on
                // some other playlist. For example, if the service is paused on this same
                // playlist, wasPlaying is true and canAutoPlay is false, so the paused session is
                // left alone.
                boolean wasPlaying = playlist.matches(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !wasPlaying);
                // A specific track index from the launching intent takes priority over the generic
                // pending autoplay, which always starts at index 0.
                if (autoPlayTrack >= 0) {
                    /* onCreate() set this value to the index of the track that we want to play */
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1; /* reset! */
                    autoPlayPending = false; /* cancel, if set */
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; audioService keeps its old reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };
    /* this activity's private connection and binder for the cache service */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Runs when the cache binding completes. It calls switchTo with the shared file name and
        // mergeAndDelete with this activity's own cache file name, then starts a CacheSyncTask
        // that reconciles cache records with the playlist.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.switchTo("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1594500239_86dd2d8e1c_cache.dat");

            // A fresh task is built on every connection because an AsyncTask can execute only
            // once. host must be set before execute because doInBackground reads the playlist and
            // both services through it; onStop cancels the task.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.host = Shoutcastradio_1594500239_86dd2d8e1c.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // cacheStatus is dropped on disconnect, but cacheService keeps its reference, so later
            // calls still go to the old object.
            cacheStatus = null;
        }
    };

    /**
     * Builds share text for one item as "title (artist, album, year)", leaving out empty parts.
     * For example, title "Song" with artist "A" and year "2000" and no album gives "Song (A,
     * 2000)", and only a year gives "Song (2000)". A shareable URI is appended after a space. With
     * no title the bare URI is used, with no shareability check. The assembled text, even when
     * empty, is always passed through the listening_to string resource.
     */
    private String buildNowPlayingText(AudioItem item) {
        String s = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);
                // The parentheses appear only when at least one of artist, album or year is
                // non-empty; otherwise the title stands alone.
                if (hasArtist || hasAlbum || hasYear) {
                    s = title + " (";
                    if (hasArtist) {
                        s = s + artist;
                        if (hasAlbum) {
                            s = s + ", " + album;
                        }
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                    } else if (hasAlbum) {
                        s = s + album;
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                    } else if (hasYear) {
                        s = s + year;
                    }
                    s = s + ")";
                } else {
                    s = title;
                }
                if (item.isUriShareable()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + item.uri;
                }
            } else {
                // This branch handles an item without a title. A null or empty URI leaves s empty.
                final String url = item.uri;
                if (url != null && url.length() > 0) {
                    s = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    // When saving a ringtone, this method will save the request information needed to re-create the request and then call it, if permissions are granted.
    private void saveRingtoneWithPermission(int type, int index) {
        // The request is stored in fields before any dialog or permission prompt so that later
        // callbacks (the dialog listeners, onRequestPermissionsResult and onActivityResult) can
        // finish it.
        this.permissionRequestType = type;
        this.permissionRequestTrack = index;
        // The check is for external storage write access. This is the second step: callers in
        // onContextItemSelected reach this method only after the write-settings check has passed.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the user sees an explanation
            // first. Tapping OK raises the system prompt, and cancel or dismissal abandons the
            // stored request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okayListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The permission request code is the sound type (1, 2 or 3), so
                            // onRequestPermissionsResult can tell which kind of sound to set once
                            // the answer arrives.
                            case DialogInterface.BUTTON_POSITIVE:
                                // User tapped "okay"; redisplay the permission request
                                ActivityCompat.requestPermissions(Shoutcastradio_1594500239_86dd2d8e1c.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestType);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // User tapped "cancel"; cancel our request in progress
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // User tapped "cancel"; cancel our request in progress
                        permissionRequestType = -1;
                        permissionRequestTrack = -1;
                    }
                };
                showConfirmDialog(message, okayListener, cancelListener);
            } else {
                // Request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Permission has already been granted; use our saved values to re-call the method
            switch (type) {
                // The local type constants are mapped explicitly to RingtoneManager types because
                // the numbers differ: local alarm is 3, while RingtoneManager.TYPE_ALARM is 4. A
                // type outside 1 to 3 sets nothing, yet the stored request is still cleared below.
                case TYPE_RINGTONE:
                    setRingtone(permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
                    break;
                case TYPE_NOTIFICATION_SOUND:
                    setRingtone(permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case TYPE_ALARM_SOUND:
                    setRingtone(permissionRequestTrack, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The request is complete at this point, so both fields go back to -1. When the system
            // prompt was raised instead, onRequestPermissionsResult clears them.
            permissionRequestType = -1;
            permissionRequestTrack = -1;
        }
    }
    private boolean autoPlayPending;
    private boolean playlistExpandable;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /* the playlist to display */
    private Playlist playlist;
    private CacheStatus cacheStatus;
    /* our menu */
    private MenuItem refreshMenuItem;

    /**
     * Asks the playlist manager service to load the saved playlist file. Saved data older than
     * maxAge counts as too old. onCreate passes 0 when track info is showing or pending, and a day
     * otherwise; onRestart passes a day. The outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_86dd2d8e1c_playlist.json");
        /* maximum age of a saved playlist */
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
        // result is broadcast; see PlaylistManagerReceiver
    }
    /**
     * progressWhenReady records that the refresh spinner was wanted before the options menu
     * existed; onCreateOptionsMenu shows the spinner once refreshMenuItem is available.
     * needRefresh decides whether the refresh item stays in the menu.
     */
    private boolean progressWhenReady;
    private boolean needRefresh;

    /**
     * The same click listener serves both buttons, so it must check `which`. The cancel listener
     * covers back-press or outside-tap dismissal, which never reaches the click listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.setNegativeButton(android.R.string.cancel, clickListener);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Nothing shown here ever sets seekBar except the Stopped branch of AudioServiceReceiver, and
     * onStop clears it, so every use checks for null.
     */
    private SeekBar seekBar;

    private TextView timeCurrentView;

    /**
     * Receives an item and its stream statistics, clears the in-flight lookup, then on the
     * handler's thread closes the progress dialog (id 3), fills the track-info fields and opens
     * the track-info dialog (id 2). onPrepareDialog reads those fields to fill the dialog.
     */
    void loadTrackMetadata(final AudioItem item, final ShoutcastStats stats) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast;
                    // This is an identity check, so stats count as empty only when they are the
                    // very reference returned by empty(). The else branch then shows just the item
                    // title and no statistics section.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // A non-empty stream song title is appended after a blank line. For
                        // example, item "Station" with song "Artist - Song" gives "Station", an
                        // empty line, then "Artist - Song", joined with the platform line
                        // separator.
                        if (stats.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A nonzero status reads as online and zero as offline. Four further lines
                        // follow: current listeners with the unique count, peak listeners, maximum
                        // listeners and bitrate.
                        shoutcast = getString(stats.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline);
                        shoutcast = shoutcast + lineSeparator + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
                        shoutcast = shoutcast + lineSeparator + getString(R.string.metadata_peak_listeners, stats.peakListeners);
                        shoutcast = shoutcast + lineSeparator + getString(R.string.metadata_max_listeners, stats.maxListeners);
                        shoutcast = shoutcast + lineSeparator + getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections.
                    // For this path only the title, statistics and description can appear.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // The scroll offset is reset so a newly fetched dialog opens at the top
                    // instead of at the previous item's saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * These values fill the track-info dialog. onSaveInstanceState stores them and onCreate
     * restores them so the dialog can be rebuilt after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info lookup is in progress. It is non-null while the progress dialog (id 3)
     * is meant to be up, and it is saved in the bundle so a recreated activity restarts the
     * lookup.
     */
    AudioItem pendingItem;

    /* (track index in playlist, autoplay) */
    private int autoPlayTrack = -1;

    /**
     * Applies the mode to the local playlist and to the service's playlist, which can be different
     * objects, then stores the mode's name under PLAYLIST_MODE in the shared preferences file. A
     * toast appears only for a non-empty message; the menu paths pass null to change the mode
     * silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode value, String message) {
        if (playlist != null) {
            playlist.shuffleMode = value;
        }
        if (audioService != null) {
            final Playlist p = audioService.getPlaylist();
            if (p != null) {
                p.shuffleMode = value;
            }
        }
        // commit writes synchronously on the calling thread and returns only once the value is
        // stored.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", value.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same flow as setShuffleMode, but the service gets the mode through setRepeatMode rather than
     * a playlist field, and the key is REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode value, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.repeatMode = value;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private boolean shareAllowed = true;
    /* is the Share menu item visible? */
    private boolean shareVisible = true;
    /**
     * The pause button shows only when isPlaying is true and this playlist is the service's.
     * Otherwise play shows, so exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showingPause = isPlaying && isPlayingThisPlaylist();
        // Both buttons are looked up lazily and cached; if a button's view is missing from the
        // layout, that button is simply skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These flags gate both the sound entries added in onCreateContextMenu and the handlers in
     * onContextItemSelected, so each kind of sound needs its flag set at both points.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * URL compared by isDifferentBadHtml. It is volatile so that writes from another thread are
     * seen by the UI thread, and it survives recreation through the instance-state bundle.
     */
    volatile String lastFailedUrl;

    /**
     * This returns true for any non-null URL that differs from lastFailedUrl. A null URL always
     * gives false.
     */
    private boolean isDifferentBadHtml(String s) {
        if (s != null) {
            if (!s.equals(lastFailedUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One Toast is created lazily and reused; each call replaces its text and shows it again. Null
     * or empty strings are ignored.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Before newPlaylist is handed to the service, the track the service is on is carried over so
     * playback keeps its place. If the service has no playlist, newPlaylist is installed as it is.
     * If the service holds a playlist unrelated to both the local and the new one, the method
     * returns without touching the service.
     */
    private void synchronizePositions(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // Called before the comparisons below; isEqualTo and matches run only after it.
                Playlist.ensureInitialized();
                // When the service's playlist equals the local one, index copying is skipped and
                // only the player state is carried over.
                if (!current.isEqualTo(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The old list's index is kept when its item is the one the service is
                    // playing. Otherwise the playing item is searched in the new list, first as an
                    // item and then by URI. For example, if the old index 4 disagrees but the new
                    // list holds that URI at 2, index becomes 2.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new playlist reports the same
                // Playing, Paused or Stopped state the service is in.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Standard receiver for the playlist manager
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the playlist manager's broadcast actions. Loaded and expanded playlists
         * replace the local one; a failed load falls back to expanding from resources; an
         * expansion error only hides the spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist p;
            Playlist.RepeatMode rm;
            Playlist.ShuffleMode sm;
            String action = intent.getAction();
            if ("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when a service exists and
                // either has no playlist or holds one matching the old local playlist, which
                // decides whether the service should get the new one too. A null service gives
                // false, so the later service calls are never reached.
                boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                rm = Playlist.RepeatMode.OFF;
                // Read before playlist is replaced, so the new playlist inherits the old local
                // playlist's shuffle mode; repeat is reset to OFF.
                sm = currentShuffleMode();
                p = Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.getLoadedPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = rm;
                    playlist.shuffleMode = sm;
                    // The order matters: the service position is synchronized first, then the
                    // adapter is refreshed and the list saved, so the rows and the saved file
                    // already carry the carried-over index.
                    synchronizePositions(playlist);
                    refreshList();
                    // Only a loaded playlist is saved from here; expansion asks the manager to
                    // save on its own through SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackUi();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist exists, so the list is rebuilt from the resource
                // arrays; that answer comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same replacement steps as the loaded case, but without saving or refreshing the
                // controls. The spinner is hidden even when no playlist came back.
                final boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                rm = Playlist.RepeatMode.OFF;
                sm = currentShuffleMode();
                p = Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.getLoadedPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = rm;
                    playlist.shuffleMode = sm;
                    synchronizePositions(playlist);
                    refreshList();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshSpinner();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status text is a PlaylistStatus constant name; Enum.valueOf throws
                // IllegalArgumentException for any other string. Only ERROR_EXPANDING causes a
                // visible reaction.
                final String statusText = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status;
                    status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // blinkTimer toggles the visibility of the elapsed time display while playback is paused
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                // The flag flips after it is applied, so ticks alternate. It starts false, so the
                // first tick hides the time, the second shows it, and so on.
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });
    private boolean timeBlinkVisible = false;

    /**
     * The time view is looked up lazily and cached; a layout without it makes this a no-op.
     */
    private void setTimeText(String s) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread constructing it, which here
     * is the activity's main thread, so posted runnables can touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service position once per second while playing. It reschedules itself only while
     * isPlaying is true, so the polling ends by itself on pause or stop. A position of -1 shows
     * "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // When the position is -1 the seek bar is still set to -1, and the time text
                    // falls back to "0:00".
                    if (position != -1) {
                        final String time = TimeFormatter.format(position);
                        seekBar.setProgress(position);
                        setTimeText(time);
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        final String time = TimeFormatter.format(position);
                        setTimeText(time);
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Sets the local current index, takes the row's item from the adapter, installs the playlist
     * in the service and sends a play action carrying the index. With no bound service only the
     * local index changes. If the binding is gone it is requested again; otherwise the controls
     * refresh at once.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter rather than the playlist; an index the adapter cannot
        // resolve yields null and nothing plays.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                Intent intent;
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoStart(false);
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view forces syncPlaybackUi to reload the title, since
                // it sets the title only when that reference is null.
                trackTitleView = null;
                // The play intent is also used for the binding, so a lost connection is restored
                // with the same action.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    syncPlaybackUi();
                }
            }
        }
    }

    /**
     * True only when a service exists, a local playlist exists, and the service's playlist matches
     * the local one. Most UI updates and receiver handling key off this.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Refreshes title, elapsed time, the one-second progress polling and the play/pause buttons
     * from the service, but only while the service holds this playlist; otherwise the controls are
     * left as they are.
     */
    void syncPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is reloaded only on the first sync or after playTrackAt or onStop
                // cleared the cached view; later changes arrive through NOW_PLAYING_TEXT_CHANGED
                // broadcasts.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means no position is known, shown as "0:00"; otherwise
                // TimeFormatter formats the value.
                setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private TextView trackTitleView;

    /**
     * statusText is stored even when the view is missing, so the text survives in the saved state
     * and can be compared against the no_track string later.
     */
    private void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    private String statusText;
    boolean showingTrackInfo;
    /* the widget that displays metadata */
    private View trackInfoView;
    /* supplies metadata */
    private TrackInfoTask metadataTask;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Writes the first fully visible row, the playlist's player state name and its current index
     * into this activity's own preferences (getPreferences), a file separate from the one getPrefs
     * opens. Nothing is written until the layout manager exists.
     */
    void saveListState() {
        if (layoutManager != null) {
            /* when we return to the activity, this is how far we will scroll back */
            int firstCompletePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (an empty or not yet laid out list) is stored as row 0.
            if (firstCompletePosition == RecyclerView.NO_POSITION) {
                firstCompletePosition = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstCompletePosition);
                    if (playlist != null) {
                        // playerState must be non-null here, since name() is called on it.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls back to the row saved by saveListState; with nothing saved it scrolls to row 0.
     */
    void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Every broadcast is ignored unless the service is playing this activity's playlist, so
         * another activity's playback never changes these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState constant name; Enum.valueOf throws for
                // any other string.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(s);
                switch (state) {
                    // Preparing and Playing both stop the blink and force the time visible, since
                    // the blink may have left it hidden. Preparing also resets the progress, and
                    // Playing resyncs from the service.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null) {
                            if (timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        syncPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null) {
                            if (timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused shows the play button and starts the blink, so the elapsed time
                    // flashes until playback resumes or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Stopped resets progress and time and clears the title line, unless the title
                    // already shows the no_track text, which is kept.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            if (timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Each state change also redraws every row, because the rows show per-track
                // playback state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the seek bar and the time text to the position in the broadcast; a missing
                // extra reads as 0 and shows as "0:00".
                if (seekBar != null) {
                    int pos = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(pos));
                }
            } else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no_track string. While the service is stopped, any other
                // text is blanked unless the title already shows no_track; for example, a stopped
                // player with title "Song" receiving new text shows an empty line.
                String status = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
                if (status == null || status.length() == 0) {
                    status = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                status = "";
                            }
                        }
                    }
                }
                setTrackTitle(status);
            } else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                // Service errors take over the title line; a null message leaves the title
                // unchanged.
                final String message = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reconciles each playlist item's cache record with the files on disk and with the player's
     * state, off the UI thread, and returns a Boolean telling onPostExecute whether the rows need
     * redrawing. It is raw-typed, so the result is cast back in onPostExecute.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1594500239_86dd2d8e1c host;

        /**
         * Reads the host's playlist and services from a background thread and does nothing if
         * either the playlist or the cache service is missing.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            boolean updateRequired = false;
            if (host.playlist != null && host.cacheService != null) {
                CacheItem.CacheState state;
                String url;
                // With caching disabled, the file-present condition below can never hold, so every
                // complete or downloaded record is reset.
                boolean retain = CachePolicy.isCacheEnabled();
                boolean queueEnabled = CachePolicy.isAutoDownloadEnabled();
                if (host.audioService != null) {
                    boolean isRelevant = host.playlist.matches(host.audioService.getPlaylist());
                    AudioItem currentItem;
                    // When the service plays another playlist, the comparison item is the empty
                    // item, so no row counts as current.
                    if (isRelevant) {
                        currentItem = host.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }
                    boolean relevant;
                    final int N;
                    N = host.playlist.size();
                    // The loop checks isCancelled on each item, so cancelling in onStop ends the
                    // work early.
                    for (int i = 0; i < N && !isCancelled(); i++) {
                        AudioItem item = host.playlist.getItem(i);
                        if (item != null) {
                            url = item.uri;
                            relevant = item.isSameAs(currentItem);
                            if (host.cacheService.containsItem(url)) {
                                CacheItem cacheItem = host.cacheService.getItem(url);
                                // A complete record stays complete only with caching on, a
                                // non-empty file name and an existing file; otherwise it is marked
                                // incomplete. A DOWNLOADED record that is not yet complete becomes
                                // complete when its file exists and goes back to NONE when it
                                // doesn't.
                                if (cacheItem.complete) {
                                    if (!(retain && host.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(host.cacheService.getFilePath(cacheItem.fileName)).exists())) {
                                        /* a kept item requires an existing file */
                                        host.cacheService.setComplete(url, false);
                                        updateRequired = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (!(retain && host.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(host.cacheService.getFilePath(cacheItem.fileName)).exists())) {
                                        /* a downloaded item without an existing file goes back to NONE */
                                        host.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                        updateRequired = true;
                                    } else {
                                        host.cacheService.setComplete(url, true);
                                        updateRequired = true;
                                    }
                                }
                                // The state is read from the cacheItem fetched above, so queueing
                                // and reset decisions use the record as first read.
                                state = cacheItem.state;
                                // A queued item starts downloading only when auto-download is on
                                // and the item is downloadable and not a live stream.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable()) {
                                        if (!item.type.isLiveStream()) {
                                            host.cacheService.download(item.uri);
                                        }
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // reset cached irrelevant item
                                    if (!isRelevant || !relevant) {
                                        // A record marked PLAYING or STREAMING for a track the
                                        // service is not on is moved to STOPPED.
                                        host.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        updateRequired = true;
                                    }
                                }
                            }
                            // For the current track the status follows the player: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and untouched when
                            // stopped. This runs even when the cache holds no record for the URL.
                            if (isRelevant && relevant) {
                                // set state of current item
                                if (host.audioService.isPlaying()) {
                                    if (host.audioService.isStreaming()) {
                                        host.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        host.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                    updateRequired = true;
                                } else if (host.audioService.isPaused()) {
                                    host.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    updateRequired = true;
                                }
                            }
                        }
                    }
                } else {
                    /* without a player, only reconcile the cache flags with the files on disk */
                    final int N = host.playlist.size();
                    // With no service there is no current track, so only the record-versus-file
                    // rules are applied. Unlike the branch above, any DOWNLOADED record reports a
                    // change.
                    for (int i = 0; i < N && !isCancelled(); i++) {
                        AudioItem item = host.playlist.getItem(i);
                        if (item != null) {
                            url = item.uri;
                            if (host.cacheService.containsItem(url)) {
                                CacheItem cacheItem = host.cacheService.getItem(url);
                                if (cacheItem.complete) {
                                    if (!(retain && host.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(host.cacheService.getFilePath(cacheItem.fileName)).exists())) {
                                        host.cacheService.setComplete(url, false);
                                        updateRequired = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (!(retain && host.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(host.cacheService.getFilePath(cacheItem.fileName)).exists())) {
                                        host.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    } else {
                                        host.cacheService.setComplete(url, true);
                                    }
                                    updateRequired = true;
                                }
                            }
                        }
                    }
                }
            }
            // Autoboxed to a Boolean, which onPostExecute casts back.
            return updateRequired;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread; when nothing changed, or the task was cancelled, the rows are
         * left alone.
         */
        @Override
        protected void onPostExecute(Object o) {
            Boolean b = (Boolean) o;
            if (isCancelled()) {
                return;
            }
            if (b.booleanValue()) {
                if (host.recyclerView != null) {
                    RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * Hands the current playlist to the playlist manager service to be saved.
     */
    private void savePlaylist() {
        // The save intent carries only the file name. The playlist itself is handed over through
        // setLoadedPlaylist just before the service starts.
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.class);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_86dd2d8e1c_playlist.json");
        Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("kpop.musicradio.download.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Lowercases "Radio", so the result is always "radio_event".
     */
    private static final String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the list from the four resource arrays and save it
     * afterwards. A playlist built without fromResources, carrying only the id, source, modes and
     * owner class, is registered first through setLoadedPlaylist. The answer arrives as
     * PLAYLIST_EXPANDED or ERROR, and the spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.class);
        // The id matches the one onCreate uses, so an expanded playlist and a directly built one
        // carry the same id.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1594500239_86dd2d8e1c/radio_playlist_3";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Playlist resourcePlaylist = builder.build();
        Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.setLoadedPlaylist(resourcePlaylist);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_files);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_titles);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_descriptions);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_types);
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_86dd2d8e1c_playlist.json");
        intent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshSpinner();
    }

    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once with this activity as all three listeners; later calls only
        // swap its playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1594500239_86dd2d8e1c));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The scroll position is restored after every rebuild, so a refresh returns to the saved
        // row.
        restoreScrollPosition();
        // Same autoplay rules as onServiceConnected. Whichever of the two first sees both a
        // playlist and a service consumes the request; a playlist given here is played only when
        // the service is stopped, or paused on another playlist.
        if ((playlist != null && audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean wasPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !wasPlaying)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false; /* canceled or done */
            } else if (autoPlayPending) {
                boolean wasPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !wasPlaying)) {
                    playTrackAt(0);
                }
                autoPlayPending = false; /* canceled or done*/
            }
        }
    }

    /**
     * The preferences file that setShuffleMode and setRepeatMode write to, separate from the
     * per-activity file saveListState uses.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("kpop.musicradio.download.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        // The local playlist's mode, else the service's, else SEQUENTIAL.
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
     * Returns true when the telephony manager reports any phone type other than PHONE_TYPE_NONE,
     * and false on a device that reports none. It gates the ringtone option only; notification and
     * alarm sounds skip it.
     */
    private boolean isNonGsmPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                return true;
            } else {
                return false;
            }
        } else {
            return true; // no telephony manager: assume the device can ring
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and is treated
     * as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * With a menu item present, the spinner layout replaces the item at once. Otherwise
     * progressWhenReady is set so onCreateOptionsMenu can show it when the menu exists.
     */
    private void showRefreshSpinner() {
        boolean tmp = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            tmp = false;
        }
        progressWhenReady = tmp;
    }

    /**
     * Also clears the pending flag, so a menu created later does not bring the spinner back.
     */
    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        progressWhenReady = false;
    }

    /**
     * 0x5265c00 is 86,400,000 milliseconds, which is 24 hours; it serves as the maximum playlist
     * age for loads.
     */
    private static final long DAY_MILLISECONDS = 0x5265c00L;

    /**
     * First step of setting a sound when the app cannot yet modify system settings. It stores the
     * request and asks for confirmation; OK opens the system write-settings screen, and
     * onActivityResult continues with request code 50.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        /*  remember our request for permission in progress */
        permissionRequestType = type;
        permissionRequestTrack = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // User tapped "okay"; open the system settings screen; result will be delivered to onActivityResult
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The URI's scheme-specific part names this app's package, so the settings
                        // screen opens on this app's entry.
                        intent.setData(Uri.parse("package:kpop.musicradio.download"));
                        startActivityForResult(intent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // User tapped "cancel"; cancel our request in progress
                        permissionRequestType = -1;
                        permissionRequestTrack = -1;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // User tapped "cancel"; cancel our request in progress
                permissionRequestType = -1;
                permissionRequestTrack = -1;
            }
        };
        showConfirmDialog(message, positiveListener, cancelListener);
    }

    /**
     * Checks in order: storage mounted, a playlist, a valid index with an item, not a live stream,
     * and for the ringtone type a phone check. When all pass, SetRingtoneService gets the item,
     * the playlist folder and the RingtoneManager type. Each failing check shows its own toast.
     */
    private void setRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            Playlist p = playlist;
            if (p != null) {
                if (p.isValidIndex(index)) {
                    item = p.getItem(index);
                }
                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Notification and alarm types pass without the phone check; only
                        // TYPE_RINGTONE requires isNonGsmPhone to be true.
                        if (this.isNonGsmPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(intent);
                            // result is broadcast; see SetRingtoneReceiver
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tints the play, pause and stop images and colors the title and time text. A value of -1
     * means the color is taken from the toolbar theme's primary color; if that theme attribute is
     * missing, the previous toolbarTextColor stays. onCreate passes -1, and onToolbarSwatchReady
     * passes the swatch's text color.
     */
    private void applyThemeColor(int textColor) {
        if (textColor == -1) {
            int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                Context themeStyle = ThemeUtils.getThemedContext(this, resId);
                textColor = ThemeUtils.getPrimaryColor(themeStyle);
                toolbarTextColor = textColor;
            }
        } else {
            toolbarTextColor = textColor;
        }
        // calculate the themed accent color
        accentColor = toolbarTextColor;
        // The accent starts as the text color and is replaced by the theme's accent only when the
        // toolbar theme attribute resolves.
        int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (resId != 0) {
            Context themeStyle = ThemeUtils.getThemedContext(this, resId);
            accentColor = ThemeUtils.getAccentColor(themeStyle, toolbarTextColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private static boolean defaultFlag = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static AndromoActivity.ThemeHelper listenerHelper = new AndromoActivity.ThemeHelper();
    private int toolbarColor;

    /**
     * Maps a RingtoneManager type to its display name for the failure toasts. setRingtone passes
     * only the three types below; anything else throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        int nameResId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
        }
        return getString(nameResId);
    }

    /* permission request codes and context menu groups for the kinds of sound that can be set */
    private static final int TYPE_RINGTONE = 1;
    /**
     * The local alarm value 3 differs from RingtoneManager.TYPE_ALARM (4), while 1 and 2 equal
     * that class's TYPE_RINGTONE and TYPE_NOTIFICATION, which is why code that crosses between the
     * two sets converts explicitly.
     */
    private static final int TYPE_NOTIFICATION_SOUND = 2;
    private static final int TYPE_ALARM_SOUND = 3;

    /**
     * Handles the control strip. Play, pause and stop go to the service only when it exists.
     * Previous and next use the service when it plays this playlist; otherwise they move the local
     * cursor and redraw the rows. The shuffle and repeat indicators cycle their modes.
     */
    @Override
    public void onClick(View v) { // implements View.OnClickListener
        if (v != null) {
            final int id = v.getId();
            switch (id) {
                case R.id.play: /* Play button */ {
                    if (audioService != null) {
                        Intent intent;
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // With no playlist the play action is given index 0.
                        intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        // The return values of these two calls are discarded; the logged event
                        // uses fixed strings.
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_86dd2d8e1c");
                    }
                    break;
                }
                case R.id.pause: /* Pause button */ {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: /* Stop button */ {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.prev: /* Previous track button */ {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Without service playback the cursor moves locally and nothing starts
                        // playing; the redraw shows the new selection.
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: /* Next track button */ {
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
                    break;
                }
                case R.id.indicator_shuffle: {
                    final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                    // Only SEQUENTIAL turns shuffle on; any other value turns it off.
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    // Each tap moves the playlist's mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF.
                    final Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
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
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // A negative row index, for example one with no adapter position, is ignored.
        if (index < 0) {
            return;
        }
        // Play starts exactly as from the context menu, followed by the same analytics event.
        playTrackAt(index);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_86dd2d8e1c");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int index) {
        // The menu item id is the row index, which is how onContextItemSelected recovers the row.
        // Group ids choose the action: 6 is track info, 1 to 3 are the sound types and 4 is share.
        // Invalid indexes get no menu entries.
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both its flag and the phone check; the notification and
            // alarm entries need only their flags.
            if (ringtoneAllowed) {
                if (isNonGsmPhone()) {
                    menu.add(TYPE_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(TYPE_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(TYPE_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1594500239_86dd2d8e1c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The base activity gets its parent class names from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return listenerHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Before API 23 no runtime write-settings grant exists, so this is true; from API 23 on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(this);
    }

    /**
     * Request code 50 comes from requestWriteSettingsPermission. If the grant was given and a
     * request is still stored, processing continues with the storage permission step; otherwise
     * the stored request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                // A dialog was shown to ask the user to allow this app to modify settings.
                if (canWriteSettings()) {
                    // Permission received; retry the pending request
                    if (permissionRequestType != -1 && permissionRequestTrack != -1) {
                        // Both fields must be set; a track index of 0 is valid and passes, only -1
                        // marks an absent request.
                        saveRingtoneWithPermission(permissionRequestType, permissionRequestTrack);
                    }
                } else {
                    permissionRequestType = -1;
                    permissionRequestTrack = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the row index set in onCreateContextMenu, and the group id picks the action.
     * An id of -1, or an unknown group, goes to the base class. Every handled group reports true,
     * even when its guards skip the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                // Track info stores the item and shows the progress dialog; onPrepareDialog for id
                // 3 starts the lookup that pendingItem names.
                case 6: { // track info
                    final AudioItem audioItem = playlist != null ? playlist.getItem(index) : null;
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                    handled = true;
                    break;
                }
                case TYPE_RINGTONE: {
                    if (ringtoneAllowed) {
                        // Two permission steps run in order: write settings first
                        // (requestWriteSettingsPermission, then onActivityResult), then storage
                        // (saveRingtoneWithPermission, possibly through
                        // onRequestPermissionsResult), before setRingtone runs.
                        if (canWriteSettings()) {
                            saveRingtoneWithPermission(TYPE_RINGTONE, index);
                        } else {
                            requestWriteSettingsPermission(TYPE_RINGTONE, index);
                        }
                    }
                    handled = true;
                    break;
                }
                case TYPE_NOTIFICATION_SOUND: {
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            saveRingtoneWithPermission(TYPE_NOTIFICATION_SOUND, index);
                        } else {
                            requestWriteSettingsPermission(TYPE_NOTIFICATION_SOUND, index);
                        }
                    }
                    handled = true;
                    break;
                }
                case TYPE_ALARM_SOUND: {
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            saveRingtoneWithPermission(TYPE_ALARM_SOUND, index);
                        } else {
                            requestWriteSettingsPermission(TYPE_ALARM_SOUND, index);
                        }
                    }
                    handled = true;
                    break;
                }
                case 4: { // share
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                // Empty text falls back to "listening to" the station name picked
                                // by radioId.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, StationNames.getName(this, radioId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Queues a download that starts playback once it finishes. A play PendingIntent
                // carries the row index, player type 3, playlist id, manager prefix, title and a
                // nested PendingIntent that reloads the saved playlist. It goes either to the
                // bound cache service or through a DOWNLOAD intent.
                case 11: { // download, then play when the download completes
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // PendingIntents that differ only in extras are treated as the same,
                            // so each one gets a distinct request code from IdGenerator to keep it
                            // from replacing an earlier one.
                            int requestCode = IdGenerator.next();
                            Playlist p = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("kpop.musicradio.download.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", index);
                            playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                            if (p != null) {
                                playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", p.id);
                            }
                            playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("kpop.musicradio.download.extra.TITLE", title);
                            }
                            // The nested load intent lets the play request rebuild this playlist
                            // from its saved file.
                            Intent loadIntent = Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1594500239_86dd2d8e1c_playlist.json");
                            playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingPlay != null) {
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(audioItem.uri, false, true, pendingPlay);
                                } else {
                                    // Without a bound cache service, the same request goes through
                                    // a started-service intent, with the autoplay flag and play
                                    // intent as extras.
                                    Intent downloadIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", pendingPlay);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_86dd2d8e1c");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case 12: { // queue download
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // A queued download without autoplay; a started-service intent
                                    // stands in when the cache service is not bound.
                                    if (cacheService == null) {
                                        Intent queueIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        queueIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                        queueIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                                        startService(queueIntent);
                                    } else {
                                        cacheService.download(audioItem.uri);
                                    }
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: { // cancel download
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    handled = true;
                    break;
                }
                case 14:
                case 15: { // play
                    playTrackAt(index);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_86dd2d8e1c");
                    handled = true;
                    break;
                }
                // Pause and stop act only on the row the service is currently on in this playlist;
                // other rows are ignored.
                case 16: { // pause
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoStart(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                case 17: { // stop
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoStart(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Resetting the current track stops playback before zeroing its stored progress.
                // Any other row just has its progress zeroed, which needs the cache service. The
                // rows are redrawn only when something changed.
                case 18: { // reset playback progress
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoStart(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            needsUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // The cached file is deleted through the bound service, or through a DELETE intent
                // when none is bound.
                case 19: { // delete cached file
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                Intent deleteIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                cacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Order matters here. The broadcast manager must exist before onStart registers receivers, the
     * controls are inflated before their buttons are wired, and saved state is restored before the
     * playlist decision, which depends on showingTrackInfo and pendingItem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1594500239_86dd2d8e1c_activity_title);
        // The stub is filled with the radio controls layout; clearing the inflated id keeps the
        // layout's own root id instead of overriding it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }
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
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // -1 marks "no station chosen", and it is replaced with StationNames' default index.
        if (radioId == -1) {
            radioId = StationNames.getDefaultIndex(this);
        }
        boolean showTrackInfo = false;
        // Restores the track-info dialog, the title line and the menu flags. A restored
        // pendingItem means a lookup was running, which forces a fresh playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showTrackInfo = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, meaning no track was requested.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Generic autoplay is armed only on a fresh launch that did not come from the
        // notification. For example, opening the activity from the notification leaves the current
        // playback alone.
        autoPlayPending = savedInstanceState == null && !fromNotification;
        // When the manager is idle, a list that needs no expanding is built straight from the four
        // resource arrays, and any other list is loaded from its saved file. When the manager is
        // busy, its broadcast will supply the playlist, so this only sets the menu flags and the
        // spinner.
        if (!Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_types, R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_files);
            if (playlistExpandable == false) {
                /* expanding not required */
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1594500239_86dd2d8e1c/radio_playlist_3";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_files,
                        R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_titles,
                        R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_descriptions,
                        R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = this.getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            } else {
                needRefresh = true;
                // A maximum age of 0 is passed while track info is showing or pending; otherwise
                // saved data up to a day old is accepted.
                startPlaylistLoad(showingTrackInfo || showTrackInfo ? 0 : DAY_MILLISECONDS);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_types, R.array.Shoutcastradio_1594500239_86dd2d8e1c_track_files);
                needRefresh = playlistExpandable;
            }
            if (Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // The hardware volume keys now adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentLayout);
        // The rotation is recorded once, at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyThemeColor to take the text color from the toolbar theme;
        // onToolbarSwatchReady can replace it later.
        applyThemeColor(-1);
    }

    /**
     * Creates the managed dialogs. Id 2 is the track-info dialog, whose view is kept in
     * trackInfoView for onPrepareDialog to fill. Id 3 is the indeterminate progress dialog shown
     * during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                /*  show metadata */
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog either way clears the flag, so a recreated
                                // activity does not show it again.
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
                dialog = trackInfoDialog;
                break;
            }
            case 3: {
                /*  show a dialog to indicate we are getting track info */
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling cancels the lookup task, clears the pending item and removes
                        // the dialog, so the next showDialog(3) builds a fresh one and
                        // onPrepareDialog starts a new lookup. When no task is set, cancelling
                        // does nothing.
                        final TrackInfoTask task = metadataTask;
                        if (task != null) {
                            task.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(3);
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
     * Share is pinned to the action bar with its icon when shareVisible is true and removed
     * otherwise. Refresh stays only when needRefresh is true, and a spinner requested earlier is
     * shown now that refreshMenuItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible == true) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class gets the inflater, the menu and true.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentLayout);
    }

    /**
     * Cancels any running lookup before the activity goes away and drops the service reference.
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
     * Menu actions. Refresh saves the scroll position and rebuilds the list; share composes
     * now-playing text. The shuffle cases leave handled false, so the base class also receives
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // The scroll position is saved first so the rebuilt list can return to the same
                // row.
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_86dd2d8e1c");
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                Intent sendIntent;
                String text = "";
                // The service's now-playing text is preferred, unless it equals the no_track text.
                // The current item's URI is appended when shareable. Without a track in the
                // service, the playlist's current item is formatted instead.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }
                // Empty text falls back to "listening to" the station name.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, StationNames.getName(this, radioId));
                }
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the scroll position and player state even if the process is killed
        // after pausing.
        saveListState();
        retainingInstance = false;
    }

    /**
     * Fills the managed dialogs before each show. For id 2, each optional section (artist, album,
     * year, stream statistics, description) appears with its heading and divider only when its
     * text is non-empty. For id 3, the right lookup task for pendingItem is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView;
                    // An empty or missing title shows the track_has_no_title text.
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll is restored in a posted runnable so it runs after the new
                            // text has been laid out.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView view = scrollView;
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.scrollTo(0, trackInfoScrollY);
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
            }
        } else if (id == 3) {
            // A null pendingItem means no lookup is wanted, so the progress dialog is removed in a
            // posted runnable, after the current showDialog call returns.
            if (pendingItem != null) {
                final AudioItem item = pendingItem;
                // Live streams query stream statistics only when isDifferentBadHtml reports the
                // URL differs from lastFailedUrl. Otherwise empty stats are shown at once.
                if (item.type.isLiveStream()) {
                    // Live streams query stream statistics in a background task; the result comes
                    // back to loadTrackMetadata through the result listener.
                    if (isDifferentBadHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.ResultListener l_1 = new Shoutcastradio_1594500239_86dd2d8e1c_TrackInfoResultListener(this, item);
                        StreamInfoTask task_1 = new StreamInfoTask(l_1);
                        metadataTask = task_1;
                        task_1.execute(new String[]{item.uri});
                        return;
                    }
                    loadTrackMetadata(item, ShoutcastStats.empty());
                    return;
                }
                pendingItem = item;
                InfoListener l = new Shoutcastradio_1594500239_86dd2d8e1c_InfoDialogListener(this, item);
                // Assets are read from a file descriptor; other items are fetched by URI with
                // RemoteInfoTask.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(l);
                    metadataTask = assetTask;
                    try {
                        String url = item.uri;
                        String folder = (playlist != null ? playlist.folder : null);
                        // The playlist folder prefixes the asset name. For example, folder "audio"
                        // with URI "x.mp3" opens "audio/x.mp3"; a null or empty folder opens
                        // "x.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If opening the asset fails, the lookup is abandoned and the progress
                        // dialog is removed in a posted runnable.
                        e.printStackTrace();
                        metadataTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(l);
                metadataTask = task;
                task.execute(new String[]{item.uri});
            } else {
                // pendingItem is null
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the sound type set in saveRingtoneWithPermission. A grant sets the sound
     * for the stored track; a denial, or an empty result from a cancelled prompt, sets nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TYPE_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setRingtone(permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case TYPE_NOTIFICATION_SOUND:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setRingtone(permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case TYPE_ALARM_SOUND:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setRingtone(permissionRequestTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The stored request is cleared after every result, including denials and codes handled by
        // the base class.
        permissionRequestType = -1;
        permissionRequestTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded. Depending on the manager's saved status, the
        // list is either expanded again or loaded from the file saved less than a day ago; any
        // other status leaves it alone.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(DAY_MILLISECONDS);
            }
        }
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
        // onPause sets this back to false.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys here must match the reads in onCreate. pendingItem is stored only when a lookup is
     * running, and the scroll offset only while the track-info dialog's view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    // The live scroll offset also updates the field, so onPrepareDialog restores
                    // the same position.
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The user's player type preference is read on every start.
        playerMode = PodcastPreferences.getPlayerType(this);
        // serviceBindRequested blocks a second bindService while the first connection is still
        // pending; onStop resets it after unbinding.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent;
            // The binding uses the START action with player type 3, so the service binds without a
            // track index.
            intent = new Intent("kpop.musicradio.download.audio.action.START", null, this, AudioService.class);
            intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are registered with the local broadcast manager, so only broadcasts sent
        // inside this app reach them. Each is created only if missing, so a repeated onStart does
        // not register twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
            filter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_86dd2d8e1c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls right away with whatever service reference is present; the full
        // sync happens again in onServiceConnected.
        syncPlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is still saving or
     * expanding, cancels the cache sync, unbinds both services, unregisters the receivers and
     * drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (Shoutcastradio_1594500239_86dd2d8e1c_PlaylistManager.isSavingOrExpanding(this) == false) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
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
        // Clearing the cached title view makes the next syncPlaybackUi reload the title from the
        // service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
    }

    /**
     * A background of -1 means no swatch color, and the control strip keeps its current
     * background; the text color always goes through applyThemeColor, where -1 again means the
     * theme's color.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
        // intentionally does nothing
    }

    /**
     * The layout must contain the music_controls stub, the recycler and the ad container that
     * onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /* the subclass of BroadcastReceiver that will receive broadcasts from the AudioService */
    private AudioServiceReceiver audioReceiver;
    /* the common broadcast manager for registering broadcast receivers */
    private LocalBroadcastManager broadcastManager;
    /* the subclass of BroadcastReceiver that will receive broadcasts from the set ringtone service */
    private SetRingtoneReceiver ringtoneReceiver;
    /* the subclass of BroadcastReceiver that will receive broadcasts from the playlist manager */
    private PlaylistManagerReceiver playlistReceiver;
    /* rotation of the display when the activity was created */
    private int displayRotation;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
