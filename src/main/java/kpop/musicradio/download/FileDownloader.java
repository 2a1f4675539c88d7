/*
 * Downloads one file per queued intent on the IntentService worker thread and reports each stage
 * as a local broadcast: DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR. Each broadcast
 * copies the starting intent's extras and adds FROM_URI, so a receiver gets its own extras back. A
 * cancel action is caught in onStartCommand on the main thread, ahead of the queue. It is checked
 * against the sourceUri and timestamp fields that the worker set. The main thread stops the
 * running transfer through the cancelled flags on this service and on the current ProgressTracker,
 * which saveToFile polls on each progress report.
 */
package kpop.musicradio.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass that downloads a file on a separate handler thread
 * and reports its state through local broadcasts.
 */
public class FileDownloader extends IntentService {
    /**
     * Set in onCreate, so it exists before any intent is handled; every broadcast goes only to
     * receivers in this process.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Written by the worker in onHandleIntent and read on the main thread in onStartCommand, which
     * is why these fields are volatile.
     */
    private volatile String sourceUri;
    private volatile long timestamp;
    private volatile boolean cancelled;
    /**
     * A new tracker is made for each download and kept here so the main thread can flag the
     * transfer in progress.
     */
    ProgressTracker tracker;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting both flags lets a running transfer see the cancellation at its next progress
        // report, and lets onHandleIntent send CANCELLED afterwards.
        cancelled = true;
        if (tracker != null) {
            tracker.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing OVERWRITE extra defaults to true, so a file that already exists is downloaded
        // again unless the caller asks otherwise.
        sourceUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
        timestamp = intent.getLongExtra("kpop.musicradio.download.extra.TIMESTAMP", 0);
        String destinationPath = intent.getStringExtra("kpop.musicradio.download.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("kpop.musicradio.download.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("kpop.musicradio.download.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("kpop.musicradio.download.extra.OVERWRITE", true);
        // Without a source URI or a destination nothing is started; the ERROR broadcast may then
        // carry a null FROM_URI.
        if (sourceUri == null || destinationPath == null) {
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File file = downloadFile(sourceUri, destinationPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // This is checked after downloadFile returns, so a cancellation wins over success even if
        // the file was fully saved.
        if (cancelled) {
            broadcastCancelled(sourceUri, intent);
            return;
        }

        // A null file means downloadFile already sent ERROR (or got null input), so nothing more
        // is sent here.
        if (file != null) {
            broadcastCompleted(sourceUri, file.getAbsolutePath(), intent);
        }
    }

    /**
     * This runs on the main thread before the intent reaches the worker queue, which lets a cancel
     * act on the running download instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle a cancel request
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("kpop.musicradio.download.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("kpop.musicradio.download.extra.FROM_URI");
                long intentTimestamp = intent.getLongExtra("kpop.musicradio.download.extra.TIMESTAMP", 0);

                // An older request cannot cancel a newer download. With a current timestamp of
                // 1000, a cancel stamped 900 is refused and one stamped 1000 or 1200 is allowed. A
                // 0 on either side always allows it.
                boolean canCancel = (intentTimestamp == 0 || timestamp == 0 || intentTimestamp >= timestamp);

                // if from uri not specified or matches current uri and intent timestamp >= current timestamp
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri) && canCancel)) {
                    cancelled = true;
                    if (tracker != null) {
                        tracker.cancelled = true;
                    }
                    broadcastCancelled(sourceUri, intent);
                    stopSelf();
                }
            }
        }
        // Every intent, cancels included, is still passed on to the superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Downloads a file.  This method must be called on a worker thread.
     *
     * @param fromUri       a valid URI.
     * @param toPath        a path to a file or a folder.  If this is a folder, then the filename will be
     *                      extracted from the {@code fromUri} parameter.
     * @param acceptHeader  accept header to be used by http request.
     * @param unacceptable  an optional collection of unacceptable mime types.
     * @param replaceOnExist {@code true} to overwrite existing file.  Otherwise {@code false}.
     * @param sourceIntent intent that started download (can be null).
     * @return a handle to the downloaded file, or {@code null} if the download did not succeed.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptable, boolean replaceOnExist, Intent sourceIntent) {
        if (fromUri == null || toPath == null)
            return null;

        File toFile = new File(toPath);
        // When given a folder, the name is guessed from the URL, so a URI ending in song.mp3 with
        // folder music becomes music/song.mp3.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            toFile = new File(toFile, filename);
        }

        // if file exists and we don't want to replace
        // don't need to download it again
        if (!replaceOnExist && toFile.exists()) {
            // This skips the wifi lock and the DOWNLOADING broadcast, yet onHandleIntent still
            // sends DOWNLOADED for the existing file.
            return toFile;
        }

        WifiManager.WifiLock wifiLock = null;
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            if (wifiLock != null) {
                // Without reference counting, one release frees the lock however often it was
                // acquired. An acquire failure is only logged, and the download goes on without
                // the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }


            // announce start of download
            Intent intent = new Intent();
            intent.setAction("kpop.musicradio.download.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (sourceIntent != null) {
                // re-add source extras
                intent.putExtras(sourceIntent.getExtras());
            }
            intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
            // The resolved path is sent, so receivers see the real file even when TO_PATH named a
            // folder.
            intent.putExtra("kpop.musicradio.download.extra.TO_PATH", toFile.getAbsolutePath());
            broadcastManager.sendBroadcast(intent);

            // The tracker gets a copy of the starting intent so that PROGRESS broadcasts carry the
            // same extras.
            tracker = new ProgressTracker(fromUri, new Intent(sourceIntent));
            if (fromUri == null)
                throw new IllegalArgumentException("spec cannot be null");
            HttpURLConnection connection = DownloadHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            // With no connection nothing is saved, so an error is reported instead.
            if (connection != null) {
                // The content type is checked before any bytes are saved. FileNotFoundException is
                // an IOException, so this ends in an ERROR broadcast with that message.
                if (unacceptable != null && DownloadHelper.hasUnacceptableContentType(connection, unacceptable))
                    throw new FileNotFoundException("Unacceptable content-type.");
                DownloadHelper.saveToFile(connection, toFile, tracker);
            } else {
                throw new IOException("Unable to open connection.");
            }
            return toFile;

        } catch (IOException e) {
            // Any IO failure is logged and broadcast as ERROR with the exception message, and the
            // method falls through to return null.
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), sourceIntent);
        } finally {
            // The finally block frees the lock on every path, including uncaught runtime
            // exceptions.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return null;
    }

    /**
     * This listener is handed to saveToFile: it keeps the total size reported through
     * setTotalBytes, sets how often progress is reported, and turns the cancelled flag into the
     * return value of reportProgress.
     */
    final class ProgressTracker implements DownloadHelper.ProgressListener {
        private String fromUri;
        private long totalBytes;
        private Intent originalIntent;
        boolean cancelled;

        ProgressTracker(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final int getChunkSize() {
            // For a 100 MB file this gives 5 MB. A 10 MB file gives 0.5 MB, which is raised to 2
            // MB, and a total of 0 (never set) also gives 2 MB.
            return Math.max((int) (totalBytes * 0.05), 1024 * 1024 * 2); // 5% of the total, but at least 2 MB
        }

        @Override
        public final boolean reportProgress(long progress) {
            // Once cancelled, no more PROGRESS is sent, and the flag is returned so the caller can
            // see the cancellation.
            if (!cancelled)
                broadcastProgress(fromUri, progress, totalBytes, originalIntent);
            return cancelled;
        }
    }

    /**
     * The source extras are copied first and the fixed keys after, so FROM_URI and TO_PATH replace
     * any same-named extras from the caller.
     */
    private void broadcastCompleted(String fromUri, String toPath, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            // re-add source extras
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Here the extras are copied only when present, since the cancel path can pass an intent
        // with no extras.
        if (sourceIntent != null && sourceIntent.getExtras() != null) {
            // re-add source extras
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null && sourceIntent.getExtras() != null) {
            // re-add source extras
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("kpop.musicradio.download.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            // re-add source extras
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("kpop.musicradio.download.extra.FROM_URI", fromUri);
        intent.putExtra("kpop.musicradio.download.extra.PROGRESS_BYTES", progressBytes);
        // This stays 0 if setTotalBytes was never called, so receivers should not divide by it
        // without checking.
        intent.putExtra("kpop.musicradio.download.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(intent);
    }

}
