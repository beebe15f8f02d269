package net.mivorio.dev812742.app940733;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Hands the app's requests to the system and to other apps.
 */
public class IntentLauncher {

    /**
     * Whether this device keeps the app from setting the wallpaper: from API 24 a device policy
     * can put the user restriction DISALLOW_SET_WALLPAPER in place.
     */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT >= 24 && ((UserManager) MivorioApplication.getInstance()
                .getSystemService(Context.USER_SERVICE)).hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }
}
