/*
 * Shows a radio playlist in a RecyclerView with play, pause and stop controls, and drives a bound
 * AudioService by starting it with action intents. The playlist is built at once from four
 * resource arrays, or, when those arrays make it expandable, it is loaded, expanded and saved by a
 * PlaylistManager service whose results return as local broadcasts to PlaylistManagerReceiver.
 * AudioServiceReceiver turns playback broadcasts into title, time and button updates, but only
 * while the service is playing this activity's playlist. onStart binds both services and registers
 * the receivers, and onStop undoes all of it; the cache binding starts a CacheSyncTask that brings
 * per-track cache state in line with the files and the player. Context menu actions cover track
 * info dialogs, sharing, downloads and ringtones, with ringtones gated by write-settings and
 * storage permissions.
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
 * Acts as its own click listener for the control buttons and as the adapter's item-click and
 * context-menu listener; updateAdapter hands this to AudioListAdapter for those roles.
 */
@SuppressWarnings("Convert2Diamond")
public class Shoutcastradio_1594500239_3252b5b3ec extends AndromoActivity implements View.OnClickListener,
		AudioListAdapter.OnItemClickListener,
		AudioListAdapter.ContextMenuListener {

	private static boolean enabled = true;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(kpop.musicradio.download.R.string.Shoutcastradio_1594500239_3252b5b3ec_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Radio"; }

	/**
	 * Takes the shuffle mode from the local playlist first, then from the bound service, and falls
	 * back to SEQUENTIAL only when neither exists. The manager broadcasts read it before they
	 * replace the local playlist, so a mode chosen before a reload is carried over to the new
	 * playlist.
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
	 * Lower-cases the type and appends a suffix, giving "radio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected boolean isParentReachable() { return libraryHelper.isReachable(this, "material"); }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(kpop.musicradio.download.R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	 * Background color taken from the toolbar swatch and painted onto the music controls layout;
	 * it stays unset when no swatch arrives.
	 */
	private int toolbarColor;

	/**
	 * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
	 * onSaveInstanceState can store it under "StatusText", and the receiver compares it with the
	 * no_track string to decide whether a stopped player should blank the title.
	 */
	private String statusText;

	/**
	 * Set when playerConnection connects and cleared in onDestroy. Paths that build action intents
	 * from it check it for null first, because the intent's action and target class both come from
	 * this instance.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * True between cacheConnection connecting and onStop unbinding; onStart binds the cache
	 * service only while this is false.
	 */
	private boolean cacheServiceBound;
	private AudioCacheService audioCacheService;

	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cache reconciliation task started by cacheConnection; onStop cancels it, which ends its
	 * loops once isCancelled turns true.
	 */
	private CacheSyncTask cacheTask;

	private static AndromoActivity.ThemeHelper libraryHelper = new AndromoActivity.ThemeHelper();

	/**
	 * -1 means unset. onCreate replaces it with the default station index, which the share paths
	 * use to name the station when no track text is available.
	 */
	int themeIndex = -1;

	/**
	 * Remembers which ringtone kind (1 ringtone, 2 notification, 3 alarm) and which list position
	 * are waiting while permission dialogs or the system settings screen are open. -1 in both
	 * means nothing is pending, and the outcome paths reset both to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private LocalBroadcastManager localBroadcastManager;

	private View trackInfoView;
	private Toast toast = null;

	/**
	 * Snapshot of what the track info dialog (id 2) shows. showTrackInfo writes it,
	 * onSaveInstanceState saves it and onCreate restores it, so a recreated activity can show the
	 * same contents again; trackInfoScrollY holds the description's scroll offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose details are being fetched behind the progress dialog (id 3), and the AsyncTask
	 * doing it. Both are cleared when showTrackInfo completes the fetch, when the dialog is
	 * cancelled, when an asset cannot be opened, and in onDestroy, where the task is also
	 * cancelled.
	 */
	AudioItem pendingItem;
	TrackInfoTask pendingTask;
	/**
	 * Compared against a stream item's uri by isNewUrl: when they are equal, onPrepareDialog skips
	 * the network fetch and shows the item with empty stats. It is volatile, so reads on the UI
	 * thread see the latest write from any thread.
	 */
	volatile String lastFailedUrl;

	/**
	 * Whether the track resource arrays describe a playlist that the PlaylistManager must expand,
	 * rather than one built directly; it decides whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh launch that did not come from the notification. The first auto-play
	 * attempt, in playerConnection or updateAdapter, clears it, so later reconnects or reloads do
	 * not restart playback.
	 */
	private boolean autoPlayOnStart;
	/**
	 * Set when the framework asks for a retained instance during a configuration change, and reset
	 * in onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh entry of the options menu. It is null before the menu exists or when refresh was
	 * removed, and startRefreshAnimation swaps its action view for a progress layout.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records that a refresh animation was asked for while refreshMenuItem was still null, so that
	 * onCreateOptionsMenu can start it once the item exists; it is also saved across recreation.
	 */
	private boolean progressPending;

	/**
	 * Keeps the refresh menu entry. onCreate sets it together with playlistExpandable.
	 */
	private boolean refreshNeeded;

	private int themeColor = -536870913;
	private int toolbarAccentColor = -536870913;

	/**
	 * True while the track info dialog should be on screen. The dialog's OK and cancel handlers
	 * clear it, and onPrepareDialog fills the dialog only while it is set.
	 */
	boolean showingTrackInfo;

	/**
	 * serviceBindPending blocks a second bindService call between a bind request and its callback;
	 * onStop clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindPending = false;

	/**
	 * While these are false, onCreateContextMenu adds no ringtone, notification or alarm entries,
	 * and onContextItemSelected ignores those groups.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;

	/**
	 * shareAllowed controls the per-track share entry and its handler. shareIconVisible keeps the
	 * toolbar share action, which onCreateOptionsMenu removes when it is false.
	 */
	private boolean shareAllowed = true;
	private boolean shareIconVisible = true;

	private Playlist playlist;

	private CacheStatus pendingLoader;

	private SeekBar seekBar;

	private TextView timeView;
	/**
	 * Phase of the pause blink: the next progressBlinker tick shows the time when this is true and
	 * hides it when false, then flips it.
	 */
	private boolean timeBlinkOn = false;

	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Created on the thread that constructs the activity, so runnables posted from task callbacks
	 * run on that thread's looper. It is used to close the progress dialog and to show the track
	 * info dialog.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	/**
	 * Track to start automatically, read from the "AutoPlayTrack" extra; -1 means none. It takes
	 * priority over autoPlayOnStart and is reset to -1 after one attempt.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Fixed feature switches for this screen: no seek bar, elapsed time and now-playing text
	 * shown, no caching. isCachingEnabled feeds setAutoStart in playerConnection, so the service
	 * receives false there.
	 */
	private static boolean isSeekBarEnabled() {
		return false;
	}

	private static boolean isTimeTextEnabled() {
		return true;
	}

	private static boolean isNowPlayingTextEnabled() {
		return true;
	}

	private static boolean isCachingEnabled() {
		return false;
	}

	/**
	 * Repeat mode applied to every playlist the manager delivers, so a loaded or expanded playlist
	 * starts with repeat OFF whatever mode it was saved with.
	 */
	private static Playlist.RepeatMode getDefaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	private static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * True only when external storage is mounted with read and write access; startSetRingtone
	 * refuses to go on otherwise.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A swatch color of -1 means none was extracted. The controls then keep their current
	 * background, and applyTheme receives the title color, where -1 in turn triggers a theme
	 * lookup.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int swatchTitleColor) {
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout musicControls = (LinearLayout) findViewById(kpop.musicradio.download.R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		applyTheme(swatchTitleColor);
	}

	/**
	 * Resolves the tint for the player controls. With -1 it takes the primary color of the
	 * toolbar_theme attribute's theme, keeping the previous themeColor if that attribute resolves
	 * to 0; any other value is used as given. The accent color starts equal to themeColor and is
	 * then recomputed from the same theme, with themeColor passed along. SRC_IN tinting replaces
	 * the icon colors but keeps their shapes, and the title and elapsed-time text share the tint.
	 */
	private void applyTheme(int themeColor) {
		if (themeColor == -1) {
			int theme = ThemeUtils.resolveThemeAttribute(this, kpop.musicradio.download.R.attr.toolbar_theme);
			if (theme != 0) {
				this.themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
			}
		} else {
			this.themeColor = themeColor;
		}

		this.toolbarAccentColor = this.themeColor;
		int theme = ThemeUtils.resolveThemeAttribute(this, kpop.musicradio.download.R.attr.toolbar_theme);
		if (theme != 0) {
			this.toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), this.themeColor);
		}

		ImageView imageView = (ImageView) findViewById(kpop.musicradio.download.R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(kpop.musicradio.download.R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(kpop.musicradio.download.R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.themeColor);
		}

		TextView timeView = (TextView) findViewById(kpop.musicradio.download.R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(this.themeColor);
		}

		ImageView stopButton = (ImageView) findViewById(kpop.musicradio.download.R.id.stop);
		if (stopButton != null) {
			stopButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void setContentView() {
		super.setContentView(kpop.musicradio.download.R.layout.audio_main);
	}

	/**
	 * On return from the stopped state, an expandable playlist is brought up to date from the
	 * manager's status. EXPANDED triggers a fresh expansion, SAVED reloads the saved file with a
	 * one-day maximum age, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	/**
	 * Scrolls the list back to the index stored by saveListPosition, or to the top when none was
	 * stored.
	 */
	void restoreListPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, using 0 when no row is fully visible (NO_POSITION). When
	 * a playlist exists it also stores the player state and current track. commit writes
	 * synchronously, so the values are persisted before onPause returns.
	 */
	void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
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
	 * The controls stub is inflated before the play, pause and stop buttons are looked up, so
	 * buttons defined in radio_controls can be found. Saved state is read before the playlist
	 * decision, so that showingTrackInfo and pendingItem can change the maximum age used for the
	 * load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(kpop.musicradio.download.R.string.Shoutcastradio_1594500239_3252b5b3ec_activity_title);

		final ViewStub musicControls = (ViewStub) findViewById(kpop.musicradio.download.R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(kpop.musicradio.download.R.layout.radio_controls);
			// NO_ID (-1) as the inflated id leaves the inflated root with the id from its own
			// layout, instead of the stub's id.
			musicControls.setInflatedId(-1);

			// If inflation yields no view, the stub is hidden and the button lookups that follow
			// find nothing.
			if (musicControls.inflate() == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// setHasFixedSize tells the RecyclerView that adapter content changes do not alter its own
		// size, so it can skip relayout of itself.
		recyclerView = (RecyclerView) findViewById(kpop.musicradio.download.R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1) {
			themeIndex = kpop.musicradio.download.StationNames.getDefaultIndex(this);
		}

		// Restores the dialog snapshot, the pending fetch item and the menu flags; the title view
		// is refilled at once from the saved status text.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastFailedUrl = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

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

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean fromNotification = false;

		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Auto-play is wanted only on a fresh launch. A recreated activity, or a launch from the
		// notification, leaves whatever the service is doing alone.
		autoPlayOnStart = (savedInstanceState == null) && !fromNotification;

		// When the manager is not in the middle of a load, the resource arrays decide the path:
		// expandable playlists are loaded asynchronously, and others are built here synchronously
		// and shown at once.
		if (!Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_types, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;

				// Reuse a cached playlist for up to a day unless track info is being restored
				loadPlaylist((!showingTrackInfo && pendingItem == null) ? 86400000L : 0L);
			} else {
				// Uses the same id, owner class and modes as expandPlaylist, so both paths produce
				// a playlist with one identity; shuffle comes from getShuffleMode and repeat
				// starts OFF.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Shoutcastradio_1594500239_3252b5b3ec/radio_playlist_4";
				builder = builder.fromResources(this, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_files, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_titles, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_descriptions, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				updateAdapter();
			}
		} else {
			// While the manager is already loading, only a fresh start recomputes the flags, and
			// restored ones are kept. An expansion in progress shows the refresh animation, which
			// goes through progressPending because the menu may not exist yet.
			if (savedInstanceState == null) {
				playlistExpandable = refreshNeeded = Playlist.isExpandable(this, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_types, kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_files);
			}
			if (Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Initialize ad loader
		AdLoader.load(this, (LinearLayout) findViewById(kpop.musicradio.download.R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 makes applyTheme derive the tint from the toolbar theme until a swatch arrives
		// through onToolbarSwatchReady.
		applyTheme(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout) findViewById(kpop.musicradio.download.R.id.contentAdLayout));
	}

	/**
	 * Asks the PlaylistManager service to load the saved JSON playlist, passing the file name and
	 * a maximum age in milliseconds. The answer arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast; the second makes PlaylistManagerReceiver expand the playlist
	 * from the resources instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.LOAD",
				null,
				this,
				Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.class);

		loadIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_3252b5b3ec_playlist.json");
		loadIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * The list position is saved on every pause, so restoreListPosition can return to it after the
	 * adapter is reloaded.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The description's scroll offset is read from the live dialog view only while the dialog is
	 * showing; otherwise no offset is written and the restore falls back to 0.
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);

		outState.putBoolean("NeedRefreshAction", refreshNeeded);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Puts the progress view on the refresh item. When the menu has not been created yet, it sets
	 * progressPending instead, so onCreateOptionsMenu starts the animation later.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clears the progress view and any deferred request, so a later menu creation does not restart
	 * the animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, null);
		}
		progressPending = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The share action is pinned to the toolbar with its icon when shareIconVisible is set, and
	 * removed otherwise. The refresh item is kept only when refreshNeeded, and a deferred
	 * animation starts now that the item exists; otherwise refreshMenuItem is nulled, so the
	 * animation helpers only record progressPending.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(kpop.musicradio.download.R.menu.radio_list_options_menu, menu);

		if (shareIconVisible) {
			MenuItem shareItem = menu.findItem(kpop.musicradio.download.R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(kpop.musicradio.download.R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(kpop.musicradio.download.R.id.share);
		}

		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(kpop.musicradio.download.R.id.refresh);
			if (progressPending) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(kpop.musicradio.download.R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * The shuffle cases leave handled false, so the base activity also receives them; the repeat
	 * cases count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case kpop.musicradio.download.R.id.goto_current_track:
				Toast.makeText(this, kpop.musicradio.download.R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case kpop.musicradio.download.R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case kpop.musicradio.download.R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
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

			case kpop.musicradio.download.R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			// Refresh saves the list position before expansion, so restoreListPosition can bring
			// it back when the expanded playlist is shown.
			case kpop.musicradio.download.R.id.refresh:
				saveListPosition();

				expandPlaylist();
				// Log refresh event
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_3252b5b3ec");

				handled = true;
				break;

			// With a track in the service, the share text is its now-playing text, unless that is
			// empty or the no_track string, followed by the item uri when it is shareable, with a
			// space between. Otherwise the local playlist's current item is used, and with no text
			// at all the station name is shared. For example, now-playing "X" with a shareable uri
			// "u" gives the listening_to text for "X", a space, then "u".
			case kpop.musicradio.download.R.id.share:
				String listeningToText = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(kpop.musicradio.download.R.string.no_track))) {
						listeningToText = getString(kpop.musicradio.download.R.string.listening_to, title);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isUriShareable()) {
						if (listeningToText.length() > 0) {
							listeningToText = listeningToText + " ";
						}
						listeningToText = listeningToText + currentItem.uri;
					}

				} else if (playlist != null && playlist.getCurrentIndex() != -1) {

					listeningToText = getListeningToText(playlist.getCurrentItem());
				}

				if (listeningToText.length() == 0) {
					listeningToText = getString(kpop.musicradio.download.R.string.listening_to, kpop.musicradio.download.StationNames.getName(this, themeIndex));
				}

				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, listeningToText);
				startActivity(send);

				handled = true;
				break;

			case kpop.musicradio.download.R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());

					startService(stopIntent);
				}
				handled = true;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be a
	 * different object, then stores its name under "PLAYLIST_MODE" in the playlist preferences. A
	 * null or empty message shows no toast, as on the menu paths.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences preferences = getPlaylistPreferences();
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
	 * Same pattern as setPlaylistMode, but the service is told through setRepeatMode and the name
	 * is stored under "REPEAT_MODE".
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences preferences = getPlaylistPreferences();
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
	 * Negative positions are ignored before anything is played or logged.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) return;

		playTrack(position);

		// Log play event
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_3252b5b3ec");
	}

	/**
	 * Each entry carries the row position as its item id and the action as its group id (6 info, 1
	 * ringtone, 2 notification, 3 alarm, 4 share), and onContextItemSelected reads both back. A
	 * missing playlist or an invalid index adds nothing; a null item gets the generic header and
	 * no info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		if (playlist == null) return;
		if (!playlist.isValidIndex(position)) return;
		AudioItem item = playlist.getItem(position);
		if (item == null) {
			menu.setHeaderTitle(kpop.musicradio.download.R.string.audio_context_menu_title);
		} else {
			menu.setHeaderTitle(item.title);
			menu.add(6,
					position,
					0,
					kpop.musicradio.download.R.string.audio_context_menu_track_info);
		}

		if (ringtoneAllowed && hasTelephony()) {
			menu.add(1,
					position,
					0,
					kpop.musicradio.download.R.string.audio_context_menu_ringtone);
		}

		if (notificationSoundAllowed) {
			menu.add(2,
					position,
					0,
					kpop.musicradio.download.R.string.audio_context_menu_notification_sound);
		}

		if (alarmSoundAllowed) {
			menu.add(3,
					position,
					0,
					kpop.musicradio.download.R.string.audio_context_menu_alarm_sound);
		}

		if (shareAllowed) {
			menu.add(4,
					position,
					0,
					kpop.musicradio.download.R.string.audio_context_menu_share);
		}
	}

	/**
	 * Moves the playlist's current index first, so it changes even when no service is bound. The
	 * service receives this playlist before the play intent with the track index is sent. Clearing
	 * titleView makes updateNowPlayingUi, which sets the title only while titleView is null,
	 * reload the title from the service. A bind starts if none exists, and the UI is updated at
	 * once only when already bound.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		// The item comes from the adapter, not the playlist, so a position the adapter cannot
		// resolve stops here without playing.
		AudioItem item = (adapter != null) ? adapter.getItem(position) : null;
		if (item == null) return;

		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoStart(false);

			Intent playIntent = new Intent(audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());

			playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", position);

			startService(playIntent);

			titleView = null;

			if (!serviceBound) {
				serviceBindPending = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Request 50 returns from the write-settings screen opened by requestWriteSettingsPermission.
	 * If the permission is now granted, the saved request moves on to the storage permission step;
	 * otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1) {
					requestStoragePermission(pendingRequestCode, pendingPosition);
				}
			} else {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The item id is the row position and the group is the action; -1 means there is no position,
	 * and the item goes straight to the base class. Unknown groups also fall through to the base
	 * class, whose result is returned.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;

		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		int group = item.getGroupId();

		switch (group) {
			// Stores the item and shows the progress dialog; onPrepareDialog for id 3 then starts
			// the matching info task.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Ringtone kinds need write-settings access first (on API 23 and above) and storage
			// access second; each step keeps the kind and the position in the pending fields.
			case 1:
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(1, position);
					} else {
						requestWriteSettingsPermission(1, position);
					}
				}
				break;
			case 2:
				if (notificationSoundAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(2, position);
					} else {
						requestWriteSettingsPermission(2, position);
					}
				}
				break;
			case 3:
				if (alarmSoundAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(3, position);
					} else {
						requestWriteSettingsPermission(3, position);
					}
				}
				break;
			// With sharing allowed, an item's text comes from getListeningToText, and the station
			// name is used when that text is empty.
			case 4:
				Intent intent = null;

				if (shareAllowed) {
					if (playlist == null) {
						Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} else {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null) {
							Toast.makeText(this, kpop.musicradio.download.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} else {
							String listeningToText = getListeningToText(audioItem);
							if (listeningToText.length() == 0) {
								listeningToText = getString(kpop.musicradio.download.R.string.listening_to, kpop.musicradio.download.StationNames.getName(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
						}
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Downloads go through the bound cache service when it is available, and otherwise
			// through a started DOWNLOAD intent with AUTOPLAY false. Live streams and items not
			// marked downloadable are skipped.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						Intent downloadIntent;
						if (audioCacheService == null) {
							downloadIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							audioCacheService.download(audioItem.uri);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one this selection does nothing.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			// Deletion follows group 12: a direct call when the cache service is bound, and a
			// DELETE intent otherwise.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						} else {
							audioCacheService.deleteCachedFile(audioItem.uri);
						}
					}
				}
				break;
			// Download then play: the PLAY intent carries the track index, player type, playlist
			// id, manager action prefix, title and a PendingIntent that reloads this playlist's
			// JSON file, and it is wrapped in a PendingIntent handed to the cache service with the
			// download. Each PendingIntent gets a fresh IdGenerator request code, because with
			// flags 0 an existing PendingIntent with the same code and an equal intent would be
			// returned with its old extras.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						final int requestCode = IdGenerator.next();
						final Playlist currentPlaylist = playlist;
						final String title = audioItem.title;

						// Build playback intent
						Intent playIntent = new Intent("kpop.musicradio.download.audio.action.PLAY",
								null,
								this,
								AudioService.class);

						playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", position);
						playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);

						if (currentPlaylist != null) {
							playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", currentPlaylist.id);
						}

						playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("kpop.musicradio.download.extra.TITLE", title);
						}

						Intent loadIntent = Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1594500239_3252b5b3ec_playlist.json");
						playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent == null) {
							Toast.makeText(this, kpop.musicradio.download.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						} else {
							if (audioCacheService != null) {
								audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
							} else {
								Intent downloadIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
								downloadIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(downloadIntent);
							}

							// Log play event
							getAnalyticsEvent();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_3252b5b3ec");
						}
					}
				}
				break;
			// Pause (16), stop (17) and reset (18) act on the service only when it is playing this
			// playlist and the row is its current track; otherwise 16 and 17 do nothing.
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
						boolean alreadyPlayingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(position);
						if (alreadyPlayingThisTrack) {
							audioService.playerType = 3;
							audioService.setAutoStart(false);

							Intent pauseIntent = new Intent(audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());

							startService(pauseIntent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
						boolean alreadyPlayingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(position);
						if (alreadyPlayingThisTrack) {
							audioService.playerType = 3;
							audioService.setAutoStart(false);

							Intent stopIntent = new Intent(audioService.getStopAction(),
									null,
									this,
									audioService.getClass());

							startService(stopIntent);
						}
					}
				}
				break;
			// Reset sets the cached progress of the row's uri to 0, and stops playback first if
			// the row is the current track. The list is redrawn only when something changed.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean notify = false;
						boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
						boolean alreadyPlayingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(position);
						if (alreadyPlayingThisTrack) {
							audioService.playerType = 3;
							audioService.setAutoStart(false);
							audioService.stopPlayback();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							notify = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							notify = true;
						}

						if (notify) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Both groups play the row the same way a tap on it does.
			case 14:
			case 15:
				playTrack(position);
				// Log play event
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_3252b5b3ec");
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Before API 23, writing system settings needs no runtime grant, so it always counts as
	 * allowed there.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Records the request, then asks for storage permission, after an explanation dialog when the
	 * system advises one. When the permission is already granted, it dispatches on
	 * pendingRequestCode, which now equals requestCode, and clears the pending fields. The
	 * dialog's positive button requests with the stored code, so onRequestPermissionsResult sees
	 * 1, 2 or 3; the negative button, any other button and cancel drop the request.
	 */
	private void requestStoragePermission(int requestCode, final int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;

		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			final String message = getString(kpop.musicradio.download.R.string.file_save_permission_request);

			// Permission not granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				// Explain why the permission is needed before asking for it
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1594500239_3252b5b3ec.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingPosition = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingPosition = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
				// The result arrives in onRequestPermissionsResult
			}
		} else {
			switch (pendingRequestCode) {
				case 1:
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingRequestCode = -1;
			pendingPosition = -1;
		}
	}

	/**
	 * The kind comes from the request code and the row from pendingPosition, which was stored
	 * before the request. The pending fields are cleared for every request code, including codes
	 * passed on to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Explains the need, then opens the system write-settings screen for this package with request
	 * code 50, and onActivityResult continues from there. Declining or cancelling drops the
	 * pending request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;

		final String message = getString(kpop.musicradio.download.R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:kpop.musicradio.download"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingPosition = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		});
	}

	/**
	 * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and,
	 * for the ringtone type, a telephony device. Only when all pass is SetRingtoneService started
	 * with the item, the playlist folder and the type; each failure shows its own toast.
	 */
	private void startSetRingtone(int position, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item == null) {
					Toast.makeText(this, kpop.musicradio.download.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(kpop.musicradio.download.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, kpop.musicradio.download.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Run a service to create the ringtone
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							ringtoneIntent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(ringtoneIntent);
						}
					}
				}

			} else {
				Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(kpop.musicradio.download.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only a TelephonyManager that reports PHONE_TYPE_NONE counts as no telephony; a missing
	 * manager is treated as having it.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			result = false;
		}
		return result;
	}

	/**
	 * Maps the three RingtoneManager types to display names for the error toasts. Any other value
	 * throws IllegalArgumentException, and the callers here pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(kpop.musicradio.download.R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(kpop.musicradio.download.R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(kpop.musicradio.download.R.string.alarm_sound);

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Builds the share text for an item: the title with its optional details when a title exists,
	 * plus the uri when the item marks it shareable; without a title, the bare uri. A null item
	 * yields the listening_to string with empty text.
	 */
	private String getListeningToText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {

				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Album, artist and year are joined inside parentheses, with commas only between
				// the values present. For example, title "T", no album, artist "C" and year "G"
				// give "T (C, G)".
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) title += ", " + artist;
						if (hasYear) title += ", " + year;
					} else if (hasArtist) {
						title += artist;
						if (hasYear) title += ", " + year;
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				text = title;
				if (item.isUriShareable()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			} else {
				String source = item.uri;
				if (source != null) {
					if (source.length() > 0) {
						text = item.uri;
					}
				}
			}
		}

		return getString(kpop.musicradio.download.R.string.listening_to, text);
	}

	/**
	 * A null uri never counts as new; a uri that differs from lastFailedUrl does, so an equal uri
	 * skips the stream fetch.
	 */
	private boolean isNewUrl(String requestedUrl) {
		return requestedUrl != null && !requestedUrl.equals(lastFailedUrl);
	}

	/**
	 * Maps the cache entry's file name to a path through the cache service and checks that the
	 * file exists. It returns false without a bound service or with an empty name, and
	 * CacheSyncTask calls it from its background thread.
	 */
	private boolean isCachedFileExisting(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	@Override
	protected void onUserLeaveHint() { }

	/**
	 * Play hands this playlist to the service and starts at the playlist's current index, or at 0
	 * without a playlist. Pause and stop only forward actions. Previous and next go to the service
	 * when it is playing this playlist; otherwise they move the local cursor and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == kpop.musicradio.download.R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;

					Intent playIntent = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());

					playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
					startService(playIntent);

					// Log play event
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_3252b5b3ec");
				}
			} else if (id == kpop.musicradio.download.R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());

					startService(pauseIntent);
				}
			} else if (id == kpop.musicradio.download.R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());

					startService(stopIntent);
				}
			} else if (id == kpop.musicradio.download.R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());

					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == kpop.musicradio.download.R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null,
							this,
							audioService.getClass());

					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, kpop.musicradio.download.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == kpop.musicradio.download.R.id.indicator_shuffle) {
				// Shuffle toggles between the two modes, starting from the mode getShuffleMode
				// reports, and announces the new one in a toast.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(kpop.musicradio.download.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(kpop.musicradio.download.R.string.audio_shuffle_is_off));
				}
			} else if (id == kpop.musicradio.download.R.id.indicator_repeat) {
				// Repeat goes from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at
				// each step; with no playlist the current mode counts as OFF.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch (repeatMode) {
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
	 * Managed dialogs: id 2 is the track info dialog and id 3 the indeterminate progress shown
	 * while info is fetched. The framework creates each one once and calls onPrepareDialog on
	 * every showDialog, so the data is filled in there. Cancelling id 3 cancels the task and
	 * removes the dialog, so the next request builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll offset.
				trackInfoView = inflater.inflate(kpop.musicradio.download.R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(kpop.musicradio.download.R.string.track_info_dialog_title)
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

				dialog = progressDialog;
				progressDialog.setMessage(getString(kpop.musicradio.download.R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingItem = null;

							removeDialog(3);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * For id 2, each section (artist, album, year, stream stats, description) shows its heading,
	 * divider and text only when its value is non-empty; the title shows a placeholder when its
	 * value is empty. For id 3 it starts the fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2 && showingTrackInfo && trackInfoView != null) {
			TextView textView;
			View headerView;
			View lineView;

			textView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.title_text);
			if (textView != null) {
				textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(kpop.musicradio.download.R.string.track_has_no_title));
			}

			headerView = trackInfoView.findViewById(kpop.musicradio.download.R.id.artist_heading);
			lineView = trackInfoView.findViewById(kpop.musicradio.download.R.id.artist_line);
			textView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headerView = trackInfoView.findViewById(kpop.musicradio.download.R.id.album_heading);
			lineView = trackInfoView.findViewById(kpop.musicradio.download.R.id.album_line);
			textView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headerView = trackInfoView.findViewById(kpop.musicradio.download.R.id.year_heading);
			lineView = trackInfoView.findViewById(kpop.musicradio.download.R.id.year_line);
			textView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headerView = trackInfoView.findViewById(kpop.musicradio.download.R.id.shoutcast_heading);
			lineView = trackInfoView.findViewById(kpop.musicradio.download.R.id.shoutcast_line);
			textView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headerView = trackInfoView.findViewById(kpop.musicradio.download.R.id.description_heading);
			lineView = trackInfoView.findViewById(kpop.musicradio.download.R.id.description_line);
			textView = (TextView) trackInfoView.findViewById(kpop.musicradio.download.R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					// The scroll is posted because the new text is not laid out yet; scrollTo
					// clamps to the content height, so an immediate scroll could fall short.
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(kpop.musicradio.download.R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Runnable() {
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch stream stats, unless isNewUrl finds the uri equal to
				// lastFailedUrl, in which case the item is shown with empty stats.
				if (item.type.isLiveStream()) {
					if (isNewUrl(item.uri)) {
						pendingItem = item;

						StreamInfoTask task = new StreamInfoTask(new Shoutcastradio_1594500239_3252b5b3ec_TrackInfoResultListener(this, item));
						pendingTask = task;

						task.execute(item.uri);
					} else {
						// Re-use existing metadata from this stream
						showTrackInfo(item, ShoutcastStats.empty());
					}
				} else {
					// Files fetch tag info: assets through an AssetInfoTask on the asset's file
					// descriptor, and everything else through a RemoteInfoTask on the uri.
					pendingItem = item;
					InfoListener listener = new Shoutcastradio_1594500239_3252b5b3ec_InfoDialogListener(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						pendingTask = task;
						try {
							String fileUrl = item.uri;
							String folder = (playlist != null ? playlist.folder : null);
							// Asset paths are relative to the playlist folder when one is set:
							// folder "f" and uri "a.mp3" open "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileUrl = folder + "/" + fileUrl;
							}

							task.execute(getAssets().openFd(fileUrl));
						} catch (IOException e) {
							e.printStackTrace();

							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										removeDialog(3);
										Toast.makeText(Shoutcastradio_1594500239_3252b5b3ec.this, getString(kpop.musicradio.download.R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						pendingTask = task;
						task.execute(item.uri);
					}
				}
			} else {
				// With no pending item, the same posted close and error toast follow.
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							removeDialog(3);
							Toast.makeText(Shoutcastradio_1594500239_3252b5b3ec.this, getString(kpop.musicradio.download.R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Completes an info fetch. It clears the pending task and item at once, then on the handler's
	 * thread closes the progress dialog, writes the dialog snapshot and shows dialog 2. With stats
	 * other than null or the empty instance, the title gains the current song after two line
	 * separators ("Station", a blank line, "Song"), and the stats text lists status, listeners,
	 * peak, maximum and bitrate, one per line; otherwise only the item title is kept. Artist,
	 * album and year are cleared, and the scroll resets to 0.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastStats shoutcastStats) {
		pendingTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);

					String shoutcastStatsString = "";
					if (shoutcastStats != null && shoutcastStats != ShoutcastStats.empty()) {
						String newLine = System.getProperty("line.separator");

						trackInfoTitle = item.title;
						if (shoutcastStats.getSongTitle().length() > 0) {
							trackInfoTitle += newLine + newLine + shoutcastStats.getSongTitle();
						}

						int statusResId = R.string.metadata_status_offline;
						// Any non-zero status counts as online.
						if (shoutcastStats.status != 0) {
							statusResId = R.string.metadata_status_online;
						}
						shoutcastStatsString = getString(statusResId);
						shoutcastStatsString += newLine;

						shoutcastStatsString += getString(R.string.metadata_current_listeners, shoutcastStats.currentListeners, shoutcastStats.uniqueListeners);
						shoutcastStatsString += newLine;

						shoutcastStatsString += getString(R.string.metadata_peak_listeners, shoutcastStats.peakListeners);
						shoutcastStatsString += newLine;

						shoutcastStatsString += getString(R.string.metadata_max_listeners, shoutcastStats.maxListeners);
						shoutcastStatsString += newLine;

						shoutcastStatsString += getString(R.string.metadata_bitrate, shoutcastStats.bitrate);
					} else {
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = shoutcastStatsString;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2);

					isNewUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Registered in onStart and unregistered in onStop on the local broadcast manager. It drops
	 * every broadcast unless the service is playing this playlist, so playback of a different
	 * playlist does not change these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			// The STATE extra must hold a PlaybackState constant name, since valueOf maps it
			// directly. Paused starts the time blink; Preparing, Playing and Stopped stop it and
			// make the time visible again. Preparing and Stopped reset the progress to 0:00, and
			// the list is redrawn after any state change.
			if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {

				String stateText = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
				intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(stateText)) {
					case Paused:
						updatePlayPauseButtons(false);
						if (progressBlinker != null) {
							progressBlinker.start();
						}
						break;

					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);

						// Stop blinking and show elapsed time
						if (progressBlinker != null && timeView != null) {
							progressBlinker.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						// Reset progress bar
						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setTimeText("0:00");

						break;

					case Playing:
						isSeekBarEnabled();
						isTimeTextEnabled();
						updateNowPlayingUi();

						updatePlayPauseButtons(true);

						// Stop blinking and show elapsed time
						if (progressBlinker != null && timeView != null) {
							progressBlinker.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						break;

					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(kpop.musicradio.download.R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setTimeText("0:00");

						updatePlayPauseButtons(false);

						// Stop blinking and show elapsed time
						if (progressBlinker != null && timeView != null) {
							progressBlinker.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						// Stopping blanks the title, except when it already reads no_track, so
						// that message stays.
						if (statusText != null && !statusText.equals(getString(kpop.musicradio.download.R.string.no_track))) {
							setTrackTitle("");
						}

						break;

				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {

				// Position updates move the seek bar when one exists and always rewrite the time
				// text.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(formatTime(seekPosition));
				} else {
					isTimeTextEnabled();
					int seekPosition = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
					setTimeText(formatTime(seekPosition));
				}

			} else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				isNowPlayingTextEnabled();
				// Empty text is shown as no_track. Non-empty text is blanked while the service is
				// stopped and the title does not already show no_track.
				String nowPlayingText = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(kpop.musicradio.download.R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = getString(kpop.musicradio.download.R.string.no_track);
				}

				setTrackTitle(nowPlayingText);
			} else if ("kpop.musicradio.download.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update here
			} else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {

				// Errors replace the title with the message; a broadcast without one leaves the
				// title as it is.
				String msg = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
				if (msg != null) {
					setTrackTitle(msg);
				}

			}
		}
	}

	/**
	 * Looks up the elapsed-time view lazily and keeps it; without that view in the layout, this
	 * does nothing.
	 */
	private void setTimeText(final String text) {
		if (timeView == null) {
			timeView = (TextView) findViewById(kpop.musicradio.download.R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	/**
	 * statusText is updated even when no title view exists, so the text is still saved and
	 * restored. Setting titleView to null elsewhere forces the next call to look the view up
	 * again.
	 */
	private void setTrackTitle(final String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(kpop.musicradio.download.R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isCachingEnabled();
		}
	}

	private ServiceConnection playerConnection = new ServiceConnection() {
		// Once connected, a paused service on this playlist restarts the blink. If the service
		// holds a non-empty playlist that matches ours, the activity adopts the service's object
		// along with its cursor; if the service holds none or an empty one, it receives ours; a
		// non-matching one is left alone. Auto-play then runs once: canAutoPlay holds when the
		// service is stopped, or paused on another playlist. autoPlayTrackIndex wins over
		// autoPlayOnStart, and both are cleared after the attempt, whether or not it played.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ServiceBinder streamBinder = (ServiceBinder) binder;
			audioService = (AudioService) streamBinder.serviceRef.get();
			serviceBound = true;
			isTimeTextEnabled();
			updateNowPlayingUi();

			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (progressBlinker != null) {
					progressBlinker.start();
				}
			}

			// Synchronize local playlist with the service playlist
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;

						// Update service state
						audioService.playerType = 3;
						audioService.setAutoStart(isCachingEnabled());
						isCachingEnabled();

						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// Update service
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoStart(isCachingEnabled());
				}

				isCachingEnabled();

				boolean canAutoPlay = audioService.isStopped() ||
						(audioService.isPaused() && !playlist.matches(audioService.getPlaylist()));
				if (autoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrackIndex);
					}
					autoPlayTrackIndex = -1;
					autoPlayOnStart = false;
				} else if (autoPlayOnStart) {
					if (canAutoPlay) {
						// Start-up auto-play begins at the first row.
						playTrack(0);
					}
					autoPlayOnStart = false;
				}
			}
		}

		// Only the flag is cleared; audioService keeps its reference until onDestroy.
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Points the cache service at the common "audio_cache.dat" store and folds this screen's
		// own cache file into it, then starts a CacheSyncTask to check each track. The task reads
		// activity fields from its background thread.
		public void onServiceConnected(ComponentName className, IBinder binder) {

			ServiceBinder cacheBinder = (ServiceBinder) binder;
			audioCacheService = (AudioCacheService) cacheBinder.serviceRef.get();
			cacheServiceBound = true;

			audioCacheService.switchTo("audio_cache.dat");

			audioCacheService.mergeAndDelete("Shoutcastradio_1594500239_3252b5b3ec_cache.dat");
			isCachingEnabled();

			cacheTask = new CacheSyncTask();
			cacheTask.activity = Shoutcastradio_1594500239_3252b5b3ec.this;
			cacheTask.execute();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			cacheServiceBound = false;
			pendingLoader = null;
			isCachingEnabled();
		}
	};

	/**
	 * True only when a service is bound, a local playlist exists and the service's playlist
	 * matches it; the receivers, the controls and the blink logic all check this.
	 */
	private boolean isPlayingThisPlaylist() {
		return (audioService != null) && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	// Toggles the elapsed time text on each tick while paused
	private BlinkController progressBlinker = new BlinkController(new Runnable() {
		// Each tick flips the elapsed time between VISIBLE and INVISIBLE; INVISIBLE keeps the
		// view's space in the layout.
		public void run() {
			if (timeView != null) {
				timeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
				timeBlinkOn = !timeBlinkOn;
			}
		}
	});

	/**
	 * Polls itself: every 1000 ms while the service reports playing, it pushes the position into
	 * the seek bar, when one exists, and into the time text; -1 from getPosition shows 0:00. Once
	 * playback stops it does not post itself again, and updateNowPlayingUi starts it anew.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(formatTime(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					isTimeTextEnabled();
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setTimeText(formatTime(seekPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Brings the controls in line with the service, and does nothing unless the service is playing
	 * this playlist. The title is refreshed only when titleView was cleared, the time shows the
	 * current position or 0:00, and the progress poll starts while playing.
	 */
	void updateNowPlayingUi() {
		if (audioService != null && isPlayingThisPlaylist()) {

			if (audioService.hasTrack()) {

				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					if (timeView != null) {
						timeView.postDelayed(progressUpdater, 1000);
					}
				}

			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * A playing flag counts only for this playlist; exactly one of the play and pause buttons is
	 * visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(kpop.musicradio.download.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Preferences file that holds the shuffle and repeat names written by setPlaylistMode and
	 * setRepeatMode; it is separate from the activity-private preferences used for the list
	 * position.
	 */
	private SharedPreferences getPlaylistPreferences() {
		return getSharedPreferences("kpop.musicradio.download.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Cancels a running info fetch and drops references before the base teardown.
	 */
	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * Binds AudioService unless it is bound or a bind is pending, binds the cache service, and
	 * registers three local receivers. Each receiver is guarded by a null check, so a repeated
	 * start does not register it twice, and onStop unregisters and nulls them. The final
	 * updateNowPlayingUi refreshes the controls if the service is already connected.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBindPending) {
			serviceBindPending = true;

			Intent startIntent = new Intent("kpop.musicradio.download.audio.action.START",
					null,
					this,
					AudioService.class);

			startIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);

			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");

			filter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");

			filter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlayingUi();

	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the cache task,
	 * unbinds both services and unregisters the receivers. titleView and seekBar are nulled so the
	 * next start looks them up again, and the refresh animation and any deferred request are
	 * cleared.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);

			serviceBound = false;
			serviceBindPending = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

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

		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	// Hands the new playlist to the service, keeping the track the service is currently on
	private void syncServicePlaylist(Playlist managerPlaylist) {
		// When the service's playlist is not equal to the local one, this returns early unless it
		// matches the manager's, and the service's current track is then located in the manager's
		// list. The service's index is kept when its item is the one playing; if not, the playing
		// item is searched for by identity, then by uri. For example, if service index 2 holds a
		// different item than the one playing and that item is found at 5 in the new list, index 5
		// is set. The manager's playlist also takes the service's playback state.
		if (audioService != null && managerPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(managerPlaylist)) {
						return;
					}
					int servicePlaylistTrackIndex = servicePlaylist.getCurrentIndex();
					if (servicePlaylistTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(servicePlaylistTrackIndex), audioService.getCurrentItem())) {
						AudioItem playingAudioItem = audioService.getCurrentItem();
						if (playingAudioItem != null) {
							servicePlaylistTrackIndex = managerPlaylist.indexOf(playingAudioItem);
							if (servicePlaylistTrackIndex == -1) {
								servicePlaylistTrackIndex = managerPlaylist.indexOfUri(playingAudioItem.uri);
							}
						} else {
							servicePlaylistTrackIndex = -1;
						}
					}

					if (managerPlaylist.isValidIndex(servicePlaylistTrackIndex)) {
						managerPlaylist.setCurrentIndex(servicePlaylistTrackIndex);
					}
				}

				managerPlaylist.playerState = audioService.getPlaybackState();
			}

			audioService.setPlaylist(managerPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Handles the manager's answers. LOADED and EXPANDED replace the local playlist with the
	 * manager's, reset repeat to the default, keep the current shuffle mode, sync the service and
	 * refresh the adapter. playAfterUpdate is computed before the swap, so it compares the service
	 * with the old playlist. NOT_LOADED falls back to expansion, and an ERROR_EXPANDING status
	 * stops the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Use service playlist when it has been created
				boolean playAfterUpdate = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist managerPlaylist = Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.getCurrentPlaylist();
				if (managerPlaylist != null) {
					playlist = managerPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					updateAdapter();
					// LOADED writes the playlist back at once through savePlaylist; EXPANDED does
					// not, because expandPlaylist already asked the manager to save after
					// expanding.
					savePlaylist();

					if (playAfterUpdate) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					isSeekBarEnabled();
					isTimeTextEnabled();
					updateNowPlayingUi();

					if (audioService != null) {
						if (isPlayingThisPlaylist()) {
							if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
								// Force player UI into paused state
								if (progressBlinker != null) {
									progressBlinker.start();
								}
							}
						}
					}

					isCachingEnabled();
				}

			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Use service playlist when it has been created
				boolean playAfterUpdate = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist managerPlaylist = Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.getCurrentPlaylist();
				if (managerPlaylist != null) {
					playlist = managerPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					updateAdapter();

					if (playAfterUpdate) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					isCachingEnabled();
				}

				// The animation stops even when the manager produced no playlist.
				stopRefreshAnimation();
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.broadcast.ERROR".equals(action)) {

				String status = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must hold a PlaylistStatus constant name for valueOf.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						// Handle errors arising from user action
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

	/**
	 * Publishes the local playlist as the manager's current playlist and asks the manager to save
	 * it to the JSON file named here, the same file loadPlaylist loads.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.SAVE",
				null,
				this,
				Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.class);

		saveIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_3252b5b3ec_playlist.json");

		Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Seeds the manager with a playlist built from the builder alone, with the shared id, modes
	 * and owner class, then asks it to expand the four resource arrays and save the result. The
	 * refresh animation runs until an EXPANDED or ERROR_EXPANDING broadcast stops it.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_3252b5b3ec.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Shoutcastradio_1594500239_3252b5b3ec/radio_playlist_4";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1594500239_3252b5b3ec_PlaylistManager.setCurrentPlaylist(builder.build());

		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_files);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_titles);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_descriptions);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", kpop.musicradio.download.R.array.Shoutcastradio_1594500239_3252b5b3ec_track_types);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_3252b5b3ec_playlist.json");
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. With a bound service it tries auto-play once, as playerConnection
	 * does: a requested track wins over the start-up default, and playback starts only when the
	 * service is stopped or paused on another playlist.
	 */
	private void updateAdapter() {
		if (recyclerView == null) return;

		if (recyclerView.getAdapter() == null) {
			AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1594500239_3252b5b3ec);
			recyclerView.setAdapter(adapter);
		} else {
			AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(autoPlayTrackIndex);
				} else if (audioService.isPaused() && !playingThisPlaylist) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			} else if (autoPlayOnStart) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !playingThisPlaylist) {
					playTrack(0);
				}
			} else {
				return;
			}
			autoPlayOnStart = false;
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
	 * One listener serves both buttons and tells them apart through which; a cancel, such as the
	 * back key, goes to the cancel listener.
	 */
	private void showConfirmDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, clickListener);
		builder.setNegativeButton(android.R.string.cancel, clickListener);
		builder.setOnCancelListener(cancelListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Reuses a single Toast and updates its text, rather than making one toast per message; null
	 * or empty text is ignored.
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

	// Brings the cache state of every playlist item in line with the files on disk and the player state
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Set before execute; the task reads the activity's playlist and services directly from
		 * its background thread.
		 */
		Shoutcastradio_1594500239_3252b5b3ec activity;

		/**
		 * For each track the cache knows: a complete entry becomes incomplete when its file is
		 * gone or caching is disabled, and a DOWNLOADED but incomplete entry becomes complete if
		 * its file exists, or NONE otherwise. With auto download on, QUEUED tracks that are
		 * downloadable and not live start downloading; without it, PLAYING or STREAMING entries
		 * that are not the current track become STOPPED. The current track of this playlist then
		 * takes STREAMING, PLAYING or PAUSED from the service. Without a service, only the
		 * completeness rules run. Returns whether any status changed.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean cacheAvailable = CachePolicy.isCacheEnabled();
				boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
					AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem trackItem = activity.playlist.getItem(i);
						if (trackItem != null) {
							String url = trackItem.uri;
							boolean isCurrent = trackItem.isSameAs(currentItem);
							if (activity.audioCacheService.containsItem(url)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(url);
								if (cacheItem.complete) {
									if (!(cacheAvailable && activity.isCachedFileExisting(cacheItem.fileName))) {
										activity.audioCacheService.setComplete(url, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheAvailable && activity.isCachedFileExisting(cacheItem.fileName)) {
										activity.audioCacheService.setComplete(url, true);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
										activity.audioCacheService.download(trackItem.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
									activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							if (playingThisPlaylist && isCurrent) {
								CacheItem.CacheState newState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										newState = CacheItem.CacheState.STREAMING;
									} else {
										newState = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										// When the service is neither playing nor paused, the
										// current track's stored state is left as it is.
										continue;
									}
									newState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setStatus(url, newState);
								changed = true;
							}
						}
					}
				} else {
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem trackItem = activity.playlist.getItem(i);
						if (trackItem != null) {
							String url = trackItem.uri;
							if (activity.audioCacheService.containsItem(url)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(url);
								if (cacheItem.complete) {
									if (cacheAvailable && activity.isCachedFileExisting(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setComplete(url, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheAvailable && activity.isCachedFileExisting(cacheItem.fileName)) {
										activity.audioCacheService.setComplete(url, true);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {}

		/**
		 * Redraws the list only when the task finished without being cancelled and reported a
		 * change.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
