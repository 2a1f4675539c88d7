/*
 * Drives a radio-station screen: a list of stream tracks described by resource arrays,
 * play/pause/stop controls, a track-info dialog, and context-menu actions that set a track as
 * ringtone, notification or alarm sound, share it, or manage its cached download. Playback goes to
 * a bound AudioService and caching to a bound AudioCacheService; both are bound in onStart and
 * unbound in onStop, and the shared playlist field is handed to the audio service whenever a track
 * starts. Loading, expanding and saving the playlist run in a separate playlist-manager service
 * that answers through local broadcasts, which PlaylistManagerReceiver turns into a new playlist,
 * a list refresh and a service sync. Playback changes arrive through AudioServiceReceiver and
 * update the title, time, seek bar, buttons and the blinking time shown while paused. Setting a
 * sound first passes the write-settings check and then the storage permission, with the request
 * held in two pending fields until the user answers.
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
 * The activity is its own click listener for the control buttons and also the adapter's item-click
 * and context-menu listener, which is why refreshAdapter passes this three times when it builds
 * the AudioListAdapter.
 */
public class Shoutcastradio_1594500239_9e0b183803 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Refreshes title, elapsed time and play/pause buttons from the audio service, but only when
     * the service is bound and holds this screen's playlist; otherwise the views are left
     * untouched. The title is re-read only while trackTitleView is null, which playTrack forces by
     * clearing that field. While the service plays, progressRunnable is scheduled one second later
     * so the time keeps ticking.
     */
    final void updateNowPlayingUi() {
        if (audioService == null || !isPlaylistActive()) {
            return;
        }

        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            // getPosition gives -1 when no position is known; that case shows 0:00 instead of
            // formatting a negative time.
            int position = audioService.getPosition();

            if (position != -1) {
                setCurrentTimeText(TimeFormatter.format(position));
            } else {
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                if (currentTimeView != null) {
                    // The tick is posted on the time view, so it starts only when that view has
                    // already been looked up; a missing view means no ticking until the next
                    // update.
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
        } else {
            setCurrentTimeText("0:00");
        }

        // updatePlayPauseButtons narrows this flag with isPlaylistActive, so pause shows only
        // while this playlist is the one playing.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Swaps the refresh action for a spinner layout. When the options menu has not been built yet
     * there is no item to change, so the request is remembered in startProgressPending and
     * replayed by onCreateOptionsMenu.
     */
    private final void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    /**
     * Restores the plain refresh icon and also drops any deferred request, so a menu built
     * afterwards does not show a spinner that is no longer wanted.
     */
    private final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }

        startProgressPending = false;
    }


    /**
     * Once-a-second tick while the service plays: reads the position, moves the seek bar when one
     * was found, writes the time text, and reposts itself only while isPlaying is still true, so
     * pausing or stopping ends the loop on the next tick without any explicit removal.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        // With no known position the seek bar still receives -1; ProgressBar
                        // clamps progress into its range, so the bar shows its start.
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int position = audioService.getPosition();

                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Plays the tapped row, then logs one Play event in the Radio category labelled with this
     * screen's class name.
     */
    @Override
    public void onItemClick(int trackIndex) {
        // Negative indexes are dropped before anything is played or logged.
        if (trackIndex < 0) return;

        playTrack(trackIndex);
        getEventPrefix();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_9e0b183803");
    }

    /**
     * Lowercases the category and appends a suffix: Radio gives radio_event.
     */
    private static String getEventPrefix() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Storage step of setting a sound. The request code and row are stored first because the
     * permission callback only gets the code back and must find the row through pendingTrackIndex.
     * With storage access already granted it launches the service at once and clears the pending
     * pair.
     */
    private void requestSetSound(int requestCode, int index) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, a confirm dialog explains the need first; OK asks
            // the system again, while Cancel or dismissing clears the pending pair so a stale row
            // can never be reused by a later answer.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the stored pending code, which was set from
                                        // requestCode just before the dialog opened.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1594500239_9e0b183803.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // The system dialog answers in onRequestPermissionsResult under this same code,
                // which maps back to ringtone, notification or alarm there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Codes 1, 2 and 3 pick the RingtoneManager type; any other code launches nothing, but
            // the pending pair is still cleared below.
            switch (requestCode) {
                case PERMISSION_SET_RINGTONE:
                    launchSetSoundService(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case PERMISSION_SET_NOTIFICATION:
                    launchSetSoundService(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case PERMISSION_SET_ALARM:
                    launchSetSoundService(index, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the row is valid and
     * the item is not a live stream, then sends the item, the playlist folder and the sound type
     * to SetRingtoneService. Each failed check shows a long toast naming the problem instead. A
     * ringtone additionally needs a phone radio, so devices without telephony get their own
     * message.
     */
    private void launchSetSoundService(int trackIndex, int setType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                // An out-of-range row, including a -1 left by a cleared pending pair, becomes null
                // here and ends in the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

                if (item != null) {
                    // Live stream items are refused; the message names the requested sound type
                    // through getSoundTypeName.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(setType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && setType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type under keys prefixed with its own class name; the folder is the same
                        // value onPrepareDialog prefixes to asset file names.
                        setRingtoneIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", setType);

                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(setType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Maps a RingtoneManager type to its localized name. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException, so callers must pass only those
     * three.
     */
    private String getSoundTypeName(int setType) {
        int resId;

        switch (setType) {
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(setType));
        }

        return getString(resId);
    }

    /**
     * Reports whether the device has a phone radio. When no TelephonyManager is returned it
     * assumes one is present, so the ringtone option is kept rather than hidden.
     */
    private boolean hasTelephony() {
        boolean phone = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (manager != null) {
            phone = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return phone;
    }

    /**
     * Starts a fresh expansion in the playlist-manager service. A new empty playlist with this
     * screen's id, the current shuffle mode and repeat OFF is first published as the manager's
     * current playlist; the intent carries the ids of the four resource arrays describing the
     * tracks, the JSON file name and SAVE_AFTER_EXPANDING true. The answer comes back as
     * PLAYLIST_EXPANDED or ERROR, both of which end the spinner started here.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1594500239_9e0b183803_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

        builder.id = "Shoutcastradio_1594500239_9e0b183803/radio_playlist_2";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // Read while the old playlist is still in the field, so the user's shuffle choice carries
        // over to the new list.
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Playlist newPlaylist = builder.build();

        // Handed over through a static setter rather than an intent extra; PlaylistManagerReceiver
        // later reads the result back through getCurrentPlaylist.
        Shoutcastradio_1594500239_9e0b183803_PlaylistManager.setCurrentPlaylist(newPlaylist);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_9e0b183803_track_files);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_9e0b183803_track_titles);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_9e0b183803_track_descriptions);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_9e0b183803_track_types);
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_9e0b183803_playlist.json");
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        // Shows the spinner now, or defers it until the options menu exists.
        showRefreshProgress();
    }

    /**
     * Puts the current playlist into the list, creating the adapter on the first call and
     * otherwise swapping its data, then scrolls to the saved row. It also carries out one pending
     * auto-play: an explicit track from the launch intent wins over the default of track 0.
     * Playback only starts when the service is stopped, or paused on some other playlist, so a
     * paused track of this playlist is never restarted.
     */
    private void refreshAdapter() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1594500239_9e0b183803));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row recorded by savePlaybackState after every data change.
        restoreListPosition();

        // Without a service yet, the auto-play flags stay set so onServiceConnected can act on
        // them once the bind completes.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped()
                        || audioService.isPaused() && !playlistMatches) {
                    playTrack(autoPlayTrack);
                }

                // The explicit track is consumed even when playback was not started, so it is
                // tried only once.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped()
                        || audioService.isPaused() && !playlistMatches) {
                    playTrack(0);
                }
            } else {
                // Nothing pending, so the method returns before the flag reset below.
                return;
            }

            // Reached after either auto-play branch, so one attempt clears both requests.
            autoPlayPending = false;
        }
    }

    /**
     * Preferences file holding the shuffle and repeat choices; unlike the playlist and cache
     * files, its name does not include this screen's name.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("kpop.musicradio.download.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Stores the text in statusText before touching the view, so the title is still saved by
     * onSaveInstanceState when the view is missing; the view is looked up on first use and cached.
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
     * Scrolls to the row saved under listIndex, defaulting to row 0. getPreferences gives a file
     * private to this activity class, the same one savePlaybackState writes.
     */
    void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Asks the playlist-manager service to write the playlist to its JSON file. The playlist is
     * published through the static setter before the intent is sent, so it is already in place
     * when the SAVE action is handled.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1594500239_9e0b183803_PlaylistManager.class);

        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_9e0b183803_playlist.json");
        Shoutcastradio_1594500239_9e0b183803_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Records the scroll position, the player state and the current row in this activity's
     * preferences; called from onPause and before a refresh. Nothing is written when the layout
     * manager has not been created.
     */
    void savePlaybackState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            // -1 means no row is fully visible, for example in an empty list; 0 is stored instead
            // so a restore never scrolls to -1.
            if (index == -1) {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes to disk on the calling thread before returning, so the values
                    // are stored before the method ends.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Plays one row: marks it current in the playlist, hands the whole playlist to the service and
     * sends the play action with the row index. If the service is not bound yet it binds with the
     * same intent and onServiceConnected brings the UI up to date; otherwise the UI is updated at
     * once. Nothing starts when the adapter has no item at that index or the service is null.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // recyclerView is set in onCreate and read here without a check.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null ? adapter.getItem(index) : null);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // Player type 3 and auto-start off are set the same way everywhere this screen hands
            // the service a playlist.
            audioService.playerType = 3;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", index);
            startService(intent);

            // force a refresh of the track title the next time it is needed
            trackTitleView = null;

            // serviceBindRequested keeps onStart from issuing a second bind while this one is
            // pending.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * True only when the bound service's playlist matches this screen's. Every UI update driven by
     * the service passes this test, so playback started from another screen does not change this
     * one.
     */
    private boolean isPlaylistActive() {
        return (audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Shows exactly one of play and pause: pause while active, play otherwise. The flag is
     * narrowed by isPlaylistActive, so playback of a different playlist still shows play here.
     * Both buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean isActive) {
        isActive = (isActive && isPlaylistActive());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tints the controls with a content color. -1 means none was supplied: the primary color of
     * the toolbar theme is used when that attribute resolves, otherwise the field keeps its
     * previous value. The accent color starts as the theme color and is replaced by the toolbar
     * theme's accent when the attribute resolves.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int res = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);

            if (res != 0) {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, res));
                this.themeColor = themeColor;
            }
        } else {
            this.themeColor = themeColor;
        }

        accentColor = this.themeColor;

        int res = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);

        if (res != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, res), this.themeColor);
        }

        // SRC_IN keeps each icon's shape and replaces its color; play, pause and stop icons and
        // the title and time texts all take themeColor.
        ImageView imageView = (ImageView) findViewById(R.id.play);

        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);

        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);

        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);

        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Only the mounted state counts; a read-only or absent volume reports a different state and
     * fails the check.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Below API level M the write-settings access is granted at install time, so only M and later
     * ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * First step of setting a sound on API M and later without write-settings access. It stores
     * the pending code and row, asks for confirmation and on OK opens the system screen for this
     * package; that screen returns to onActivityResult under PERMISSION_REQUEST_WRITE_SETTINGS,
     * which continues with requestSetSound. Cancel or dismissal clears the pending pair.
     */
    private void requestWriteSettings(int requestCode, int index) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);

                                // The package URI opens the setting for this app directly instead
                                // of the list of all apps.
                                intent.setData(Uri.parse("package:kpop.musicradio.download"));
                                startActivityForResult(intent, PERMISSION_REQUEST_WRITE_SETTINGS);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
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


    /**
     * Builds the radio menu, keeping share only when shareActionVisible and refresh only when
     * needsRefresh is set. The refresh item is kept in a field so showRefreshProgress can swap its
     * view later, and a spinner requested before the menu existed is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionVisible) {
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

        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressPending) {
                showRefreshProgress();
            }
        } else {
            // Clearing the reference makes later spinner requests wait in startProgressPending
            // instead of touching a removed item.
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
     * Each handled case sets handled, so the base class only sees items this screen does not
     * process. Repeat items count as handled only with a playlist, and the shuffle items never set
     * it, so after changing the mode they also reach the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This item only shows a no-current-track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }

                handled = true;
                break;

            case R.id.share:
                // The share text comes from the first source that gives any: the service's
                // now-playing text plus a shareable URI, else the playlist's current item, else
                // the fallback station name.
                String message = "";

                if (audioService != null && audioService.hasTrack()) {
                    StringBuilder builder = new StringBuilder();
                    String trackTitle = audioService.getNowPlayingText();

                    // The no_track placeholder is not a real title, so it is left out of the
                    // message.
                    if (trackTitle != null
                            && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        builder.append(getString(R.string.listening_to, trackTitle));
                    }

                    AudioItem item2 = audioService.getCurrentItem();

                    if (item2 != null && item2.isUriShareable()) {
                        if (builder.length() > 0) {
                            builder.append(" ");
                        }

                        builder.append(item2.uri);
                    }

                    message = builder.toString();
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = buildListeningText(playlist.getCurrentItem());
                }

                // An empty message means neither source produced text; the fallback names the
                // station chosen by fallbackNameRes.
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, StationNames.getName(this, fallbackNameRes));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                // Sent directly as ACTION_SEND with plain text, so any app that accepts shared
                // text can receive it.
                startActivity(sendIntent);
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.refresh:
                // The scroll position is saved before the playlist is replaced so refreshAdapter
                // can restore it afterwards.
                savePlaybackState();
                expandPlaylist();
                getEventPrefix();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_9e0b183803");
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Formats an item as its title, then album, artist and year inside parentheses separated by
     * commas, then the URI when it may be shared, and wraps the result in the listening_to string.
     * For example title Song with artist Band and no album or year gives Song (Band). An item
     * without a title contributes only its URI; a null item contributes nothing but the wrapper.
     */
    private String buildListeningText(AudioItem item) {
        StringBuilder builder = new StringBuilder();

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String albumText = item.album;
                String artistText = item.artist;
                String yearText = item.year;
                boolean hasAlbum = (albumText != null && albumText.length() > 0);
                boolean hasArtist = (artistText != null && artistText.length() > 0);
                boolean hasYear = (yearText != null && yearText.length() > 0);

                builder.append(title);

                // Parentheses appear only when at least one of the three parts is non-empty, so a
                // bare title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    builder.append(" (");

                    if (hasAlbum) {
                        builder.append(albumText);

                        if (hasArtist) {
                            builder.append(", ");
                            builder.append(artistText);
                        }

                        if (hasYear) {
                            builder.append(", ");
                            builder.append(yearText);
                        }
                    } else if (hasArtist) {
                        builder.append(artistText);

                        if (hasYear) {
                            builder.append(", ");
                            builder.append(yearText);
                        }
                    } else if (hasYear) {
                        builder.append(yearText);
                    }

                    builder.append(")");
                }

                if (item.isUriShareable()) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }

                    builder.append(item.uri);
                }
            } else {
                // Without a title the URI is the only text, and isUriShareable is not consulted in
                // this branch.
                String location = item.uri;

                if (location != null && location.length() > 0) {
                    builder.append(item.uri);
                }
            }
        }

        return getString(R.string.listening_to, builder.toString());
    }

    /**
     * Writes the elapsed-time text, looking the view up on first use and caching it; with no such
     * view in the layout nothing happens.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which can be a
     * different object, then stores its name under PLAYLIST_MODE. The toast shows only for a
     * non-empty message, so menu items pass null to change silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist p = (audioService != null ? audioService.getPlaylist() : null);

        if (p != null) {
            p.shuffleMode = shuffleMode;
        }

        SharedPreferences preferences = getAudioPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setShuffleMode, except the service is told through setRepeatMode instead of
     * by writing its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = getAudioPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Reuses one Toast, so repeated taps replace the text of a single toast instead of queueing a
     * new one each time.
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

    // menu group ids: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        // Every entry's item id is the row position, which onContextItemSelected reads back, and
        // the group id picks the action. Sound and share entries follow the allowed flags, with
        // ringtone also needing a phone radio. A row whose item is null still gets sound entries
        // but no track-info entry.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on group id with the row taken from the item id. Group 6 opens track info; groups
     * 1 to 3 check write-settings access first, so that screen comes before the storage
     * permission; groups 11 to 19 download, play, pause, stop or reset a row or its cache entry.
     * Any group handled here returns true; unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();

        // -1 is treated as no row and passed to the base class.
        if (position != -1) {
            int groupId = menuItem.getGroupId();

            if (groupId != 6) {
                switch (groupId) {
                    case 1:
                        if (ringtoneAllowed) {
                            if (canWriteSettings()) {
                                requestSetSound(PERMISSION_SET_RINGTONE, position);
                            } else {
                                requestWriteSettings(PERMISSION_SET_RINGTONE, position);
                            }
                        }

                        break;

                    case 2:
                        if (notificationAllowed) {
                            if (canWriteSettings()) {
                                requestSetSound(PERMISSION_SET_NOTIFICATION, position);
                            } else {
                                requestWriteSettings(PERMISSION_SET_NOTIFICATION, position);
                            }
                        }

                        break;

                    case 3:
                        if (alarmAllowed) {
                            if (canWriteSettings()) {
                                requestSetSound(PERMISSION_SET_ALARM, position);
                            } else {
                                requestWriteSettings(PERMISSION_SET_ALARM, position);
                            }
                        }

                        break;

                    case 4:
                        if (shareAllowed) {
                            // Stays null when no item or playlist is found, so nothing starts
                            // after the error toast.
                            Intent chooserIntent = null;

                            if (playlist != null) {
                                AudioItem item = playlist.getItem(position);

                                if (item != null) {
                                    String message = buildListeningText(item);

                                    if (message.length() == 0) {
                                        message = getString(R.string.listening_to, StationNames.getName(this, fallbackNameRes));
                                    }

                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    chooserIntent = sendIntent;
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (chooserIntent != null) {
                                startActivity(chooserIntent);
                            }
                        }

                        break;

                    // Download-then-play: builds a play intent for this row, wraps it in a
                    // PendingIntent and queues a download of the item together with that intent.
                    // Live streams and non-downloadable items are skipped without a message.
                    case 11:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null
                                    && item.isDownloadable()
                                    && !item.type.isLiveStream()) {
                                // PendingIntents whose intents differ only in extras are treated
                                // as the same, so a fresh request code per call keeps rows from
                                // overwriting each other's pending play intent.
                                int requestCode = IdGenerator.next();
                                Playlist p = playlist;
                                String title = item.title;
                                Intent serviceIntent = new Intent("kpop.musicradio.download.audio.action.PLAY", null,
                                        this, AudioService.class);

                                serviceIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", position);
                                serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);

                                if (p != null) {
                                    serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", p.id);
                                }

                                // The play intent also carries the manager's action prefix and a
                                // PendingIntent that loads this screen's playlist file, each made
                                // with its own fresh request code.
                                serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1594500239_9e0b183803_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty()) {
                                    serviceIntent.putExtra("kpop.musicradio.download.extra.TITLE", title);
                                }

                                Intent loadPlaylistIntent =
                                        Shoutcastradio_1594500239_9e0b183803_PlaylistManager.createLoadIntent(this,
                                                "Shoutcastradio_1594500239_9e0b183803_playlist.json");

                                serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));

                                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);

                                if (autoplayIntent != null) {
                                    // With the cache service bound the download is queued
                                    // directly; otherwise the same request goes out as a DOWNLOAD
                                    // intent with AUTOPLAY true.
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(item.uri, false, true, autoplayIntent);
                                    } else {
                                        Intent cacheServiceIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);

                                        cacheServiceIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item.uri);
                                        cacheServiceIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
                                        cacheServiceIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", autoplayIntent);

                                        startService(cacheServiceIntent);
                                    }

                                    getEventPrefix();
                                    getActivityTitleForAnalytics();
                                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_9e0b183803");
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        break;

                    // Plain download without auto-play, with the same live-stream and downloadable
                    // checks as group 11; the bound service is called directly when available.
                    case 12:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null
                                    && item.isDownloadable()
                                    && !item.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent cacheServiceIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    cacheServiceIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item.uri);
                                    cacheServiceIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
                                    startService(cacheServiceIntent);
                                } else {
                                    audioCacheService.download(item.uri);
                                }
                            }
                        }

                        break;

                    // Cancelling needs the bound cache service; without it this entry does
                    // nothing.
                    case 13:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null) {
                                audioCacheService.cancelDownload(item.uri);
                            }
                        }

                        break;

                    // Groups 14 and 15 both play the row and log a Play event.
                    case 14:
                    case 15:
                        playTrack(position);
                        getEventPrefix();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_9e0b183803");
                        break;

                    // Pause and stop act only when this row is the current item of the playlist
                    // the service holds, so a menu opened on another row cannot affect unrelated
                    // playback.
                    case 16:
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }

                        break;

                    case 17:
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }

                        break;

                    // Resets a row's cached progress to 0. A row that is currently playing is
                    // stopped first; without a cache service a non-playing row is left alone, and
                    // the list is redrawn only when something changed.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean updated = false;

                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.playerType = 3;
                                audioService.setAutoStart(false);
                                audioService.stopPlayback();

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }

                                updated = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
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

                    // Deletes the cached file, through the bound service when present and
                    // otherwise with a DELETE intent.
                    case 19:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null) {
                                if (audioCacheService == null) {
                                    Intent cacheServiceIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    cacheServiceIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", item.uri);
                                    startService(cacheServiceIntent);
                                } else {
                                    audioCacheService.deleteCachedFile(item.uri);
                                }
                            }
                        }

                        break;

                    default:
                        return super.onContextItemSelected(menuItem);
                }
            } else if (playlist != null) {
                // Track info: the item is parked in pendingItem and the progress dialog is shown;
                // onPrepareDialog for that dialog starts the lookup, so pendingItem must be set
                // before showDialog.
                AudioItem item = playlist.getItem(position);

                if (item != null) {
                    pendingItem = item;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }

            return true;
        }

        return super.onContextItemSelected(menuItem);
    }
    private static boolean enabled = true;
    /**
     * Static, so one helper serves every instance; here it only decides whether the parent screen
     * can be reached.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent classes come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Flips on every blink tick; starting false, the first tick hides the time and the second
     * shows it again.
     */
    private boolean blinkVisible = false;
    /**
     * Action that BlinkController repeats while playback is paused, alternating the time view
     * between visible and invisible. Every place that stops the blink also sets the view VISIBLE,
     * because stopping can leave it hidden mid-cycle.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Scroll offset of the track-info dialog, saved across recreation and reapplied after its text
     * is set.
     */
    int trackInfoScrollY;

    /**
     * Texts shown in the track-info dialog, kept in fields so onPrepareDialog can fill a recreated
     * dialog and onSaveInstanceState can carry them across recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null while the progress dialog is up, and saved with
     * the instance state so the lookup starts again after recreation.
     */
    AudioItem pendingItem;
    TrackInfoTask trackInfoTask;
    /**
     * Stream URL read from and written to the instance state under LastBad7Html;
     * differsFromLastBad compares against it before a stream lookup.
     */
    volatile String lastFailedUrl;
    /**
     * True while the track-info dialog is open; cleared by its OK and cancel handlers, and in
     * onCreate it decides the maximum age passed to the playlist load.
     */
    boolean showingTrackInfo;

    /**
     * A URI differs only if it is non-null and not the last stream URL that gave no stats.
     * A null argument always returns false.
     */
    private boolean differsFromLastBad(String uri) {
        return (uri != null && !uri.equals(lastFailedUrl));
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the path the service
     * builds from it exists on disk; called from CacheSyncTask's background work.
     */
    private boolean hasCachedFile(String filePath) {
        return audioCacheService != null
                && filePath != null
                && filePath.length() > 0
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }


    /**
     * Dialog ids for showDialog; they are a separate numbering from the request codes below.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Request codes shared by requestPermissions and the pending pair; 1 to 3 also select the
     * RingtoneManager type in requestSetSound and onRequestPermissionsResult.
     */
    private static final int PERMISSION_SET_RINGTONE = 1;
    private static final int PERMISSION_SET_NOTIFICATION = 2;
    private static final int PERMISSION_SET_ALARM = 3;
    /**
     * Request code for the result of the write-settings screen.
     */
    private static final int PERMISSION_REQUEST_WRITE_SETTINGS = 50;

    /**
     * Replaced in onStart with the player type from PodcastPreferences.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * themeColor tints the controls; toolbarColor becomes the background of the controls bar.
     */
    private int themeColor = 0xdfffffff, toolbarColor;
    private int accentColor = 0xdfffffff;
    /**
     * Last title text set on screen; it is compared with no_track to decide whether a stop or late
     * text blanks the title.
     */
    String statusText;
    /**
     * Finishes a track-info lookup by filling the dialog fields and showing the dialog on the main
     * thread through handler. With stats, the title gets the stream's current song after a blank
     * line and a stats block lists online status, listener counts, peak, maximum and bitrate; with
     * null or the empty stats only the item title is shown. Album, artist and year are always
     * blanked.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        // Cleared first, so cancelling the progress dialog from now on no longer cancels a
        // finished task.
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutCastStats;

                    // Identity comparison with the shared empty instance, so only that exact
                    // object counts as no stats.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String newLine = System.getProperty("line.separator");
                        StringBuilder builder = new StringBuilder();

                        if (stats.getSongTitle().length() > 0) {
                            builder.append(item.title);
                            builder.append(newLine);
                            builder.append(newLine);
                            builder.append(stats.getSongTitle());
                        } else {
                            builder.append(item.title);
                        }

                        trackInfoTitle = builder.toString();
                        builder.setLength(0);
                        // A status of 0 counts as offline, any other value as online.
                        builder.append(getString((stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)));
                        builder.append(newLine);
                        // metadata_current_listeners takes two arguments: the current listener
                        // count and the unique listener count.
                        builder.append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners));
                        builder.append(newLine);
                        builder.append(getString(R.string.metadata_peak_listeners, stats.peakListeners));
                        builder.append(newLine);
                        builder.append(getString(R.string.metadata_max_listeners, stats.maxListeners));
                        builder.append(newLine);
                        builder.append(getString(R.string.metadata_bitrate, stats.bitrate));
                        shoutCastStats = builder.toString();
                    } else {
                        trackInfoTitle = item.title;
                        shoutCastStats = "";
                    }

                    trackInfoShoutcast = shoutCastStats;
                    // Empty album, artist and year make onPrepareDialog hide those three rows.
                    trackInfoAlbum = trackInfoArtist = trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Each new result opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Which context-menu actions are offered; only share starts on, so the ringtone, notification
     * and alarm entries stay hidden unless these fields change.
     */
    private boolean ringtoneAllowed = false, notificationAllowed = false, alarmAllowed = false, shareAllowed = true;
    /**
     * Keeps the share item in the toolbar as an always-shown icon.
     */
    private boolean shareActionVisible = true;
    /**
     * Request code and row held between asking for a permission and receiving its answer; -1 means
     * nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Colors the controls bar with the toolbar swatch unless it is -1, then tints the controls
     * with the content color; a content color of -1 falls back to the toolbar theme in
     * applyThemeColor.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int contentColor) {
        if (color != -1) {
            toolbarColor = color;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(contentColor);
    }

    /**
     * Set when a spinner was asked for before the refresh item existed; saved across recreation
     * and replayed by onCreateOptionsMenu.
     */
    private boolean startProgressPending;
    private MenuItem refreshMenuItem;

    /**
     * Set in onServiceConnected and cleared in onDestroy; while null, the controls that need it do
     * nothing.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheService audioCacheService;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private LocalBroadcastManager broadcastManager;

    /**
     * Binding to AudioService: on connect it takes the service from the binder, updates the UI and
     * reconciles playlists, then runs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // An empty service gets this screen's playlist; a service on a matching playlist has its
        // object adopted here so both sides share it; a service on a different playlist is left as
        // it is. Auto-play then follows the same stopped-or-paused-elsewhere rule as
        // refreshAdapter.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The binder holds a reference to the service, read through get().
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updateNowPlayingUi();

            // A playlist that comes back already paused starts the blinking time at once, as the
            // Paused broadcast would.
            if (audioService != null && isPlaylistActive()) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();

                if (p == null || p.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(p)) {
                    // Adopting the service's object gives this screen the service's current row
                    // and player state.
                    playlist = p;
                    audioService.playerType = 3;
                    audioService.setAutoStart(false);

                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }

                // Evaluated after the adoption above, so a paused service on the now-shared
                // playlist does not allow auto-play.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; audioService keeps its last value until onDestroy or the
            // next connection.
            serviceBound = false;
        }
    };

    private boolean cacheBound;
    /**
     * Binding to AudioCacheService; on connect it selects the cache file, merges this screen's own
     * cache file and starts a CacheSyncTask that reconciles cache records with the playlist in the
     * background.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // switchTo and mergeAndDelete run before the sync task, so the task reads the cache
            // after both calls.
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1594500239_9e0b183803_cache.dat");

            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1594500239_9e0b183803.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The cache session is dropped together with the binding.
            cacheSession = null;
        }
    };


    /**
     * Created on the thread that builds the activity, the main thread, so work posted from lookup
     * callbacks runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private View trackInfoView;
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Set in onCreate on a fresh start that did not come from a notification; asks to play track 0
     * once both the playlist and the service are ready.
     */
    private boolean autoPlayPending;

    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainedForConfig;
    /**
     * Whether the track arrays need expanding by the playlist manager; decides load versus direct
     * build in onCreate and the save and reload steps in onStop and onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Whether the refresh item stays in the menu; saved across recreation.
     */
    private boolean needsRefresh;

    private Playlist playlist;
    private CacheSyncTask cacheSyncTask;
    private CacheStatus cacheSession;


    /**
     * Row requested through the AutoPlayTrack intent extra; -1 means none.
     */
    private int autoPlayTrack = -1;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Hands a newly loaded playlist to the service while keeping the service on the track it is
     * playing. When the service's playlist is not equal to the new one, the two must still pass
     * matches or the method returns without touching the service; in that case the current row is
     * carried over. Whenever the service had a playlist, the new one also takes over the service's
     * playback state.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                // Called before the isEqualTo and matches comparisons below.
                Playlist.ensureInitialized();

                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's index is kept only when it still points at the item the service is
                    // playing. Otherwise the item is looked up in the new list, first by item and
                    // then by location.
                    if (index == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new list's own current row
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Runs also when the lists were equal, so the new object always carries the
                // service's state.
                newPlaylist.playerState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Turns the service's local broadcasts into UI updates, returning at once unless this screen's
     * playlist is the one the service holds. State changes reset or refresh time, buttons, title
     * and blinking and always redraw the list; position changes move the seek bar and time; text
     * changes update the title; errors replace the title with the message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) {
                return;
            }

            if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("kpop.musicradio.download.extra.STATE");

                intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);

                // valueOf throws for a missing or unknown state name, so the service must always
                // send a valid PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);

                        // The view is made visible after stopping the blink because the last tick
                        // may have hidden it.
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Stopping blanks the title unless it already shows the no_track
                        // placeholder.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;

                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkController != null) {
                            blinkController.start();
                        }

                        break;

                    case Playing:
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);

                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int currentPosition = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    int currentPosition = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);

                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
            } else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");

                // An empty text shows the placeholder; a real text that arrives while the service
                // is stopped is blanked, unless the title is already the placeholder.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                }

                setTrackTitle(title);
            } else if (!"kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)
                    && "kpop.musicradio.download.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED needs no action here; only ERROR replaces the title, and only when
                // a message is present.
                String errorMessage = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives results from the playlist-manager service. LOADED and EXPANDED install the
     * manager's current playlist with repeat OFF and the current shuffle mode, sync it into the
     * service and refresh the list; LOADED also saves it and restarts blinking when paused, while
     * EXPANDED ends the spinner. NOT_LOADED falls back to expanding from resources, and an ERROR
     * with status ERROR_EXPANDING ends the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it tests the service against
                // the old list: a service with no list, or one on this screen's list, is
                // reattached to the new list afterwards.
                boolean reattachService = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the assignment below, so the previous playlist's shuffle mode
                // carries over.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Shoutcastradio_1594500239_9e0b183803_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // The reconciled playlist is written back to its JSON file right after
                    // loading.
                    savePlaylist();

                    if (reattachService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlayingUi();

                    if (audioService != null && isPlaylistActive()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean reattachService = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Shoutcastradio_1594500239_9e0b183803_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();

                    if (reattachService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                hideRefreshProgress();
            } else if (!"kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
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
     * Background pass that brings cache records in line with the files on disk and the player. For
     * each playlist item with a record it unmarks complete entries whose file is gone or when
     * caching is off, turns DOWNLOADED entries into complete or NONE, starts queued downloads when
     * auto-download is on, and sets stale PLAYING or STREAMING entries to STOPPED. The item the
     * service plays is then marked PLAYING, STREAMING or PAUSED. It returns whether anything
     * changed so onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by the creator before execute; the task reaches all activity state through this
         * field.
         */
        Shoutcastradio_1594500239_9e0b183803 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean updated = false;

            if (activity.playlist != null
                    && activity.audioCacheService != null) {
                boolean hasCache = CachePolicy.isCacheEnabled();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isSamePlaylist = (activity.playlist.matches(activity.audioService.getPlaylist()));
                    // When the service is on another playlist, the current item is
                    // AudioItem.empty(), so isSameAs is never given null.
                    AudioItem currentAudioItem = (isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    int count = activity.playlist.size();

                    // isCancelled is checked before every item, so the cancel in onStop ends the
                    // loop between items.
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);

                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentAudioItem = item.isSameAs(currentAudioItem);

                            if (activity.audioCacheService.containsItem(url)) {
                                CacheItem cached = activity.audioCacheService.getItem(url);

                                if (cached.complete) {
                                    // A complete record stays complete only with caching on and
                                    // the file present.
                                    boolean complete = (hasCache && activity.hasCachedFile(cached.fileName));

                                    if (!complete) {
                                        activity.audioCacheService.setComplete(url, false);
                                        updated = true;
                                    }
                                } else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean complete = (hasCache && activity.hasCachedFile(cached.fileName));

                                    if (complete) {
                                        activity.audioCacheService.setComplete(url, true);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }

                                    updated = true;
                                }

                                CacheItem.CacheState state = cached.state;

                                // Queued items start downloading only with auto-download on, and
                                // never for live streams or non-downloadable items.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable()
                                            && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isSamePlaylist || !isCurrentAudioItem)) {
                                    // Entries still marked PLAYING or STREAMING are set STOPPED
                                    // unless they are the item the service is playing right now.
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            // Runs for the current item whether or not it had a cache record; its
                            // status is set from the player's state.
                            if (isSamePlaylist && isCurrentAudioItem) {
                                if (activity.audioService.isPlaying()) {
                                    CacheItem.CacheState newState = (activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);

                                    activity.audioCacheService.setStatus(url, newState);
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the file checks run: no downloads are started
                    // and no player states are written.
                    int count = activity.playlist.size();

                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);

                        if (item != null) {
                            String url = item.uri;

                            if (activity.audioCacheService.containsItem(url)) {
                                CacheItem ci = activity.audioCacheService.getItem(url);

                                if (ci.complete) {
                                    boolean complete = (hasCache && activity.hasCachedFile(ci.fileName));

                                    if (!complete) {
                                        activity.audioCacheService.setComplete(url, false);
                                    } else {
                                        // continue skips the updated flag when a complete record
                                        // still has its file.
                                        continue;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean complete = (hasCache && activity.hasCachedFile(ci.fileName));

                                    if (complete) {
                                        activity.audioCacheService.setComplete(url, true);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }

                                updated = true;
                            }
                        }
                    }
                }
            }

            return updated;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so the cast holds.
            boolean updated = (Boolean) result;

            if (!isCancelled() && updated) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sets up the controls from a ViewStub, the list and the toolbar title, restores dialog and
     * refresh state after recreation, and reads auto-play requests from the launch intent. The
     * playlist then comes from one of three paths: if the manager is already busy, only the
     * refresh flags and spinner are restored; if the tracks need expanding, a load of the saved
     * file is requested; otherwise the playlist is built directly from the resource arrays and
     * shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1594500239_9e0b183803_activity_title);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID (-1) lets the inflated layout keep its own id.
            viewStub.setInflatedId(-1);

            View view = viewStub.inflate();

            if (view == null) {
                viewStub.setVisibility(View.GONE);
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
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Chooses once per instance the station name used in share fallbacks.
        if (fallbackNameRes == -1) {
            fallbackNameRes = StationNames.getDefaultIndex(this);
        }
        // Local flag that also counts a lookup in progress, since pendingItem restored from the
        // bundle means the info dialog will follow.
        boolean showingTrackInfo2 = false;

        if (savedInstanceState != null) {
            showingTrackInfo2 = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingTrackInfo2;
            // The key must match the one written in onSaveInstanceState.
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingTrackInfo2 = true;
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

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean startedFromNotification = false;

        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play only on a fresh start; a recreation or an open from the notification does not
        // restart playback.
        autoPlayPending = (savedInstanceState == null && !startedFromNotification);

        // When the manager is not already loading or expanding, this instance decides itself how
        // to obtain its playlist.
        if (!Shoutcastradio_1594500239_9e0b183803_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1594500239_9e0b183803_track_types,
                    R.array.Shoutcastradio_1594500239_9e0b183803_track_files);

            if (playlistExpandable) {
                needsRefresh = true;
                // On a normal start the maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one
                // day; with the track-info dialog showing or pending, 0 is passed instead.
                loadPlaylist((!showingTrackInfo && !showingTrackInfo2 ? 24 * 60 * 60 * 1000L : 0L));
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

                builder.id = "Shoutcastradio_1594500239_9e0b183803/radio_playlist_2";
                builder = builder.fromResources(this,
                        R.array.Shoutcastradio_1594500239_9e0b183803_track_files,
                        R.array.Shoutcastradio_1594500239_9e0b183803_track_titles,
                        R.array.Shoutcastradio_1594500239_9e0b183803_track_descriptions,
                        R.array.Shoutcastradio_1594500239_9e0b183803_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();

                playlist = builder.build();
                refreshAdapter();
            }
        } else {
            // Only a fresh start recomputes the refresh flags here, because a recreation already
            // restored them from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1594500239_9e0b183803_track_types,
                        R.array.Shoutcastradio_1594500239_9e0b183803_track_files);
                needsRefresh = playlistExpandable;
            }

            if (Shoutcastradio_1594500239_9e0b183803_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdLoader.load(this, contentAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Builds each dialog once per id; the contents are filled on every show by onPrepareDialog.
     * The track-info dialog keeps its view in trackInfoView and clears showingTrackInfo on OK or
     * cancel. Cancelling the progress dialog cancels the running lookup with interruption allowed,
     * forgets the pending item and removes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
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
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            // removeDialog instead of dismiss, so the next showDialog builds the
                            // dialog again through onCreateDialog.
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves everything onCreate reads back. The dialog's scroll offset is read from the live view
     * and written only while the dialog is showing; otherwise the key is absent and onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Cancels a running info lookup and drops the pending item and service reference before the
     * base class finishes destruction.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll position and player state each time the screen leaves the foreground.
        savePlaybackState();
        retainedForConfig = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being kept for a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Coming back from the background, an expandable playlist is refreshed from the manager's
     * stored status: EXPANDED starts a new expansion and SAVED reloads the file with the one-day
     * age limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus playlistStatus = Shoutcastradio_1594500239_9e0b183803_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    /**
     * Back from the write-settings screen: with access granted and a request pending, continue
     * with the storage step; otherwise drop the pending pair.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        requestSetSound(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }

                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For codes 1 to 3 a granted result launches the matching sound type for the pending row; a
     * denial, or the empty result Android gives when the request is interrupted, launches nothing.
     * The pending pair is cleared for every code afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSetSoundService(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case PERMISSION_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSetSoundService(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case PERMISSION_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSetSoundService(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1594500239_9e0b183803_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Binds both services and registers the three local receivers, each guarded so repeated starts
     * do not bind or register twice; onStop undoes each one. The final UI update does nothing
     * until the audio service has connected.
     */
    @Override
    public void onStart() {
        super.onStart();

        streamMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            // The bind intent carries the START action and player type 3; BIND_AUTO_CREATE creates
            // the service when it is not running.
            Intent intent = new Intent("kpop.musicradio.download.audio.action.START", null, this, AudioService.class);

            intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");

            filter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
            filter.addAction("kpop.musicradio.download.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");

            filter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        updateNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers and forgets cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1594500239_9e0b183803_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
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

        // Dropping these forces fresh lookups after the next start; with seekBar null,
        // progressRunnable updates only the time text.
        trackTitleView = null;
        seekBar = null;
        // Also clears startProgressPending, so a spinner from before the stop does not come back.
        hideRefreshProgress();
    }

    /**
     * Asks the manager to load the saved JSON playlist no older than maxAge milliseconds; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent serviceIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_9e0b183803.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1594500239_9e0b183803_PlaylistManager.class);

        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_9e0b183803_playlist.json");
        serviceIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }

    /**
     * StationNames index used in share fallbacks; -1 until onCreate picks the default.
     */
    int fallbackNameRes = -1;

    /**
     * Both buttons share one listener that tells them apart by the which argument; back presses
     * and outside taps go to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();

        alertDialog.show();
    }

    /**
     * Handles the control buttons. Play hands the service this playlist and starts its current
     * row; pause and stop just send the service's actions. Previous and next drive the service
     * when this playlist is playing, and otherwise move the local selection and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;

        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // Without a playlist row 0 is sent; a playlist with no selection passes its -1
                    // through unchanged.
                    serviceIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    serviceIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                    getEventPrefix();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_9e0b183803");
                }

                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(intent);
                }

                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }

                break;

            case R.id.prev:
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }

                break;

            case R.id.next:
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }

                break;

            case R.id.indicator_shuffle:
                // Each tap toggles the current mode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

                break;

            case R.id.indicator_repeat:
                // Each tap moves the playlist's mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                // A null playlist counts as OFF, so the first tap asks for ONE_TRACK.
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
                }

                break;
        }
    }

    /**
     * Fills dialogs each time they are shown. For track info it sets the title, or a no-title
     * text, and shows artist, album, year, stream stats and description each with its heading and
     * divider only when non-empty. For the progress dialog it starts the lookup for pendingItem: a
     * stream lookup for live streams not equal to lastFailedUrl, an asset lookup for bundled
     * files, and a remote lookup otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View infoHeading = trackInfoView.findViewById(R.id.artist_heading);
                View infoLine = trackInfoView.findViewById(R.id.artist_line);

                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.album_heading);
                infoLine = trackInfoView.findViewById(R.id.album_line);

                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.year_heading);
                infoLine = trackInfoView.findViewById(R.id.year_line);

                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                infoLine = trackInfoView.findViewById(R.id.shoutcast_line);

                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }


                infoHeading = trackInfoView.findViewById(R.id.description_heading);
                infoLine = trackInfoView.findViewById(R.id.description_line);

                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Posted so the saved offset is applied after the new text has been laid
                        // out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }

                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingItem;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream URL equal to lastFailedUrl skips the lookup and shows the dialog
                    // straight away with empty stats.
                    if (differsFromLastBad(item.uri)) {
                        pendingItem = item;

                        StreamInfoTask streamInfoTask = new StreamInfoTask(new Shoutcastradio_1594500239_9e0b183803_TrackInfoResultListener(this, item));

                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                    } else {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                } else {
                    pendingItem = item;

                    InfoListener trackReady = new Shoutcastradio_1594500239_9e0b183803_InfoDialogListener(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackReady);

                        trackInfoTask = assetInfoTask;

                        try {
                            String assetFilename = item.uri;
                            String folder = (playlist != null ? playlist.folder : null);

                            // Assets under a playlist folder are opened as folder/name; folder
                            // radio with file a.mp3 opens radio/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                assetFilename = folder +
                                        "/" + assetFilename;
                            }

                            assetInfoTask.execute(getAssets()
                                    .openFd(assetFilename));
                        } catch (IOException e) {
                            // openFd throws IOException when the asset is missing or stored
                            // compressed; the lookup is abandoned and the progress dialog is
                            // replaced by an error toast on the main thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.error_downloading_file, item.title),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackReady);

                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.uri);
                    }
                }
            } else if (handler != null) {
                // With no pending item no lookup starts; an error runnable is posted to the main
                // thread instead.
                handler.post(new Shoutcastradio_1594500239_9e0b183803_ShowTrackInfoErrorRunnable(this));
            }
        }
    }
}
