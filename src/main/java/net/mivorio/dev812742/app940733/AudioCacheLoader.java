/*
 * Runs each intent on IntentService's single worker thread, one at a time. It reads the named file
 * into an AudioCacheMap, hands the map to AudioCacheService, and then reports the outcome as a
 * local broadcast. onDestroy sets cancelled, so intents still queued when the service stops skip
 * the read but still broadcast.
 */
package net.mivorio.dev812742.app940733;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app file FILENAME into a cache map and puts it with AudioCacheService.putCacheMap.
 * Broadcasts LOADED, FILE_NOT_FOUND, CANCELLED or ERROR with FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService
{
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;     // Set when the service is stopped

    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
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
        // Starts as CANCELLED so that a stopped service still sends a broadcast for every intent,
        // without reading the file.
        String result = "CANCELLED";
        if (!cancelled)
        {
            try
            {
                // FileNotFoundException must be caught before IOException because it is a
                // subclass; a missing file gives FILE_NOT_FOUND and any other read error gives
                // ERROR.
                AudioCacheService.putCacheMap(filename, AudioCacheMap.readFrom(this, filename));
                result = "LOADED";
            }
            catch (FileNotFoundException e)
            {
                result = "FILE_NOT_FOUND";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = "ERROR";
            }
        }

        // The action is the prefix plus the result, so a receiver registers one action per outcome
        // it wants, for example "...broadcast.LOADED".
        Intent broadcast = new Intent("net.mivorio.dev812742.app940733.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("net.mivorio.dev812742.app940733.extra.FILENAME", filename);
        // The flag is handed back unchanged, false when the request had none, so the receiver
        // knows what to do with the loaded map.
        broadcast.putExtra("net.mivorio.dev812742.app940733.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("net.mivorio.dev812742.app940733.extra.MERGE_AND_DELETE", false));
        broadcastManager.sendBroadcast(broadcast);
    }
}
