/*
 * Runs downloads one intent at a time on an IntentService worker thread and reports each stage as
 * a local broadcast that carries the request's extras plus the source URI. onHandleIntent reads
 * the request into shared volatile fields. downloadFile then resolves the destination, holds a
 * Wi-Fi lock and hands the transfer to HttpDownloader with a ProgressReporter. Cancel requests
 * arrive on the main thread in onStartCommand, which checks them against the running URI and
 * timestamp and sets the cancelled flags that the worker and the reporter read. onDestroy sets the
 * same flags, so the reporter returns true from onProgress.
 */
package net.mivorio.dev812742.app940733;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Written by the worker in onHandleIntent and read on the main thread in onStartCommand, which
     * is why it is volatile. It describes the most recently started request.
     */
    private volatile String downloadUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy. Nothing in this class resets it.
     */
    private volatile boolean cancelled;
    /**
     * Obtained in onCreate, and every broadcast method uses it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download so that a cancel reaches the transfer currently running.
     */
    volatile ProgressReporter reporter;

    /**
     * Returns the destination on success, or the existing file when overwrite is off and the file
     * exists. It returns null after a download error or when either argument is null.
     */
    private File downloadFile(String downloadUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        File destination = null;
        boolean downloaded = false;
        if(downloadUri != null && toPath != null) {
            destination = new File(toPath);
            if(destination.isDirectory()) {
                String name = URLUtil.guessFileName(downloadUri, null, null);
                if(name == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                destination = new File(destination, name);
            }
            // The method returns before any broadcast, so for an existing file the caller sees
            // only the DOWNLOADED broadcast.
            if(!overwrite && destination.exists()) {
                return destination;
            }
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
            try {
                if(wifiLock != null) {
                    // The lock is not reference counted, so the single release in finally frees it
                    // however many acquires ran.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // A failure to acquire is logged and the download goes ahead without the
                        // lock.
                        wifiLock.acquire();
                    } catch(UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                String fileName = destination.getAbsolutePath();
                Intent intent = new Intent();
                intent.setAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory("android.intent.category.DEFAULT");
                // The request's extras are copied first, so the URI and path extras added next
                // replace any that share their names.
                if(originalIntent != null) intent.putExtras(originalIntent.getExtras());
                intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", downloadUri);
                intent.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", fileName);
                broadcastManager.sendBroadcast(intent);

                // The reporter gets a copy of the request intent and attaches its extras to every
                // progress broadcast.
                reporter = new ProgressReporter(downloadUri, new Intent(originalIntent));
                // Blocks the worker thread until the transfer ends, with HttpDownloader calling
                // back into the reporter for size and progress.
                HttpDownloader.download(downloadUri, destination, acceptHeader, unacceptableMimeTypes, reporter);

                downloaded = true;
            } catch(IOException e) {
                e.printStackTrace();
                downloaded = false;
                // Only an IOException becomes an ERROR broadcast. The IllegalArgumentException
                // from the filename step is thrown before this try and leaves the method.
                broadcastError(downloadUri, e.getMessage(), originalIntent);
            } finally {
                // Runs on every exit path, including errors, so the lock is never left held.
                if(wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            }
        }
        return downloaded ? destination : null;
    }

    private void broadcastCancelled(String downloadUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        // putExtras(Intent) copies all extras of the given intent, which is either the request or
        // the cancel intent.
        if(originalIntent != null) intent.putExtras(originalIntent);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", downloadUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String downloadUri, String message, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        if(originalIntent != null) intent.putExtras(originalIntent);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", downloadUri);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting both flags lets a transfer still running at teardown see the cancel through the
        // reporter.
        cancelled = true;
        if(reporter != null) reporter.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel request was handled in onStartCommand. It is queued only so that the service
        // stops once the worker reaches it, and is no download.
        if("net.mivorio.dev812742.app940733.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        downloadUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
        // A missing timestamp reads as 0, and onStartCommand treats 0 as matching any cancel.
        timestamp = intent.getLongExtra("net.mivorio.dev812742.app940733.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("net.mivorio.dev812742.app940733.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.OVERWRITE", true);

        if(downloadUri == null || toPath == null) {
            broadcastError(downloadUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File destination = downloadFile(downloadUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Checked before the result, so a cancelled transfer reports CANCELLED even when a file
        // came back.
        if(cancelled) {
            broadcastCancelled(downloadUri, intent);
            return;
        }

        // A null destination means downloadFile has already broadcast the error, so nothing more
        // is sent.
        if(destination != null) {
            String fileName = destination.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.DOWNLOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            if(intent != null) broadcastIntent.putExtras(intent.getExtras());
            broadcastIntent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", downloadUri);
            broadcastIntent.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", fileName);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Turns HttpDownloader callbacks into PROGRESS broadcasts. Its cancelled flag is how the main
     * thread signals the running transfer.
     */
    private final class ProgressReporter implements HttpDownloader.DownloadListener {
        private String fromUri;
        private Intent originalIntent;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        volatile boolean cancelled;
        /**
         * Stays 0 until setTotalBytes is called, and at 0 getChunkSize falls back to its floor.
         */
        private long totalBytes;

        @Override
        public final int getChunkSize() {
            // Five percent of the total, with a floor of 2 MiB. A 100 MiB file gives 5 MiB chunks,
            // while a 10 MiB file would give 0.5 MiB and so gets 2 MiB.
            return Math.max((int) (totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long readBytes) {
            if(!cancelled) {
                Intent intent = new Intent();
                intent.setAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.PROGRESS");
                intent.addCategory("android.intent.category.DEFAULT");
                if (originalIntent != null) intent.putExtras(originalIntent.getExtras());
                intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", fromUri);
                intent.putExtra("net.mivorio.dev812742.app940733.extra.PROGRESS_BYTES", readBytes);
                intent.putExtra("net.mivorio.dev812742.app940733.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(intent);
            }
            // Returning true signals cancellation to HttpDownloader. Once cancelled, no further
            // progress is broadcast.
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if(action != null && action.equals("net.mivorio.dev812742.app940733.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
                long timestamp = intent.getLongExtra("net.mivorio.dev812742.app940733.extra.TIMESTAMP", 0L);
                // A cancel request older than the running download is ignored
                boolean matches = !(timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp);
                // A cancel without a URI stops whatever is running and an empty URI stops nothing.
                // Any other URI must equal the running one.
                if(uri == null || (uri.length() > 0 && uri.equals(downloadUri) && matches)) {
                    cancelled = true;
                    if(reporter != null) reporter.cancelled = true;
                    broadcastCancelled(downloadUri, intent);
                    // Requests that the service stop while the cancel intent is still handed to
                    // the super call below.
                    stopSelf();
                }
            }
        }
        // Every intent is queued for onHandleIntent, including cancel intents.
        return super.onStartCommand(intent, flags, startId);
    }
}
