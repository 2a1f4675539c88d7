package kpop.musicradio.download;

import android.os.Environment;

import java.io.File;

/**
 * Static settings of the audio cache. Cached files live in the app's own folder on external
 * storage, so the cache is available only while that storage is mounted.
 */
public final class CachePolicy {

    private CachePolicy() {
    }

    /** True while external storage is mounted and writable, so files can be cached. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Downloaded files are kept in the cache (their entries stay complete while the file exists). */
    public static boolean isCacheEnabled() {
        return true;
    }

    /** Downloads still queued when the cache was saved are started again when it is restored. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }

    /**
     * Default folder of cached audio files: the app's external files folder for music, the same
     * folder Context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) gives, which needs no
     * storage permission.
     */
    public static String directory() {
        File root = Environment.getExternalStorageDirectory();
        return new File(root, "Android/data/kpop.musicradio.download/files/"
                + Environment.DIRECTORY_MUSIC).getPath();
    }
}
