/*
 * Runs a radio screen that lists a playlist of tracks and streams and controls a bound audio
 * service by sending it play, pause, stop, previous and next intents. It also keeps a file-cache
 * service's per-track records in step with the disk and with what is playing. The playlist is
 * either built at once from resource arrays or requested from a playlist-manager service, whose
 * broadcasts hand the result back through PlaylistManagerReceiver. onStart binds both services and
 * registers three local receivers, and onStop undoes all of it. The activity's playlist field is
 * shared by every path. On connection it is replaced by the service's own instance when the two
 * match, so both sides then work on one object.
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
 * Implements the adapter's row-click and context-menu callbacks, so taps on list rows come back to
 * onItemClick, onCreateContextMenu and onContextItemSelected.
 */
public class Shoutcastradio_1594500239_950df16257 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.ContextMenuListener {
	/**
	 * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still
	 * hold the last service after onStop. Because binding completes asynchronously, nearly every
	 * path checks it for null.
	 */
	private AudioService audioService;
	private ServiceConnection audioServiceConnection;
	private AudioServiceReceiver audioServiceReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Tint for the control icons and texts. applyToolbarTheme replaces this initial value with a
	 * theme colour or with the colour handed to onToolbarSwatchReady.
	 */
	private int baseToolbarColor;
	private int toolbarTextColor;
	/**
	 * audioServiceBinding is raised when a bind is requested, and audioServiceBound once the
	 * connection arrives. onStart binds only when both are false, so a repeated onStart does not
	 * issue a second bind.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	/**
	 * Gate which context-menu entries are added and acted on. Ringtone, notification and alarm
	 * start disabled, so by default only track info and share are offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuShown = true;
	protected RecyclerView playlistRecycler;
	protected LinearLayoutManager playlistLayoutManager;
	private static boolean enabled = true;
	/**
	 * True when the resource arrays describe a playlist that the playlist-manager service must
	 * expand. It then decides whether create, restart and stop load, expand or save, and it is
	 * kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh launch that did not come from a notification. It is consumed once, to
	 * start track 0, by whichever of onServiceConnected or refreshAdapter first has both a
	 * playlist and the service.
	 */
	private boolean autoPlayPending;
	/**
	 * Last text put in the title view. It is saved and restored with the instance state, and a
	 * stop compares it with the no-track string to decide whether to blank the title.
	 */
	private String statusText;
	private boolean resumedAfterRetain;
	/**
	 * Created on the thread that constructs the activity, which is the main thread, so results of
	 * background queries can post their dialog changes back to the UI.
	 */
	private final Handler uiHandler = new Handler();
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	/**
	 * Blinks the clock while playback is paused. The Paused state starts it, and Stopped,
	 * Preparing and Playing stop it and force the clock visible again.
	 */
	private final BlinkController progressBlinker;
	private boolean progressVisible = false;
	private Runnable progressUpdater;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 meaning none. It takes
	 * precedence over autoPlayPending and is reset after a single attempt, whether or not the
	 * service state allowed playing.
	 */
	private int autoPlayTrack = -1;
	private Playlist playlist;
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	private ServiceConnection audioCacheConnection;
	private AudioCacheService audioCacheService;
	private boolean audioCacheBound;
	private CacheStatus cachedItemInfo;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SyncCacheTask syncCacheTask;
	private int lastRotation = -1;
	/**
	 * Keeps the refresh action in the options menu. It is set only for expandable playlists.
	 */
	private boolean refreshNeeded;
	/**
	 * Contents of the track-info dialog (id 2). loadTrackInfo fills them and onSaveInstanceState
	 * stores them, so after a rotation the dialog shows the same text and scroll offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3), read by onPrepareDialog,
	 * cleared when the query finishes or is cancelled, and saved as a parcelable with the instance
	 * state.
	 */
	AudioItem pendingItem;
	/**
	 * The running info query, kept so that cancelling the progress dialog, or onDestroy, can
	 * cancel it.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Live-stream URI for which onPrepareDialog shows empty stats instead of querying. It is
	 * carried across recreation under the LastBad7Html key.
	 */
	volatile String lastFailedUrl;
	/**
	 * True while dialog 2 is up. Its OK and cancel listeners clear it, and when it is set onCreate
	 * loads the saved playlist with a maximum age of 0.
	 */
	boolean trackInfoShowing;
	private View trackInfoView;
	private int toolbarColor;
	/**
	 * Index handed to StationNames for the fallback share text. onCreate fills in the default
	 * index while it is still -1.
	 */
	int infoIconId = -1;
	/**
	 * Request code (1 ringtone, 2 notification, 3 alarm) and track index held while a permission
	 * dialog or the settings screen is open. -1 means nothing is pending, and the result handlers
	 * and dialog listeners reset both.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingPermissionTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single toast reused by showToast, so a new message replaces the visible one instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * refreshSpinning records a spinner request made before the options menu existed, and
	 * onCreateOptionsMenu replays it once refreshMenuItem is known.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinning;

	/**
	 * Builds the two runnables and both service connections here. They capture the activity, so
	 * callbacks that arrive after binding can update its fields.
	 */
	public Shoutcastradio_1594500239_950df16257() {
		this.baseToolbarColor = -536870913;
		this.toolbarTextColor = -536870913;
		// Each tick applies progressVisible and then flips it, so the clock alternates between
		// visible (0) and invisible (4), keeping its space in the layout while paused.
		this.progressBlinker = new BlinkController(new Runnable() {
			@Override
			public void run() {
				if (Shoutcastradio_1594500239_950df16257.this.timeCurrentView != null) {
					Shoutcastradio_1594500239_950df16257.this.timeCurrentView.setVisibility(Shoutcastradio_1594500239_950df16257.this.progressVisible ? 0 : 4);
					Shoutcastradio_1594500239_950df16257.this.progressVisible = !Shoutcastradio_1594500239_950df16257.this.progressVisible;
				}
			}
		});
		// Refreshes the seek bar and clock from the service and reposts itself every 1000 ms only
		// while the service is playing. Pausing or stopping therefore ends the loop without
		// removing the callback.
		this.progressUpdater = new Runnable() {
			@Override
			public void run() {
				if (Shoutcastradio_1594500239_950df16257.this.audioService != null) {
					int position;
					if (Shoutcastradio_1594500239_950df16257.this.seekBar != null) {
						position = Shoutcastradio_1594500239_950df16257.this.audioService.getPosition();
						// A position of -1 means the service has no position to report, and the
						// clock then shows 0:00.
						if (position != -1) {
							Shoutcastradio_1594500239_950df16257.this.seekBar.setProgress(position);
							Shoutcastradio_1594500239_950df16257.this.setTimeText(TimeFormatter.format(position));
						} else {
							Shoutcastradio_1594500239_950df16257.this.seekBar.setProgress(position);
							Shoutcastradio_1594500239_950df16257.this.setTimeText("0:00");
						}
						// The seek bar carries the next tick when it exists; otherwise the clock
						// view does.
						if (Shoutcastradio_1594500239_950df16257.this.audioService.isPlaying()) {
							Shoutcastradio_1594500239_950df16257.this.seekBar.postDelayed(Shoutcastradio_1594500239_950df16257.this.progressUpdater, 1000);
							return;
						}
						return;
					}
					position = Shoutcastradio_1594500239_950df16257.this.audioService.getPosition();
					if (position != -1) {
						Shoutcastradio_1594500239_950df16257.this.setTimeText(TimeFormatter.format(position));
					} else {
						Shoutcastradio_1594500239_950df16257.this.setTimeText("0:00");
					}
					if (Shoutcastradio_1594500239_950df16257.this.audioService.isPlaying()) {
						Shoutcastradio_1594500239_950df16257.this.timeCurrentView.postDelayed(Shoutcastradio_1594500239_950df16257.this.progressUpdater, 1000);
					}
				}
			}
		};
		this.audioServiceConnection = new ServiceConnection() {
			// On connection, takes the service from the binder, redraws the controls and
			// reconciles playlists. If the service holds a matching non-empty playlist, the
			// activity adopts that instance. If it holds none, the activity's playlist is pushed
			// to it. A non-matching playlist in the service is left in place. Any autoplay request
			// is handled last.
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				Shoutcastradio_1594500239_950df16257.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
				Shoutcastradio_1594500239_950df16257.this.audioServiceBound = true;
				Shoutcastradio_1594500239_950df16257.this.updateNowPlayingUi();
				if (Shoutcastradio_1594500239_950df16257.this.audioService != null && Shoutcastradio_1594500239_950df16257.this.isCurrentPlaylistActive()) {
					AudioService.PlaybackState playbackState = Shoutcastradio_1594500239_950df16257.this.audioService.getPlaybackState();
					// A service already paused on this playlist gets the blinking clock at once,
					// without waiting for a state broadcast.
					if (playbackState == AudioService.PlaybackState.Paused && Shoutcastradio_1594500239_950df16257.this.progressBlinker != null) {
						Shoutcastradio_1594500239_950df16257.this.progressBlinker.start();
					}
				}
				if (Shoutcastradio_1594500239_950df16257.this.playlist != null && Shoutcastradio_1594500239_950df16257.this.audioService != null) {
					Playlist servicePlaylist = Shoutcastradio_1594500239_950df16257.this.audioService.getPlaylist();
					if (servicePlaylist != null && servicePlaylist.size() != 0) {
						// Adopting the service's instance lets index and state changes made by
						// either side be seen by both.
						if (Shoutcastradio_1594500239_950df16257.this.playlist.matches(servicePlaylist)) {
							Shoutcastradio_1594500239_950df16257.this.playlist = servicePlaylist;
							Shoutcastradio_1594500239_950df16257.this.audioService.playerType = 3;
							Shoutcastradio_1594500239_950df16257.this.audioService.setAutoStart(false);
							AudioListAdapter adapter = (AudioListAdapter) Shoutcastradio_1594500239_950df16257.this.playlistRecycler.getAdapter();
							if (adapter != null) {
								adapter.setPlaylist(servicePlaylist);
							}
						}
					} else {
						Shoutcastradio_1594500239_950df16257.this.audioService.setPlaylist(Shoutcastradio_1594500239_950df16257.this.playlist);
						Shoutcastradio_1594500239_950df16257.this.audioService.playerType = 3;
						Shoutcastradio_1594500239_950df16257.this.audioService.setAutoStart(false);
					}
					boolean isActive = Shoutcastradio_1594500239_950df16257.this.playlist.matches(Shoutcastradio_1594500239_950df16257.this.audioService.getPlaylist());
					// Autoplay takes over only an idle service, or one paused on a different
					// playlist. For example, with the service paused on playlist B and this screen
					// showing A, canAutoPlay is true; paused on A itself, it is false.
					boolean canAutoPlay = Shoutcastradio_1594500239_950df16257.this.audioService.isStopped() || (Shoutcastradio_1594500239_950df16257.this.audioService.isPaused() && !isActive);
					// An explicit track index wins over autoPlayPending. Both are cleared after
					// one try, so a later reconnect does not restart playback.
					if (Shoutcastradio_1594500239_950df16257.this.autoPlayTrack >= 0) {
						if (canAutoPlay) {
							Shoutcastradio_1594500239_950df16257.this.playTrack(Shoutcastradio_1594500239_950df16257.this.autoPlayTrack);
						}
						Shoutcastradio_1594500239_950df16257.this.autoPlayTrack = -1;
						Shoutcastradio_1594500239_950df16257.this.autoPlayPending = false;
					} else if (Shoutcastradio_1594500239_950df16257.this.autoPlayPending) {
						if (canAutoPlay) {
							Shoutcastradio_1594500239_950df16257.this.playTrack(0);
						}
						Shoutcastradio_1594500239_950df16257.this.autoPlayPending = false;
					}
				}
			}

			// Only the bound flag is cleared here; audioService keeps its last reference until
			// onDestroy.
			@Override
			public void onServiceDisconnected(ComponentName className) {
				Shoutcastradio_1594500239_950df16257.this.audioServiceBound = false;
			}
		};
		this.audioCacheBound = false;
		this.setRingtoneReceiver = null;
		this.playlistManagerReceiver = null;
		this.syncCacheTask = null;
		this.refreshNeeded = false;
		this.metadataTask = null;
		this.lastFailedUrl = null;
		this.trackInfoShowing = false;
		this.refreshSpinning = false;
		this.audioCacheConnection = new ServiceConnection() {
			// Switches the cache service to audio_cache.dat and calls mergeAndDelete with this
			// activity's own cache file name. It then starts SyncCacheTask to reconcile the
			// per-track cache records.
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				Shoutcastradio_1594500239_950df16257.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
				Shoutcastradio_1594500239_950df16257.this.audioCacheBound = true;
				Shoutcastradio_1594500239_950df16257.this.audioCacheService.switchTo("audio_cache.dat");
				Shoutcastradio_1594500239_950df16257.this.audioCacheService.mergeAndDelete("Shoutcastradio_1594500239_950df16257_cache.dat");
				Shoutcastradio_1594500239_950df16257.this.syncCacheTask = new SyncCacheTask();
				// The task reads the activity's fields directly, so it needs this reference before
				// execute.
				Shoutcastradio_1594500239_950df16257.this.syncCacheTask.activity = Shoutcastradio_1594500239_950df16257.this;
				Shoutcastradio_1594500239_950df16257.this.syncCacheTask.execute();
			}

			// Drops cachedItemInfo when the binding is lost; audioCacheService itself stays set.
			@Override
			public void onServiceDisconnected(ComponentName className) {
				Shoutcastradio_1594500239_950df16257.this.audioCacheBound = false;
				Shoutcastradio_1594500239_950df16257.this.cachedItemInfo = null;
			}
		};
	}

	/**
	 * Inflates the radio controls into their stub, wires the buttons and restores dialog, menu and
	 * title state. It then obtains the playlist in one of three ways: it waits for a busy manager,
	 * asks the manager to load an expandable playlist from file, or builds a static one
	 * synchronously from resource arrays and attaches the adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean gotTrackInfo = false;
		super.onCreate(savedInstanceState);
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1594500239_950df16257_activity_title);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 (View.NO_ID) keeps the inflated layout's own root id instead of
			// overriding it.
			controlsStub.setInflatedId(-1);
			if (controlsStub.inflate() == null) {
				controlsStub.setVisibility(8);
			}
		}
		// Each control is looked up only when not already cached, and is wired only if the layout
		// contains it.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		this.playlistRecycler = (RecyclerView) findViewById(R.id.recycler);
		// A fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
		// change.
		this.playlistRecycler.setHasFixedSize(true);
		this.playlistLayoutManager = new LinearLayoutManager(this);
		this.playlistRecycler.setLayoutManager(this.playlistLayoutManager);
		if (this.infoIconId == -1) {
			this.infoIconId = StationNames.getDefaultIndex(this);
		}
		// State is restored before the playlist load is chosen, because the track-info flags below
		// change that load's maximum age.
		if (savedInstanceState != null) {
			this.trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			// gotTrackInfo ends up true when the info dialog was showing or an info query was
			// still pending.
			gotTrackInfo = this.trackInfoShowing;
			this.lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				gotTrackInfo = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// Puts the last title back at once, so the controls are not blank until the service
			// reports.
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean startedFromNotification = false;
		Intent createIntent = getIntent();
		if (createIntent != null) {
			this.autoPlayTrack = createIntent.getIntExtra("AutoPlayTrack", -1);
			startedFromNotification = createIntent.getBooleanExtra("fromNotification", false);
		}
		// Autoplay is requested only for a genuinely new launch. A recreation, or a launch from
		// the notification, leaves playback as it is.
		this.autoPlayPending = savedInstanceState == null && !startedFromNotification;
		// While the manager is busy with this playlist no new request is sent, and its broadcast
		// will deliver the result. Expandability is recomputed here only on a fresh launch,
		// because a recreation restored it.
		if (Shoutcastradio_1594500239_950df16257_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_950df16257_track_types, R.array.Shoutcastradio_1594500239_950df16257_track_files);
				this.refreshNeeded = this.playlistExpandable;
			}
			if (Shoutcastradio_1594500239_950df16257_PlaylistManager.isExpanding(this)) {
				// Shows the refresh spinner again for an expansion that is already running.
				startRefreshSpinner();
			}
		} else {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1594500239_950df16257_track_types, R.array.Shoutcastradio_1594500239_950df16257_track_files);
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				// A saved playlist file up to 86400000 ms (24 hours) old is accepted. When the
				// info dialog was showing or its query was pending, 0 is passed instead.
				long age = 86400000;
				if (this.trackInfoShowing || gotTrackInfo) {
					age = 0;
				}
				loadPlaylistFromFile(age);
			} else {
				// Static playlist: built from the four resource arrays with repeat off. Here
				// playlist and audioService are both still null, so getPlaylistMode yields
				// SEQUENTIAL.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Shoutcastradio_1594500239_950df16257/radio_playlist_11";
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Shoutcastradio_1594500239_950df16257_track_files, R.array.Shoutcastradio_1594500239_950df16257_track_titles, R.array.Shoutcastradio_1594500239_950df16257_track_descriptions, R.array.Shoutcastradio_1594500239_950df16257_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				this.playlist = resourceBuilder.build();
				refreshAdapter();
			}
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change playback
		// volume on this screen.
		setVolumeControlStream(3);
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
		// -1 tells applyToolbarTheme to take the base colour from the theme.
		applyToolbarTheme(-1);
	}

	/**
	 * A first argument of -1 leaves the controls bar background unchanged. The second argument is
	 * always forwarded, so passing -1 there falls back to the theme colour.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColorValue, int baseColor) {
		if (toolbarColorValue != -1) {
			this.toolbarColor = toolbarColorValue;
			LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControlsLayout != null) {
				musicControlsLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		applyToolbarTheme(baseColor);
	}

	/**
	 * Compares against Environment.MEDIA_MOUNTED ("mounted"), so read-only, shared or absent
	 * storage counts as unavailable.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Before API 23 there is no runtime grant for writing system settings, so it is treated as
	 * granted.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. When no TelephonyManager is returned at
	 * all, the device is assumed to have telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != 0;
	}

	/**
	 * Prefers the activity's playlist mode, then the service's shuffle mode, and finally
	 * SEQUENTIAL when neither exists.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode playlistMode = null;
		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.shuffleMode;
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getShuffleMode();
			} else {
				playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Scrolls to the row that savePlaybackState stored under listIndex, or to 0 when nothing was
	 * stored.
	 */
	void restoreScrollPosition() {
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int firstVisibleChild = preferences.getInt("listIndex", 0);
			if (this.playlistLayoutManager != null) {
				this.playlistLayoutManager.scrollToPosition(firstVisibleChild);
			}
		}
	}

	/**
	 * Stores the first fully visible row (0 when no row is fully visible), plus the playlist's
	 * player state name and current index, in this activity's private preferences. commit writes
	 * synchronously before returning.
	 */
	void savePlaybackState() {
		if (this.playlistLayoutManager != null) {
			int firstVisibleChild = this.playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleChild == -1) {
				firstVisibleChild = 0;
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisibleChild);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.playerState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Starts the manager's LOAD action for the JSON file with the given age limit.
	 * PlaylistManagerReceiver gets the reply: PLAYLIST_LOADED installs the playlist, and
	 * PLAYLIST_NOT_LOADED starts an expansion.
	 */
	private void loadPlaylistFromFile(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1594500239_950df16257_PlaylistManager.class);
		loadIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_950df16257_playlist.json");
		loadIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}

	/**
	 * Shows the spinner now if the menu item exists. Otherwise refreshSpinning remembers the
	 * request so onCreateOptionsMenu can show it later.
	 */
	private void startRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_progress);
			this.refreshSpinning = false;
			return;
		}
		this.refreshSpinning = true;
	}

	private void stopRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			MenuItemCompat.setActionView(this.refreshMenuItem, null);
		}
		this.refreshSpinning = false;
	}

	/**
	 * Binds the audio service with its START action and player type, binds the cache service, and
	 * registers three local receivers. Each step is guarded by its flag or field, so only what
	 * onStop released is redone.
	 */
	@Override
	public void onStart() {
		super.onStart();
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.audioServiceBound && !this.audioServiceBinding) {
			this.audioServiceBinding = true;
			Intent bindIntent = new Intent("kpop.musicradio.download.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
			// Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not
			// running.
			bindService(bindIntent, this.audioServiceConnection, 1);
		}
		if (!this.audioCacheBound) {
			bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, 1);
		}
		if (this.audioServiceReceiver == null) {
			// Registered through LocalBroadcastManager, these receivers only get broadcasts sent
			// inside this app's process.
			IntentFilter filter = new IntentFilter("kpop.musicradio.download.broadcast.STATE_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.POSITION_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.TRACK_CHANGED");
			filter.addAction("kpop.musicradio.download.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET");
			filter.addAction("kpop.musicradio.download.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new SetRingtoneReceiver();
			if (this.setRingtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new PlaylistManagerReceiver();
			if (this.playlistManagerReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		// Has an effect only when audioService is already set, for example when returning after
		// onStop, which keeps the reference.
		updateNowPlayingUi();
	}

	/**
	 * Playlist matching gates the broadcast handling and the control updates, so a service busy
	 * with some other playlist leaves this screen's controls alone.
	 */
	private boolean isCurrentPlaylistActive() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * When the service plays this playlist: shows its title if no title view is cached, shows the
	 * formatted position or 0:00, starts the one-second updater while playing, and sets the
	 * play/pause pair.
	 */
	void updateNowPlayingUi() {
		if (this.audioService != null && isCurrentPlaylistActive()) {
			int position;
			if (this.audioService.hasTrack()) {
				// A cached title view means the title is already kept current by setTrackTitle.
				// playTrack clears the cache so that the next call here reads the new now-playing
				// text.
				if (this.trackTitleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				position = this.audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (this.audioService.isPlaying() && this.timeCurrentView != null) {
					this.timeCurrentView.postDelayed(this.progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * Pause is shown, and play hidden with GONE (8), only while the service plays this playlist.
	 * While it plays something else, play stays visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPauseButton = false;
		if (isPlaying && isCurrentPlaylistActive()) {
			showPauseButton = true;
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPauseButton) {
				this.playButton.setVisibility(8);
			} else {
				this.playButton.setVisibility(0);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPauseButton) {
				this.pauseButton.setVisibility(0);
			} else {
				this.pauseButton.setVisibility(8);
			}
		}
	}

	/**
	 * With -1, the base colour comes from the primary colour of the theme's toolbar_theme, if that
	 * attribute resolves; otherwise the given colour is used. The controls are then tinted with
	 * SRC_IN, which keeps each icon's shape and replaces its colour.
	 */
	private void applyToolbarTheme(int baseColor) {
		int t;
		if (baseColor == -1) {
			t = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (t != 0) {
				baseColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, t));
				this.baseToolbarColor = baseColor;
			}
		} else {
			this.baseToolbarColor = baseColor;
		}
		this.toolbarTextColor = this.baseToolbarColor;
		t = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (t != 0) {
			this.toolbarTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, t), this.baseToolbarColor);
		}
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(this.baseToolbarColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(this.baseToolbarColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(this.baseToolbarColor);
		}
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(this.baseToolbarColor);
		}
		ImageView stop = (ImageView) findViewById(R.id.stop);
		if (stop != null) {
			stop.setColorFilter(this.baseToolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Produces "radio_event" by lower-casing "Radio" and adding the suffix.
	 */
	private static String getAnalyticsEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Publishes a playlist holding only id, source, modes and owner to the manager, then starts
	 * its EXPAND action with the four resource array ids and the file name, asking it to save
	 * afterwards. PLAYLIST_EXPANDED later hands the filled playlist back.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1594500239_950df16257_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Shoutcastradio_1594500239_950df16257/radio_playlist_11";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		// The playlist travels through a static setter rather than the intent, so it must be set
		// before startService.
		Shoutcastradio_1594500239_950df16257_PlaylistManager.setCurrentPlaylist(builder.build());
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1594500239_950df16257_track_files);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1594500239_950df16257_track_titles);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1594500239_950df16257_track_descriptions);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1594500239_950df16257_track_types);
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_950df16257_playlist.json");
		expandIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshSpinner();
	}

	/**
	 * statusText is recorded even when the view cannot be found, so the text still reaches
	 * onSaveInstanceState.
	 */
	private void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(trackTitle);
		}
	}

	private void setTimeText(String time) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(time);
		}
	}

	/**
	 * Always sets the playlist's current index. If the adapter has that row and the service is
	 * set, it then pushes the playlist to the service and sends its play action with the index.
	 * When the service is no longer bound, the same intent is also used to bind it again.
	 */
	private void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		AudioItem track = null;
		// Playing needs the adapter's row, so before refreshAdapter attaches an adapter only the
		// index is recorded.
		AudioListAdapter adapter = (AudioListAdapter) this.playlistRecycler.getAdapter();
		if (adapter != null) {
			track = adapter.getItem(trackIndex);
		}
		if (track != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 3;
			this.audioService.setAutoStart(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached title view makes the following updateNowPlayingUi fetch the new
			// now-playing text.
			this.trackTitleView = null;
			if (this.audioServiceBound) {
				updateNowPlayingUi();
				return;
			}
			this.audioServiceBinding = true;
			bindService(intent, this.audioServiceConnection, 1);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Dialog 2 shows track info, and both of its listeners clear trackInfoShowing. Dialog 3 is an
	 * indeterminate progress dialog. Cancelling it cancels the running query and removes the
	 * dialog, so it is rebuilt from scratch next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				// The inflated view is kept so onPrepareDialog can fill its fields and
				// onSaveInstanceState can read its scroll offset.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Shoutcastradio_1594500239_950df16257.this.trackInfoShowing = false;
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Shoutcastradio_1594500239_950df16257.this.trackInfoShowing = false;
					}
				};
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, closeListener).setOnCancelListener(cancelListener).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (Shoutcastradio_1594500239_950df16257.this.metadataTask != null) {
							// cancel(true) may interrupt the worker thread. Clearing pendingItem
							// keeps the abandoned item out of the saved instance state.
							Shoutcastradio_1594500239_950df16257.this.metadataTask.cancel(true);
							Shoutcastradio_1594500239_950df16257.this.metadataTask = null;
							Shoutcastradio_1594500239_950df16257.this.pendingItem = null;
							Shoutcastradio_1594500239_950df16257.this.removeDialog(3);
						}
					}
				};
				progressDialog.setOnCancelListener(progressCancelListener);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * For dialog 2, each heading, divider and text trio is shown only when its string is non-empty
	 * and set to GONE otherwise; an empty title shows a placeholder instead of being hidden. For
	 * dialog 3, the background query for pendingItem is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.trackInfoShowing && this.trackInfoView != null) {
				TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
						title.setText(getString(R.string.track_has_no_title));
					} else {
						title.setText(this.trackInfoTitle);
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(0);
					}
					if (artistLine != null) {
						artistLine.setVisibility(0);
					}
					if (artist != null) {
						artist.setText(this.trackInfoArtist);
						artist.setVisibility(0);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(8);
					}
					if (artistLine != null) {
						artistLine.setVisibility(8);
					}
					if (artist != null) {
						artist.setVisibility(8);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(0);
					}
					if (albumLine != null) {
						albumLine.setVisibility(0);
					}
					if (album != null) {
						album.setText(this.trackInfoAlbum);
						album.setVisibility(0);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(8);
					}
					if (albumLine != null) {
						albumLine.setVisibility(8);
					}
					if (album != null) {
						album.setVisibility(8);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(0);
					}
					if (yearLine != null) {
						yearLine.setVisibility(0);
					}
					if (year != null) {
						year.setText(this.trackInfoYear);
						year.setVisibility(0);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(8);
					}
					if (yearLine != null) {
						yearLine.setVisibility(8);
					}
					if (year != null) {
						year.setVisibility(8);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(0);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(0);
					}
					if (shoutcast != null) {
						shoutcast.setText(this.trackInfoShoutcast);
						shoutcast.setVisibility(0);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(8);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(8);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(8);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(8);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(8);
					}
					if (description != null) {
						description.setVisibility(8);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(0);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(0);
					}
					if (description != null) {
						description.setText(this.trackInfoDescription);
						description.setVisibility(0);
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out the
							// new text; scrolling earlier would be limited by the old content
							// height.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, Shoutcastradio_1594500239_950df16257.this.trackInfoScrollY);
								}
							});
						}
					}
				}
			}
		} else if (id == 3) {
			// Live streams query stream stats unless this URI is lastFailedUrl, in which case empty
			// stats are shown at once. Other tracks read ID3 tags from an asset or from a remote
			// URI.
			final AudioItem item = this.pendingItem;
			// Captured in a final local because the listeners and runnables below keep using it.
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (hasNewHtml(item.uri)) {
						this.pendingItem = item;
						// Stream stats come back through TrackInfoResultListener, and file tags
						// through InfoDialogListener. Both receive the activity and the item.
						StreamInfoTask streamQuery = new StreamInfoTask(new TrackInfoResultListener(this, item));
						this.metadataTask = streamQuery;
						streamQuery.execute(new String[]{item.uri});
						return;
					}
					loadTrackInfo(item, ShoutcastStats.empty());
					return;
				}
				this.pendingItem = item;
				InfoListener metadataListener = new InfoDialogListener(this, item);
				if (item.isAsset()) {
					AssetInfoTask id3Query = new AssetInfoTask(metadataListener);
					this.metadataTask = id3Query;
					try {
						String filename = item.uri;
						// Assets sit under the playlist folder when one is set. For example,
						// folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty
						// folder opens "a.mp3".
						String folder = (this.playlist != null ? this.playlist.folder : null);
						if (!(folder == null || "".equals(folder))) {
							filename = folder + "/" + filename;
						}
						// openFd throws IOException for a missing asset or one stored compressed.
						// The catch then clears the query state and posts ShowTrackInfoRunnable
						// for the item.
						id3Query.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						this.metadataTask = null;
						this.pendingItem = null;
						if (this.uiHandler != null) {
							this.uiHandler.post(new ShowTrackInfoRunnable(this, item));
						}
						return;
					}
				}
				RemoteInfoTask remoteQuery = new RemoteInfoTask(metadataListener);
				this.metadataTask = remoteQuery;
				remoteQuery.execute(new String[]{item.uri});
				return;
			}
			// With no pending item, for example after a cancel, the progress dialog is removed on
			// a later pass of the message loop rather than during prepare.
			if (this.uiHandler != null) {
				this.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Shoutcastradio_1594500239_950df16257.this.removeDialog(3);
					}
				});
			}
		}
	}

	/**
	 * True for any non-null URI other than lastFailedUrl. While lastFailedUrl is null, every
	 * non-null URI qualifies.
	 */
	private boolean hasNewHtml(String uri) {
		return uri != null && !uri.equals(this.lastFailedUrl);
	}

	/**
	 * Receives query results. It clears the query state at once, then posts the dialog swap to the
	 * UI thread: it removes progress dialog 3, fills the info fields and shows dialog 2.
	 */
	void loadTrackInfo(final AudioItem item, final ShoutcastStats response) {
		this.metadataTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null) {
			this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Shoutcastradio_1594500239_950df16257.this.removeDialog(3);
					String shoutcastStatus = "";
					// With null, or the very instance returned by empty() (compared by reference),
					// only the item title is shown and the stats text stays empty.
					if (response == null || response == ShoutcastStats.empty()) {
						Shoutcastradio_1594500239_950df16257.this.trackInfoTitle = item.title;
					} else {
						String newLine = System.getProperty("line.separator");
						// For example, item title "Station" with song title "Tune" gives Station,
						// a blank line, then Tune. An empty song title leaves just Station.
						Shoutcastradio_1594500239_950df16257.this.trackInfoTitle = response.getSongTitle().length() > 0 ? item.title + newLine + newLine + response.getSongTitle() : item.title;
						// A status of 0 reads as offline and any other value as online. Four more
						// lines follow: current and unique listeners, peak, maximum and bitrate.
						boolean serverOnline = response.status != 0;
						shoutcastStatus = Shoutcastradio_1594500239_950df16257.this.getString(serverOnline ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine + Shoutcastradio_1594500239_950df16257.this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(response.currentListeners), Integer.valueOf(response.uniqueListeners)}) + newLine + Shoutcastradio_1594500239_950df16257.this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(response.peakListeners)}) + newLine + Shoutcastradio_1594500239_950df16257.this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(response.maxListeners)}) + newLine + Shoutcastradio_1594500239_950df16257.this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(response.bitrate)});
					}
					String nullValue = "";
					// Artist, album and year are blank on this path, so onPrepareDialog hides
					// their rows.
					Shoutcastradio_1594500239_950df16257.this.trackInfoArtist = nullValue;
					Shoutcastradio_1594500239_950df16257.this.trackInfoAlbum = nullValue;
					Shoutcastradio_1594500239_950df16257.this.trackInfoYear = nullValue;
					Shoutcastradio_1594500239_950df16257.this.trackInfoShoutcast = shoutcastStatus;
					Shoutcastradio_1594500239_950df16257.this.trackInfoDescription = item.description;
					// A fresh result starts the dialog scrolled to the top.
					Shoutcastradio_1594500239_950df16257.this.trackInfoScrollY = 0;
					Shoutcastradio_1594500239_950df16257.this.trackInfoShowing = true;
					Shoutcastradio_1594500239_950df16257.this.showDialog(2);
					Shoutcastradio_1594500239_950df16257.this.hasNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * The scroll row and playback state are saved on each pause, so restoreScrollPosition can
	 * return to them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		savePlaybackState();
		this.resumedAfterRetain = false;
	}

	/**
	 * When the activity comes back from being stopped, an expandable playlist is refreshed
	 * according to the manager's stored status: EXPANDED starts a new expansion and SAVED reloads
	 * the file with the 24-hour limit. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1594500239_950df16257_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(86400000);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache sync, unbinds both services, unregisters the three receivers and stops the
	 * spinner; onStart sets all of this up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Shoutcastradio_1594500239_950df16257_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}
		if (this.syncCacheTask != null) {
			this.syncCacheTask.cancel(true);
			this.syncCacheTask = null;
		}
		if (this.audioServiceBound) {
			// audioServiceBinding is reset together with the bound flag, so the next onStart binds
			// afresh.
			unbindService(this.audioServiceConnection);
			this.audioServiceBound = false;
			this.audioServiceBinding = false;
		}
		if (this.audioCacheBound) {
			unbindService(this.audioCacheConnection);
			this.audioCacheBound = false;
		}
		if (this.audioServiceReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next lookups go through findViewById again.
		this.trackTitleView = null;
		this.seekBar = null;
		stopRefreshSpinner();
	}

	/**
	 * Called when the activity is being recreated for a configuration change, such as a rotation.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.resumedAfterRetain = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Saves what onCreate restores: the pending info item, the info texts and scroll offset, the
	 * spinner and refresh flags, expandability and the title text.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (this.pendingItem != null) {
			out.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		out.putString("LastBad7Html", this.lastFailedUrl);
		out.putBoolean("ShowingTrackInfo", this.trackInfoShowing);
		// The scroll offset is read and saved only while the info dialog is showing. Otherwise no
		// offset is written, and onCreate falls back to 0.
		if (this.trackInfoShowing && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				out.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		out.putString("TrackInfoTitle", this.trackInfoTitle);
		out.putString("TrackInfoAlbum", this.trackInfoAlbum);
		out.putString("TrackInfoArtist", this.trackInfoArtist);
		out.putString("TrackInfoYear", this.trackInfoYear);
		out.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		out.putString("TrackInfoDescription", this.trackInfoDescription);
		out.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
		out.putBoolean("NeedRefreshAction", this.refreshNeeded);
		out.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		out.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Play pushes the playlist to the service and plays its current index, or 0 without a
	 * playlist; pause and stop just send the service's actions. Previous and next go through the
	 * service only while it plays this playlist. Otherwise they move the local index and redraw
	 * the list, or show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.playerType = 3;
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
					startService(intent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_950df16257");
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Toggles between the two shuffle modes based on the effective mode from
				// getPlaylistMode.
				if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// cycle starts as if the mode were OFF.
				switch (this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						return;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						return;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						return;
					default:
						return;
				}
			}
		}
	}

	/**
	 * Null or empty messages are ignored. The shared toast is created once with a short duration
	 * (0), and later calls only replace its text and show it.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", 0);
			}
			if (this.toast != null) {
				this.toast.setText(msg);
				this.toast.show();
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, which may be the same
	 * object. It then stores the mode's name under PLAYLIST_MODE in the named preferences file
	 * from getPreferences2, not in the activity-private file.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences preferences = getPreferences2();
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
	 * Unlike shuffle, repeat reaches the service through setRepeatMode rather than by editing its
	 * playlist. The mode's name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}
		SharedPreferences preferences = getPreferences2();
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
	 * Publishes the playlist to the manager's static slot, then starts the SAVE action for the
	 * JSON file. PlaylistManagerReceiver takes no action on the PLAYLIST_SAVED reply.
	 */
	private void savePlaylistToFile() {
		Intent updateIntent = new Intent("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1594500239_950df16257_PlaylistManager.class);
		updateIntent.putExtra("kpop.musicradio.download.PlaylistManager.extra.FILENAME", "Shoutcastradio_1594500239_950df16257_playlist.json");
		Shoutcastradio_1594500239_950df16257_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(updateIntent);
	}

	// Brings the service's playlist in line with a freshly loaded one, keeping the current track.
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		if (this.audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// When the service already holds an equal playlist, no index mapping is needed and
				// only the state below is copied.
				if (!servicePlaylist.isEqualTo(this.playlist)) {
					// A service holding an unrelated playlist keeps it, and nothing is pushed.
					if (!servicePlaylist.matches(loadedPlaylist)) {
						return;
					}
					int newTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when the item there is the one actually
					// playing. Otherwise the playing item is looked up in the new list, first as
					// an item and then by URI. For example, if the playing item moved from index 3
					// to 5 during an expansion, 5 is used.
					if (newTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(newTrackIndex), this.audioService.getCurrentItem())) {
						AudioItem oldItem = this.audioService.getCurrentItem();
						if (oldItem != null) {
							newTrackIndex = loadedPlaylist.indexOf(oldItem);
							if (newTrackIndex == -1) {
								newTrackIndex = loadedPlaylist.indexOfUri(oldItem.uri);
							}
						} else {
							newTrackIndex = -1;
						}
					}
					// An index that was not found (-1) leaves the loaded playlist's own current
					// index.
					if (loadedPlaylist.isValidIndex(newTrackIndex)) {
						loadedPlaylist.setCurrentIndex(newTrackIndex);
					}
				}
				// The service's playback state is copied into the new list before the list is
				// handed over.
				loadedPlaylist.playerState = this.audioService.getPlaybackState();
			}
			this.audioService.setPlaylist(loadedPlaylist);
			this.audioService.playerType = 3;
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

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
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1594500239_950df16257_activity_title);
	}

	/**
	 * Removes share and refresh when their flags say so. The refresh item is kept in
	 * refreshMenuItem so later spinner calls can reach it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareMenuShown) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps share in the toolbar instead of
				// the overflow menu.
				item.setShowAsAction(2);
				if (item != null) {
					item.setShowAsAction(2);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// A spinner requested before the menu existed is shown now.
		if (this.refreshNeeded) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshSpinning) {
				startRefreshSpinner();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Share builds its text from the service's now-playing title and shareable URI, or from the
	 * playlist's current item when the service has no track, and falls back to the station name.
	 * Refresh saves state and expands the playlist again. Anything not handled here goes to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.share:
				String shareText = "";
				if (this.audioService == null || !this.audioService.hasTrack()) {
					if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
						shareText = buildNowPlayingText(this.playlist.getCurrentItem());
					}
				} else {
					String nowTitle = this.audioService.getNowPlayingText();
					// The no-track placeholder is never shared as a title.
					if (!(nowTitle == null || nowTitle.length() <= 0 || nowTitle.equals(getString(R.string.no_track)))) {
						shareText = getString(R.string.listening_to, nowTitle);
					}
					AudioItem current = this.audioService.getCurrentItem();
					if (current != null && current.isUriShareable()) {
						if (shareText.length() > 0) {
							shareText = shareText + " ";
						}
						shareText = shareText + current.uri;
					}
				}
				// When nothing usable was found, the station name for infoIconId is shared.
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, StationNames.getName(this, this.infoIconId));
				}
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra("android.intent.extra.TEXT", shareText);
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, 1).show();
				handled = true;
				break;
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1594500239_950df16257");
				handled = true;
				break;
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				// The shuffle items leave handled false, so the base class also gets to handle
				// them.
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
		}
		if (handled || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION (-1) for a row being removed, are
	 * ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position >= 0) {
			playTrack(position);
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_950df16257");
		}
	}

	/**
	 * Adds the non-empty details in parentheses after the title. For example, title "Song", artist
	 * "A" and year "1999" give "Song (A, 1999)". With no title the URI alone is used. The result
	 * is always placed inside the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowTitle = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					title = details + ")";
				}
				if (item.isUriShareable()) {
					nowTitle = (title.length() > 0 ? title + " " : title) + item.uri;
				} else {
					nowTitle = title;
				}
			} else if (item.uri != null && item.uri.length() > 0) {
				nowTitle = item.uri;
			}
		}
		return getString(R.string.listening_to, new Object[]{nowTitle});
	}

	/**
	 * Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4 (RingtoneManager TYPE_RINGTONE,
	 * TYPE_NOTIFICATION and TYPE_ALARM). The sound is set only when the first result is
	 * PERMISSION_GRANTED (0), and both pending fields are reset whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == 0) {
					setRingtoneFromItem(this.pendingPermissionTrack, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == 0) {
					setRingtoneFromItem(this.pendingPermissionTrack, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == 0) {
					setRingtoneFromItem(this.pendingPermissionTrack, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		this.pendingPermissionRequest = -1;
		this.pendingPermissionTrack = -1;
	}

	/**
	 * Request code 50 returns from the system write-settings screen. If the grant now exists, the
	 * pending request continues with the storage-permission check; otherwise it is dropped. The
	 * base class sees every request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (!(this.pendingPermissionRequest == -1 || this.pendingPermissionTrack == -1)) {
					ensurePermissionThenSet(this.pendingPermissionRequest, this.pendingPermissionTrack);
				}
			} else {
				this.pendingPermissionRequest = -1;
				this.pendingPermissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each menu item carries the row position as its item id and the action as its group id, which
	 * onContextItemSelected decodes. Invalid positions get no entries.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires telephony, since only phones have a call ringtone.
			if (this.ringtoneAllowed && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationAllowed) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmAllowed) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Takes the track index from the item id and the action from the group id. Groups 1 to 3 set
	 * sounds after the permission checks, 4 shares and 6 opens track info. Groups 11 to 13 and 19
	 * download, cancel or delete cached copies. Groups 14 to 18 play, pause, stop, or stop and
	 * reset a track's cached progress. Unknown groups go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		int trackIndex = item.getItemId();
		// An item id of -1 carries no row, so the base class handles it.
		if (trackIndex == -1) {
			handled = super.onContextItemSelected(item);
		} else {
			AudioItem trackFromItem;
			Intent cacheIntent;
			switch (item.getGroupId()) {
				case 1:
					if (this.ringtoneAllowed) {
						if (canWriteSettings()) {
							ensurePermissionThenSet(1, trackIndex);
						} else {
							requestWriteSettingsPermission(1, trackIndex);
						}
					}
					break;
				case 2:
					if (this.notificationAllowed) {
						if (canWriteSettings()) {
							ensurePermissionThenSet(2, trackIndex);
						} else {
							requestWriteSettingsPermission(2, trackIndex);
						}
					}
					break;
				case 3:
					if (this.alarmAllowed) {
						if (canWriteSettings()) {
							ensurePermissionThenSet(3, trackIndex);
						} else {
							requestWriteSettingsPermission(3, trackIndex);
						}
					}
					break;
				case 4:
					if (this.shareAllowed) {
						Intent shareIntent = null;
						if (this.playlist != null) {
							AudioItem shareItem = this.playlist.getItem(trackIndex);
							if (shareItem != null) {
								String shareText = buildNowPlayingText(shareItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, StationNames.getName(this, this.infoIconId));
								}
								shareIntent = new Intent("android.intent.action.SEND");
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, 1).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
							break;
						}
					}
					break;
				case 11:
					if (this.playlist != null) {
						trackFromItem = this.playlist.getItem(trackIndex);
						// Only downloadable items that are not live streams are cached.
						if (trackFromItem != null && trackFromItem.isDownloadable() && !trackFromItem.type.isLiveStream()) {
							// Each PendingIntent gets a fresh request code, so it does not replace
							// an existing one built from an equal intent.
							int playRequestCode = IdGenerator.next();
							Playlist currentPlaylist = this.playlist;
							String title = trackFromItem.title;
							Intent playIntent = new Intent("kpop.musicradio.download.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("kpop.musicradio.download.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null) {
								playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_ID", currentPlaylist.id);
							}
							playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1594500239_950df16257_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("kpop.musicradio.download.extra.TITLE", title);
							}
							Intent loadIntent = Shoutcastradio_1594500239_950df16257_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1594500239_950df16257_playlist.json");
							// The play intent also carries a pending service intent that loads
							// this screen's playlist file.
							playIntent.putExtra("kpop.musicradio.download.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
							PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
							if (playPendingIntent != null) {
								// With the cache service bound, the download is queued directly.
								// Otherwise a DOWNLOAD intent with autoplay set starts the
								// service.
								if (this.audioCacheService != null) {
									this.audioCacheService.enqueueDownload(trackFromItem.uri, false, true, playPendingIntent);
								} else {
									cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", trackFromItem.uri);
									cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", true);
									cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT", playPendingIntent);
									startService(cacheIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_950df16257");
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
							}
						}
					}
					break;
				case 12:
					if (this.playlist != null) {
						trackFromItem = this.playlist.getItem(trackIndex);
						if (trackFromItem != null && trackFromItem.isDownloadable() && !trackFromItem.type.isLiveStream()) {
							if (this.audioCacheService == null) {
								cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", trackFromItem.uri);
								cacheIntent.putExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
								startService(cacheIntent);
							} else {
								this.audioCacheService.download(trackFromItem.uri);
							}
						}
					}
					break;
				case 13:
					if (!(this.playlist == null || this.audioCacheService == null)) {
						trackFromItem = this.playlist.getItem(trackIndex);
						if (trackFromItem != null) {
							this.audioCacheService.cancelDownload(trackFromItem.uri);
						}
					}
					break;
				case 14:
					playTrack(trackIndex);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_950df16257");
					break;
				case 15:
					playTrack(trackIndex);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1594500239_950df16257");
					break;
				case 16:
					// Pause and stop act only on the row that the service is currently playing
					// from this playlist.
					if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						this.audioService.playerType = 3;
						this.audioService.setAutoStart(false);
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 17:
					if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						this.audioService.playerType = 3;
						this.audioService.setAutoStart(false);
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 18:
					if (!(this.audioService == null || this.playlist == null)) {
						boolean serviceModeChanged = false;
						// On the playing row, playback is stopped before its stored progress is
						// set to 0. Other rows only have their progress reset, which needs the
						// cache service. The list is redrawn only if something changed.
						if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
							this.audioService.playerType = 3;
							this.audioService.setAutoStart(false);
							this.audioService.stopPlayback();
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
							}
							serviceModeChanged = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
							serviceModeChanged = true;
						}
						if (serviceModeChanged) {
							RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (this.playlist != null) {
						trackFromItem = this.playlist.getItem(trackIndex);
						if (trackFromItem != null) {
							if (this.audioCacheService == null) {
								cacheIntent = new Intent("kpop.musicradio.download.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("kpop.musicradio.download.extra.FROM_URI", trackFromItem.uri);
								startService(cacheIntent);
							} else {
								this.audioCacheService.deleteCachedFile(trackFromItem.uri);
							}
						}
					}
					break;
				case 6:
					if (this.playlist != null) {
						trackFromItem = this.playlist.getItem(trackIndex);
						if (trackFromItem != null) {
							// Progress dialog 3 starts the info query for this item in
							// onPrepareDialog.
							this.pendingItem = trackFromItem;
							showDialog(3);
							break;
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		return handled;
	}

	/**
	 * Records the request, then checks WRITE_EXTERNAL_STORAGE. Without it, the permission is
	 * requested, first through an explanation dialog if the system says one is due, and
	 * onRequestPermissionsResult finishes the job. With it, the sound is set at once, with request
	 * codes 1, 2 and 3 becoming types 1, 2 and 4.
	 */
	private void ensurePermissionThenSet(final int requestCode, int trackIndex) {
		this.pendingPermissionRequest = requestCode;
		this.pendingPermissionTrack = trackIndex;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 is DialogInterface.BUTTON_POSITIVE. The negative button drops the
						// pending request.
						switch (which) {
							case -1:
								ActivityCompat.requestPermissions(Shoutcastradio_1594500239_950df16257.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1594500239_950df16257.this.pendingPermissionRequest);
								return;
							default:
								Shoutcastradio_1594500239_950df16257.this.pendingPermissionRequest = -1;
								Shoutcastradio_1594500239_950df16257.this.pendingPermissionTrack = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Shoutcastradio_1594500239_950df16257.this.pendingPermissionRequest = -1;
						Shoutcastradio_1594500239_950df16257.this.pendingPermissionTrack = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
			return;
		}
		switch (requestCode) {
			case 1:
				setRingtoneFromItem(trackIndex, 1);
				break;
			case 2:
				setRingtoneFromItem(trackIndex, 2);
				break;
			case 3:
				setRingtoneFromItem(trackIndex, 4);
				break;
			default:
				break;
		}
		this.pendingPermissionRequest = -1;
		this.pendingPermissionTrack = -1;
	}

	/**
	 * Both buttons share one click listener, which tells them apart by its which argument.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Opens the system screen where the user can let this package write settings. The answer
	 * returns in onActivityResult with request code 50.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		this.pendingPermissionRequest = requestCode;
		this.pendingPermissionTrack = trackIndex;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case -1:
						Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						permissionIntent.setData(Uri.parse("package:kpop.musicradio.download"));
						Shoutcastradio_1594500239_950df16257.this.startActivityForResult(permissionIntent, 50);
						return;
					default:
						Shoutcastradio_1594500239_950df16257.this.pendingPermissionRequest = -1;
						Shoutcastradio_1594500239_950df16257.this.pendingPermissionTrack = -1;
						return;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Shoutcastradio_1594500239_950df16257.this.pendingPermissionRequest = -1;
				Shoutcastradio_1594500239_950df16257.this.pendingPermissionTrack = -1;
			}
		});
	}

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists, that the index
	 * gives an item, that it is not a live stream, and that a phone ringtone (type 1) has
	 * telephony. Only then is SetRingtoneService started with the item, folder and type. Each
	 * failed check shows a long toast (1).
	 */
	private void setRingtoneFromItem(int trackIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem trackFromItem = null;
				if (this.playlist.isValidIndex(trackIndex)) {
					trackFromItem = this.playlist.getItem(trackIndex);
				}
				if (trackFromItem != null) {
					if (trackFromItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), 1).show();
						return;
					} else if (hasTelephony() || ringtoneType != 1) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM", trackFromItem);
						intent.putExtra("kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
						intent.putExtra("kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
						return;
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
						return;
					}
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, 1).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), 1).show();
	}

	/**
	 * On the first call it creates the adapter, with the activity as its click and context-menu
	 * listener; later calls swap in the current playlist. It then restores the saved scroll row
	 * and consumes any pending autoplay, using the same rule as onServiceConnected.
	 */
	private void refreshAdapter() {
		if (this.playlistRecycler != null) {
			if (this.playlistRecycler.getAdapter() == null) {
				this.playlistRecycler.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1594500239_950df16257));
			} else {
				AudioListAdapter adapter = (AudioListAdapter) this.playlistRecycler.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			restoreScrollPosition();
			if (this.playlist != null && this.audioService != null) {
				if (this.autoPlayTrack >= 0) {
					boolean isActive = this.playlist.matches(this.audioService.getPlaylist());
					if (this.audioService.isStopped() || (this.audioService.isPaused() && !isActive)) {
						playTrack(this.autoPlayTrack);
					}
					this.autoPlayTrack = -1;
				} else if (!this.autoPlayPending) {
					// With no autoplay requested it returns without touching the flags.
					return;
				} else {
					boolean isActive = this.playlist.matches(this.audioService.getPlaylist());
					if (this.audioService.isStopped() || (this.audioService.isPaused() && !isActive)) {
						playTrack(0);
					}
				}
				this.autoPlayPending = false;
			}
		}
	}

	/**
	 * Cancels any running info query and clears the pending item and the service reference before
	 * the base class tears down.
	 */
	@Override
	public void onDestroy() {
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		super.onDestroy();
	}

	/**
	 * Only 1, 2 and 4 are accepted, the ringtone types that setRingtoneFromItem receives. Any
	 * other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A named preferences file holding the shuffle and repeat modes, separate from the
	 * activity-private file that savePlaybackState uses.
	 */
	private SharedPreferences getPreferences2() {
		return getSharedPreferences("kpop.musicradio.download.AudioActivity", 0);
	}

	/**
	 * Drops every service broadcast while the service plays some other playlist. STATE_CHANGED
	 * redraws the controls for the new state and then the list rows; POSITION_CHANGED moves the
	 * seek bar and clock; NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Shoutcastradio_1594500239_950df16257.this.isCurrentPlaylistActive()) {
				if ("kpop.musicradio.download.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("kpop.musicradio.download.extra.STATE");
					intent.getIntExtra("kpop.musicradio.download.extra.PLAYER_TYPE", 0);
					// Enum.valueOf throws IllegalArgumentException for an unknown state name and
					// NullPointerException when the extra is missing.
					switch (AudioService.PlaybackState.valueOf(state)) {
						case Stopped:
							if (Shoutcastradio_1594500239_950df16257.this.seekBar == null) {
								Shoutcastradio_1594500239_950df16257.this.seekBar = (SeekBar) Shoutcastradio_1594500239_950df16257.this.findViewById(R.id.seekbar);
							}
							if (Shoutcastradio_1594500239_950df16257.this.seekBar != null) {
								Shoutcastradio_1594500239_950df16257.this.seekBar.setProgress(0);
							}
							Shoutcastradio_1594500239_950df16257.this.setTimeText("0:00");
							Shoutcastradio_1594500239_950df16257.this.updatePlayPauseButtons(false);
							if (Shoutcastradio_1594500239_950df16257.this.progressBlinker != null && Shoutcastradio_1594500239_950df16257.this.timeCurrentView != null) {
								Shoutcastradio_1594500239_950df16257.this.progressBlinker.stop();
								Shoutcastradio_1594500239_950df16257.this.timeCurrentView.setVisibility(0);
							}
							// A stop blanks the title unless it already shows the no-track text.
							if (Shoutcastradio_1594500239_950df16257.this.statusText != null && !Shoutcastradio_1594500239_950df16257.this.statusText.equals(Shoutcastradio_1594500239_950df16257.this.getString(R.string.no_track))) {
								Shoutcastradio_1594500239_950df16257.this.setTrackTitle("");
							}
							break;
						case Preparing:
							if (Shoutcastradio_1594500239_950df16257.this.audioService != null) {
								Shoutcastradio_1594500239_950df16257.this.setTrackTitle(Shoutcastradio_1594500239_950df16257.this.audioService.getNowPlayingText());
							}
							Shoutcastradio_1594500239_950df16257.this.updatePlayPauseButtons(true);
							if (Shoutcastradio_1594500239_950df16257.this.progressBlinker != null && Shoutcastradio_1594500239_950df16257.this.timeCurrentView != null) {
								Shoutcastradio_1594500239_950df16257.this.progressBlinker.stop();
								Shoutcastradio_1594500239_950df16257.this.timeCurrentView.setVisibility(0);
							}
							if (Shoutcastradio_1594500239_950df16257.this.seekBar != null) {
								Shoutcastradio_1594500239_950df16257.this.seekBar.setProgress(0);
							}
							Shoutcastradio_1594500239_950df16257.this.setTimeText("0:00");
							break;
						// Playing re-runs updateNowPlayingUi, which also restarts the one-second
						// updater.
						case Playing:
							Shoutcastradio_1594500239_950df16257.this.updateNowPlayingUi();
							Shoutcastradio_1594500239_950df16257.this.updatePlayPauseButtons(true);
							if (Shoutcastradio_1594500239_950df16257.this.progressBlinker != null && Shoutcastradio_1594500239_950df16257.this.timeCurrentView != null) {
								Shoutcastradio_1594500239_950df16257.this.progressBlinker.stop();
								Shoutcastradio_1594500239_950df16257.this.timeCurrentView.setVisibility(0);
							}
							break;
						// A pause keeps the clock at its last value and starts blinking it.
						case Paused:
							Shoutcastradio_1594500239_950df16257.this.updatePlayPauseButtons(false);
							if (Shoutcastradio_1594500239_950df16257.this.progressBlinker != null) {
								Shoutcastradio_1594500239_950df16257.this.progressBlinker.start();
							}
							break;
						default:
							break;
					}
					// The list is redrawn after each state change so the row indicators follow
					// playback.
					RecyclerView.Adapter adapter = Shoutcastradio_1594500239_950df16257.this.playlistRecycler.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("kpop.musicradio.download.broadcast.POSITION_CHANGED".equals(action)) {
					int seekPosition;
					if (Shoutcastradio_1594500239_950df16257.this.seekBar != null) {
						seekPosition = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
						Shoutcastradio_1594500239_950df16257.this.seekBar.setProgress(seekPosition);
						Shoutcastradio_1594500239_950df16257.this.setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekPosition = intent.getIntExtra("kpop.musicradio.download.extra.SEEK_POSITION", 0);
						Shoutcastradio_1594500239_950df16257.this.setTimeText(TimeFormatter.format(seekPosition));
					}
				} else if ("kpop.musicradio.download.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("kpop.musicradio.download.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no-track string. Non-empty text that arrives while
					// stopped is blanked, unless the title already shows no-track.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = Shoutcastradio_1594500239_950df16257.this.getString(R.string.no_track);
					} else if (Shoutcastradio_1594500239_950df16257.this.audioService != null && Shoutcastradio_1594500239_950df16257.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1594500239_950df16257.this.statusText != null && !Shoutcastradio_1594500239_950df16257.this.statusText.equals(Shoutcastradio_1594500239_950df16257.this.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
					Shoutcastradio_1594500239_950df16257.this.setTrackTitle(nowPlayingText);
				} else if ("kpop.musicradio.download.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
					if (message != null) {
						Shoutcastradio_1594500239_950df16257.this.setTrackTitle(message);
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
			if ("kpop.musicradio.download.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("kpop.musicradio.download.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the playlist manager's replies. A loaded or expanded playlist replaces the
	 * activity's, with repeat OFF and the current shuffle mode; it is synced into the service and
	 * then shown. A failed load starts an expansion, and an expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			boolean startNewPlaylist;
			// Computed before the playlist is replaced: the service takes the new list only if it
			// held none, or held this screen's previous one.
			startNewPlaylist = Shoutcastradio_1594500239_950df16257.this.audioService != null && (Shoutcastradio_1594500239_950df16257.this.audioService.getPlaylist() == null || Shoutcastradio_1594500239_950df16257.this.audioService.getPlaylist().matches(Shoutcastradio_1594500239_950df16257.this.playlist));

			if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1594500239_950df16257.this.getPlaylistMode();
				Playlist originalList = Shoutcastradio_1594500239_950df16257_PlaylistManager.getCurrentPlaylist();
				if (originalList != null) {
					Shoutcastradio_1594500239_950df16257.this.playlist = originalList;
					Shoutcastradio_1594500239_950df16257.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1594500239_950df16257.this.playlist.shuffleMode = shuffleMode;
					Shoutcastradio_1594500239_950df16257.this.syncServicePlaylist(Shoutcastradio_1594500239_950df16257.this.playlist);
					Shoutcastradio_1594500239_950df16257.this.refreshAdapter();
					// A loaded playlist is saved back at once. An expanded one is not, because
					// expandPlaylist already asked the manager to save after expanding.
					Shoutcastradio_1594500239_950df16257.this.savePlaylistToFile();
					if (startNewPlaylist) {
						Shoutcastradio_1594500239_950df16257.this.audioService.setPlaylist(Shoutcastradio_1594500239_950df16257.this.playlist);
						Shoutcastradio_1594500239_950df16257.this.audioService.playerType = 3;
					}
					Shoutcastradio_1594500239_950df16257.this.updateNowPlayingUi();

					AudioService.PlaybackState playbackState;
					if (!(Shoutcastradio_1594500239_950df16257.this.audioService == null || !Shoutcastradio_1594500239_950df16257.this.isCurrentPlaylistActive())) {
						playbackState = Shoutcastradio_1594500239_950df16257.this.audioService.getPlaybackState();
						if (playbackState == AudioService.PlaybackState.Paused && Shoutcastradio_1594500239_950df16257.this.progressBlinker != null) {
							Shoutcastradio_1594500239_950df16257.this.progressBlinker.start();
						}
					}
				}
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				Shoutcastradio_1594500239_950df16257.this.expandPlaylist();
			} else if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1594500239_950df16257.this.getPlaylistMode();
				Playlist originalList = Shoutcastradio_1594500239_950df16257_PlaylistManager.getCurrentPlaylist();
				if (originalList != null) {
					Shoutcastradio_1594500239_950df16257.this.playlist = originalList;
					Shoutcastradio_1594500239_950df16257.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1594500239_950df16257.this.playlist.shuffleMode = shuffleMode;
					Shoutcastradio_1594500239_950df16257.this.syncServicePlaylist(Shoutcastradio_1594500239_950df16257.this.playlist);
					Shoutcastradio_1594500239_950df16257.this.refreshAdapter();
					if (startNewPlaylist) {
						Shoutcastradio_1594500239_950df16257.this.audioService.setPlaylist(Shoutcastradio_1594500239_950df16257.this.playlist);
						Shoutcastradio_1594500239_950df16257.this.audioService.playerType = 3;
					}
				}
				// The spinner stops even when no playlist came back.
				Shoutcastradio_1594500239_950df16257.this.stopRefreshSpinner();
			} else if (!"kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				if ("kpop.musicradio.download.Shoutcastradio_1594500239_950df16257.PlaylistManager.broadcast.ERROR".equals(action)) {
					String statusStr = intent.getStringExtra("kpop.musicradio.download.PlaylistManager.extra.STATUS");
					if (statusStr != null) {
						switch (PlaylistStatus.valueOf(statusStr)) {
							case ERROR_EXPANDING:
								Shoutcastradio_1594500239_950df16257.this.stopRefreshSpinner();
								break;
							default:
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs off the UI thread to reconcile cache records with the disk and with the service.
	 * Records marked complete whose file is gone are unmarked, DOWNLOADED records become complete
	 * or NONE, queued items download when auto-download is on, and stale PLAYING or STREAMING
	 * marks become STOPPED. If any record changed, the list is redrawn.
	 */
	final class SyncCacheTask extends AsyncTask {

		/**
		 * Set before execute. The task reads the activity's fields from its worker thread.
		 */
		Shoutcastradio_1594500239_950df16257 activity;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] _args) {
			Playlist playlist = this.activity.playlist;
			boolean updatedState = false;
			if (playlist != null && this.activity.audioCacheService != null) {
				boolean cacheEnabled = CachePolicy.isCacheEnabled();
				boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
				if (this.activity.audioService != null) {
					boolean isSamePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
					// With another playlist active, rows are compared against AudioItem.empty(),
					// so no row counts as current.
					AudioItem currentItem = isSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
					int itemCount = this.activity.playlist.size();
					// isCancelled is checked on each pass so that the cancel in onStop ends the
					// loop early.
					for (int i = 0; i < itemCount && !isCancelled(); i++) {
						AudioItem item = this.activity.playlist.getItem(i);
						if (item != null) {
							String path = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (this.activity.audioCacheService.containsItem(path)) {
								CacheItem cached = this.activity.audioCacheService.getItem(path);
								// An item marked saved whose cache file is gone is unmarked. When
								// caching is disabled, the existence check counts every file as
								// missing.
								if (cached.complete) {
									boolean exists;
									// The file counts as present only when caching is enabled, the
									// file name is non-empty and a file exists at the path from
									// getFilePath.
									if (cacheEnabled && this.activity.audioCacheService != null && cached.fileName != null && cached.fileName.length() > 0 && new File(this.activity.audioCacheService.getFilePath(cached.fileName)).exists()) {
										exists = true;
									} else {
										exists = false;
									}
									if (!exists) {
										this.activity.audioCacheService.setComplete(path, false);
										updatedState = true;
									}
								} else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
									boolean exists;
									if (cacheEnabled && this.activity.audioCacheService != null && cached.fileName != null && cached.fileName.length() > 0 && new File(this.activity.audioCacheService.getFilePath(cached.fileName)).exists()) {
										exists = true;
									} else {
										exists = false;
									}
									if (exists) {
										this.activity.audioCacheService.setComplete(path, true);
									} else {
										this.activity.audioCacheService.setStatus(path, CacheItem.CacheState.NONE);
									}
									updatedState = true;
								}
								CacheItem.CacheState state = cached.state;
								// Queued items start downloading only with auto-download on, and
								// only when downloadable and not a live stream.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										this.activity.audioCacheService.download(item.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isSamePlaylist || !isCurrentItem)) {
									this.activity.audioCacheService.setStatus(path, CacheItem.CacheState.STOPPED);
									updatedState = true;
								}
							}
							// The current row's mark then follows the service: STREAMING or
							// PLAYING while playing, PAUSED while paused, and left as is while
							// stopped.
							if (isSamePlaylist && isCurrentItem) {
								if (this.activity.audioService.isPlaying()) {
									if (this.activity.audioService.isStreaming()) {
										this.activity.audioCacheService.setStatus(path, CacheItem.CacheState.STREAMING);
									} else {
										this.activity.audioCacheService.setStatus(path, CacheItem.CacheState.PLAYING);
									}
									updatedState = true;
								} else if (this.activity.audioService.isPaused()) {
									this.activity.audioCacheService.setStatus(path, CacheItem.CacheState.PAUSED);
									updatedState = true;
								}
							}
						}
					}
				} else {
					// Without the audio service, only file existence is reconciled; playing marks
					// and queued downloads are left alone.
					int trackCount = this.activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = this.activity.playlist.getItem(i);
						if (item != null) {
							String path = item.uri;
							if (this.activity.audioCacheService.containsItem(path)) {
								CacheItem cached = this.activity.audioCacheService.getItem(path);
								if (cached.complete) {
									boolean exists;
									if (cacheEnabled && this.activity.audioCacheService != null && cached.fileName != null && cached.fileName.length() > 0 && new File(this.activity.audioCacheService.getFilePath(cached.fileName)).exists()) {
										exists = true;
									} else {
										exists = false;
									}
									if (exists) {
										// A complete record whose file is present needs no change
										// and is not counted.
										continue;
									}
									this.activity.audioCacheService.setComplete(path, false);
								} else {
									if (cached.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									boolean exists;
									if (cacheEnabled && this.activity.audioCacheService != null && cached.fileName != null && cached.fileName.length() > 0 && new File(this.activity.audioCacheService.getFilePath(cached.fileName)).exists()) {
										exists = true;
									} else {
										exists = false;
									}
									if (exists) {
										this.activity.audioCacheService.setComplete(path, true);
									} else {
										this.activity.audioCacheService.setStatus(path, CacheItem.CacheState.NONE);
									}
								}
								// Reached only after a record was rewritten above, so the list
								// needs redrawing.
								updatedState = true;
							}
						}
					}
				}
			} else if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}
			return updatedState;
		}

		/**
		 * Runs on the UI thread and redraws the list only when the task was not cancelled and
		 * changed at least one record.
		 */
		@Override
		protected final void onPostExecute(Object _result) {
			Boolean result = (Boolean) _result;
			if (!isCancelled() && result && this.activity.playlistRecycler != null) {
				RecyclerView.Adapter adapter = this.activity.playlistRecycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
