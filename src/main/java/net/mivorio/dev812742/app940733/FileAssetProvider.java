/*
 * Serves the app's bundled assets through a content provider, turning a URI path into an asset
 * name by dropping its leading slash. Both open methods return a descriptor from the AssetManager
 * that onCreate fetches. The query method reports a single metadata row, reading the size by
 * opening and then closing that same descriptor. Every entry is typed as JPEG, and insert, update,
 * delete and openFile change nothing and return 0 or null.
 */
package net.mivorio.dev812742.app940733;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, and the open and query methods rely on it being set before they run.
     */
    private AssetManager assetManager;

    /**
     * Formats a string resource with the URI, reached through the application singleton.
     */
    private static String getErrorMessage(Uri uri) {
        return MivorioApplication
                .getInstance()
                .getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // A URI whose path is /photo.jpg maps to the asset name photo.jpg.
        String assetName = uri.getPath().substring(1);
        if(assetName != null) {
            try {
                return assetManager.openFd(assetName);
            } catch(IOException e) { }
        }
        // An IOException from openFd, such as a missing asset, is swallowed above and surfaces
        // here as FileNotFoundException.
        throw new FileNotFoundException(getErrorMessage(uri));
    }

    /**
     * Ignores the MIME filter and the options, and opens the asset exactly as openAssetFile does.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetName = uri.getPath().substring(1);
        if(assetName != null) {
            try {
                return assetManager.openFd(assetName);
            } catch(IOException e) { }
        }
        throw new FileNotFoundException(getErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * The projection, selection and sort arguments are ignored, and the row always describes the
     * asset named by the URI path.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Size stays 0 if the asset cannot be opened or has zero length. The descriptor is opened
        // only to read its length and is closed right after.
        long size = 0;
        String assetName = uri.getPath().substring(1);
        if(assetName != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(assetName);
                if(afd != null) {
                    size = afd.getLength();
                    try {
                        afd.close();
                    } catch(IOException e) { }
                }
            } catch(IOException e) { }
        }
        // The size column is only reported when the asset length is known
        String[] columns = size == 0 ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"};
        // The display name and _data both take the last path segment, so the path /a/b.jpg gives
        // b.jpg in both. The size value sits between them only when it is nonzero.
        Object[] row = size == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
