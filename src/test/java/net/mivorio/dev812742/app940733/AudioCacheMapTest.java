/*
 * Checks two things about AudioCacheMap. First, a map written to an app file and read back keeps
 * each key's path, status and file presence. Second, merging another map into it keeps the read
 * map's file for a key the two share. The other map's file for that key is deleted and reported to
 * the delete listener, and keys found in only one map keep their status.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cache map's own file format, read back and merged with a map that holds another file for a key. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    private static final String SONG = "http://example.invalid/song.mp3";
    private static final String FAILED = "http://example.invalid/failed.mp3";
    private static final String QUEUED = "http://example.invalid/queued.mp3";

    @Test
    public void fileRoundTripThenMergeKeepsOneFilePerKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File(app.getFilesDir(), "kept.mp3");
        File other = new File(app.getFilesDir(), "other.mp3");
        // Both files are created on disk so that the merge's deletion of one can be seen with
        // exists().
        assertTrue(kept.createNewFile() && other.createNewFile());

        AudioCacheMap map = new AudioCacheMap(null);
        map.setPath(SONG, kept.getPath());
        map.setMarked(SONG, true);
        map.setStatus(SONG, CacheItem.CacheStatus.DOWNLOADED);
        // FAILED gets a status but no path, so after the read it still has an item while hasFile
        // is false.
        map.setStatus(FAILED, CacheItem.CacheStatus.ERROR);
        map.writeTo(app, "cache_map");

        AudioCacheMap read = AudioCacheMap.readFrom(app, "cache_map");
        assertTrue(read.hasFile(SONG));
        assertEquals(kept.getPath(), read.getPath(SONG));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, read.getItem(SONG).status);
        assertFalse(read.hasFile(FAILED));
        assertEquals(CacheItem.CacheStatus.ERROR, read.getItem(FAILED).status);

        List<String> deleted = new ArrayList<>();
        // Each deletion is recorded as one "key path success" string, so the whole list can be
        // compared with a single expected entry.
        read.deleteListener = (key, path, success) -> deleted.add(key + " " + path + " " + success);
        AudioCacheMap memory = new AudioCacheMap(null);
        memory.setPath(SONG, other.getPath());
        memory.setMarked(SONG, true);
        memory.setStatus(QUEUED, CacheItem.CacheStatus.QUEUED);
        // SONG is in both maps with different files; the checks below show that the read map's
        // kept.mp3 stays and other.mp3 is removed from disk.
        read.mergeFrom(memory);
        assertEquals(kept.getPath(), read.getPath(SONG));
        assertTrue(kept.exists());
        assertFalse(other.exists());
        assertEquals(Arrays.asList(SONG + " " + other.getPath() + " true"), deleted);
        assertEquals(CacheItem.CacheStatus.QUEUED, read.getItem(QUEUED).status);
        assertEquals(CacheItem.CacheStatus.ERROR, read.getItem(FAILED).status);
    }
}
