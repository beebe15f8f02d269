/*
 * Passes the intent unchanged to the given activity's startActivity, so the new screen starts from
 * that activity's task.
 */
package net.mivorio.dev812742.app940733;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own screens.
 */
public class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
