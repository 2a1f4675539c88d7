/*
 * Runs as an Android service that holds the active AudioCacheMap of downloaded audio files, starts
 * helper services to download, load, save and update caches, and relays their results to the rest
 * of the app as local broadcasts. Requests arrive either as onStartCommand actions or as direct
 * calls on the bound instance, and each helper reports back through one of four BroadcastReceiver
 * inner classes that onCreate registers and onDestroy unregisters. savingFilename and
 * loadingFilename stop the same file from being saved or loaded twice at once. queuedFilename
 * holds a load to start after a save ends, and comparing lastChangeTime with lastSaveTime decides
 * whether a save is needed. activeDownloads counts the downloads shown in the foreground
 * notification: enqueueDownload raises it, and finishDownload lowers it, saving changes and
 * leaving the foreground once it reaches zero.
 */
package kpop.musicradio.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service
                               implements CacheStatus {
    // Cache storage
    private String currentFilename = "";
    /**
     * Load requested while a save runs; the saver receiver starts it once the save ends, and
     * loadCache clears it when it starts that same file.
     */
    private String queuedFilename = "";
    /**
     * Attached to every map this service creates or adopts, so deletions done by a map turn into
     * DELETED broadcasts, or into an ERROR broadcast whose message includes the path.
     */
    private AudioCacheMap.DeleteCallback deleteListener = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onDeleteResult(String fromUri, String path, boolean success) {
            if (success) {
                broadcastDeleted(fromUri, path);
            } else {
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Built with deleteListener, which is already set because fields initialise in textual order
     * and deleteListener is declared above. Replaced by selectCache and mergeCache and set to null
     * in onDestroy, which is why the public accessors check for null.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(defaultCapacity(), deleteListener);
    /**
     * Created lazily by registerCache. A ConcurrentHashMap rejects null keys and values, so
     * registerCache filters empty names and removes the entry instead of storing a null cache.
     */
    private static Map<String, AudioCacheMap> caches = null; // <filename,cache>

    /**
     * Capacity given to every AudioCacheMap this service creates.
     */
    static int defaultCapacity() {
        return 1024;
    }

    /**
     * An empty or null filename is ignored, and a null cache removes the entry; for example,
     * registerCache("a", null) drops the map stored under "a".
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename==null || filename.length()<=0) {
            return;
        }
        if (caches == null) {
            caches = new ConcurrentHashMap<String, AudioCacheMap>();
        }
        if (caches != null) {
            if (cache != null) {
                caches.put(filename, cache);
            } else {
                caches.remove(filename);
            }
        }
    }

    /**
     * Returns null for an empty name, before the first registration, or when nothing is stored
     * under that name.
     */
    public static AudioCacheMap getCache(String filename) {
        if (filename != null && filename.length()>0 && caches != null) {
            return caches.get(filename);
        }
        return null;
    }

    /**
     * Stores the key "notfound_" plus the filename in this service's private preferences, which
     * mergeAndDelete reads to skip files it should not request again; apply() writes
     * asynchronously, and nothing in this class clears the flag.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename==null || filename.length()<=0) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    // Saving
    private LocalBroadcastManager localBroadcast;
    /**
     * File currently being saved, or empty when idle; startSaving sets it and the saver receiver
     * clears it when any of the three outcomes arrives.
     */
    private String savingFilename;
    private long lastChangeTime; // Moment of the latest change in the current AudioCacheMap
    private long lastSaveTime;   // Moment of the completion of the last SAVE operation

    /**
     * Ignores an empty name, a null map and a second request for the file already being saved. The
     * saver intent carries only the filename, so the map is registered under that name first;
     * startForegroundService requires the started service to enter the foreground promptly on
     * Android 8 and later.
     */
    private void startSaving(String filename, AudioCacheMap cacheMap) {
        if (filename==null || filename.length()<=0) return;
        if (cacheMap==null) return;
        if (filename.equals(savingFilename)) {
            return; // Already saving the specified file
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCache(filename, cacheMap);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        savingFilename = filename;
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Reacts only to outcomes for savingFilename and ignores the rest. Each outcome clears
     * savingFilename and then starts any queued load. Only SAVED records lastSaveTime, so after
     * CANCELLED or ERROR hasUnsavedChanges stays true and the next saveIfChanged tries again.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Taken when the SAVED broadcast arrives; hasUnsavedChanges compares later
                    // changes against this moment.
                    lastSaveTime = System.currentTimeMillis();

                    AudioCacheService.this.broadcastSaved(filename);

                    // Cleared before the queued load starts, so a new startSaving for the same
                    // file is no longer refused as a duplicate.
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        // A load was requested while saving: start it now
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("kpop.musicradio.download.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    AudioCacheService.this.broadcastCancelled(filename);

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        // A load was requested while saving: start it now
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("kpop.musicradio.download.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    AudioCacheService.this.broadcastError();

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        // A load was requested while saving: start it now
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Both times start at 0, so a freshly created service reports no changes; a change at 5000 ms
     * after a save completed at 4000 ms gives true.
     */
    private boolean hasUnsavedChanges() {
        // Tells whether there have been changes to the file list or not: it is necessary to save it
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Saves the current map under currentFilename; when no cache has been selected yet,
     * startSaving rejects the empty name and nothing happens.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaving(currentFilename, currentCache);
        }
    }

    // Loading
    private String loadingFilename;

    /**
     * Refuses a second request for the file already loading, starts AudioCacheLoader as an
     * ordinary service and records the name in loadingFilename. The loader receiver clears that
     * name again on LOADED, CANCELLED or an error.
     */
    final void loadCache(String filename) {
        if (filename==null || filename.length()<=0) return;
        if (filename.equals(loadingFilename)) {
            return; // Already loading the specified file
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        loadingFilename = filename;
        startService(intent);
        if (filename.equals(queuedFilename)) {
            // Just started loading selected filename --> cancel reference to it
            queuedFilename = "";
        }
    }

    /**
     * Optional extra listener, called after the STATUS_CHANGE broadcast; when it is null, only the
     * broadcast goes out.
     */
    private CacheStatus.CacheStatusListener statusListener; // Delegate notified of status changes
    private NotificationManager notificationManager;
    /**
     * Attached to every map that becomes current. Each status change stamps lastChangeTime, so any
     * status change marks the cache as needing a save before it is broadcast.
     */
    private CacheStatus.CacheStatusListener statusBroadcaster = new CacheStatus.CacheStatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheState newStatus) {
            lastChangeTime = System.currentTimeMillis();  // Memorizes last change in the cache
            broadcastStatusChange(key, newStatus);
            if (statusListener != null) {
                statusListener.onStatusChanged(key, newStatus);
            }
        }
    };

    /**
     * LOADED is handled in two modes, chosen by the MERGE_AND_DELETE extra that mergeAndDelete
     * puts on its request. Merge loads never set loadingFilename, so a normal load for another
     * file is not blocked by them, and their CANCELLED results are ignored here.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("kpop.musicradio.download.extra.MERGE_AND_DELETE", false);
                    // Merge mode: LOADED is broadcast only when mergeCache found the loaded map in
                    // memory and adopted it.
                    if (mergeAndDelete) {
                        // Loaded for merging: merge into the current cache and delete the file
                        if (AudioCacheService.this.mergeCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        // getCache finds the map registered under this name. With forceReload
                        // true, if that map is not already currentCache, the current map's entries
                        // are merged into it before it becomes current.
                        AudioCacheService.this.selectCache(filename, true);
                        if (filename.equals(queuedFilename)) {
                            queuedFilename = ""; // Just completed loading selected filename --> cancel reference to it
                        }
                        lastChangeTime = System.currentTimeMillis(); // Whenever a file is loaded, it must be SAVED
                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }
                }
            } else if ("kpop.musicradio.download.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                // Only the file recorded by loadCache is affected, so cancelled merge loads and
                // stale results for other files are ignored.
                if (filename != null && filename.equals(loadingFilename)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("kpop.musicradio.download.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("kpop.musicradio.download.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // Remember the missing file so that it is not looked up again
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    // In normal mode a missing file is reported as a plain ERROR with an empty
                    // FILE extra, and the map that selectCache made current stays in place.
                    if (filename != null && filename.equals(loadingFilename)) {
                        AudioCacheService.this.broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if ("kpop.musicradio.download.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("kpop.musicradio.download.extra.MERGE_AND_DELETE", false);
                // An error during a merge load is dropped without setting the not-found flag, so a
                // later mergeAndDelete requests the same file again.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Number of downloads holding the foreground notification; it should equal the
     * showForegroundNotification calls not yet matched by finishDownload.
     */
    private int activeDownloads;
    private Set<String> pendingDownloads; // URLs of the files being downloaded
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Creates the set on first use; adding a URL that is already present leaves the set unchanged.
     */
    private void addPending(String url) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(url);
    }

    /**
     * Drops the set once it is empty, which isPending and addPending both handle.
     */
    private void removePending(String url) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(url);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }

    /**
     * Returns false for a null URL or when nothing is pending; enqueueDownload uses it to skip
     * repeated requests, and the receivers use it to tell whether a finished item was counted in
     * activeDownloads.
     */
    final boolean isPending(String url) {
        return (pendingDownloads != null && url != null && pendingDownloads.contains(url));
    }

    /**
     * Each call raises activeDownloads by one and must be matched by exactly one finishDownload.
     * The same notification id is reused, so repeated calls replace a single notification.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads += 1;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * The builder is created once and reused, so content text and progress set by one update carry
     * over into later builds. setOnlyAlertOnce keeps frequent progress updates from alerting
     * again, and the "audio_cache" channel is created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                            "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory("service")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * targetCacheFilename is the cache name enqueueDownload stored when the download started. An
     * item is handled when it targets the current cache or when the current map already holds the
     * URI, so results survive a switch between caches that share an item.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String targetCacheFilename = intent.getStringExtra("kpop.musicradio.download.extra.AUDIO_CACHE_FILENAME");
            boolean isItemForCurrentCacheMap = (targetCacheFilename != null && targetCacheFilename.equals(currentFilename));
            if ("kpop.musicradio.download.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // The URI may already be pending from enqueueDownload; adding it again leaves
                    // the set unchanged.
                    if (isItemForCurrentCacheMap || currentCache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("kpop.musicradio.download.extra.TO_PATH");
                        currentCache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                        addPending(fromUri);
                        AudioCacheService.this.broadcastDownloading(fromUri, toPath);
                    }
                }
            }
            if ("kpop.musicradio.download.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isItemForCurrentCacheMap || currentCache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("kpop.musicradio.download.extra.TO_PATH");
                        currentCache.setComplete(fromUri, true);
                        currentCache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra(
                                "kpop.musicradio.download.extra.AUTOPLAY", false);
                        // The autoplay PendingIntent comes back on the downloader's broadcast; a
                        // CanceledException only skips autoplay.
                        if (autoplay) {
                            PendingIntent autoplayPendingIntent = intent.getParcelableExtra(
                                    "kpop.musicradio.download.extra.AUTOPLAY_INTENT");
                            if (autoplayPendingIntent != null) {
                                try {
                                    autoplayPendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Example: a URI started for another cache that also appears in the
                        // current map, and was never pending here, is broadcast as downloaded but
                        // does not lower activeDownloads.
                        boolean isPending = isPending(fromUri);
                        if (isItemForCurrentCacheMap || isPending) {
                            // Only downloads counted in the foreground notification finish it
                            removePending(fromUri);
                            AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                            finishDownload();
                        } else {
                            // Downloaded for a different cache, just broadcast completion
                            AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        }
                    }
                    // The updater records completion in the cache file the download was made for;
                    // this runs even when the current map lacks the URI, and startUpdater returns
                    // at once if the target name is missing.
                    if (!isItemForCurrentCacheMap) {
                        // Downloaded for a different cache: update that cache on disk
                        String toPath = intent.getStringExtra("kpop.musicradio.download.extra.TO_PATH");
                        startUpdater(targetCacheFilename, fromUri, toPath, intent);
                    }
                }
            }
            // Missing byte extras default to 0, and a maximum of 0 with indeterminate false shows
            // no progress bar. The update uses the foreground notification's id, so it replaces
            // that notification's content with the file's base name.
            if ("kpop.musicradio.download.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isItemForCurrentCacheMap || currentCache.containsItem(fromUri)) {
                        long progressBytes = intent.getLongExtra(
                                "kpop.musicradio.download.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra(
                                "kpop.musicradio.download.extra.TOTAL_BYTES", 0L);
                        String toPath = intent.getStringExtra("kpop.musicradio.download.extra.TO_PATH");
                        String message = "";
                        if (toPath != null) {
                            message = baseName(toPath);
                        }
                        Notification notification = getNotificationBuilder()
                                .setContentText(message)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            // A cancellation changes only the item status; the foreground count drops only for
            // downloads counted when they started.
            if ("kpop.musicradio.download.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isItemForCurrentCacheMap || currentCache.containsItem(fromUri)) {
                        currentCache.setStatus(fromUri, CacheItem.CacheState.CANCELLED);

                        boolean isPending = isPending(fromUri);
                        if (isItemForCurrentCacheMap || isPending) {
                            // Only downloads counted in the foreground notification finish it
                            removePending(fromUri);
                            finishDownload();
                        }
                    }
                }
            }
            // Uses the same counting rule as DOWNLOADED and CANCELLED, so each counted download
            // finishes the foreground notification exactly once.
            if ("kpop.musicradio.download.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isItemForCurrentCacheMap || currentCache.containsItem(fromUri)) {
                        currentCache.setStatus(fromUri, CacheItem.CacheState.ERROR);

                        // Errors that come with a message are broadcast with it and the URI; all
                        // others are broadcast with an empty FILE extra.
                        String message = intent.getStringExtra("kpop.musicradio.download.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            AudioCacheService.this.broadcastErrorMessage(fromUri, message);
                        } else {
                            AudioCacheService.this.broadcastError();
                        }

                        boolean isPending = isPending(fromUri);
                        if (isItemForCurrentCacheMap || isPending) {
                            removePending(fromUri);
                            finishDownload();
                        }
                    }
                }
            }
        }
    }

    /**
     * The counter is clamped at zero, so extra calls cannot make it negative. For example, two
     * active downloads followed by two finishes reach 0: unsaved changes are saved, then
     * stopForeground(true) removes the notification.
     */
    private void finishDownload() {
        activeDownloads -= 1;
        if (activeDownloads <= 0) {
            activeDownloads = 0;

            // Nothing left to download: save pending changes and leave the foreground
            saveIfChanged();

            stopForeground(true);
        }
    }

    /**
     * Keeps the text after the last '/'; a backslash is searched for only when there is no slash.
     * "/music/a.mp3" gives "a.mp3", "x\\b.mp3" gives "b.mp3", "a/b\\c" gives "b\\c", and null
     * gives "".
     */
    static String baseName(String filename) {
        if (filename == null) {
            return "";
        }
        int lastSlash = filename.lastIndexOf('/');
        if (lastSlash < 0) {
            lastSlash = filename.lastIndexOf('\\');
        }
        if (lastSlash >= 0) {
            filename = filename.substring(lastSlash + 1);
        }
        return filename;
    }

    /**
     * All three values are required, or nothing starts. The downloader's extras are copied first,
     * which includes the autoplay ones, and the explicit cache name, key and path are written
     * after them, so these three override any copied values.
     */
    private void startUpdater(String cacheFilename, String itemKey, String pathname, Intent originator) {
        if (cacheFilename == null || cacheFilename.isEmpty()) {
            return;
        }
        if (itemKey == null || itemKey.isEmpty()) {
            return;
        }
        if (pathname == null || pathname.isEmpty()) {
            return;
        }
        Intent intent = new Intent("kpop.musicradio.download.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                getApplicationContext(), AudioCacheUpdater.class);
        if (originator != null) {
            intent.putExtras(originator.getExtras());
        }
        intent.putExtra("kpop.musicradio.download.extra.AUDIO_CACHE_FILENAME", cacheFilename);
        intent.putExtra("kpop.musicradio.download.extra.KEY", itemKey);
        intent.putExtra("kpop.musicradio.download.extra.PATH", pathname);
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Results of recording a download in a cache that is not current. SAVED always broadcasts
     * DOWNLOADED for the key and fires autoplay from the broadcast's extras. The foreground count
     * drops only when the key was pending in this service, which happens when the download was
     * enqueued here before a switch to another cache.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kpop.musicradio.download.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("kpop.musicradio.download.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("kpop.musicradio.download.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra(
                            "kpop.musicradio.download.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayPendingIntent = intent.getParcelableExtra(
                                "kpop.musicradio.download.extra.AUTOPLAY_INTENT");
                        if (autoplayPendingIntent != null) {
                            try {
                                autoplayPendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    boolean isPending = isPending(key);
                    if (isPending) {
                        // The item was also pending for download: complete it
                        removePending(key);
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        finishDownload();
                    } else {
                        AudioCacheService.this.broadcastDownloaded(key, path);
                    }
                }
            } else if ("kpop.musicradio.download.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("kpop.musicradio.download.extra.KEY");
                if (key != null && key.length() > 0) {
                    boolean isPending = isPending(key);
                    if (isPending) {
                        removePending(key);
                        finishDownload();
                    }
                }
            } else if ("kpop.musicradio.download.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("kpop.musicradio.download.extra.KEY");
                if (key != null && key.length() > 0) {
                    boolean isPending = isPending(key);
                    if (isPending) {
                        removePending(key);
                        finishDownload();
                    }
                }
            }
        }
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this instance, through which clients call the
     * public methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioCacheService>(this);
    }

    /**
     * On Android 8 and later, notifications need a channel, so a low-importance channel is created
     * that is hidden on the lock screen and has no badge, lights or vibration. The four receivers
     * are registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
     * them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcast = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Also replaces the shared empty instance, so the service always starts with its own map.
        if (currentCache == null || currentCache == AudioCacheMap.empty) {
            currentCache = new AudioCacheMap(defaultCapacity(),deleteListener);
        }
        // statusBroadcaster is declared after currentCache and was still null when the field
        // initializer built the map, so the listener is attached here.
        currentCache.statusListener = statusBroadcaster;

        if (downloaderReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("kpop.musicradio.download.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("kpop.musicradio.download.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("kpop.musicradio.download.FileDownloader.broadcast.PROGRESS");
            filter.addAction("kpop.musicradio.download.FileDownloader.broadcast.CANCELLED");
            filter.addAction("kpop.musicradio.download.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create a new receiver to receive messages from the FileDownloader service
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                // Registers receiver with local broadcast manager
                localBroadcast.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("kpop.musicradio.download.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("kpop.musicradio.download.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("kpop.musicradio.download.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create a new receiver to receive messages from the AudioCacheSaver service
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                // Registers receiver with local broadcast manager
                localBroadcast.registerReceiver(saverReceiver, filter);
                // A fresh receiver starts with no save in progress, so stale names cannot block
                // startSaving.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("kpop.musicradio.download.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("kpop.musicradio.download.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("kpop.musicradio.download.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("kpop.musicradio.download.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create a new receiver to receive messages from the AudioCacheLoader service
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                // Registers receiver with local broadcast manager
                localBroadcast.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("kpop.musicradio.download.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("kpop.musicradio.download.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("kpop.musicradio.download.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create a new receiver to receive messages from the AudioCacheUpdater service
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                // Registers receiver with local broadcast manager
                localBroadcast.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Receivers are unregistered first, so no helper result arrives while state is being cleared.
     * savingFilename is emptied before saveIfChanged, so a save already running for the same file
     * does not block this final one, which works on the map still held in the static registry.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcast.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcast.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcast.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcast.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // Listeners are detached, so a map kept in the static registry no longer calls back into
        // this destroyed service.
        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteCallback = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * START only brings the service up, and SET_ITEM does nothing. START_NOT_STICKY means the
     * system does not restart the service after killing it. SAVE_CACHE with another filename
     * writes the current map under that name.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("kpop.musicradio.download.AudioCache.action.START")) {

        } else if (action.equals("kpop.musicradio.download.AudioCache.action.SAVE_CACHE")) {
            // When both the requested name and currentFilename are empty, startSaving rejects the
            // empty name and nothing is saved.
            String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
            if ((filename == null || filename.length() == 0) &&
                    (currentFilename != null && currentFilename.length() > 0)) {
                // If no filename is specified, use the current one
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED set, the save runs only when a change is newer than the last
            // completed save.
            boolean onlyIfChanged = intent.getBooleanExtra("kpop.musicradio.download.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCurrent(filename);
            }
        } else if (action.equals("kpop.musicradio.download.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("kpop.musicradio.download.extra.FILENAME");
            if ((filename == null || filename.length() == 0) &&
                (currentFilename != null && currentFilename.length() > 0)) {
                // If no filename is specified, use the current one
                filename = currentFilename;
            }
            // An empty name reaching loadCache is ignored there.
            loadCache(filename);
        } else if (action.equals("kpop.musicradio.download.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("kpop.musicradio.download.AudioCache.action.DOWNLOAD")) {
            // Extras are passed as they are to enqueueDownload, whose result is ignored here.
            String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("kpop.musicradio.download.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("kpop.musicradio.download.extra.AUTOPLAY", false);
            PendingIntent autoplayPendingIntent = intent.getParcelableExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT");
            enqueueDownload(fromUri, overwrite, autoplay, autoplayPendingIntent);
        } else if (action.equals("kpop.musicradio.download.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * Returning true makes the platform call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The status travels as the enum constant's name in STATUS, and the URL in the FILE extra.
     */
    private void broadcastStatusChange(String url, CacheItem.CacheState newStatus) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.STATUS", newStatus.name());
        intent.putExtra("kpop.musicradio.download.extra.FILE", url);
        localBroadcast.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
        localBroadcast.sendBroadcast(intent);
    }

    private void broadcastError(String filename) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILE", filename);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * The FILE extra is empty, so listeners learn that something failed but not which file;
     * loader, saver and message-less download errors all use this form.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FILE", "");
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastError; listeners tell the forms apart by whether
     * ERROR_MESSAGE and a non-empty FILE are present.
     */
    final void broadcastErrorMessage(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.ERROR_MESSAGE", message);
        intent.putExtra("kpop.musicradio.download.extra.FILE", fromUri);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Sent by enqueueDownload instead of DOWNLOADED when the file is already on disk, so clients
     * can update their display without a download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------------
    // CacheMap

    private void saveCurrent(String filename) {
        // Saves the current map under the given name, which may differ from currentFilename, for
        // example on a SAVE_CACHE request that names another file.
        startSaving(filename, currentCache);
    }

    /**
     * Adopts the map the loader registered under filename, after merging the current entries into
     * it, registers it under currentFilename and discards the merged file. Example with current
     * "a" and merged "b": map b takes a's entries and becomes current under "a", the file "b" is
     * deleted, "notfound_b" is set and "b" leaves the registry. Returns false for the current name
     * or when no map is registered.
     */
    private boolean mergeCache(String filename) {
        if (filename ==null || filename.length()<=0 || filename.equals(currentFilename)) {
            return false;
        }
        AudioCacheMap cache = getCache(filename);
        if (cache != null) {
            // Attach the listeners of this service
            cache.deleteCallback = deleteListener;
            cache.statusListener = statusBroadcaster;
            // Merge the current status into the loaded map, which becomes the current one
            if (cache != currentCache && currentCache != null) {
                cache.mergeFrom(currentCache);
            }
            currentCache = cache;
            registerCache(currentFilename, currentCache);

            // getFileStreamPath resolves the name inside the app's private files directory, where
            // the cache file lives.
            File file = getFileStreamPath(filename);
            // Delete the file we just merged
            if (file.exists()) {
                new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                    }
                }).execute(file.getAbsolutePath());
            }
            // Flags the file so a later mergeAndDelete does not request it again.
            markNotFound(this, filename);

            if (filename != null && filename.length()>0 && caches != null) {
                caches.remove(filename);
            }
            return true;
        }
        return false;
    }

    /**
     * The name must be non-null, and an empty name does nothing. With no cache selected yet, the
     * new name is selected with forceReload true. Otherwise the current map stays registered under
     * its old name and is saved before the new cache is selected without reload.
     */
    public final void switchTo(String filename) {
        if (!(filename.length()>0)) return;
        if (currentCache != null) {
            if (filename.equals(currentFilename)) {
                // Trying to switch to the already active cache
                return;
            }
            if (currentFilename == null || currentFilename.length() <= 0) {
                // No active cache yet: take over the current contents
                selectCache(filename, true);
                return;
            }
            // Keep the current cache in memory and save it before leaving it
            registerCache(currentFilename, currentCache);
            saveCurrent(currentFilename);
        }
        selectCache(filename, false);
    }

    /**
     * A map already registered under the name is reused with this service's listeners attached.
     * Otherwise a new empty map becomes current at once and is filled when the loader reports
     * LOADED, which calls this method again with forceReload true. currentFilename is updated in
     * both branches.
     */
    private void selectCache(String filename, boolean forceReload) {
        // Cache maps already in memory are preferred to newly created ones
        AudioCacheMap cache = getCache(filename);
        if (cache == null) {
            // The map is not in memory: create it and load it from disk
            currentCache = new AudioCacheMap(defaultCapacity(), deleteListener);
            currentCache.statusListener = statusBroadcaster;
            registerCache(filename, currentCache);
            loadCache(filename);
        } else {
            // Attach the listeners of this service
            cache.deleteCallback = deleteListener;
            cache.statusListener = statusBroadcaster;
            if (forceReload && currentCache != null && cache != currentCache) {
                cache.mergeFrom(currentCache);
            }
            currentCache = cache;
        }
        currentFilename = filename;
    }

    /**
     * These accessors forward to currentCache; once onDestroy has cleared it, they return empty or
     * false values or do nothing.
     */
    public final String getCacheDirectory() {
        return (currentCache!=null) ? currentCache.getDirectory() : "";
    }

    public final boolean hasCachedFile(String url) {
        return (currentCache!=null) ? currentCache.hasCachedFile(url) : false;
    }

    public final String getFilePath(String fromUri) {
        return (currentCache!=null) ? currentCache.getFilePath(fromUri) : "";
    }

    public final String getPartialPath(String fromUri) {
        return (currentCache!=null) ? currentCache.getPartialPath(fromUri) : "";
    }

    public final CacheItem getItem(String fromUri) {
        return (currentCache!=null) ? currentCache.getItem(fromUri) : CacheItem.empty();
    }

    public final boolean containsItem(String fromUri) {
        return (currentCache!=null) ? currentCache.containsItem(fromUri) : false;
    }

    public final void setStatus(String fromUri, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setStatus(fromUri, status);
        }
    }

    public final void setProgressStatus(String fromUri, int percent, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setProgressStatus(fromUri, percent, status);
        }
    }

    public final void setProgress(String fromUri, int percent) {
        if (currentCache != null) {
            currentCache.setProgress(fromUri, percent);
        }
    }

    public final void setComplete(String fromUri, boolean complete) {
        if (currentCache != null) {
            currentCache.setComplete(fromUri, complete);
        }
    }

    /**
     * Starts a download without overwrite or autoplay, with the same return value as
     * enqueueDownload.
     */
    public final boolean download(String fromUri) {
        return enqueueDownload(fromUri, false, false, null);
    }

    /**
     * Returns true when the URL is already pending, already on disk, or its download has started,
     * and false for an empty URL, no current map, or an unavailable cache policy. The foreground
     * count is raised before the checks, and every path that starts no download calls
     * finishDownload to balance it.
     */
    public final boolean enqueueDownload(String fromUri,
                                         boolean overwrite,
                                         boolean autoplay,
                                         PendingIntent autoplayPendingIntent) {
        if (isPending(fromUri)) {
            return true;
        }
        // The foreground notification is shown before checking whether a download is needed
        showForegroundNotification(getNotificationBuilder()
                .setContentText("") // Until we know which file will be downloaded
                .build()
        );
        // The URL and current map are checked after the notification is shown, so the failure path
        // must still call finishDownload.
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            if (!overwrite
                    && currentCache.hasCachedFile(fromUri)) {

                // A cached entry whose file is missing from disk falls through and is downloaded
                // again.
                String path = currentCache.getFilePath(fromUri);
                java.io.File file = new java.io.File(path);
                if (file.exists()) {
                    // The file is already available in the cache
                    currentCache.setStatus(fromUri, CacheItem.CacheState.READY);
                    // Just update the UI
                    broadcastAlreadyInCache(fromUri, path);
                    finishDownload();
                    return true;
                }
                // The cached file is missing: download it again
            }

            // When the cache policy reports storage unavailable, no download starts and false is
            // returned after the count is balanced.
            if (CachePolicy.isAvailable()) {

                // The item is QUEUED before the path is created; mkdirs leaves an existing folder
                // unchanged.
                currentCache.setStatus(fromUri, CacheItem.CacheState.QUEUED);

                // Creates the cache folder if it does not exist
                java.io.File cacheDir = new java.io.File(currentCache.getDirectory());
                cacheDir.mkdirs();

                // The new path is stored on the item, so getFilePath in the next step returns it
                // as TO_PATH.
                String path = currentCache.createPath(fromUri);
                currentCache.setPath(fromUri, path);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("kpop.musicradio.download.extra.FROM_URI",
                        fromUri);
                intent.putExtra("kpop.musicradio.download.extra.TO_PATH",
                        currentCache.getFilePath(fromUri));
                // Accept any audio format
                intent.putExtra("kpop.musicradio.download.extra.ACCEPT_HEADER",
                        "audio/*");
                // Autoplay settings travel with the request and come back on the downloader's
                // DOWNLOADED broadcast, or through startUpdater to the updater.
                intent.putExtra("kpop.musicradio.download.extra.AUTOPLAY",
                        autoplay);
                // The cache the file is downloaded for
                intent.putExtra("kpop.musicradio.download.extra.AUDIO_CACHE_FILENAME",
                        currentFilename);
                // The cache name stored here is compared with currentFilename when results arrive,
                // which shows whether the user switched caches during the download.
                intent.putExtra("kpop.musicradio.download.extra.TIMESTAMP",
                        System.currentTimeMillis());
                if (autoplayPendingIntent != null) {
                    intent.putExtra("kpop.musicradio.download.extra.AUTOPLAY_INTENT",
                            autoplayPendingIntent);
                }
                // The overwrite argument only decides whether the cached-file check above runs;
                // the downloader always receives false.
                intent.putExtra("kpop.musicradio.download.extra.OVERWRITE",
                        false);
                ArrayList<String> unacceptableMimeTypes
                        = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("kpop.musicradio.download.extra.UNACCEPTABLE_MIME_TYPES",
                        unacceptableMimeTypes);

                startService(intent);

                // Marked pending after the service starts; later calls for the same URL return
                // early at isPending without raising the foreground count.
                addPending(fromUri);

                return true;
            } else {
                finishDownload();
                return false;
            }
        } else {
            finishDownload();
            return false;
        }
    }

    public final void cancelDownload(String fromUri) {
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.CacheState state = currentCache.getStatus(fromUri);
            // Only active downloads can be cancelled
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                // The outcome returns as a CANCELLED broadcast, which FileDownloaderReceiver uses
                // to set the status and release the foreground count.
                Intent intent = new Intent("kpop.musicradio.download.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
                intent.putExtra("kpop.musicradio.download.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("kpop.musicradio.download.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever the current map reports a cached file, even if the path is empty or
     * the file is already gone. Returns false when there is no map, the URI is empty, the cache
     * policy is unavailable or the item is not cached. Deletion runs asynchronously, and its
     * callback resets the item and broadcasts the result.
     */
    public final boolean deleteCachedFile(final String fromUri) {
        if (currentCache != null && fromUri != null && fromUri.length() > 0 && CachePolicy.isAvailable()) {
            if (currentCache.hasCachedFile(fromUri)) {
                final String path = currentCache.getFilePath(fromUri);
                if (path != null && path.length() > 0) {
                    java.io.File file = new java.io.File(path);
                    if (file.exists()) {
                        new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    currentCache.setComplete(fromUri, false);
                                    currentCache.setStatus(fromUri, CacheItem.CacheState.READY);
                                    broadcastDeleted(fromUri, path);
                                } else {
                                    broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        }).execute(path);
                    } else {
                        // File already gone: just reset the item
                        currentCache.setComplete(fromUri, false);
                        currentCache.setStatus(fromUri, CacheItem.CacheState.READY);
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The name must be non-null. Files flagged as not found and the current file are skipped. The
     * loader is started with MERGE_AND_DELETE, so its LOADED result goes to mergeCache, and
     * loadingFilename is left alone, so normal loads are not blocked.
     */
    public final void mergeAndDelete(String filename) {
        if (filename.length()>0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences settings = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (settings != null) {
                    notFound = settings.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notFound && !filename.equals(currentFilename)) {
                // The cache was not marked as "not found" and is not the current one:
                // load it with the merge-and-delete flag
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("kpop.musicradio.download.extra.FILENAME", filename);
                intent.putExtra("kpop.musicradio.download.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

}
