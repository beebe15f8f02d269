/*
 * Shows one web page screen: it loads a bundled asset page, a restored history or a configured web
 * address into a WebView, and it routes some links to other apps through intents. onCreate sets up
 * the WebView and attaches the inner WebClient and ChromeClient. WebClient updates currentUrl and
 * loading as pages start and finish, and the refresh menu item and the offline dialog read both
 * fields. WebClient keeps the last handled address in lastUrl so that a later about:blank
 * navigation can replay it. A page's geolocation prompt is held in geoCallback and geoOrigin until
 * onRequestPermissionsResult answers it, so those two fields must stay set until the permission
 * result arrives.
 */
package net.mivorio.dev812742.app940733;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website712025 extends MivorioActivity {
    //region Member fields

    WebView webView;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, so every use first checks it
     * for null.
     */
    MenuItem refreshItem;
    /**
     * -1 means the ad state has not been read yet; onCreate replaces it from AppConfig only while
     * it still holds -1.
     */
    int adState = -1;
    /**
     * The last URL whose load started, excluding about:blank. Refresh requests it again, and the
     * offline dialog appears only when the failing URL equals it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showOfflineDialog shows no dialog while this is false.
     */
    private boolean resumed;
    private int pendingCode = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUrl, and every other non-web
     * scheme goes through IntentFactory.resolveExternalUri instead of loading in the WebView.
     */
    private boolean useIntentFallback = false;
    /**
     * True from onPageStarted to onPageFinished, so a menu built in the middle of a load can show
     * the progress view at once.
     */
    private boolean loading = false;
    /**
     * Set to false here, so onCreate never turns on WebView geolocation and ChromeClient denies
     * each prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * A single switch for built-in zoom, zoom support, overview mode and wide viewport, which
     * onCreate applies together.
     */
    private boolean zoomEnabled = true;

    //endregion

    //region Constants, fields and helpers for geolocation permissions

    private static String[] locationPermissions = new String[] {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds one pending page prompt while the system permission request with code 1 is open;
     * onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    //endregion

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website712025_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    /**
     * Static, so every instance of this activity shares one helper; isParentReachable passes it
     * this activity and the "material" key.
     */
    private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. Lookup, access and invocation failures are all swallowed, so an unavailable method
     * becomes a no-op. The method does nothing before webView is assigned.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView == null) return;

        try {
            Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the ad state only while the field still holds the -1 sentinel.
        if (adState == -1) adState = AppConfig.getAdState(this);

        setToolbarTitle(R.string.Website712025_activity_title);

        //region Initialise web control, settings and cookie manager

        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is switched on only when the flag allows it; with the flag false, the
        // WebView default stays in place.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name, e.g. a package p gives
        // /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies exist only from Lollipop on, hence the
        // version check. Compatibility mode lets HTTPS pages load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only on versions above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while pinch zoom stays available whenever zoomEnabled
        // is true.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to any app that can view the URL with its MIME type. If no app
        // matches, IntentLauncher.openUrlOrToast gets the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent opener = new Intent(Intent.ACTION_VIEW);
                opener.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(opener);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrlOrToast(webView.getContext(), url);
                }
            }
        });

        //endregion

        //region Load URL from navigation page or restore previously saved state

        // Load URL from navigation page if specified.
        String srcPage = "";
        Intent homeIntent = getIntent();
        if (homeIntent != null) {
            // The extra may be absent, which leaves srcPage null. The null and empty checks below
            // then skip the asset branch.
            srcPage = homeIntent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
        }
        if ((srcPage != null) && (!srcPage.equals(""))) {
            webView.loadUrl("file:///android_asset/Website712025" + srcPage);
        }

        // Restore the website state if one is saved and no URL was loaded from a navigation page.
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        // If no state specified, load the web content from the configured web URL.
        else {
            webView.loadUrl(getString(R.string.Website712025_webview_content));
        }

        //endregion

        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        // The content ad is requested after the page load has begun. onDelayedAdLoad repeats the
        // same request when ad loading was delayed.
        AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Loads the content ad when ad loading was delayed.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the same bundle that onCreate passes to restoreState. On
        // recreation, a navigation-page extra still takes precedence over it.
        webView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Go to previous page in web browser without going back to calling activity.
            webView.goBack();
            // Consumes the back key only while the WebView has history. Otherwise the base class
            // handles it.
            return true;
        }

        // If we got here, the user's action was not recognized.
        // Invoke the superclass to handle it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // onPageStarted may already have run while refreshItem was null, so the progress view is
        // applied here when a load is still under way.
        if (loading) updateRefreshIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loads currentUrl instead of calling reload, so after an error has replaced
                    // the page with about:blank the failed page is requested again rather than the
                    // blank one.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            // Replaces the refresh icon with a progress layout; onPageFinished clears the action
            // view to restore the icon.
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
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
    protected void onPause() {
        super.onPause();

        // Pauses the WebView and stops cookie syncing. Clearing resumed also stops
        // showOfflineDialog from opening a dialog while the activity is paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mirrors onPause: resumes the WebView, restarts cookie syncing and marks the activity as
        // resumed.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending page prompt is handled here. Any other result goes to
        // the base class.
        if ((requestCode != 1) || (geoCallback == null) || (geoOrigin == null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean granted = true;
        // Grants only when the results are non-empty and every entry is granted. An empty array
        // counts as a denial. For example, [GRANTED, DENIED] gives false.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        } else {
            granted = false;
        }

        // The last argument, false, asks the WebView not to remember this decision, so the page
        // can prompt again later.
        geoCallback.invoke(geoOrigin, granted, false);

        // Clearing the fields stops a later result from answering the same callback twice.
        geoCallback = null;
        geoOrigin = null;
    }

    /**
     * Decides for each navigation whether the WebView loads it or an intent handles it. lastUrl
     * records the most recent address it handled, so that about:blank can replay it.
     */
    private final class WebClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Records the URI in lastUrl before launching, so an about:blank replay can find it. Any
         * exception shows the given toast unless the resource id is 0. Returns whether the
         * activity started, though the shown callers ignore the result.
         */
        private boolean startIntent(String action, Uri uri, int errorMessageResId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessageResId != 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            errorMessageResId,
                            Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Works like startIntent, but IntentLauncher.createIntent builds the intent from the URI
         * and scheme, and any failure shows the fixed toast that no app can open the URL.
         */
        private boolean launchIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }

            Toast.makeText(
                    getApplicationContext(),
                    R.string.no_app_found_to_open_url,
                    Toast.LENGTH_SHORT).show();

            return false;
        }

        /**
         * Returns true when it has dealt with the URI itself, so the WebView must not load it, and
         * false to let the WebView load it. Checks run in this order: app links, tel, sms/smsto,
         * mailto, geo, market, vnd.youtube, then the intent fallback, the webkit asset URL and
         * about:blank. Because of this order, a tel link still opens the dialer even when
         * useIntentFallback is true.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Handle intent and fallback URLs
            if (UriUtils.isAppLink(uri)) {
                // A failed app-link launch shows a toast, but the URL is consumed either way.
                if (!IntentLauncher.launchUri(Website712025.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            // Handle telephone dialer URLs
            else if ("tel".equals(scheme)) {
                // The phone number is taken from the URI and rebuilt through
                // IntentFactory.buildUri before the dial intent starts.
                Uri dialUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
                startIntent(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }

            // Handle SMS URLs
            else if (!useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Reached only when useIntentFallback is false; the rebuilt URI and its original
                // scheme go to launchIntent.
                uri = IntentFactory.buildUri(uri, 5432);
                launchIntent(uri, scheme);
                return true;
            }

            // Handle email URLs
            else if ("mailto".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5418);
                startIntent(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                return true;
            }

            // Handle map location URLs
            else if ("geo".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5418);
                startIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Handle market URLs
            else if ("market".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5432);
                startIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            // Handle YouTube URLs
            else if ("vnd.youtube".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5383);
                startIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            }

            else if (useIntentFallback) {
                // Web URIs are left to the WebView. Any other URI is converted by
                // resolveExternalUri and opened with IntentLauncher.openUrl. A missing app only
                // shows a toast, while any other exception skips to the toasts below.
                Uri httpUri = null;
                String httpUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    httpUri = IntentFactory.resolveExternalUri(uri);
                    httpUrl = httpUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), httpUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = httpUrl;
                    return true;
                } catch (Exception ignored) { }

                // The toast depends on how far the attempt got. When resolution succeeded, the
                // resolved URL is shown and stored in lastUrl. Otherwise the original URI is
                // shown.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                } else if (httpUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(httpUri)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = httpUrl;
                    return true;
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                // Every failed fallback path consumes the URL, so the WebView never tries to load
                // the unresolved scheme.
                lastUrl = url;
                return true;
            }

            // Let Webkit load local resources directly
            else if ("file:///android_asset/webkit/".equals(url)) {
                // This exact asset URL is left for the WebView to load.
                return false;
            }

            // Handle about:blank
            else if ("about:blank".equalsIgnoreCase(url)) {
                // Instead of showing a blank page, this replays lastUrl. If its scheme is one that
                // handleUrl sends to apps, or is "mivorio", it goes through handleUrl again;
                // otherwise the WebView loads it. For example, a lastUrl of "mailto:a@b" opens the
                // email intent once more.
                Uri lastUri = Uri.parse(lastUrl);
                boolean knownSchemes = lastUri != null && (
                        "mivorio".equals(lastUri.getScheme()) ||
                                "tel".equals(lastUri.getScheme()) ||
                                "mailto".equals(lastUri.getScheme()) ||
                                "geo".equals(lastUri.getScheme()) ||
                                "market".equals(lastUri.getScheme()) ||
                                "vnd.youtube".equals(lastUri.getScheme()) ||
                                "sms".equals(lastUri.getScheme()) ||
                                "smsto".equals(lastUri.getScheme())
                );

                if (knownSchemes) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // The default case records the URL and lets the WebView load it.
            lastUrl = url;
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant used from Android N on passes the request's URI to the
            // same handler.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so nothing loads, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Errors for subresources or for any URL other than currentUrl are ignored. The blank page
         * hides the error content. onPageStarted leaves currentUrl unchanged for about:blank, so
         * Retry and refresh request the failed page, and onPageFinished clears the history once
         * the blank page has loaded.
         */
        private void showOfflineDialog(final WebView view, String failingUrl) {
            // Ignore the error if not viewing the failing URL.
            if ((currentUrl == null) || (!currentUrl.equals(failingUrl))) {
                return;
            }

            // Hide the web view to reduce impact of web page errors.
            view.loadUrl("about:blank");

            // If the activity is paused or finishing, do not show a dialog.
            if (!resumed || isFinishing()) return;

            // Show dialog with retry to allow user to recover from connection error.
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website712025.this);
            dialogBuilder.setTitle("No Internet connection");
            dialogBuilder.setMessage("Please check your connection and try again.");
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (currentUrl != null)
                        view.loadUrl(currentUrl);
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.create().show();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the error code and failing URL are passed on, and the description is sent as an
            // empty string. The string-based overload then decides what to do.
            onReceivedError(view, error.getErrorCode(), "", request.getUrl().toString());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // Every error code is treated the same way; only the URL match inside
            // showOfflineDialog filters them.
            showOfflineDialog(view, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Untrusted certificates are rejected like any other SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state and restores the refresh icon by removing its progress view.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }

            // Force final sync of cookie manager.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clearing the history after the blank error page leaves the back key nothing to
                // go back to, so it falls through to the base class instead of returning to the
                // error page.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                // about:blank is skipped so that currentUrl keeps pointing at the real page after
                // the error screen.
                currentUrl = url;
            }
            loading = true;
            // The progress view is shown only if the menu already exists; otherwise
            // onCreateOptionsMenu applies it later.
            updateRefreshIcon();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    /**
     * Handles database storage quota requests and geolocation prompts from the page.
     */
    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimate. For example, an estimated 5 MB raises the quota
            // to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Ignore geolocation request if geolocationEnabled is false.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Grant permission if already granted.
            if ((ContextCompat.checkSelfPermission(Website712025.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(Website712025.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // Both location permissions are already granted, so the prompt is allowed at once
                // without being remembered.
                callback.invoke(origin, true, false);
                return;
            }

            // Remember the request until the permission result arrives.
            geoCallback = callback;
            // Saved before any dialog or request, because both the rationale buttons and
            // onRequestPermissionsResult answer through these fields.
            geoOrigin = origin;

            // Explain why the permission is needed before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Website712025.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Website712025.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // When the system says a rationale is due, a dialog explains the request first. OK
                // sends the system request with code 1, and Cancel denies the page's prompt
                // immediately.
                final String requestDescription = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Website712025.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };

                // Deny the request if the dialog is cancelled.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website712025.this);
                builder.setMessage(requestDescription);
                builder.setPositiveButton(android.R.string.ok, requestListener);
                builder.setNegativeButton(android.R.string.cancel, requestListener);
                builder.setOnCancelListener(cancelListener);
                builder.create().show();
                return;
            }

            // Otherwise show permission request.
            ActivityCompat.requestPermissions(Website712025.this, locationPermissions, 1);
        }
    }
}
