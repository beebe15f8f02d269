/*
 * Starts the right target for each kind of link, using helpers with no state. App links become an
 * explicit intent to a screen class loaded by reflection, sms links become a messaging intent, and
 * web links go to whichever app views them. The class also reads the device's wallpaper
 * restriction through the application's UserManager.
 */
package net.mivorio.dev812742.app940733;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.widget.Toast;

/**
 * Starts the intents for the links the website screens hand on, and tells what the device lets
 * the app do.
 */
public class IntentLauncher {
    /** The extra naming the page, under the screen's asset folder, that a screen loads. */
    public static final String EXTRA_NAVIGATION_PAGE = "net.mivorio.dev812742.app940733.NAVIGATION_PAGE";

    /**
     * Opens an app link: mivorio://WebsiteNNN/page.html starts the screen WebsiteNNN of this app on
     * /page.html. Returns false when the link names no screen or the screen cannot start.
     */
    public static boolean launchUri(Activity activity, Uri uri) {
        String screen = uri.getHost();
        if (screen == null || screen.isEmpty()) {
            return false;
        }
        try {
            // Only classes in this package can be named, because the package name is put in front
            // of the host.
            Class<?> screenClass = Class.forName(IntentLauncher.class.getPackage().getName() + "." + screen);
            // Rejects a class that loads but is not an Activity, so a link cannot start anything
            // else.
            if (!Activity.class.isAssignableFrom(screenClass)) {
                return false;
            }
            Intent intent = new Intent(activity, screenClass);
            // The path keeps its leading slash, for example "/page.html"; a link with no path adds
            // no extra.
            String page = uri.getPath();
            if (page != null && !page.isEmpty()) {
                intent.putExtra(EXTRA_NAVIGATION_PAGE, page);
            }
            ActivityLauncher.launch(activity, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The messaging intent for an sms: or smsto: link; smsto: is sent to, sms: is viewed. */
    public static Intent createIntent(Uri uri, String scheme) {
        // The scheme is compared exactly, so only lower-case "smsto" gives SENDTO; anything else,
        // "sms" included, gives VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens a URL in the app that views it, such as a browser.
     *
     * @throws android.content.ActivityNotFoundException when no app takes it
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity has no task of its own, and startActivity from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a URL as openUrl does, or says that no app takes it. */
    public static void openUrlOrToast(Context context, String url) {
        try {
            openUrl(context, url);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether this device keeps the app from setting the wallpaper: from API 24 a device policy
     * can put the user restriction DISALLOW_SET_WALLPAPER in place.
     */
    public static boolean isWallpaperDisabled() {
        // The version check comes first, so the restriction is read only on API 24 and later;
        // below that the result is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((UserManager) MivorioApplication.getInstance()
                .getSystemService(Context.USER_SERVICE)).hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }
}
