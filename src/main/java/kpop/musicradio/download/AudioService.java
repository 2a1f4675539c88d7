package kpop.musicradio.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays a station screen's playlist with MediaPlayer. Screens bind it for its state and send it
 * play, pause, stop, previous and next actions; it reports through local broadcasts and shows a
 * foreground notification while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum PlaybackState { Stopped, Preparing, Playing, Paused }

	static final String PREFIX = "kpop.musicradio.download.";
	static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	static final String ACTION_START = PREFIX + "audio.action.START";
	static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	static final int NOTIFICATION_ID = 1;

	private static AudioService instance;

	/** The player type of the screen that last used the service. */
	public int playerType;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocalBroadcastManager broadcastManager;
	private MediaPlayer player;
	private Playlist playlist;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem;
	private String nowPlayingText = "";
	private boolean autoStart;
	/** A PLAY for a list that isn't loaded yet: its id and track, played once the list arrives. */
	private String pendingPlaylistId;
	private int pendingTrackIndex = -1;

	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			if (state == PlaybackState.Playing) {
				broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", getPosition()));
				handler.postDelayed(this, 1000L);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
			int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			String playlistId = intent.getStringExtra(PREFIX + "extra.PLAYLIST_ID");
			PendingIntent loadIntent = intent.getParcelableExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT");
			if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id)) && loadIntent != null) {
				// The list is elsewhere: its manager loads it and onPlaylistLoaded plays the track.
				pendingPlaylistId = playlistId;
				pendingTrackIndex = index;
				setNowPlayingText(intent.getStringExtra(PREFIX + "extra.TITLE"));
				try {
					loadIntent.send();
				} catch (PendingIntent.CanceledException e) {
					pendingPlaylistId = null;
				}
			} else if (state == PlaybackState.Paused && playlist != null && index == playlist.getCurrentIndex()) {
				resume();
			} else {
				play(index < 0 ? 0 : index);
			}
		} else if (ACTION_START.equals(action)) {
			playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stopPlayback();
		} else if (ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && (ACTION_NEXT.equals(action) ? playlist.next(Playlist.AdvanceReason.MANUAL) : playlist.previous())) {
				play(playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** A manager loaded a list: it replaces the service's copy of the same list, or serves a waiting PLAY. */
	public static void onPlaylistLoaded(Playlist loaded) {
		AudioService service = instance;
		if (service == null || loaded == null) {
			return;
		}
		if (loaded.id != null && loaded.id.equals(service.pendingPlaylistId)) {
			service.pendingPlaylistId = null;
			service.playlist = loaded;
			service.play(service.pendingTrackIndex);
		} else {
			onPlaylistExpanded(loaded);
		}
	}

	/** A manager rebuilt a list: the service takes it when it holds the same list, keeping its track. */
	public static void onPlaylistExpanded(Playlist rebuilt) {
		AudioService service = instance;
		if (service != null && rebuilt != null && rebuilt.matches(service.playlist)) {
			int index = service.currentItem != null ? rebuilt.indexOfUri(service.currentItem.uri) : -1;
			if (index >= 0) {
				rebuilt.setCurrentIndex(index);
			}
			rebuilt.playerState = service.state;
			service.playlist = rebuilt;
		}
	}

	public void setPlaylist(Playlist playlist) {
		boolean changed = this.playlist != playlist;
		this.playlist = playlist;
		if (changed && autoStart && playlist != null && playlist.size() > 0) {
			play(Math.max(playlist.getCurrentIndex(), 0));
		}
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/** Whether a newly handed-on playlist starts playing at once. */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Playing a live stream rather than a file. */
	public boolean isStreaming() {
		return isPlaying() && currentItem != null && currentItem.type.isLiveStream();
	}

	/** A track is loaded in the player (preparing, playing or paused). */
	public boolean hasTrack() {
		return state != PlaybackState.Stopped && currentItem != null;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** The play position in milliseconds, or -1 when nothing is playing or paused. */
	public int getPosition() {
		return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused) ? player.getCurrentPosition() : -1;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
	}

	private void play(int index) {
		releasePlayer();
		if (playlist == null || !playlist.isValidIndex(index) || TextUtils.isEmpty(playlist.getUri(index))) {
			setState(PlaybackState.Stopped);
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
		setNowPlayingText(currentItem.title);
		player = new MediaPlayer();
		player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			setDataSource(currentItem);
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail();
		}
	}

	/** Assets play from the app, cached files from the cache, anything else from its URI. */
	private void setDataSource(AudioItem item) throws IOException {
		if (item.isAsset()) {
			String path = TextUtils.isEmpty(playlist.folder) ? item.uri : playlist.folder + "/" + item.uri;
			AssetFileDescriptor file = getAssets().openFd(path);
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			return;
		}
		AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
		if (cache != null && cache.hasCachedFile(item.uri) && new File(cache.getFilePath(item.uri)).exists()) {
			player.setDataSource(cache.getFilePath(item.uri));
		} else {
			player.setDataSource(item.uri);
		}
	}

	private void resume() {
		player.start();
		setState(PlaybackState.Playing);
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	/** Stops playback and releases the player; the list keeps its current track. */
	public void stopPlayback() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", 0));
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
			play(playlist.getCurrentIndex());
		} else {
			stopPlayback();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	private void fail() {
		String title = currentItem != null ? currentItem.title : "";
		releasePlayer();
		setState(PlaybackState.Stopped);
		broadcast(new Intent(PREFIX + "broadcast.ERROR")
				.putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.unable_to_play_track, title)));
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text != null ? text : "";
		broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", nowPlayingText));
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.playerState = newState;
		}
		if (newState == PlaybackState.Playing) {
			startForeground(NOTIFICATION_ID, buildNotification());
			handler.removeCallbacks(positionUpdater);
			handler.post(positionUpdater);
		} else if (newState == PlaybackState.Stopped) {
			stopForeground(true);
		}
		broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
				.putExtra(PREFIX + "extra.PLAYER_TYPE", playerType));
	}

	private Notification buildNotification() {
		String channel = getString(R.string.audio_manager_notification_channel);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
		}
		return new NotificationCompat.Builder(this, channel)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(nowPlayingText)
				.setOngoing(true)
				.build();
	}

	private void broadcast(Intent intent) {
		broadcastManager.sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
	}
}
