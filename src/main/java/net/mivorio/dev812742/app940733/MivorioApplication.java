/*
 * Keeps the one Application object in a static field from onCreate on, for code that has no
 * Context of its own.
 */
package net.mivorio.dev812742.app940733;

import android.app.Application;

/**
 * The application, kept so that code without a context of its own can reach the app's resources.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and never cleared; code that calls getInstance before Application.onCreate gets
        // null.
        instance = this;
    }
}
