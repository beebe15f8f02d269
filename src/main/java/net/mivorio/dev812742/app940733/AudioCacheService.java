/*
 * Keeps an in-memory map of cached audio files keyed by source URI, and hands the downloading,
 * saving, loading and background updating to separate sub-services whose local broadcasts it
 * handles. Requests arrive either as start intents in onStartCommand or as direct calls through
 * the AudioCacheInterface binder. A download is marked pending and counted as active, and the
 * service goes foreground. FileDownloaderReceiver then updates item status, re-broadcasts the
 * event and counts down. Status changes from the map pass through statusCallback, which stamps
 * lastActivityTime so that isDirty triggers a save when the last download ends or the service is
 * destroyed.
 */
package net.mivorio.dev812742.app940733;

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

/**
 * Bound clients get this instance through ServiceBinder and call the AudioCacheInterface methods
 * directly. Start intents reach the same download, delete, save and load paths through
 * onStartCommand.
 */
public class AudioCacheService extends Service implements AudioCacheInterface
{
    /**
     * Name of the private SharedPreferences file. It holds one boolean per cache filename, under
     * the key "notfound_" plus the filename.
     */
    private static final String CACHE_STATUS_PREFS = "AudioCacheService";
    /**
     * Static, so it outlives any one service instance in the process. It stays null until the
     * first putCacheMap, which is why getCacheMap checks for null. startSave puts a map here
     * before starting the saver, because the saver's intent carries only the filename.
     */
    private static Map<String, AudioCacheMap> caches;  // Maps current filename to cache map
    /**
     * Counts downloads started by download() that have not yet ended. Each downloaded, cancelled
     * or error handler for a counted download decrements it and clamps it at zero. At zero the
     * service saves if dirty and leaves the foreground.
     */
    private int activeDownloads;
    /**
     * Built lazily by getNotificationBuilder and reused, so each progress update only changes the
     * text and progress bar on the same builder.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Both are currentTimeMillis values. lastActivityTime moves on every status change and on a
     * completed load. lastSaveTime moves only when the saver reports SAVED for savingFilename.
     * isDirty compares the two.
     */
    private long lastSaveTime, lastActivityTime;
    /**
     * URIs whose downloads were started and have not finished. Every removal path sets the field
     * back to null once the set is empty, and addPending recreates it, so code must go through
     * isPending, which tolerates null.
     */
    private Set<String> pendingDownloads;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Both are null until onCreate registers the receivers and sets them to "". Each is set just
     * before its sub-service is started and cleared by the matching receiver. While set, startSave
     * and load drop repeat requests for the same file.
     */
    private String savingFilename, loadingFilename;   // Which file we're saving,loading,or "" if not active
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Cache filename that cacheMap belongs to; it stays "" until setCurrentKey runs. download()
     * tags every downloader intent with it, so FileDownloaderReceiver can tell whether a broadcast
     * belongs to the map that is current now.
     */
    String currentKey = "";
    /**
     * When a save finishes, is cancelled or fails, a queued name is loaded. load() and the LOADED
     * handler clear it when it names the same file.
     */
    private String queuedLoad = "";                   // Which file is queued for an async load, or "" if no queued load

    /**
     * When non-null, statusCallback forwards each status change to it after sending the local
     * broadcast.
     */
    private AudioCacheInterface.AudioCacheStatusListener statusListener;

    // Cache we are working with currently
    AudioCacheMap cacheMap;

    /**
     * Installed on every cache map this service adopts. It turns a deletion result into a DELETED
     * broadcast, or into an ERROR broadcast whose message includes the path.
     */
    private AudioCacheMap.CacheDeleteListener deleteListener = new AudioCacheMap.CacheDeleteListener()
    {
        @Override
        public void onDelete(String key, String path, boolean success)
        {
            if (success)
                broadcastDeleted(key, path);
            else
                broadcastCacheError(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    // Local broadcast manager for sending status change broadcasts
    LocalBroadcastManager broadcastManager;

    /**
     * A null map removes the entry, and an empty or null filename is ignored. These checks keep
     * null keys and values away from ConcurrentHashMap, which rejects them with an exception.
     */
    public static void putCacheMap(String filename, AudioCacheMap map)
    {
        if (filename == null || filename.length() == 0)
            return;
        if (caches == null)
            caches = new ConcurrentHashMap<>();
        if (caches == null)
            return;
        if (map != null)
            caches.put(filename, map);
        else
            caches.remove(filename);
    }

    // Return true if the specified filename is marked that it doesn't exist in the cache service
    static boolean isMarkedNotFound(Context context, String filename)
    {
        // The filename must be non-null. An empty name returns false without touching preferences,
        // and a name never marked by markNotFound also returns false through the default.
        if (filename.length() > 0)
        {
            SharedPreferences prefs = context.getSharedPreferences(CACHE_STATUS_PREFS, MODE_PRIVATE);
            if (prefs != null)
                return prefs.getBoolean("notfound_" + filename, false);
        }
        return false;
    }

    // Save the current key and cache map to the file system if anything changed
    private void saveIfChanged()
    {
        // Runs when the active download count reaches zero and on destroy. startSave still returns
        // early if currentKey is empty or a save of that file is already in flight.
        if (isDirty())
        {
            startSave(currentKey, cacheMap);
        }
    }

    /**
     * Registers the map in the static caches before starting AudioCacheSaver, because the intent
     * carries only the filename. savingFilename is set before the start, so a second call for the
     * same file returns early until the saver's broadcast clears it. On Android O and later, a
     * service started through startForegroundService must call startForeground promptly.
     */
    private void startSave(String filename, AudioCacheMap map)
    {
        if (filename == null || filename.length() == 0)
            return;
        if (map == null)
            return;
        if (filename.equals(savingFilename))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        putCacheMap(filename, map);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
        savingFilename = filename;
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Returns null for an empty name and before any map has been put.
     */
    public static AudioCacheMap getCacheMap(String filename)
    {
        if (filename == null || filename.length() == 0)
            return null;
        return caches != null ? caches.get(filename) : null;
    }

    // Mark that we have a filename in the cache, but the physical file does not exist
    private static void markNotFound(Context context, String filename)
    {
        // Null or empty names are ignored, matching the guard in putCacheMap.
        if (filename == null || filename.length() == 0)
            return;
        SharedPreferences prefs = context.getSharedPreferences(CACHE_STATUS_PREFS, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // Uses the same key prefix that isMarkedNotFound reads. apply updates the
                // in-memory preferences at once and writes to disk in the background.
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * Both times start at zero, so a fresh service is clean. For example, activity at 1000 with
     * the last save at 900 gives dirty; a SAVED broadcast at 1200 makes it clean until the next
     * status change.
     */
    private boolean isDirty()
    {
        return lastActivityTime > lastSaveTime;
    }


    /**
     * ArraySet ignores duplicates. The DOWNLOADING broadcast calls this again for a URI that
     * download() already added, and the set still holds it once.
     */
    private void addPending(String fromUri)
    {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(fromUri);
    }

    /**
     * Java runs field initializers before the constructor body, so deleteListener is already
     * non-null here. onCreate then attaches statusCallback to this map.
     */
    public AudioCacheService()
    {
        cacheMap = new AudioCacheMap(deleteListener);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder wrapping this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must be set before any receiver is registered or any broadcast is sent. All of this
        // service's broadcasts stay inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create a notification channel if supported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
			// The channel id "audio_cache" matches the one used in getNotificationBuilder. On
			// Android O and later, a notification posted to a missing channel is not shown. The
			// channel is low importance, hidden on the lock screen, and has no badge, lights or
			// vibration.
			NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
        }

        // Replaces the shared AudioCacheMap.emptyMap, or a missing map, with a fresh one that can
        // record statuses.
        if (cacheMap == null || cacheMap == AudioCacheMap.emptyMap)
            cacheMap = new AudioCacheMap(deleteListener);
        // Without this listener, status changes in the map would not be broadcast and would not
        // mark the cache dirty.
        cacheMap.statusListener = statusCallback;

        // Download sub-service broadcasts
        if (downloaderReceiver == null)
        {
            // Each receiver is registered only once, guarded by its null check, and unregistered
            // in onDestroy. This filter covers the five FileDownloader actions handled in
            // FileDownloaderReceiver.
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev812742.app940733.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("net.mivorio.dev812742.app940733.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }

        // Cache saving sub-service broadcasts
        if (saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Setting this to "" gives startSave a non-null value to compare against.
                savingFilename = "";
            }
        }

        // Cache loading sub-service broadcasts
        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Likewise gives load a non-null loadingFilename to compare against.
                loadingFilename = "";
            }
        }

        // Background cache updater sub-service broadcasts
        if (updaterReceiver == null)
        {
            // AudioCacheUpdater reports on writes into caches other than the current one; see
            // AudioCacheUpdaterReceiver.
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy()
    {
        // Receivers are removed first, so no sub-service broadcast reaches this instance while it
        // shuts down.
        if (downloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null)
        {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFilename keeps an earlier save that is still in flight from blocking
            // the final saveIfChanged below.
            savingFilename = "";
        }

        if (loaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null)
        {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // startSave puts the map into the static caches before starting the saver, so the map
        // stays reachable there after cacheMap is set to null below.
        saveIfChanged();
        if (cacheMap != null)
        {
            // A map held in the static caches must no longer call back into this destroyed
            // instance.
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        // Adds nothing to the default behaviour; no cache memory is released here.
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start intent must carry an action. With START_NOT_STICKY, the system does not
        // restart the service with a null intent.
        String action = intent.getAction();

        // START needs no work beyond creating the service, which registers the receivers in
        // onCreate.
        if (action.equals("net.mivorio.dev812742.app940733.AudioCache.action.START"))
        {
        }
        else if (action.equals("net.mivorio.dev812742.app940733.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
            // An empty or missing filename falls back to currentKey. If both are empty, startSave
            // returns without saving.
            if ((filename == null || filename.length() == 0) && currentKey != null && currentKey.length() > 0)
                filename = currentKey;
            // ONLY_IF_CHANGED defaults to false, which means always save. When it is true, the
            // save runs only while isDirty holds.
            if (!intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.ONLY_IF_CHANGED", false) || isDirty())
                saveCache(filename);
        }
        else if (action.equals("net.mivorio.dev812742.app940733.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
            // Same fallback to currentKey as SAVE_CACHE. load ignores an empty name and a file
            // that is already loading.
            if ((filename == null || filename.length() == 0) && currentKey != null && currentKey.length() > 0)
                filename = currentKey;
            load(filename);
        }
        else if (action.equals("net.mivorio.dev812742.app940733.AudioCache.action.SET_ITEM"))
        {
            // Nothing to do for this action
        }
        else if (action.equals("net.mivorio.dev812742.app940733.AudioCache.action.DOWNLOAD"))
        {
            // The autoplay flag and PendingIntent are passed on to FileDownloader. The boolean
            // result of download is not used on this path.
            String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY_INTENT");
            download(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("net.mivorio.dev812742.app940733.AudioCache.action.DELETE"))
        {
            // The result is reported only through the DELETED or ERROR broadcasts.
            String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
            delete(fromUri);
        }


        // Don't recreate the service if it gets killed
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind, which is not overridden here, when a
        // client binds again after all clients have unbound.
        return true; // Allow onRebind
    }


    // Interfaces

    // Listen for status changes from the cache map object itself so that we can broadcast them
    private AudioCacheInterface.AudioCacheStatusListener statusCallback = new AudioCacheInterface.AudioCacheStatusListener()
    {
        @Override
        public void onStatusChanged(String fileUri, CacheItem.CacheStatus newStatus)
        {
            // Stamping activity makes isDirty true, so the next saveIfChanged persists this
            // change. Apart from this, only the loader's LOADED handling stamps activity.
            lastActivityTime = System.currentTimeMillis();
            // Broadcast change
            Intent intent = new Intent();
            intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status is sent as the enum constant name, so receivers can turn it back with
            // CacheStatus.valueOf.
            intent.putExtra("net.mivorio.dev812742.app940733.extra.STATUS", newStatus.name());
            intent.putExtra("net.mivorio.dev812742.app940733.extra.FILE", fileUri);
            broadcastManager.sendBroadcast(intent);

            if (statusListener != null)
                statusListener.onStatusChanged(fileUri, newStatus);
        }
    };

    // Broadcast from the AudioCacheUpdater sub-service
    // Used for background cache updates
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // This receiver handles the outcome of the AudioCacheUpdater that
            // FileDownloaderReceiver starts for downloads tagged with a non-current cache. KEY
            // holds the source URI and PATH holds the downloaded file path.
            String action = intent.getAction();

            // A background cache update was saved
            if ("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                String key = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    String path = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.PATH");
                    // Autoplay even if background update, if autoplay passed
                    boolean autoplay = intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY", false);
                    // A PendingIntent that was cancelled in the meantime is ignored quietly.
                    if (autoplay)
                    {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                        {
                            try
                            {
                                autoplayIntent.send();
                            }
                            catch (PendingIntent.CanceledException ignored)
                            {

                            }
                        }
                    }

                    // Update a pending download status if it was pending
                    if (isPending(key))
                    {
                        // The download ends here, so the URI leaves the pending set, which
                        // collapses to null when empty.
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        // Clients hear DOWNLOADED whether or not the URI was pending here.
                        broadcastDownloaded(key, path);

                        // Only a pending download counts down. For example, with two active
                        // downloads, this brings the count to 1, and the next one brings it to 0,
                        // which triggers the save and removes the notification through
                        // stopForeground(true).
                        --activeDownloads;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    else
                    {
                        // Otherwise just broadcast the downloaded event
                        broadcastDownloaded(key, path);
                    }

                }
            }
            else if ("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                // A cancelled background update only closes out a download that is still pending.
                // Clients get no broadcast from this branch.
                String key = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }

                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
            else if ("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                // An error is handled like a cancel: the pending entry is dropped and the count
                // goes down, with nothing reported to clients.
                String key = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }

                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    // Broadcasts from the FileDownloader sub-service
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // This is the currentKey recorded when download() started. If another cache has become
            // current since then, currentCache is false.
            String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.AUDIO_CACHE_FILENAME");     // Which cache filename are we downloading this for? Used to match up with downloader.
            boolean currentCache = filename != null && filename.equals(currentKey);

            // Update current cache map from downloader broadcasts
            if ("net.mivorio.dev812742.app940733.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
                // Events are applied when they belong to the current cache, or when the current
                // map's isReady returns true for the URI.
                if (fromUri != null && fromUri.length() > 0 && (currentCache || cacheMap.isReady(fromUri)))
                {
                    // The file is now downloading
                    String toPath = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.TO_PATH");
                    // The status change goes through statusCallback, which broadcasts it and
                    // stamps activity. addPending is a no-op if download() already added the URI.
                    cacheMap.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);
                    addPending(fromUri);

                    // Re-broadcast under this service's own action, so clients listen only to
                    // AudioCache actions.
                    Intent broadcast = new Intent();
                    broadcast.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.DOWNLOADING");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", fromUri);
                    broadcast.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            // Update current cache map with downloaded file path
            if ("net.mivorio.dev812742.app940733.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0)
                {
                    // This branch records the download in the current map. The branch below
                    // forwards it to the updater when the download was tagged with another cache.
                    if (currentCache || cacheMap.isReady(fromUri))
                    {
                        String toPath = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.TO_PATH");
                        // The entry is marked first, so a listener reacting to the DOWNLOADED
                        // status already sees it marked.
                        cacheMap.setMarked(fromUri, true);
                        cacheMap.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);

                        // Autoplay now that the file is downloaded, if autoplay passed
                        boolean autoplay = intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY", false);
                        if (autoplay)
                        {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null)
                            {
                                try
                                {
                                    autoplayIntent.send();
                                }
                                catch (PendingIntent.CanceledException ignored)
                                {

                                }
                            }
                        }

                        // Update a pending download status if it was pending
                        boolean wasPending = currentCache || isPending(fromUri);
                        // wasPending is read above, before this removal, because isPending would
                        // be false afterwards.
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        // Broadcast download even if not current cache
                        broadcastDownloaded(fromUri, toPath);

                        // Any download tagged with the current cache counts as pending even if its
                        // URI was not in the set, so the count still reaches zero and the
                        // foreground ends.
                        if (wasPending)
                        {
                            --activeDownloads;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // For a download tagged with another cache, AudioCacheUpdater writes the path
                    // into that cache. This also runs when the branch above already updated the
                    // current map.
                    if (!currentCache)
                    {
                        // Send key and path to the cache updater to update the other cache
                        String toPath = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.TO_PATH");
                        if (fromUri != null && !fromUri.isEmpty() && toPath != null && !toPath.isEmpty())
                        {
                            if (filename != null && !filename.isEmpty())
                            {
                                Intent serviceIntent = new Intent("net.mivorio.dev812742.app940733.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                                if (intent != null)
                                    serviceIntent.putExtras(intent.getExtras());
                                serviceIntent.putExtra("net.mivorio.dev812742.app940733.extra.AUDIO_CACHE_FILENAME", filename);
                                serviceIntent.putExtra("net.mivorio.dev812742.app940733.extra.KEY", fromUri);
                                serviceIntent.putExtra("net.mivorio.dev812742.app940733.extra.PATH", toPath);
                                ContextCompat.startForegroundService(AudioCacheService.this, serviceIntent);
                            }
                        }
                    }
                }

            }
            else if ("net.mivorio.dev812742.app940733.FileDownloader.broadcast.PROGRESS".equals(action))
            {

                String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
                // Progress only updates the notification; the cache map is not touched.
                if (fromUri != null && fromUri.length() > 0 && (currentCache || cacheMap.isReady(fromUri)))
                {
                    // Update foreground notification with progress
                    long progress = intent.getLongExtra("net.mivorio.dev812742.app940733.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("net.mivorio.dev812742.app940733.extra.TOTAL_BYTES", 0);
                    String notificationContentText = "";
                    String toPath = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.TO_PATH");
                    if (toPath != null)
                    {
                        // Show only the file name part of the path
                        notificationContentText = toPath;
				        // Keeps only the last path segment, checking '/' first and then '\'. For
				        // example, "/data/cache/a.mp3" gives "a.mp3"; a path with neither
				        // separator is shown whole.
				        int index = toPath.lastIndexOf('/');
                        if (index < 0)
                            index = toPath.lastIndexOf('\\');
                        if (index >= 0)
                            notificationContentText = toPath.substring(index + 1);
                    }
                    // Uses the same id as startForeground in download(), so the foreground
                    // notification is updated in place rather than a second one being posted.
                    Notification notification = getNotificationBuilder()
                            .setContentText(notificationContentText)
                            .setProgress((int)totalBytes, (int)progress, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ("net.mivorio.dev812742.app940733.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (currentCache || cacheMap.isReady(fromUri)))
                {
                    // Sets the status only; no AudioCache broadcast other than the status change
                    // is sent for a cancel.
                    cacheMap.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);
                }
                // Only downloads for the current cache or pending URIs count down active
                // downloads, a pending one also after another cache became current.
                if (currentCache || isPending(fromUri))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    // Counts down and clamps at zero the same way as the DOWNLOADED branch.
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
            else if ("net.mivorio.dev812742.app940733.FileDownloader.broadcast.ERROR".equals(action))
            {
                // Update file status and broadcast error
                String fromUri = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (currentCache || cacheMap.isReady(fromUri)))
                {
                    cacheMap.setStatus(fromUri, CacheItem.CacheStatus.ERROR);

                    String errorMessage = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.ERROR_MESSAGE");
                    // The downloader's own message is forwarded with the URI when present.
                    // Otherwise broadcastError sends the same action with an empty FILE and no
                    // message.
                    if (errorMessage != null && errorMessage.length() > 0)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("net.mivorio.dev812742.app940733.extra.ERROR_MESSAGE", errorMessage);
                        broadcast.putExtra("net.mivorio.dev812742.app940733.extra.FILE", fromUri);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    else
                        broadcastError();
                }
                // As for CANCELLED, a pending download ends here whichever cache is current.
                if (currentCache || isPending(fromUri))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }

                    // Same count-down as for a cancel, so a failed download also lets the service
                    // leave the foreground.
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }

            }
        }
    }

    // Broadcasts from the AudioCacheSaver sub-service used for current cache map
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                // Only the save in flight matters; a broadcast naming another file is ignored.
                if (!(filename != null && filename.equals(savingFilename)))
                    return;

                // Brings lastSaveTime past lastActivityTime, so isDirty stays false until the next
                // status change or load.
                lastSaveTime = System.currentTimeMillis();

                // Broadcast saved event
                Intent broadcast = new Intent();
                broadcast.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(broadcast);

                // Cleared before the queued load, so a later startSave for the same file is no
                // longer dropped.
                savingFilename = "";

                // A load queued behind the save starts only now that the save has finished.
                if (queuedLoad != null && queuedLoad.length() > 0)
                {
                    load(queuedLoad);
                    queuedLoad = "";
                }
            }
            else if("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                if (!(filename != null && filename.equals(savingFilename)))
                    return;

                // lastSaveTime is not updated, so the map stays dirty and the next saveIfChanged
                // tries again.
                broadcastCancelled(filename);
                savingFilename = "";

                if (queuedLoad != null && queuedLoad.length() > 0)
                {
                    load(queuedLoad);
                    queuedLoad = "";
                }
            }
            else if ("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                if (!(filename != null && filename.equals(savingFilename)))
                    return;

                // As with a cancel, the map stays dirty and the queued load still runs.
                broadcastError();
                savingFilename = "";

                if (queuedLoad != null && queuedLoad.length() > 0)
                {
                    load(queuedLoad);
                    queuedLoad = "";
                }
            }
        }
    }

    // Broadcasts from the AudioCacheLoader sub-service used for current cache map
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                if (filename != null && filename.length() > 0)
                {
                    // The loaded map under filename absorbs the current map and becomes current.
                    // The loaded file is then deleted and forgotten. For example, with currentKey
                    // "a" and filename "b": caches["b"] merges the current map in, becomes
                    // cacheMap, and is stored as caches["a"]; file "b" is deleted, marked not
                    // found, and removed from caches.
                    if (intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.MERGE_AND_DELETE", false))
                    {
                        // We loaded a cache map that we don't want, but need to handle the merge
                        // And delete this file, and mark that it was deleted, and remove from list of caches
                        boolean ok = false;

                        // First, hook up anything we need to (if we're not the current cache map)
                        if (filename != null && filename.length() > 0 && !filename.equals(currentKey))
                        {
                            // If no map is registered under filename, ok stays false and no LOADED
                            // broadcast is sent.
                            AudioCacheMap newMap = getCacheMap(filename);
                            if (newMap != null)
                            {
                                newMap.deleteListener = deleteListener;
                                newMap.statusListener = statusCallback;
                                if (newMap != cacheMap && cacheMap != null)
                                    newMap.mergeFrom(cacheMap);
                                // From here on, currentKey refers to the merged map, which is
                                // stored under that key.
                                cacheMap = newMap;
                                // Put the updated cache map back into the concurrent hash map
                                putCacheMap(currentKey, cacheMap);

                                // Then delete the file itself if it exists (since we don't need it any more)
                                File oldFile = getFileStreamPath(filename);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The deletion runs asynchronously and its result
                                // is not acted on.
                                String oldPath = oldFile.getAbsolutePath();
                                if (oldFile.exists())
                                    new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
                                    {
                                        @Override
                                        public void onDeleted(boolean success)
                                        {
                                        }
                                    }).execute(oldPath);

                                // Mark that it doesn't exist any more
                                markNotFound(AudioCacheService.this, filename);

                                // And remove it from the map of caches, since we absorbed its contents
                                if (filename != null && filename.length() > 0 && caches != null)
                                    caches.remove(filename);

                                // Only a successful absorb reaches here, and only that case
                                // broadcasts LOADED.
                                ok = true;
                            }
                        }
                        if (ok)
                        {
                            // Stamping activity makes the merged map dirty, so it gets saved under
                            // currentKey.
                            lastActivityTime = System.currentTimeMillis();

                            // Notify listeners
                            broadcastLoaded(filename);
                        }
                    }
                    else
                    {
                        // At the moment, this only works for the current cache map
                        if (filename.equals(currentKey))
                        {
                            // With merge set, setCurrentKey merges the in-memory map into the
                            // loaded one and adopts it. When both are the same object, no merge
                            // happens.
                            setCurrentKey(filename, true);

                            if (filename.equals(queuedLoad))
                                queuedLoad = "";

                            // Cache map load/merge complete
                            lastActivityTime = System.currentTimeMillis();

                            // Notify listeners
                            broadcastLoaded(filename);
                            // Cleared so that a later load of the same file is no longer dropped
                            // as a duplicate.
                            loadingFilename = "";
                        }
                    }
                }
            }
            else if ("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                // Only the load in flight is reported as cancelled.
                if (filename != null && filename.equals(loadingFilename))
                {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }
            else if ("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                // In merge mode, a missing old cache file is recorded so that isMarkedNotFound
                // reports it. The main load state stays untouched.
                if (intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.MERGE_AND_DELETE", false))
                {
                    // Mark that the old cache didn't exist while we were running
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFilename))
                {
                    // Main cache load failed
                    broadcastError();
                    // The main load failed; clients get a generic error, and a later load of the
                    // file can start again.
                    loadingFilename = "";
                }
            }
            else if ("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
                // Merge-mode errors are dropped and leave loadingFilename unchanged.
                if (intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.MERGE_AND_DELETE", false))
                {
                    // Errors while merging are not reported
                }
                else if (filename != null && filename.equals(loadingFilename))
                {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    // Broadcast a general error
    final void broadcastError()
    {
        // Same action as broadcastCacheError, but with an empty FILE and no message, which is how
        // receivers can tell a general error apart.
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves the current map under the given filename, even when it differs from currentKey. For
     * example, SAVE_CACHE with "x" while currentKey is "a" registers the current map as
     * caches["x"] and saves it as "x".
     */
    final void saveCache(String filename)
    {
        startSave(filename, cacheMap);
    }

    @Override
    public final void setProgress(String fromUri, int progress)
    {
        // After onDestroy nulls cacheMap, this does nothing.
        if (cacheMap != null)
            cacheMap.setProgress(fromUri, progress);
    }

    /**
     * toPath is passed as given and may be null when the source broadcast lacked TO_PATH.
     */
    final void broadcastDownloaded(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", fromUri);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void setStatus(String key, CacheItem.CacheStatus status)
    {
        // Goes through the map, so statusCallback broadcasts the change and marks the cache dirty.
        if (cacheMap != null)
            cacheMap.setStatus(key, status);
    }

    // Switch to the cache map for the given key, loading it if it isn't in memory yet
    final void setCurrentKey(String key, boolean merge)
    {
        // The key is looked up in the static caches, which may hold a map left by a save, a load
        // or an earlier instance.
        AudioCacheMap map = getCacheMap(key);
        if (map == null)
        {
            // cacheMap is replaced at once by an empty map, so lookups find no items until the
            // load started below completes.
            cacheMap = new AudioCacheMap(deleteListener);
            cacheMap.statusListener = statusCallback;
            putCacheMap(key, cacheMap);
            load(key);
        }
        else
        {
            // An adopted map gets this instance's listeners, replacing any left on it from
            // earlier.
            map.deleteListener = deleteListener;
            map.statusListener = statusCallback;
            // With merge set, the outgoing map is merged into the incoming one so its in-memory
            // state carries over.
            if (merge && cacheMap != null && map != cacheMap)
                map.mergeFrom(cacheMap);
            cacheMap = map;
        }
        // Set last. Downloads started after this tag their broadcasts with the new key.
        currentKey = key;
    }

    /**
     * The load runs in the AudioCacheLoader service, and its outcome arrives at
     * AudioCacheLoaderReceiver. Empty names and the file already loading are ignored.
     */
    final void load(String filename)
    {
        if (filename == null || filename.length() == 0)
            return;
        if (filename.equals(loadingFilename))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
        // Set before the start, so a repeat call for the same file returns early until the
        // receiver clears it.
        loadingFilename = filename;
        startService(intent);
        // A queued request for this same file is now satisfied and is dropped.
        if (filename.equals(queuedLoad))
            queuedLoad = "";
    }

    /**
     * Used both by deleteListener and by the callback in delete().
     */
    final void broadcastDeleted(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", fromUri);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void setMarked(String key, boolean marked)
    {
        // No-op once cacheMap has been cleared on destroy.
        if (cacheMap != null)
            cacheMap.setMarked(key, marked);
    }

    /**
     * Carries the URI and a message; broadcastError shares the action but sends an empty FILE.
     */
    final void broadcastCacheError(String fromUri, String errorMessage)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    final boolean isPending(String fromUri)
    {
        // Null-safe for both the set and the URI.
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * Returns true when the URI is already pending, or already cached with its file present.
     * Returns false when there is no map, the URI is empty, or no network is available. Otherwise
     * it starts FileDownloader and returns true.
     */
    @Override
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
    {
        // A repeat request for a download in progress reports success without starting a second
        // one.
        if (isPending(fromUri))
            return true;

        boolean ok = false;

        // Fetch an entry from the cache
        if (cacheMap != null && fromUri != null && fromUri.length() > 0)
        {
            // Check if overwriting is OK
            if (!overwrite && cacheMap.hasFile(fromUri))
            {
                // Already downloaded; if the file is still there, report it as ready
                String path = cacheMap.getPath(fromUri);
                // When the map has an entry but the file is gone, the code falls through and
                // downloads the file again.
                boolean exists = new File(path).exists();
                if (exists)
                {
                    // Already cached: the status becomes READY and ALREADY_IN_CACHE is sent. The
                    // count, the foreground state and the pending set stay unchanged.
                    cacheMap.setStatus(fromUri, CacheItem.CacheStatus.READY);

                    // Broadcast already in cache event
                    Intent intent = new Intent();
                    intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", fromUri);
                    intent.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(intent);
                    return true;
                }
            }

            // Without a network, the method returns false and leaves the entry's status as it was.
            if (NetworkUtil.isAvailable())
            {
                // Queue up the download in the cache map
                cacheMap.setStatus(fromUri, CacheItem.CacheStatus.QUEUED);

                // The cache directory is created if missing, and the destination path is stored in
                // the map before launch, so getPath returns it while the download runs.
                String cacheDirectory = cacheMap.getDirectory();
                File cacheDirObj = new File(cacheDirectory);
                cacheDirObj.mkdirs();
                String toPath = cacheMap.createPath(fromUri);
                cacheMap.setPath(fromUri, toPath);

                // Launch a downloader that will call back with an update when finished
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("net.mivorio.dev812742.app940733.extra.FROM_URI", fromUri);
                intent.putExtra("net.mivorio.dev812742.app940733.extra.TO_PATH", cacheMap.getPath(fromUri));
                intent.putExtra("net.mivorio.dev812742.app940733.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY", autoplay);
                // The downloader echoes this tag back; FileDownloaderReceiver compares it with
                // currentKey to decide between updating this map and using AudioCacheUpdater.
                intent.putExtra("net.mivorio.dev812742.app940733.extra.AUDIO_CACHE_FILENAME", currentKey);      // Which filename is associated with the current cache

                // Time the request was issued, included for the downloader.
                intent.putExtra("net.mivorio.dev812742.app940733.extra.TIMESTAMP", System.currentTimeMillis());

                if (autoplayIntent != null)
                    intent.putExtra("net.mivorio.dev812742.app940733.extra.AUTOPLAY_INTENT", autoplayIntent);

                intent.putExtra("net.mivorio.dev812742.app940733.extra.OVERWRITE", false);  // Don't overwrite (handled by this service)

                // Do not download content served as HTML
                ArrayList<String> invalidMimeTypes = new ArrayList<>();
                invalidMimeTypes.add("text/html");
                intent.putStringArrayListExtra("net.mivorio.dev812742.app940733.extra.UNACCEPTABLE_MIME_TYPES", invalidMimeTypes);

                // Show a foreground service notification
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                // Each queued download counts one active download and puts the service in the
                // foreground. The completion, cancel and error handlers count down and leave the
                // foreground at zero.
                ++activeDownloads;
                // Each download calls startForeground with the same id, which replaces the
                // notification rather than adding one.
                startForeground(R.id.audio_download_notification, notification);

                startService(intent);
                // Marked pending so that a repeat call returns true at the top without starting
                // again.
                addPending(fromUri);
                ok = true;
            }
        }
        return ok;
    }

    @Override
    public final boolean downloadSimple(String fromUri)
    {
        // Downloads without overwrite and without autoplay.
        return download(fromUri, false, false, null);
    }


    /**
     * Returns true whenever the map has a file for the URI, even when the path is empty or the
     * deletion later fails. The real outcome arrives as a DELETED or ERROR broadcast. Returns
     * false without a map, with an empty URI, or when no network is available.
     */
    public final boolean delete(final String fromUri)
    {
        boolean ok = false;

        if (cacheMap != null && fromUri != null && !fromUri.isEmpty() && NetworkUtil.isAvailable())
        {
            if (cacheMap.hasFile(fromUri))
            {
                // Delete the item
                final String path = cacheMap.getPath(fromUri);
                if (path != null && !path.isEmpty())
                {
                    boolean exists = new File(path).exists();
                    if (exists)
                    {
                        // Deletion runs asynchronously; the entry is unmarked and set back to
                        // READY only after it succeeds.
                        new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
                        {
                            @Override
                            public void onDeleted(boolean success)
                            {
                                if (success)
                                {
                                    cacheMap.setMarked(fromUri, false);
                                    cacheMap.setStatus(fromUri, CacheItem.CacheStatus.READY);
                                    broadcastDeleted(fromUri, path);
                                }
                                else
                                    broadcastCacheError(fromUri, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                        ).execute(path);
                    }
                    else
                    {
                        // The file is already gone, so the entry is reset with no DELETED
                        // broadcast; only the status change is broadcast.
                        cacheMap.setMarked(fromUri, false);
                        cacheMap.setStatus(fromUri, CacheItem.CacheStatus.READY);
                    }
                }
                ok = true;
            }
        }
        return ok;
    }

    @Override
    public final CacheItem getItem(String fromUri)
    {
        // Returns CacheItem.empty() rather than null once the service has been destroyed.
        return cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final boolean isReady(String fromUri)
    {
        // False once cacheMap is null.
        return cacheMap != null && cacheMap.isReady(fromUri);
    }

    public final boolean hasFile(String fromUri)
    {
        // False once cacheMap is null.
        return cacheMap != null && cacheMap.hasFile(fromUri);
    }

    public final String getPath(String fromUri)
    {
        // Returns "" rather than null once cacheMap is null.
        return cacheMap != null ? cacheMap.getPath(fromUri) : "";
    }

    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        // Sent after a normal load of the current cache and after a merge-and-delete absorb.
        intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();
        // Save cancellations and load cancellations share this action; only the filename tells
        // them apart.
        intent.setAction("net.mivorio.dev812742.app940733.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Notification handling
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        // The builder is made once and reused. The channel id matches the one created in onCreate.
        // setOnlyAlertOnce keeps progress updates from alerting again, and setOngoing keeps the
        // notification from being swiped away.
        if (notificationBuilder == null)
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        return notificationBuilder;
    }

}
