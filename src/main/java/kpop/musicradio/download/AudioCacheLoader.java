package kpop.musicradio.download;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the app's private cache file named by the FILENAME extra and registers the map read from
 * it under that name (AudioCacheService.registerCache), where AudioCacheService picks it up. It
 * replies with the local broadcast LOADED, FILE_NOT_FOUND, CANCELLED (the service was destroyed
 * before the map was registered) or ERROR (unreadable file), each with the FILENAME extra and the
 * MERGE_AND_DELETE extra of the request.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
        boolean mergeAndDelete = intent.getBooleanExtra("kpop.musicradio.download.extra.MERGE_AND_DELETE", false);
        // A request without a file name gets no reply at all.
        if (filename == null || filename.length() == 0) {
            return;
        }
        File file = getFileStreamPath(filename);
        if (!file.isFile()) {
            reply("kpop.musicradio.download.AudioCacheLoader.broadcast.FILE_NOT_FOUND", filename, mergeAndDelete);
            return;
        }
        AudioCacheMap map;
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                // Items beyond the default capacity are dropped while reading, and their cached
                // files deleted.
                map = AudioCacheMap.readFrom(in, AudioCacheService.defaultCapacity());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            reply("kpop.musicradio.download.AudioCacheLoader.broadcast.ERROR", filename, mergeAndDelete);
            return;
        }
        // Checked only after the read, so a read that has started always finishes. A cancelled
        // load never registers its map, so the service never receives a map from a destroyed
        // loader.
        if (cancelled) {
            reply("kpop.musicradio.download.AudioCacheLoader.broadcast.CANCELLED", filename, mergeAndDelete);
            return;
        }
        AudioCacheService.registerCache(filename, map);
        reply("kpop.musicradio.download.AudioCacheLoader.broadcast.LOADED", filename, mergeAndDelete);
    }

    private void reply(String action, String filename, boolean mergeAndDelete) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        intent.putExtra("kpop.musicradio.download.extra.MERGE_AND_DELETE", mergeAndDelete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
