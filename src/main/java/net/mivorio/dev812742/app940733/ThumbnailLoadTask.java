/*
 * Does one thumbnail load for ThumbnailCache. doInBackground runs on a pool thread: it decodes the
 * asset, crops and scales it to a square, and puts it in the cache passed as its first argument.
 * onPostExecute, on the main thread, then sets the image only if the view's tag still equals this
 * asset path. Callers must therefore tag the view with the path they want before starting the
 * task.
 */
package net.mivorio.dev812742.app940733;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one asset as a square thumbnail the size of its ImageView, stores it in the cache and
 * shows it, unless the view has been bound to another file meanwhile.
 */
public class ThumbnailLoadTask extends AsyncTask<ThumbnailCache, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final int size;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // The layout params must already be set, and their width must be in pixels, when the task
        // is created; later layout changes do not alter the size.
        this.size = imageView.getLayoutParams().width;
    }

    @Override
    protected BitmapDrawable doInBackground(ThumbnailCache... caches) {
        Resources resources = imageView.getResources();
        try (InputStream in = resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode. Both that and an IOException
            // return null, which onPostExecute ignores, and nothing is cached, so a later request
            // tries again.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources,
                    ThumbnailUtils.extractThumbnail(bitmap, size, size));
            // Cached even when the view has moved on to another path, so the next request for this
            // one is a hit.
            caches[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
