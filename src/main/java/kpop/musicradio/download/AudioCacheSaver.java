package kpop.musicradio.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the AudioCacheMap registered under the FILENAME extra (AudioCacheService.getCache) to the
 * app's private file of that name. Started as a foreground service; it replies with the local
 * broadcast SAVED, CANCELLED (the service was destroyed before the save ended) or ERROR, each with
 * the FILENAME extra. The file is written to a temporary file first and then renamed, so an
 * interrupted save never leaves a broken cache file.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * Volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService: go to the foreground at once, on the main thread.
        startForeground(R.id.audio_cache_save_notification,
                foregroundNotification(this, getString(R.string.status_saving_cache)));
        // Every start posts the notification again under the same id, so queued saves share one
        // notification.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
        if (filename == null || filename.length() == 0) {
            return;
        }
        AudioCacheMap map = AudioCacheService.getCache(filename);
        // A name with no registered map is an error, and nothing is written.
        if (map == null) {
            reply("kpop.musicradio.download.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }
        if (cancelled) {
            // The service is being stopped: leave the file as it is
            reply("kpop.musicradio.download.AudioCacheSaver.broadcast.CANCELLED", filename);
            return;
        }
        try {
            // The name must be a plain file name; getFileStreamPath refuses a name containing a
            // path separator.
            writeCacheFile(getFileStreamPath(filename), map);
            reply("kpop.musicradio.download.AudioCacheSaver.broadcast.SAVED", filename);
        } catch (IOException e) {
            e.printStackTrace();
            reply("kpop.musicradio.download.AudioCacheSaver.broadcast.ERROR", filename);
        }
    }

    private void reply(String action, String filename) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Writes map to file through a temporary file in the same folder, which then replaces file.
     * Also used by AudioCacheUpdater.
     */
    static void writeCacheFile(File file, AudioCacheMap map) throws IOException {
        // Kept next to the target, so the rename stays within one file system.
        File temporary = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(temporary);
        try {
            map.writeTo(out);
            // Forces the data to disk before the rename. After a crash, the file is then either
            // the old one or the complete new one.
            out.getFD().sync();
        } catch (IOException e) {
            // On a failed write, the temporary file is removed and the existing cache file is left
            // untouched.
            out.close();
            temporary.delete();
            throw e;
        }
        out.close();
        // On Android, rename replaces an existing target in one step.
        if (!temporary.renameTo(file)) {
            temporary.delete();
            throw new IOException("Unable to replace " + file);
        }
    }

    /**
     * The ongoing notification that the cache services show while in the foreground, on the
     * "audio_cache" channel of AudioCacheService, which is created here too if it is missing.
     * Also used by AudioCacheUpdater.
     */
    static Notification foregroundNotification(Context context, String title) {
        // Notification channels exist only from Android O; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, so a second service starting does not
            // create it again.
            if (manager != null && manager.getNotificationChannel("audio_cache") == null) {
                NotificationChannel channel = new NotificationChannel("audio_cache",
                        context.getString(R.string.audio_manager_notification_channel),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }
        // Low importance and alert-once keep repeated saves silent; ongoing keeps it from being
        // swiped away while the service runs.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(title)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setCategory("service")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }
}
