/*
 * Declares what a client can ask of the audio cache, with every item keyed by its source URI. It
 * also declares the listener that hears of each status change: AudioCacheMap.setStatus calls
 * onStatusChanged with the key and the new status on the caller's thread.
 */
package net.mivorio.dev812742.app940733;

import android.app.PendingIntent;

/**
 * What a bound client may ask of the audio cache.
 */
public interface AudioCacheInterface
{
    interface AudioCacheStatusListener
    {
        void onStatusChanged(String fileUri, CacheItem.CacheStatus newStatus);
    }

    void setMarked(String key, boolean marked);

    void setProgress(String fromUri, int progress);

    void setStatus(String key, CacheItem.CacheStatus status);

    boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean downloadSimple(String fromUri);

    CacheItem getItem(String fromUri);

    boolean isReady(String fromUri);
}
