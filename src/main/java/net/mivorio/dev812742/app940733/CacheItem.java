/*
 * Holds the mutable state of one cache entry. AudioCacheMap changes its fields in place and writes
 * all of them except progress to its file.
 */
package net.mivorio.dev812742.app940733;

/**
 * One entry of an AudioCacheMap: the state of one source URI in the cache.
 */
public class CacheItem
{
    public enum CacheStatus
    {
        READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
    }

    /**
     * READY is the state of an item that has no download yet; AudioCacheMap.isReady tests for it.
     */
    public CacheStatus status = CacheStatus.READY;
    public String path = "";
    public boolean marked;      // True while the downloaded file is held at path
    /**
     * Set through AudioCacheMap.setProgress; it is not stored, so it reads back as 0.
     */
    public int progress;

    // A fresh item that knows no file: READY, with the path ""
    public static CacheItem empty()
    {
        return new CacheItem();
    }
}
