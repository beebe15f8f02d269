/*
 * Runs one save at a time on IntentService's worker thread. It looks up the in-memory map that
 * AudioCacheService holds for the filename, writes it with AudioCacheMap.writeTo, and broadcasts
 * the outcome locally. Because the service runs in the foreground, it shows a notification on the
 * audio_cache channel while it works. onDestroy sets cancelled, so saves still queued after a stop
 * are reported but not written.
 */
package net.mivorio.dev812742.app940733;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService holds under FILENAME to the app file of that name.
 * Broadcasts SAVED, CANCELLED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;     // Set when the service is stopped

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // AudioCacheService starts this as a foreground service, which must show a notification
        startForeground(R.id.audio_cache_saver_notification, new NotificationCompat.Builder(this, "audio_cache")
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
        String filename = intent.getStringExtra("net.mivorio.dev812742.app940733.extra.FILENAME");
        // ERROR is the default, so both a missing map and a failed write report ERROR; only a
        // finished write sets SAVED.
        String result = "ERROR";
        // A null map means AudioCacheService holds nothing under this filename, so there is
        // nothing to write.
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        if (cancelled)
            result = "CANCELLED";
        else if (map != null)
        {
            try
            {
                map.writeTo(this, filename);
                result = "SAVED";
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Receivers tell saves apart by the FILENAME extra, because the action carries only the
        // outcome.
        Intent broadcast = new Intent("net.mivorio.dev812742.app940733.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }
}
