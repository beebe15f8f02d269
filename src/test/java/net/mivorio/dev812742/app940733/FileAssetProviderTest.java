/*
 * Checks FileAssetProvider through Robolectric. For an asset path inside the content URI, it
 * reports the MIME type, a cursor row with display name and size, and a descriptor with content. A
 * missing path throws FileNotFoundException with a message naming the whole URI.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

/**
 * setupContentProvider registers the provider under the authority that BASE uses; the rest of each
 * URI is the asset path.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String BASE = "content://net.mivorio.dev812742.app940733.provider.FileAssetProvider/";
    /**
     * This asset must exist in the app's assets, or the first test fails.
     */
    private static final String PHOTO = "Gallery196316/gallery_940733_812742_196316/photo_1.jpg";

    private final FileAssetProvider provider = Robolectric.setupContentProvider(FileAssetProvider.class,
            "net.mivorio.dev812742.app940733.provider.FileAssetProvider");

    @Test
    public void servesARealAsset() throws Exception {
        Uri uri = Uri.parse(BASE + PHOTO);
        assertEquals("image/jpeg", provider.getType(uri));
        try (Cursor cursor = provider.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // _display_name is the last path segment only, without the folders.
            assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
            // The size only has to be positive, so any non-empty asset content passes.
            assertTrue(cursor.getLong(cursor.getColumnIndex("_size")) > 0);
        }
        // try-with-resources closes the cursor and the descriptor so that the asset handles are
        // released.
        try (AssetFileDescriptor afd = provider.openAssetFile(uri, "r")) {
            assertTrue(afd.getLength() > 0);
        }
    }

    @Test
    public void missingAssetThrowsWithTheMessage() {
        Uri uri = Uri.parse(BASE + "missing.jpg");
        try {
            provider.openAssetFile(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is compared exactly, including the full content URI.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
    }
}
