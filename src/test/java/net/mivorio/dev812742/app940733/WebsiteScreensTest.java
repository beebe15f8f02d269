/*
 * Runs each website screen, one test instance per screen name, through its behavior under
 * Robolectric. Every screen is started from the intent that its launcher row produces. Its
 * WebViewClient, WebChromeClient and download listener are then driven directly through
 * Robolectric shadows. The checks cover the asset page it loads, where scheme links, app links,
 * web links and downloads go, the error dialog, refresh, back and up navigation, and the
 * geolocation answer. start() stores the activity, WebView and client in fields that the later
 * steps of a test read. noAppsButAdded() and addApp() decide which intent targets the package
 * manager knows.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Every website screen, started from the launcher's entry for it, run through its jobs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebsiteScreensTest {
    /**
     * Class names and the app-link extra key are built from this, so it must equal the app's
     * package.
     */
    private static final String PACKAGE = "net.mivorio.dev812742.app940733";
    /**
     * Key of the extra an app link carries; its value is the link's path, e.g. /other.html.
     */
    private static final String EXTRA_NAVIGATION_PAGE = PACKAGE + ".NAVIGATION_PAGE";

    /**
     * name = {0} labels each run with its screen name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Every launcher entry except Gallery196316; each screen listed must have a view webView1
        // with a WebViewClient, since start() reads both.
        return Arrays.asList(new Object[][] {
                {"Website711991"},
                {"Website712011"},
                {"Website712013"},
                {"Website712014"},
                {"Website712015"},
                {"Website712018"},
                {"Website712019"},
                {"Website712021"},
                {"Website712023"},
                {"Website712025"},
                {"Website712027"},
                {"Website712028"},
                {"Website713231"},
        });
    }

    /** Each link, the action of the intent it must start, and the toast shown when no app takes it. */
    private static final Object[][] LINKS = {
            {"tel:+15550100", Intent.ACTION_DIAL, R.string.dialer_not_available},
            {"sms:+15550100", Intent.ACTION_VIEW, R.string.no_app_found_to_open_url},
            {"smsto:+15550100", Intent.ACTION_SENDTO, R.string.no_app_found_to_open_url},
            {"mailto:someone@example.com", Intent.ACTION_VIEW, R.string.no_email_clients_configured},
            {"geo:52.5,13.4", Intent.ACTION_VIEW, R.string.no_app_found_to_open_map_location},
            {"market://details?id=com.example.app", Intent.ACTION_VIEW, R.string.no_app_found_to_open_market_link},
            {"vnd.youtube:abc123", Intent.ACTION_VIEW, R.string.no_app_found_to_open_url},
    };

    private final String screen;
    /**
     * Set by start() and replaced when a test starts another screen; webView is also reread after
     * a recreate.
     */
    private Activity activity;
    private WebView webView;
    private WebViewClient client;

    public WebsiteScreensTest(String screen) {
        this.screen = screen;
    }

    /** The intent the launcher starts when its entry for this screen is tapped. */
    private Intent launcherIntent() {
        // A new launcher is built on each call, so the returned intent is exactly what a tap on
        // that row starts, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The row position is taken as the screen's index in launcher_classes, looked up by its
        // full class name.
        int position = Arrays.asList(main.getResources().getStringArray(R.array.launcher_classes)).indexOf(PACKAGE + "." + screen);
        list.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the same code starts whichever screen an
        // intent names, including one started by an app link.
        Class<Activity> screenClass = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(screenClass, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        // Tests call this client's callbacks directly instead of loading real pages.
        client = shadowOf(webView).getWebViewClient();
        return controller;
    }

    private String page() {
        return "file:///android_asset/" + screen + "/index.html";
    }

    /** Makes unresolvable intents throw, as on a device with no app to take them. */
    private static ShadowPackageManager noAppsButAdded() {
        // checkActivities(true) makes starting an intent fail when no registered activity resolves
        // it; the package manager shadow is returned for addApp.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static void addApp(ShadowPackageManager packageManager, String action, String scheme, String mimeType) throws Exception {
        // Every call adds another filter to the same fake component, so one app can take several
        // actions, schemes and types.
        ComponentName app = new ComponentName("com.example.other", "com.example.other.Viewer");
        packageManager.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Without a type, the filter matches only intents that carry no type.
        if (mimeType != null) {
            filter.addDataType(mimeType);
        }
        packageManager.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void loadsItsOwnPageThenItsSavedState() throws Exception {
        ActivityController<Activity> controller = start(launcherIntent());
        assertEquals(page(), shadowOf(webView).getLastLoadedUrl());
        String visited = "file:///android_asset/" + screen + "/visited.html";
        // After recreate() the new instance loads this pushed entry instead of index.html.
        shadowOf(webView).pushEntryToHistory(visited);
        // recreate() builds a new activity with a new WebView, so the field is read again.
        webView = controller.recreate().get().findViewById(R.id.webView1);
        assertEquals(visited, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void schemeLinksGoToTheAppThatTakesThemAndAboutBlankReplaysThem() throws Exception {
        ShadowPackageManager packageManager = noAppsButAdded();
        for (Object[] link : LINKS) {
            // One filter per link's action and scheme, so every link resolves to the fake app.
            addApp(packageManager, (String) link[1], android.net.Uri.parse((String) link[0]).getScheme(), null);
        }
        start(launcherIntent());
        for (Object[] link : LINKS) {
            android.net.Uri uri = android.net.Uri.parse((String) link[0]);
            // true means the screen handled the link itself instead of letting the WebView load
            // it.
            assertTrue(client.shouldOverrideUrlLoading(webView, (String) link[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(uri.getScheme(), started.getData().getScheme());
            assertEquals(uri.getSchemeSpecificPart(), started.getData().getSchemeSpecificPart());

            // Right after a handled link, about:blank starts the same intent again; filterEquals
            // compares action, data, type, class and categories.
            assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
            assertTrue(started.filterEquals(shadowOf(activity).getNextStartedActivity()));
        }
        // No toast at all, since every link found an app.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schemeLinksToastTheirMessageWhenNoAppTakesThem() throws Exception {
        noAppsButAdded();
        start(launcherIntent());
        for (Object[] link : LINKS) {
            // The link is still handled, but nothing starts and a toast names the failure. Dial
            // links use dialer_not_available, mail, map and market links have their own messages,
            // and sms and youtube links get the general one.
            assertTrue(client.shouldOverrideUrlLoading(webView, (String) link[0]));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString((Integer) link[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void appLinkOpensTheScreenItNamesOnItsPage() throws Exception {
        start(launcherIntent());
        String link = "mivorio://" + screen + "/other.html";
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PACKAGE + "." + screen, started.getComponent().getClassName());
        assertEquals("/other.html", started.getStringExtra(EXTRA_NAVIGATION_PAGE));

        // Run as a screen, the started intent loads that page from the same asset folder instead
        // of index.html.
        start(started);
        assertEquals("file:///android_asset/" + screen + "/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appLinkToNoScreenToastsFailedToOpen() throws Exception {
        start(launcherIntent());
        // The host names no class, so nothing starts and failed_to_open_url is shown with the full
        // link as its argument.
        String link = "mivorio://NoSuchScreen/page.html";
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.failed_to_open_url, link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinkLoadsInTheWebView() throws Exception {
        start(launcherIntent());
        // false lets the WebView load http links itself, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadErrorOnThePageShowsTheDialogAndRetryReloadsIt() throws Exception {
        ActivityController<Activity> controller = start(launcherIntent());
        client.onPageStarted(webView, page(), null);
        // An error for a URL other than the page, here an image, neither shows the dialog nor
        // changes what is loaded.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://example.com/image.png");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(page(), shadowOf(webView).getLastLoadedUrl());

        // While paused the page is blanked but no dialog shows.
        controller.pause();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", page());
        assertNull(ShadowDialog.getLatestDialog());
        controller.resume();
        // The page is started again after resuming, before the error that must show the dialog.
        client.onPageStarted(webView, page(), null);

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", page());
        // An error on the page itself replaces it with about:blank and shows an AlertDialog.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled before the check, so the retry's reload is seen even if it is
        // posted rather than run inside the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshItemShowsProgressWhileLoadingAndReloadsTheLastPage() throws Exception {
        start(launcherIntent());
        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is built by hand so the refresh item can be read before and after the page
        // callbacks.
        activity.onCreateOptionsMenu(menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        assertNull(refresh.getActionView());
        client.onPageStarted(webView, page(), null);
        // onPageStarted gives the item a ProgressBar action view, and onPageFinished clears it.
        assertTrue(refresh.getActionView() instanceof android.widget.ProgressBar);
        client.onPageFinished(webView, page());
        assertNull(refresh.getActionView());

        // about:blank is loaded straight into the WebView, past the client's callbacks, yet
        // refresh reloads page(), the URL the client last saw.
        webView.loadUrl("about:blank");
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(page(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheHistoryBeforeLeaving() throws Exception {
        start(launcherIntent());
        shadowOf(webView).pushEntryToHistory(page());
        shadowOf(webView).pushEntryToHistory("file:///android_asset/" + screen + "/other.html");
        // Both halves of the key press are sent, as a real back press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The second back leaves goBack uncalled, so the count stays 1, and finishes the screen
        // instead.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void geolocationPromptIsDeniedWhileGeolocationIsOff() throws Exception {
        // Location permissions are granted first, so the refusal below does not come from missing
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(launcherIntent());
        final Object[] answer = new Object[3];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = origin;
                        answer[1] = allow;
                        answer[2] = retain;
                    }
                });
        // The prompt is answered at once with the origin, allow false and retain false, so the
        // page is refused and the answer is not kept.
        assertEquals(Arrays.asList("http://example.com", false, false), Arrays.asList(answer));
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseToOpenUrl() throws Exception {
        ShadowPackageManager packageManager = noAppsButAdded();
        // Two filters: http with type application/pdf, and plain http with no type.
        addApp(packageManager, Intent.ACTION_VIEW, "http", "application/pdf");
        addApp(packageManager, Intent.ACTION_VIEW, "http", null);
        start(launcherIntent());
        String url = "http://example.com/file.pdf";
        // A type that an app takes goes out as ACTION_VIEW with the URL as data and that type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertEquals("application/pdf", started.getType());

        // An unknown type finds no typed app, so the screen starts a plain view of the URL with no
        // type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/x-unknown", 10);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertNull(started.getType());

        // No app takes the download, typed or plain: the screen says so and stays.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/file.pdf", "agent", "", "application/pdf", 10);
        // The https scheme has no filter at all, so neither the typed nor the plain intent
        // resolves; nothing starts and the general message is toasted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upReturnsToTheLauncher() throws Exception {
        start(launcherIntent());
        // android.R.id.home is the up item; it starts MainActivity and finishes this screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
