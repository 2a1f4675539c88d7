/*
 * Sets one track as the default sound of a given type, handling intents one at a time off the main
 * thread. onHandleIntent opens the audio, copies it into the shared audio collection, makes the
 * copy that type's default and broadcasts RINGTONE_SET or ERROR locally with the item; any
 * IOException or RuntimeException on the way becomes the ERROR answer with its message.
 */
package kpop.musicradio.download;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the phone's ringtone, notification sound or alarm sound: it copies the file into
 * the shared audio collection and makes it that default, then answers with RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	public static final String RINGTONE_SET = "kpop.musicradio.download.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "kpop.musicradio.download.SetRingtoneService.ERROR";
	public static final String AUDIO_ITEM = "kpop.musicradio.download.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "kpop.musicradio.download.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "kpop.musicradio.download.SetRingtoneService.RINGTONE_TYPE";
	static final String EXTRA_MESSAGE = "kpop.musicradio.download.SetRingtoneService.MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		// A missing type means ringtone.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent result;
		try {
			Uri sound = copyToMediaStore(open(item, intent.getStringExtra(AUDIO_FOLDER)), item, type);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			result = new Intent(RINGTONE_SET).putExtra(AUDIO_ITEM, item).putExtra(RINGTONE_TYPE, type);
		} catch (IOException | RuntimeException e) {
			// String.valueOf turns a null message into the text "null".
			result = new Intent(ERROR).putExtra(AUDIO_ITEM, item).putExtra(EXTRA_MESSAGE, String.valueOf(e.getMessage()));
		}
		// Receivers' filters must list the DEFAULT category to get either answer.
		LocalBroadcastManager.getInstance(this).sendBroadcast(result.addCategory(Intent.CATEGORY_DEFAULT));
	}

	/** The track's audio: from the assets, from the cache when downloaded, else from its URL. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			// Asset URIs are relative to the folder when one is given: folder "songs" and uri
			// "a.mp3" open "songs/a.mp3".
			return getAssets().open(TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri);
		}
		AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
		// A cache entry counts only while its file still exists; otherwise the track streams from
		// its URL.
		if (cache != null && cache.hasCachedFile(item.uri) && new File(cache.getFilePath(item.uri)).exists()) {
			return new FileInputStream(cache.getFilePath(item.uri));
		}
		return new URL(item.uri).openStream();
	}

	private Uri copyToMediaStore(InputStream in, AudioItem item, int type) throws IOException {
		String folder = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
		// Title characters outside letters, digits, space, underscore and hyphen become
		// underscores, so "Hi! You?" gives "Hi_ You_.mp3"; an empty title gives "track.mp3".
		String name = (TextUtils.isEmpty(item.title) ? "track" : item.title.replaceAll("[^A-Za-z0-9 _-]", "_")) + ".mp3";
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		OutputStream out;
		Uri uri;
		// From Android Q the row is inserted first and written through its content URI under
		// RELATIVE_PATH; before Q the file is written into the public folder and its row, pointing
		// at it through DATA, is inserted only after the copy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			out = uri != null ? getContentResolver().openOutputStream(uri) : null;
		} else {
			File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			uri = null;
		}
		// Only the Q branch can get here, when insert returns no row; the input is closed because
		// the try below is never reached.
		if (out == null) {
			in.close();
			throw new IOException("No media store entry for " + name);
		}
		try {
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Both streams are closed even when copying fails.
			in.close();
			out.close();
		}
		return uri != null ? uri : getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}
}
