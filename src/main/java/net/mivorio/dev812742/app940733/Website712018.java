/*
 * Shows web content in a WebView inside the app's activity frame. onCreate configures the view and
 * picks the first page from an intent extra naming an asset path, from saved state, or from a
 * string resource. NavigationClient tracks the current URL and the loading flag, drives the
 * refresh menu indicator, replaces failed pages with a retry dialog, and routes links by scheme
 * either to other apps through intents or back into the WebView. ChromeClient answers geolocation
 * prompts, parking the callback and origin in fields until onRequestPermissionsResult settles them
 * for request code 1. The lifecycle methods pause and resume the WebView and cookie syncing, and
 * keep the `resumed` flag that gates the error dialog.
 */
package net.mivorio.dev812742.app940733;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website712018 extends MivorioActivity {
    /**
     * Static instance shared by every instance of this activity; here it is only used by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
    int adState = -1;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Last non-blank URL whose load started; refresh and the retry dialog reload it, and
     * showNoConnectionDialog compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showNoConnectionDialog shows its dialog only while this
     * holds.
     */
    private boolean resumed;
    private int pendingState = -1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }


    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it; a
     * missing method, access failure or exception thrown by the method is swallowed, and nothing
     * happens while webView is null. onPause and onResume use it to forward their events to the
     * WebView.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Swaps the refresh item's view for the refresh_progress layout; before the options menu
     * exists refreshItem is null and this does nothing, which is why onCreateOptionsMenu calls it
     * again if a load is already running.
     */
    protected final void startLoadingIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the ad state as not yet read, so it is queried only once.
        if (adState == -1) {
            adState = AppConfig.getAdState(this);
        }

        setToolbarTitle(R.string.Website712018_activity_title);

        // Enable cookies
        CookieSyncManager.createInstance(this);

        // The view must be looked up before any client or setting below is applied to it.
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);

        }

        webView.setWebViewClient(new NavigationClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so for package "a.b" the databases go under
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Allow mixed content and third-party cookies on Android 5+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is only set on API levels above 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // One flag drives zoom support, the zoom gestures, overview mode and the wide viewport
        // together; the on-screen zoom buttons stay hidden in every case.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Hands each download URL and its MIME type to any app that handles ACTION_VIEW; when no
        // activity matches, it falls back to IntentLauncher.openUrlOrToast with the bare URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website712018.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrlOrToast(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            webView.loadUrl("file:///android_asset/Website712018" + navigationPage);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website712018_webview_content));
            }
        }

        // Load content ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }


    /**
     * Inflates the menu and keeps the refresh item, so that page callbacks can later swap its
     * action view between the progress layout and the default view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);

        // Initialize loading indicator
        if (loading)
            startLoadingIndicator();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chrome client for storage quota requests and geolocation prompts from pages.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates, whatever the current quota; an estimate of
            // 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }


        /**
         * When geolocation is off, the origin is denied at once. With both location permissions
         * granted, it is allowed immediately. Otherwise the callback waits in fields until a
         * dialog choice or onRequestPermissionsResult answers it.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Check for permission
                if (ContextCompat.checkSelfPermission(Website712018.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Website712018.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The last argument is false, so the grant is not retained and the page is
                    // asked again next time.
                    callback.invoke(origin, true, false);

                } else {
                    // Need to request permission
                    geoCallback = callback;
                    // A later prompt arriving before the first one is answered overwrites these
                    // fields, so only the newest callback gets a reply.
                    geoOrigin = origin;
                    // When neither permission needs a rationale, the system request is made
                    // straight away with code 1; otherwise the user sees an explanation dialog
                    // first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website712018.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Website712018.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // No rationale needed
                        ActivityCompat.requestPermissions(Website712018.this, LOCATION_PERMISSIONS, 1);

                    } else {
                        // Ask user
                        String message = getString(R.string.location_permission_request);

                        // OK goes on to the system permission request; Cancel denies the stored
                        // origin right away.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website712018.this, LOCATION_PERMISSIONS, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog by back or an outside tap also denies, so the
                        // page's request still gets an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website712018.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener);

                        builder.create().show();
                    }
                }
            } else {
                // Not enabled, just deny
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Request code 1 together with these fields ties a permission result to the pending
     * geolocation prompt.
     */
    private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another code, or arriving when no prompt is pending, go to the superclass
        // unchanged.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {
            // Check whether all requested permissions have been granted
            boolean ok = grantResults.length > 0;
            // The grant needs at least one result and every result granted: [GRANTED, GRANTED]
            // grants, [GRANTED, DENIED] denies, and an empty array, as from an interrupted
            // request, denies.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    ok = false;
            }

            geoCallback.invoke(geoOrigin, ok, false);

            // Reset
            geoCallback = null;
            // With both fields cleared, a later result with code 1 falls through to the
            // superclass.
            geoOrigin = null;
        }
    }

    /**
     * externalOpen decides whether ordinary links leave the app; loading is set by the page
     * callbacks; geolocationEnabled and zoomEnabled are read when the view is configured.
     */
    private boolean externalOpen = false;
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Navigation client that keeps currentUrl, lastUrl and the loading indicator in step with page
     * loads and decides which URLs the WebView loads itself.
     */
    private final class NavigationClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state, puts the refresh item back to its normal view and flushes
            // cookies to storage.
            loading = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);

            // Sync cookies
            CookieSyncManager.getInstance().sync();

            // showNoConnectionDialog swaps a failed page for about:blank; once it has loaded, all
            // history is cleared, so the back key in onKeyDown falls through to the activity
            // instead of stepping back within the WebView.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The blank page is not recorded, so currentUrl keeps the real page for refresh and
            // retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            loading = true;
            startLoadingIndicator();
        }

        /**
         * Acts only when the failing URL is the current page; errors on other URLs, such as a
         * single image failing, are ignored. The page is replaced by about:blank even when no
         * dialog can be shown.
         */
        private void showNoConnectionDialog(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                // The dialog is only built while the activity is in the foreground and not
                // finishing; otherwise the blank page stays without a prompt.
                if (resumed && !isFinishing()) {

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website712018.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl still names the failed page because the about:blank
                                // load did not overwrite it.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Older error callback; both error callbacks lead to the same dialog logic.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showNoConnectionDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback also reports errors for subresources; the URL check in
            // showNoConnectionDialog filters them out.
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are handled by the default implementation, which cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * A null or empty URL is blocked by returning true and is recorded as lastUrl; any other
         * URL goes through handleUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            lastUrl = url;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Passes every request through to the default handling, so no response is replaced.
            return super.shouldInterceptRequest(view, url);
        }


        /**
         * Last URL that handleUrl routed or handed to an intent; an about:blank navigation uses it
         * to recover.
         */
        private String lastUrl = "";

        /**
         * Returns true when the WebView must not load the URI and false when it should. App links
         * are tested first, then the named schemes; SMS links take their own branch only while
         * externalOpen is false. Each scheme branch returns true whether or not an app was found.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentLauncher.launchUri(Website712018.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();

            } else if ("tel".equals(scheme)) {
                // The phone number is pulled out of the tel URI and opened in the dialer rather
                // than called directly.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);

            } else if (!externalOpen && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Open the SMS app
                launchExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);

            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);

            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);

            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);

            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);

            } else {
                // In external mode, http-like URIs still load in the WebView; others are resolved
                // and handed to the OS. ActivityNotFoundException shows a toast; any other
                // exception falls through to the failure toasts below.
                if (externalOpen) {
                    Uri normalizedUri = null;
                    String normalizedUrl = null;

                    try {
                        // Try to load it directly
                        if (UriUtils.isWebUri(uri)) {
                            lastUrl = url;
                            return false;
                        }

                        // Normalize the URI
                        normalizedUri = IntentFactory.resolveExternalUri(uri);
                        normalizedUrl = normalizedUri.toString();


                        // This is an external URL; let the OS handle it
                        IntentLauncher.openUrl(view.getContext(), normalizedUrl);
                        lastUrl = normalizedUrl;
                        return true;

                    } catch (ActivityNotFoundException e) {
                        // The OS couldn't handle it
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        lastUrl = normalizedUrl;
                        return true;

                    } catch (Exception ex) {
                        // Possibly a parsing exception
                    }

                    // The toast shows the formatted original URI for web URIs, the resolved URI
                    // when one was built, or the original otherwise.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();

                    } else {
                        if (normalizedUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(normalizedUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = normalizedUrl;
                            return true;
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }

                // Otherwise let the WebView handle it
                String localWebViewFolder = "file:///android_asset/webkit/";
                // The asset folder URL itself loads in the WebView without updating lastUrl.
                if (localWebViewFolder.equals(url)) {
                    return false;
                }

                // A request for about:blank is replaced: if lastUrl had a scheme sent to another
                // app, it is dispatched again; otherwise lastUrl is reloaded in the WebView.
                if ("about:blank".equalsIgnoreCase(url)) {
                    // Process the last URL again if it had a scheme handled above
                    Uri last = Uri.parse(lastUrl);
                    if (last != null) {
                        String lastScheme = last.getScheme();
                        boolean isExternal = "mivorio".equals(lastScheme) ||
                                "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) ||
                                "smsto".equals(lastScheme);

                        if (isExternal) {
                            // Re-enters handleUrl with the earlier URI, so for "tel:123" the
                            // dialer opens again instead of the WebView staying blank.
                            handleUrl(view, last);
                            return true;
                        }
                    }

                    // Load the last URL again
                    view.loadUrl(lastUrl);
                    return true;
                }

                // Every other URL is recorded and then loaded by the WebView itself.
                lastUrl = url;
                return false;
            }

            return true;
        }

        /**
         * Records the URI in lastUrl before trying, so it is kept even when the launch fails. Any
         * exception shows the given message unless it is 0, and returns false, which handleUrl
         * ignores.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessage) {
            lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;

            } catch (Exception ex) {
                if (errorMessage != 0)
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Like launchIntent but builds the intent through IntentLauncher.createIntent, and on
         * failure always shows the generic no-app message.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                startActivity(IntentLauncher.createIntent(uri, scheme));
                return true;

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Only delegates; back presses that the WebView history can absorb are already consumed in
     * onKeyDown.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website712018_activity_title);
    }

    /**
     * Refresh loads currentUrl instead of reloading, because after an error the view shows
     * about:blank while currentUrl still names the failed page; reload is used only before any
     * page has started.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the WebView and cookie syncing; clearing `resumed` stops error dialogs from
        // opening while in the background.
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }


    @Override
    protected void onResume() {
        // Resumes the WebView and cookie syncing and allows error dialogs again.
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and only reaches the activity when there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves WebView history so onCreate can restore it when no asset page was requested.
        webView.saveState(outState);
    }


    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the string array resource activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the fixed key "material".
        return helper.isParentReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the content ad load from onCreate into the same layout once the superclass
        // reports a delayed ad load.
        super.onDelayedAdLoad();

        // Load content ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }
}
