/*
 * Holds one CacheItem per source URI in a ConcurrentHashMap and calls its listeners from whichever
 * thread makes the change. Items are created on first write and are never removed here. mergeFrom
 * joins two maps and deletes a duplicate file, and writeTo and readFrom store the map in a private
 * app file. Files for downloads are named by createPath under getDirectory.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each source URI to its CacheItem. The sub-services read and write it on their worker
 * threads, so the items are kept in a concurrent map.
 */
public class AudioCacheMap
{
    public interface CacheDeleteListener
    {
        void onDelete(String key, String path, boolean success);
    }

    // Only compared against, never handed listeners
    public static final AudioCacheMap emptyMap = new AudioCacheMap(null);

    /**
     * Called by setStatus after the item has changed, on the caller's thread; when it is null,
     * status changes go unreported.
     */
    public AudioCacheInterface.AudioCacheStatusListener statusListener;
    public CacheDeleteListener deleteListener;

    /**
     * Keys are source URIs; the items are mutable objects that are changed in place, not replaced.
     */
    private final Map<String, CacheItem> items = new ConcurrentHashMap<>();

    public AudioCacheMap(CacheDeleteListener deleteListener)
    {
        this.deleteListener = deleteListener;
    }

    // The item for the key, added as CacheItem.empty() if the map has none yet
    private CacheItem obtainItem(String key)
    {
        CacheItem item = items.get(key);
        if (item == null)
        {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    /**
     * For an absent key this returns a new item that is not stored, so changes to it never reach
     * the map.
     */
    public CacheItem getItem(String key)
    {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    // True if the map holds the key and it is idle
    public boolean isReady(String key)
    {
        CacheItem item = items.get(key);
        return item != null && item.status == CacheItem.CacheStatus.READY;
    }

    /**
     * Creates the item if it is missing, so a status can be set before anything else is known
     * about the key.
     */
    public void setStatus(String key, CacheItem.CacheStatus status)
    {
        obtainItem(key).status = status;
        if (statusListener != null)
            statusListener.onStatusChanged(key, status);
    }

    public void setMarked(String key, boolean marked)
    {
        obtainItem(key).marked = marked;
    }

    public void setProgress(String key, int progress)
    {
        obtainItem(key).progress = progress;
    }

    /**
     * True only for an item that is marked and has a non-empty path; an item that is DOWNLOADED
     * but has no path does not count.
     */
    public boolean hasFile(String key)
    {
        CacheItem item = items.get(key);
        return item != null && item.marked && item.path.length() > 0;
    }

    public String getPath(String key)
    {
        return getItem(key).path;
    }

    public void setPath(String key, String path)
    {
        obtainItem(key).path = path;
    }

    // Where the cached files are kept, under the app's files
    public String getDirectory()
    {
        // Depends on MivorioApplication.getInstance(), which is set in Application.onCreate;
        // before that it returns null.
        return new File(MivorioApplication.getInstance().getFilesDir(), "audio_cache").getAbsolutePath();
    }

    // A new file in the cache directory for each download, a random UUID before the URI's file
    // name, so two URIs never share a file and an overwrite goes to a fresh file
    public String createPath(String fromUri)
    {
        return new File(getDirectory(), UUID.randomUUID() + "_"
                + URLUtil.guessFileName(fromUri, null, null)).getAbsolutePath();
    }

    /**
     * Adds the other map's items where this map holds no file for the key. Where both hold a
     * different file for one key, this map keeps its own and the other file is deleted.
     */
    public void mergeFrom(AudioCacheMap other)
    {
        // Example: this map holds A at /x and the other holds A at /y and B. Both hold a file for
        // A, so /y is deleted and A stays at /x. This map holds nothing for B, so B's item object
        // itself is put in, shared with the other map and not copied.
        for (Map.Entry<String, CacheItem> entry : other.items.entrySet())
        {
            String key = entry.getKey();
            CacheItem item = entry.getValue();
            // This also replaces an item here that holds no file, even when the other item holds
            // no file either.
            if (!hasFile(key))
                items.put(key, item);
            else if (other.hasFile(key) && !item.path.equals(getPath(key)))
            {
                File file = new File(item.path);
                if (file.exists())
                {
                    boolean success = file.delete();
                    if (deleteListener != null)
                        deleteListener.onDelete(key, item.path, success);
                }
            }
        }
    }

    // The file holds the number of items, then the key, status, marked flag and path of each
    public void writeTo(Context context, String filename) throws IOException
    {
        // The copy is taken first so that the count written always matches the entries that
        // follow, even while other threads add items.
        Map<String, CacheItem> snapshot = new HashMap<>(items);
        // MODE_PRIVATE replaces any earlier contents of the file rather than adding to them.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)));
        try
        {
            out.writeInt(snapshot.size());
            for (Map.Entry<String, CacheItem> entry : snapshot.entrySet())
            {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.status.name());
                out.writeBoolean(item.marked);
                // progress is not written, so a map read back gives every item a progress of 0.
                out.writeUTF(item.path);
            }
        }
        finally
        {
            // close flushes the buffered stream; without it the file could be left short.
            out.close();
        }
    }

    // Throws FileNotFoundException when the app has no such file
    public static AudioCacheMap readFrom(Context context, String filename) throws IOException
    {
        // Listeners are null, so the caller must set them before changes are reported or files are
        // deleted with notice.
        AudioCacheMap map = new AudioCacheMap(null);
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try
        {
            for (int count = in.readInt(); count > 0; --count)
            {
                CacheItem item = CacheItem.empty();
                String key = in.readUTF();
                // valueOf throws IllegalArgumentException for a name that is not in CacheStatus,
                // and it is not caught here.
                item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
                item.marked = in.readBoolean();
                item.path = in.readUTF();
                map.items.put(key, item);
            }
        }
        finally
        {
            in.close();
        }
        return map;
    }
}
