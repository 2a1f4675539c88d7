package kpop.musicradio.download;

/**
 * Implemented by what keeps the audio cache's status (AudioCacheService); its listener is told of
 * every status change of a cached URL.
 */
public interface CacheStatus {

    interface CacheStatusListener {
        void onStatusChanged(String url, CacheItem.CacheState state);
    }
}
