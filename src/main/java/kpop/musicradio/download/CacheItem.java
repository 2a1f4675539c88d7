package kpop.musicradio.download;

import java.io.Serializable;

/**
 * State of one cached audio URL: what is being done with it, whether its file is fully
 * downloaded, the file's name and the download progress in percent.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    public CacheState state = CacheState.NONE;
    /** True once the file named by {@link #fileName} holds the whole download. */
    public boolean complete;
    /** The cached file: a name inside the cache directory, or an absolute path outside it. */
    public String fileName = "";
    /** Download progress in percent, 0 to 100. */
    public int progress;

    public CacheItem() {
    }

    CacheItem(CacheItem other) {
        state = other.state;
        complete = other.complete;
        fileName = other.fileName;
        progress = other.progress;
    }

    /** A new item with no state and no file, for URLs that are not in the cache. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
