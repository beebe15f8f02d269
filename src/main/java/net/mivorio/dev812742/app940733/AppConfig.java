/*
 * Returns the integer resource ad_state through the context's resources, so the value is the one
 * built into the app and cannot change while it runs.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;

/**
 * Reads the app's configuration from its resources.
 */
public class AppConfig {
    public static int getAdState(Context context) {
        return context.getResources().getInteger(R.integer.ad_state);
    }
}
