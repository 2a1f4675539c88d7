package kpop.musicradio.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The contents of one cache file: the state of each cached URL (url -> CacheItem) and the folder
 * its audio files are saved in. Items are kept in least-recently-used order; past the capacity
 * the oldest idle item is dropped and its cached file deleted, which deleteCallback is told about.
 * Every change of an item's state or completeness is passed to statusListener.
 *
 * All methods are synchronized, since the loader, saver and updater services use maps on their
 * worker threads. getItem returns copies, so items can only be changed through the map.
 */
public class AudioCacheMap {

    /** Told about the deletion of the file of an item dropped from a full map. */
    public interface DeleteCallback {
        void onDeleteResult(String fromUri, String path, boolean success);
    }

    /** A map that holds nothing and ignores every change. */
    public static final AudioCacheMap empty = new AudioCacheMap(0, null);

    /**
     * readFrom refuses a file with any other number and throws IOException.
     */
    private static final int FORMAT_VERSION = 1;

    public CacheStatus.CacheStatusListener statusListener;
    public DeleteCallback deleteCallback;

    private final int capacity;
    private String directory;
    private final LinkedHashMap<String, CacheItem> items;

    /**
     * @param capacity       maximum number of items; 0 or less for no limit.
     * @param deleteCallback told about files deleted when items are dropped; may be null.
     */
    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
        this.directory = CachePolicy.directory();
        // Access order means every get or put moves an entry to the end. Iteration then runs from
        // least to most recently used, which trim relies on. The queries that call get also make
        // their item the newest.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);
    }

    // ------------------------------------------------------------------------
    // Queries

    public synchronized String getDirectory() {
        return directory;
    }

    public synchronized boolean containsItem(String url) {
        return url != null && items.containsKey(url);
    }

    /** A copy of the item of url, or an empty item when url is not in the map. */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = (url != null) ? items.get(url) : null;
        // A copy, so a caller can't change an item's state behind the map's back and skip the
        // listener.
        return (item != null) ? new CacheItem(item) : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getStatus(String url) {
        CacheItem item = (url != null) ? items.get(url) : null;
        return (item != null) ? item.state : CacheItem.CacheState.NONE;
    }

    /** True when the item of url is marked complete, whether or not its file still exists. */
    public synchronized boolean hasCachedFile(String url) {
        CacheItem item = (url != null) ? items.get(url) : null;
        return item != null && item.complete;
    }

    /**
     * The full path of a cached file. Given a URL in the map, the path of its item's file ("" when
     * it has none); given a file name such as CacheItem.fileName, that name inside the cache folder
     * (an absolute path stays as it is). An unknown URL gives "".
     */
    public synchronized String getFilePath(String urlOrFileName) {
        if (urlOrFileName == null || urlOrFileName.length() == 0) {
            return "";
        }
        CacheItem item = items.get(urlOrFileName);
        if (item != null) {
            return resolve(item.fileName);
        }
        // A string with "://" that isn't in the map is taken as an unknown URL, never as a file
        // name.
        if (urlOrFileName.contains("://")) {
            return "";
        }
        return resolve(urlOrFileName);
    }

    /** The path the file of url is written to while it downloads, or "" when it has no file. */
    public synchronized String getPartialPath(String url) {
        String path = getFilePath(url);
        return (path.length() > 0) ? path + DownloadHelper.PARTIAL_SUFFIX : "";
    }

    /**
     * A path in the cache folder for the file of url, the same for the same url: the last segment
     * of the URL's path, made safe for file systems, with a hash of the whole URL added to tell
     * apart URLs with the same last segment.
     */
    public synchronized String createPath(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int fragment = name.indexOf('#');
        if (fragment >= 0) {
            name = name.substring(0, fragment);
        }
        int scheme = name.indexOf("://");
        if (scheme >= 0) {
            name = name.substring(scheme + 3);
            int slash = name.indexOf('/');
            name = (slash >= 0) ? name.substring(slash + 1) : "";
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        // Continuing the example, the last segment "Song%20A.mp3" becomes "Song_20A.mp3".
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String extension = "";
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".mp3" whole. An extension has at most 6 characters, dot
        // included, so ".mp3" splits off and "Song_20A" remains.
        if (dot > 0 && name.length() - dot <= 6) {
            extension = name.substring(dot);
            name = name.substring(0, dot);
        }
        // Only the base name is cut; the hash and extension are added after the cut.
        if (name.length() > 64) {
            name = name.substring(0, 64);
        }
        if (name.length() == 0) {
            name = "audio";
        }
        // The hash covers the whole URL, query included, so the example becomes "Song_20A_" + 8
        // hex digits + ".mp3". A negative hash still gives 8 hex digits.
        String hash = String.format(Locale.US, "%08x", url.hashCode());
        return new File(directory, name + "_" + hash + extension).getPath();
    }

    // ------------------------------------------------------------------------
    // Changes. Each one adds the item when url is not in the map yet.

    /** Stores the file of url: a path inside the cache folder is kept as a name in that folder. */
    public synchronized void setPath(String url, String path) {
        CacheItem item = obtain(url);
        if (item == null) {
            return;
        }
        String name = (path != null) ? path : "";
        String prefix = directory + File.separator;
        // A path outside the cache folder, or the folder itself, is stored whole; resolve later
        // keeps an absolute path as it is.
        if (name.startsWith(prefix) && name.length() > prefix.length()) {
            name = name.substring(prefix.length());
        }
        item.fileName = name;
    }

    public void setStatus(String url, CacheItem.CacheState state) {
        CacheStatus.CacheStatusListener listener = null;
        // The listener is read under the lock but called after the lock is released, so listener
        // code never runs while holding the map's lock.
        synchronized (this) {
            CacheItem item = obtain(url);
            // A null or unchanged state notifies no one, though obtain has still added the item.
            if (item != null && state != null && item.state != state) {
                item.state = state;
                listener = statusListener;
            }
        }
        notifyListener(listener, url, state);
    }

    /** Marks whether the file of url is complete; a change is passed on with the current state. */
    public void setComplete(String url, boolean complete) {
        CacheStatus.CacheStatusListener listener = null;
        CacheItem.CacheState state = null;
        synchronized (this) {
            CacheItem item = obtain(url);
            if (item != null && item.complete != complete) {
                item.complete = complete;
                if (complete) {
                    // Completing forces progress to 100; un-completing leaves the progress as it
                    // was.
                    item.progress = 100;
                }
                state = item.state;
                listener = statusListener;
            }
        }
        // The listener gets the item's current state, since only completeness changed.
        notifyListener(listener, url, state);
    }

    /** Sets the download progress of url in percent, clamped to 0..100, without notifying. */
    public synchronized void setProgress(String url, int percent) {
        CacheItem item = obtain(url);
        if (item != null) {
            item.progress = Math.max(0, Math.min(100, percent));
        }
    }

    /**
     * Two separate lock holds; another thread may act between the progress and the state change.
     */
    public void setProgressStatus(String url, int percent, CacheItem.CacheState state) {
        setProgress(url, percent);
        setStatus(url, state);
    }

    /**
     * Takes over the items of other, whose state is newer than this map's: items missing here are
     * copied; for items in both, other's state and progress win, and other's file wins when it has
     * one. This map keeps its folder and listeners, and nobody is notified.
     */
    public void mergeFrom(AudioCacheMap other) {
        if (other == null || other == this || this == empty) {
            return;
        }
        // The snapshot is taken under other's lock before this map's lock is taken, so two maps
        // merging into each other never hold both locks at once.
        LinkedHashMap<String, CacheItem> others = other.snapshot();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : others.entrySet()) {
                CacheItem source = entry.getValue();
                CacheItem target = items.get(entry.getKey());
                if (target == null) {
                    // source is already a copy from the snapshot, so no item object is shared
                    // between the maps.
                    items.put(entry.getKey(), source);
                    continue;
                }
                target.state = source.state;
                target.progress = source.progress;
                // other's file replaces this map's only when other's item is complete or names a
                // file.
                if (source.complete || (source.fileName != null && source.fileName.length() > 0)) {
                    target.complete = source.complete;
                    target.fileName = source.fileName;
                }
            }
            // Merged items count as the newest, so any items dropped here are older ones of this
            // map, whose files are deleted.
            trim();
        }
    }

    // ------------------------------------------------------------------------
    // Cache file format: a version number, the folder, then the items, with java.io serialization.

    /** Writes the folder and a copy of the items to out, which is not closed. */
    public void writeTo(OutputStream out) throws IOException {
        String folder;
        LinkedHashMap<String, CacheItem> copy = snapshot();
        synchronized (this) {
            folder = directory;
        }
        // The order here (version, folder, items) must match readFrom. Only the wrapper is
        // flushed, not closed, so out stays open for the caller.
        ObjectOutputStream objects = new ObjectOutputStream(out);
        objects.writeInt(FORMAT_VERSION);
        objects.writeUTF(folder != null ? folder : "");
        objects.writeObject(copy);
        objects.flush();
    }

    /**
     * Reads a map written by writeTo, with the given capacity and no listeners.
     *
     * @throws IOException when the data is not a cache file of a known version.
     */
    public static AudioCacheMap readFrom(InputStream in, int capacity) throws IOException {
        ObjectInputStream objects = new ObjectInputStream(in);
        int version = objects.readInt();
        if (version != FORMAT_VERSION) {
            throw new IOException("Unknown cache file version " + version);
        }
        String folder = objects.readUTF();
        Object read;
        try {
            read = objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Invalid cache file", e);
        }
        if (!(read instanceof Map)) {
            throw new IOException("Invalid cache file");
        }
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        // An empty stored folder keeps the default from CachePolicy.directory().
        if (folder.length() > 0) {
            map.directory = folder;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) read).entrySet()) {
            // Entries of any other type are skipped rather than failing the read.
            if (entry.getKey() instanceof String && entry.getValue() instanceof CacheItem) {
                CacheItem item = (CacheItem) entry.getValue();
                // Defaults for a missing state or file name, so other code never needs to handle
                // null in these fields.
                if (item.state == null) {
                    item.state = CacheItem.CacheState.NONE;
                }
                if (item.fileName == null) {
                    item.fileName = "";
                }
                map.items.put((String) entry.getKey(), item);
            }
        }
        // trim expects the map's lock to be held, as in every other caller.
        synchronized (map) {
            map.trim();
        }
        return map;
    }

    // ------------------------------------------------------------------------

    private synchronized LinkedHashMap<String, CacheItem> snapshot() {
        LinkedHashMap<String, CacheItem> copy = new LinkedHashMap<String, CacheItem>();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            copy.put(entry.getKey(), new CacheItem(entry.getValue()));
        }
        return copy;
    }

    /** The item of url, added when missing; null for an empty url or the read-only empty map. */
    private CacheItem obtain(String url) {
        // Callers hold the map's lock. An item added here may immediately push an older item out.
        if (url == null || url.length() == 0 || this == empty) {
            return null;
        }
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
            trim();
        }
        return item;
    }

    private String resolve(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return "";
        }
        File file = new File(fileName);
        return file.isAbsolute() ? fileName : new File(directory, fileName).getPath();
    }

    private static boolean isBusy(CacheItem.CacheState state) {
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING
                || state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING
                || state == CacheItem.CacheState.PAUSED;
    }

    /**
     * Drops least recently used items beyond the capacity, skipping items that are queued,
     * downloading or playing (and the newest one), and deletes the dropped items' files.
     */
    private void trim() {
        if (capacity <= 0 || items.size() <= capacity) {
            return;
        }
        Iterator<Map.Entry<String, CacheItem>> iterator = items.entrySet().iterator();
        // remaining counts the entries not yet visited. When it reaches 0, the entry is the
        // newest, which is never dropped.
        int remaining = items.size();
        while (items.size() > capacity && iterator.hasNext()) {
            Map.Entry<String, CacheItem> entry = iterator.next();
            remaining--;
            // Busy items are kept, so the map can stay above capacity. Example: capacity 2, with A
            // idle, B downloading and C new: A is dropped, leaving 2.
            if (remaining == 0 || isBusy(entry.getValue().state)) {
                continue;
            }
            iterator.remove();
            deleteFile(entry.getKey(), entry.getValue());
        }
    }

    private void deleteFile(final String url, CacheItem item) {
        final String path = resolve(item.fileName);
        // An item without a file, or whose file is already gone, is dropped without telling the
        // callback.
        if (path.length() == 0 || !new File(path).exists()) {
            return;
        }
        // Captured now, so a later change of deleteCallback does not redirect this result.
        final DeleteCallback callback = deleteCallback;
        new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (callback != null) {
                    callback.onDeleteResult(url, path, success);
                }
            }
        }).execute(path);
    }

    private static void notifyListener(CacheStatus.CacheStatusListener listener, String url,
                                       CacheItem.CacheState state) {
        // A null state means nothing changed.
        if (listener != null && state != null) {
            listener.onStatusChanged(url, state);
        }
    }
}
