/*
 * Asks the package manager of MivorioApplication.getInstance() whether any activity takes an
 * image-attach or wallpaper intent, and starts the wallpaper chooser.
 */
package net.mivorio.dev812742.app940733;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What this device offers for setting a photo as the wallpaper.
 */
public class WallpaperSupport {

    /** Whether an app takes an image through "set as" (ACTION_ATTACH_DATA). */
    public static boolean isSetAsSupported() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return hasTaker(intent);
    }

    /** Whether the system has a wallpaper chooser (ACTION_SET_WALLPAPER). */
    public static boolean hasWallpaperChooser() {
        return hasTaker(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperChooser(Activity activity) {
        // Throws ActivityNotFoundException when nothing handles the intent; hasWallpaperChooser
        // tells beforehand whether that will happen.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean hasTaker(Intent intent) {
        PackageManager packageManager = MivorioApplication.getInstance().getPackageManager();
        // Flags 0 lists every matching activity, including ones without the default category, so
        // any such activity counts.
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
