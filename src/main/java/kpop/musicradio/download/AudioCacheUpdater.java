package kpop.musicradio.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Marks an item downloaded in a cache that is not the current one, and saves that cache's file.
 * Handles the action SET_DOWNLOADED with the extras AUDIO_CACHE_FILENAME (the cache file), KEY
 * (the item's URL) and PATH (the downloaded file). The map is taken from memory when it is
 * registered (AudioCacheService.getCache), else read from its file, or started empty when there is
 * no file yet. Started as a foreground service; it replies with the local broadcast SAVED,
 * CANCELLED or ERROR, which carry all extras of the request (KEY, PATH, AUTOPLAY, ...).
 */
public class AudioCacheUpdater extends IntentService {
    /**
     * Volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService: go to the foreground at once, on the main thread.
        startForeground(R.id.audio_cache_update_notification,
                AudioCacheSaver.foregroundNotification(this, getString(R.string.status_updating_cache)));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is ignored without a reply.
        if (intent == null
                || !"kpop.musicradio.download.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String cacheFilename = intent.getStringExtra("kpop.musicradio.download.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("kpop.musicradio.download.extra.KEY");
        String path = intent.getStringExtra("kpop.musicradio.download.extra.PATH");
        // Unlike the loader and saver, a request with missing extras still gets an ERROR reply, so
        // the sender learns the item was not marked.
        if (cacheFilename == null || cacheFilename.length() == 0 || key == null || key.length() == 0
                || path == null || path.length() == 0) {
            reply("kpop.musicradio.download.AudioCacheUpdater.broadcast.ERROR", intent);
            return;
        }
        // Checked only before the work; once the map is read or changed, the save always runs to
        // the end.
        if (cancelled) {
            reply("kpop.musicradio.download.AudioCacheUpdater.broadcast.CANCELLED", intent);
            return;
        }
        try {
            File file = getFileStreamPath(cacheFilename);
            // A registered map is changed in place, so the map in memory and the file agree, and
            // its listener hears the changes.
            AudioCacheMap map = AudioCacheService.getCache(cacheFilename);
            if (map == null) {
                if (file.isFile()) {
                    InputStream in = new BufferedInputStream(new FileInputStream(file));
                    try {
                        map = AudioCacheMap.readFrom(in, AudioCacheService.defaultCapacity());
                    } finally {
                        in.close();
                    }
                } else {
                    // With no file yet, the saved map holds just this item.
                    map = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
                }
            }
            // Path and completeness are set before the state, so a listener hearing DOWNLOADED
            // already finds the item complete with its file.
            map.setPath(key, path);
            map.setComplete(key, true);
            map.setStatus(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.writeCacheFile(file, map);
            reply("kpop.musicradio.download.AudioCacheUpdater.broadcast.SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            reply("kpop.musicradio.download.AudioCacheUpdater.broadcast.ERROR", intent);
        }
    }

    private void reply(String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // All request extras are copied back, so receivers can match a reply to its request by
        // KEY, PATH and the rest.
        Bundle extras = request.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
