package net.mivorio.dev812742.app940733;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Hands the app's requests to the system and to other apps.
 */
public class IntentLauncher {

    /**
     * Whether this device keeps the app from setting the wallpaper (a device policy can, from
     * API 24).
     */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT >= 24
                && !WallpaperManager.getInstance(MivorioApplication.getInstance()).isSetWallpaperAllowed();
    }
}
