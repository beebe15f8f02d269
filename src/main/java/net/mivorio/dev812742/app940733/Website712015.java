/*
 * Hosts a WebView page, picked from an intent extra, saved state or a string resource, and decides
 * for each link whether the view loads it or another app opens it. onCreate sets up the view's
 * settings, both clients and a download listener. PageClient routes URLs in handleUrl, keeping
 * lastUrl to replay after about:blank and currentUrl for refresh and error retry. ChromeClient
 * asks for location permission and parks the WebView's callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult or a dialog answers it. The pause and resume
 * hooks toggle the WebView, cookie sync and the resumed flag that decides whether error dialogs
 * may appear.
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
import java.lang.reflect.Method;

public class Website712015 extends MivorioActivity
{
    /**
     * Static, so one helper serves every instance of this activity; here it is only used to answer
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper sharedHelper = new MivorioActivity.ActivityHelper();

    /**
     * Last URL whose load started, other than about:blank; refresh and the error dialog's Retry
     * load it, and showConnectionError compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showConnectionError checks it so the error dialog only
     * appears while the activity is in the foreground.
     */
    private boolean resumed;
    /**
     * Set when location permission must be asked for at runtime, so the answer can reach the page
     * later; onRequestPermissionsResult clears both fields after answering.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    @Override
    protected boolean isParentReachable()
    {
        // The result comes from the shared helper, given this activity and the literal "material".
        return sharedHelper.isParentReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    /**
     * -1 means the ad state has not been read yet; onCreate fills it from AppConfig only in that
     * case.
     */
    int adState = -1;
    WebView webView;
    MenuItem refreshItem;
    private int pendingIndex = -1;
    /**
     * When true, handleUrl sends every non-web link to another app, and sms/smsto links take that
     * path instead of launchIntent.
     */
    private boolean externalLinks = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
     * menu can be built after a load has already begun.
     */
    private boolean pageLoading = false;

    /**
     * With this false, the WebView's geolocation setting stays off and ChromeClient denies every
     * location prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom-related settings in onCreate, so switching it turns pinch zoom and overview
     * layout on or off together.
     */
    private boolean zoomEnabled = true;

    /**
     * Both permissions are requested together with request code 1, the same code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Calls WebView methods (ex: onPause/onResume) through reflection.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                // getMethod finds only a public no-argument method of that name; a missing method
                // or a failed call is ignored, so the WebView is then left as it was.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reads the ad state only while it still holds the -1 marker.
        if (adState == -1)
        {
            adState = AppConfig.getAdState(this);
        }

        setToolbarTitle(R.string.Website712015_activity_title);

        // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so a package "a.b" gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // These two calls exist only on API 21 and later, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom stays on while the on-screen buttons are hidden, leaving pinch gestures as
        // the only zoom control.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that can view the URL with its MIME type; if none
        // exists, IntentLauncher.openUrlOrToast gets the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    IntentLauncher.openUrlOrToast(webView.getContext(), url);
                }
            }
        });

        // Starts empty so a missing intent or a missing extra both fall into the null-or-empty
        // branch below.
        String navigationPage = "";

        Intent intent = getIntent();
        if (intent != null)
        {
            navigationPage = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
        }
        if ((navigationPage == null) || (navigationPage.equals("")))
        {
            // Saved state is restored only when no navigation page was given; an extra in the
            // intent always wins over saved state.
            if (savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Website712015_webview_content));
            }
        }
        else
        {
            webView.loadUrl("file:///android_asset/Website712015" + navigationPage);
        }

        // onDelayedAdLoad repeats this same call into contentAdLayout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    private final class ChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate, so a 5 MB estimate raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // When both permissions are already granted, the origin is allowed at once with retain
            // set to false, so WebView asks again on a later prompt.
            if (geolocationEnabled)
            {
                if ((ContextCompat.checkSelfPermission(Website712015.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Website712015.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // Stored before any request so the dialog listeners or
                    // onRequestPermissionsResult can answer this origin later.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // A rationale dialog is shown if either permission warrants one; OK goes on to
                    // the system request, while Cancel or dismissing the dialog denies the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website712015.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website712015.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int buttonId)
                            {
                                switch (buttonId)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website712015.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website712015.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, listener);
                        builder.setNegativeButton(android.R.string.cancel, listener);
                        builder.setOnCancelListener(cancelListener);
                        builder.create().show();
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(Website712015.this, locationPermissions, 1);
                    }
                }
            }
            else
            {
                // Geolocation is switched off, so the page is denied without asking the user.
                callback.invoke(origin, false, false);
            }
        }
    }
    private final class PageClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed so the WebView does not try to load it, and lastUrl
            // records it.
            if (url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Newer API overload; it sends the request's URL through the same handleUrl routing as
            // the string variant.
            return handleUrl(view, request.getUrl());
        }
        /**
         * Last URL loaded or handed off; the about:blank branch of handleUrl replays it, either by
         * loading it again or by re-running handleUrl.
         */
        String lastUrl = "";
        /**
         * Records the URI before trying, shows a toast if starting the activity throws for any
         * reason, and returns whether it started.
         */
        boolean launchIntent(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                startActivity(IntentLauncher.createIntent(uri, scheme));
                success = true;
            }
            catch (Exception ex)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return success;
        }
        /**
         * Returns true when the URL is consumed here and false when the WebView should load it.
         * Checks run in order: app links, tel, sms/smsto unless externalLinks is set, mailto, geo,
         * market, vnd.youtube, external mode, then the asset and about:blank cases.
         */
        boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // App links go to IntentLauncher; a failure only shows a toast, and the link is still
            // consumed.
            if (UriUtils.isAppLink(uri))
            {
                if (!IntentLauncher.launchUri(Website712015.this, uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme))
            {
                // Only the phone number taken from the URI goes into the dial intent, not the
                // whole URI.
                launchActivityForUri(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }
            else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                launchIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                launchActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                launchActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                launchActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                launchActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalLinks)
            {
                // open the selected link in external app
                String realUrl = null;
                Uri realUri = null;
                try
                {
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = uriString;
                        return false;
                    }
                    // If resolving throws, realUri stays null, and the catch below reports the
                    // original URI.
                    realUri = IntentFactory.resolveExternalUri(uri);
                    realUrl = realUri.toString();
                    try
                    {
                        IntentLauncher.openUrl(view.getContext(), realUrl);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = realUrl;
                }
                catch (Exception e)
                {
                    // The toast names the best URI available: the original for web URIs, the
                    // resolved one if resolving worked, otherwise the original again.
                    if (UriUtils.isWebUri(uri))
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                    }
                    else if (realUri != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(realUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = realUrl;
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                    }
                }
                return true;
            }

            // This exact asset URL loads in the view without changing lastUrl.
            if ("file:///android_asset/webkit/".equals(uriString))
            {
                return false;
            }
            // about:blank is shown after a load error, so lastUrl is replayed instead. A
            // handed-off scheme, for example a mailto: link, runs through handleUrl again and
            // reopens the outside app; anything else reloads in the view.
            if ("about:blank".equalsIgnoreCase(uriString))
            {
                Uri lastUri = Uri.parse(lastUrl);
                boolean overridden = false;
                if (lastUri != null)
                {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) || "smsto".equals(lastScheme))
                    {
                        overridden = true;
                    }
                }

                if (overridden)
                {
                    handleUrl(view, lastUri);
                }
                else
                {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Default case: remember the URL and let the WebView load it.
            lastUrl = uriString;
            return false;
        }
        /**
         * Records the URI, then starts the action; on any exception it shows failMessageId unless
         * that id is 0, and it returns whether the start worked.
         */
        boolean launchActivityForUri(String action, Uri uri, int failMessageId)
        {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                startActivity(new Intent(action, uri));
                success = true;
            }
            catch (Exception ex)
            {
                if (failMessageId != 0)
                {
                    Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return success;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Older error callback; it passes the failing URL to the shared error handling.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // This variant can also report subresource failures; showConnectionError ignores those
            // unless the URL matches currentUrl.
            showConnectionError(view, request.getUrl().toString());
        }

        private void showConnectionError(final WebView view, String failingUrl)
        {
            // Only a failure of the main page, whose URL equals currentUrl, replaces the view with
            // about:blank; onPageStarted leaves currentUrl unchanged for that page, so Retry still
            // has the real URL.
            if ((currentUrl != null) && (currentUrl.equals(failingUrl)))
            {
                view.loadUrl("about:blank");
                // The blank page is loaded even when no dialog may be shown, so the error page
                // never stays visible.
                if ((!resumed) || isFinishing())
                {
                    // only show the dialog while the activity is resumed
                    return;
                }

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                if (currentUrl != null)
                                {
                                    // Retry reloads the failed page from currentUrl; Cancel only
                                    // closes the dialog and leaves the blank page.
                                    view.loadUrl(currentUrl);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website712015.this);
                dialog.setTitle("No Internet connection");
                dialog.setMessage("Please check your connection and try again.");
                dialog.setPositiveButton("Retry", listener);
                dialog.setNegativeButton("Cancel", listener);
                dialog.create().show();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Certificate errors are not bypassed; the default handling cancels the request.
            super.onReceivedSslError(view, handler, error);
        }
        @Override
        public void onLoadResource(WebView view, String url)
        {
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears the loading flag and removes the progress view from the refresh item, which
            // exists only once the menu is built.
            pageLoading = false;
            if (refreshItem != null)
            {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }
            // Writes cookies from this load to storage without waiting for the next sync cycle.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank"))
            {
                // Clearing history on the blank page removes earlier entries, so Back does not
                // return to the page that failed.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is skipped so currentUrl keeps pointing at the page the user asked for.
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }

            pageLoading = true;
            startRefreshAnimation();
        }
    }
    protected final void startRefreshAnimation()
    {
        // refreshItem is null until onCreateOptionsMenu runs; a load started before that is caught
        // up there through pageLoading.
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // If a load is already running when the menu is built, the progress view is shown at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
        {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if (item.getItemId() == R.id.refresh)
        {
            if (webView != null)
            {
                // Loading currentUrl instead of reload() means that after an error the page that
                // failed loads again, not the blank page shown in its place.
                if (currentUrl != null)
                {
                    webView.loadUrl(currentUrl);
                }
                else
                {
                    webView.reload();
                }
            }
            return true;
        }

        // Handle item selection    
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the WebView and cookie sync, then marks the activity as not resumed so error
        // dialogs are skipped until onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resumes the WebView and cookie sync, then marks the activity as resumed so error dialogs
        // may appear again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // Pairs with restoreState in onCreate, which is used when no navigation page is given.
        webView.saveState(state);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back moves through the WebView's history before it can leave the activity.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Loads the content ad again into the same layout as onCreate.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Answers only a request-code-1 result while a callback is pending. An empty result, such
        // as an interrupted request, denies; so does any single denial, so [GRANTED, DENIED] gives
        // false. Both pending fields are cleared after answering.
        if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null))
        {
            boolean allowed = true;
            if (grantResults.length > 0)
            {
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        allowed = false;
                        break;
                    }
                }
            }
            else
            {
                allowed = false;
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);

            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Website712015_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // The type reported for analytics is the fixed string "Website", whatever page is shown.
        return "Website";
    }

}
