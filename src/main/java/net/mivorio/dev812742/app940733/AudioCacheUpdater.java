/*
 * Runs on IntentService's worker thread. It updates the map of a cache file, which may not be the
 * cache now in use, to show a finished download. It prefers the map that AudioCacheService holds
 * in memory, falls back to the saved file, and starts an empty map when there is no file. It then
 * writes the map back to its file. The service runs in the foreground with an audio_cache
 * notification, and once stopped, queued requests report CANCELLED.
 */
package net.mivorio.dev812742.app940733;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download made for a cache that is not the current one: SET_DOWNLOADED marks KEY as
 * downloaded at PATH in the map of AUDIO_CACHE_FILENAME, read from its file when it is not in
 * memory, and saves that map. Broadcasts SAVED, CANCELLED or ERROR with the intent's extras.
 */
public class AudioCacheUpdater extends IntentService
{
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;     // Set when the service is stopped

    public AudioCacheUpdater()
    {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // AudioCacheService starts this as a foreground service, which must show a notification
        startForeground(R.id.audio_cache_updater_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build());
    }

    @Override
    public void onDestroy()
    {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An intent with any other action is dropped, and no broadcast is sent for it.
        if (!"net.mivorio.dev812742.app940733.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
            return;

        String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.KEY");
        String result = "CANCELLED";
        if (!cancelled)
        {
            try
            {
                // The map in memory is changed in place, so that cache's listeners hear the change
                // at once.
                AudioCacheMap map = AudioCacheService.getCacheMap(filename);
                if (map == null)
                {
                    try
                    {
                        // Only FileNotFoundException is caught here; any other read error reaches
                        // the outer catch and reports ERROR.
                        map = AudioCacheMap.readFrom(this, filename);
                    }
                    catch (FileNotFoundException e)
                    {
                        // That cache was never saved: its file starts with this entry
                        map = new AudioCacheMap(null);
                    }
                }
                // The path and the marked flag are set before the status, so a listener that
                // setStatus notifies already sees hasFile true for the key.
                map.setPath(key, intent.getStringExtra("net.mivorio.dev812742.app940733.extra.PATH"));
                map.setMarked(key, true);
                map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                // The whole map is rewritten, so the file ends up holding every item of the map,
                // not just this one.
                map.writeTo(this, filename);
                result = "SAVED";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = "ERROR";
            }
        }

        Intent broadcast = new Intent("net.mivorio.dev812742.app940733.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Every extra of the request is copied, including KEY, PATH and AUDIO_CACHE_FILENAME, so
        // receivers can match the reply to their request.
        broadcast.putExtras(intent.getExtras());
        broadcastManager.sendBroadcast(broadcast);
    }
}
