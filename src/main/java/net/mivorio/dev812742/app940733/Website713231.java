/*
 * Shows one web page in a WebView and sets it up in onCreate. PageClient decides which links the
 * WebView loads itself and which are handed to other apps through intents: app links and the tel,
 * sms, mailto, geo, market and vnd.youtube schemes. ChromeClient answers a page's geolocation
 * prompts, and while the runtime location permission dialog is open it keeps the pending callback
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers it. currentUrl,
 * pageLoading, refreshItem and resumed are shared between the clients, the menu and the lifecycle
 * methods to drive refresh, retry, the loading spinner and the offline dialog.
 */
package net.mivorio.dev812742.app940733;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Website713231 extends MivorioActivity {
    private int pendingState = -1;
    /**
     * When true, handleUrlScheme opens every non-web URI in an external app, and sms and smsto
     * skip openInOtherApp and take that path instead.
     */
    private boolean customUrlHandling = false;
    private boolean pageLoading = false;
    /**
     * Controls both setGeolocationEnabled in onCreate and the prompt answer; when false, every
     * page geolocation request is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds all five zoom and viewport settings in onCreate together, so zoom and wide-viewport
     * behaviour change as one.
     */
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause; showOfflineDialog checks it so no dialog is built
     * for an activity that is not in the foreground.
     */
    private boolean resumed;
    /**
     * URL of the last page that started loading, never about:blank, so refresh and Retry can
     * return to the real page after an error blanks the view.
     */
    private String currentUrl;
    /**
     * Holds at most one pending geolocation request; a second prompt before the permission result
     * replaces the first callback.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches on.
     */
    private static String[] locationPermissions =
        new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    WebView webView;
    /**
     * -1 means not yet read; onCreate fills it from AppConfig only when still -1.
     */
    int  adState = -1;

    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshItem;

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater){
            // Grants twice the size the page asked for, e.g. an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if(geolocationEnabled) {
                // Make sure we have permission:
                if( android.support.v4.content.ContextCompat.checkSelfPermission(Website713231.this, Manifest.permission.ACCESS_FINE_LOCATION )
                    == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website713231.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
                {
                    // The third argument false means the grant is not remembered, so the next
                    // prompt from this origin comes back here.
                    callback.invoke(origin, true, false);
                }
                else {
                    // Stored before asking so the permission result or the dialog buttons can
                    // answer the page later.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // When neither permission needs a rationale, the system request is made at
                    // once. Otherwise an explanation dialog comes first: OK then asks for the
                    // permissions, while Cancel or dismissing the dialog denies the page.
                    if( !ActivityCompat.shouldShowRequestPermissionRationale( Website713231.this, Manifest.permission.ACCESS_FINE_LOCATION )
                            && !ActivityCompat.shouldShowRequestPermissionRationale( Website713231.this, Manifest.permission.ACCESS_COARSE_LOCATION ) )
                    {
                        ActivityCompat.requestPermissions( Website713231.this, locationPermissions, 1 );
                    }
                    else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener =  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch( which ) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions( Website713231.this, locationPermissions, 1 );
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new  DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website713231.this);
                        alertBuilder
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, dialogListener)
                            .setNegativeButton(android.R.string.cancel, dialogListener)
                            .setOnCancelListener(cancelListener);

                        alertBuilder.create().show();
                    }
                }
            }
            else {
                callback.invoke( origin, false, false );
            }
        }
    }

    private class PageClient extends WebViewClient {
        /**
         * Last URL this client loaded or dispatched; the about:blank branch of handleUrlScheme
         * replays or reloads it.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                // Removing the action view stops the progress spinner set by refreshMenuIcon.
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }
            CookieSyncManager.getInstance().sync();
            // about:blank is what showOfflineDialog loads after a failure; clearing history keeps
            // Back from returning to that blank page.
            if(url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl pointing at the page that failed, which Retry
            // and refresh rely on.
            if(!url.equals("about:blank") ) {
                currentUrl = url;
            }
            pageLoading = true;

            refreshMenuIcon();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both overloads pass the failing URL to showOfflineDialog, which ignores any failure
            // whose URL is not currentUrl.
            showOfflineDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Let the default handling cancel the load on certificate errors.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // get the details we need from the request instead of the url:
            return handleUrlScheme( view, request.getUrl() );
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is not parsed; the load is cancelled by returning true, and
            // lastUrl takes that value.
            if(null != url && !url.equals("")) {
                // Parse the scheme and do whatever we need to:
                return handleUrlScheme( view, Uri.parse( url ) );
            }
            lastUrl = url;
            return  true;
        }

        /**
         * Returns true when the navigation is consumed here and false when the WebView should load
         * it. Checks run in order: app links, tel, sms/smsto (only without custom handling),
         * mailto, geo, market, vnd.youtube, then custom handling, the asset root, and the
         * about:blank replay. Anything else is loaded normally.
         */
        private boolean handleUrlScheme( WebView view, Uri parsedUri ) {
            String scheme = parsedUri.getScheme();
            String url = parsedUri.toString();

            // These are special cases that we want to handle differently even if we're not
            // currently in the mode to intercept all URL handling.
            if (UriUtils.isAppLink(parsedUri)) {
                if(!IntentLauncher.launchUri(Website713231.this, parsedUri)) {
                    Toast.makeText(
                        Website713231.this.getApplicationContext(),
                        Website713231.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)),
                        Toast.LENGTH_SHORT).show();
                }
                // lastUrl is recorded even when the launch failed, so an about:blank replay sees
                // the app link.
                lastUrl = parsedUri.toString();
                return true;
            }
            else if( "tel".equals( scheme ) ) {
                // The phone number is pulled out and rebuilt into a URI; ACTION_DIAL opens the
                // dialer without placing the call.
                startIntentWithFallback( Intent.ACTION_DIAL, IntentFactory.buildUri( UriUtils.getPhoneNumber( parsedUri ), 5432 ), R.string.dialer_not_available );
                return true;
            }
            else if( !customUrlHandling && ( "sms".equals( scheme ) || "smsto".equals( scheme ) ) )
            {
                openInOtherApp( IntentFactory.buildUri( parsedUri, 5432 ), scheme );
                return true;
            }
            else if( "mailto".equals( scheme ) ) {
                startIntentWithFallback( Intent.ACTION_VIEW, IntentFactory.buildUri( parsedUri, 5418 ), R.string.no_email_clients_configured );
                return true;
            }
            else if( "geo".equals( scheme ) ) {
                startIntentWithFallback( Intent.ACTION_VIEW, IntentFactory.buildUri( parsedUri, 5418 ), R.string.no_app_found_to_open_map_location );
                return true;
            }
            else if( "market".equals( scheme ) ) {
                startIntentWithFallback( Intent.ACTION_VIEW, IntentFactory.buildUri( parsedUri, 5432 ), R.string.no_app_found_to_open_market_link );
                return true;
            }
            else if( "vnd.youtube".equals( scheme ) ) {
                startIntentWithFallback( Intent.ACTION_VIEW, IntentFactory.buildUri( parsedUri, 5383 ), R.string.no_app_found_to_open_url );
                return true;
            }

            // Web URIs still load in the WebView. Other URIs are converted by resolveExternalUri
            // and opened outside; if no app handles them, a toast is shown but the navigation is
            // still consumed. Any other exception falls through to the toasts below.
            if(customUrlHandling) {
                Uri androidUri = null;
                String androidUrl = null;
                try {
                    if(UriUtils.isWebUri(parsedUri)) {
                        lastUrl = url ;
                        return false;
                    }
                    androidUri = IntentFactory.resolveExternalUri( parsedUri );
                    androidUrl = androidUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), androidUrl);
                    }
                    catch( android.content.ActivityNotFoundException ex ) {
                        // No app available to handle the URL.
                        Toast.makeText(
                            Website713231.this.getApplicationContext(),
                            R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = androidUrl;
                    return true;
                }
                catch( Exception ex ) {
                    // fall-through
                }
                // The failure message shows the formatted web address, or the converted URI if
                // conversion succeeded before the failure, or else the original URI.
                if(UriUtils.isWebUri(parsedUri)) {
                    Toast.makeText(
                        Website713231.this.getApplicationContext(),
                        Website713231.this.getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(parsedUri))),
                        Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                else if( null != androidUri ) {
                    Toast.makeText(
                        Website713231.this.getApplicationContext(),
                        Website713231.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(androidUri)),
                        Toast.LENGTH_SHORT).show();
                    lastUrl = androidUrl;
                }
                else {
                    Toast.makeText(
                        Website713231.this.getApplicationContext(),
                        Website713231.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)),
                        Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            }
            else if("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // An about:blank navigation repeats the previous target. For example, if lastUrl was
            // tel:123 it is sent back through this method to the dialer, while a previous https
            // page is loaded again.
            if("about:blank".equalsIgnoreCase(url)) {
                Uri lastLoadedUri = Uri.parse(lastUrl);
                String lastScheme = null;
                boolean handleLastUrl = false;
                if(null != lastLoadedUri) {
                    lastScheme = lastLoadedUri.getScheme();
                    handleLastUrl = "mivorio".equals(lastScheme)
                                    || "tel".equals(lastScheme)
                                    || "mailto".equals(lastScheme)
                                    || "geo".equals(lastScheme)
                                    || "market".equals(lastScheme)
                                    || "vnd.youtube".equals(lastScheme)
                                    || "sms".equals(lastScheme)
                                    || "smsto".equals(lastScheme);
                }
                if(handleLastUrl) {
                    handleUrlScheme( view, lastLoadedUri );
                    return true;
                }
                else {
                    view.loadUrl(lastUrl);
                    return true;
                }
            }
            lastUrl = url;
            return false;
        }

        /**
         * Records lastUrl before trying so the about:blank branch can replay it. Any exception
         * shows the given message unless it is 0; the callers here ignore the return value.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int errorMessageRes) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action,uri);
                startActivity(intent);
                return true;
            } catch( Exception ex ) {
                if(errorMessageRes != 0) {
                    Toast.makeText(
                        Website713231.this.getApplicationContext(),
                        errorMessageRes,
                        Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private boolean openInOtherApp(Uri parsedUri, String scheme) {
            // Same pattern as startIntentWithFallback, but a failure always shows the generic
            // no-app message.
            lastUrl = parsedUri.toString();
            try {
                Intent intent = IntentLauncher.createIntent( parsedUri, scheme );
                startActivity(intent);
                return true;
            } catch( Exception ex ) {
                // fall-through for error message
            }
            Toast.makeText(
                Website713231.this.getApplicationContext(),
                R.string.no_app_found_to_open_url,
                Toast.LENGTH_SHORT).show();

            return false;
        }

        private void showOfflineDialog(final WebView view, String failingUrl) {
            // Only a failure of the main page counts: it is replaced by about:blank, which
            // onPageStarted does not store, so currentUrl still holds the page to retry.
            if(currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if(resumed  && ! isFinishing() ) {
                    doOfflineDialog(view);
                }
            }
        }

        private void doOfflineDialog(final WebView view) {
            android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website713231.this);
            alertBuilder.setTitle("No Internet connection");
            alertBuilder.setMessage("Please check your connection and try again.");
            alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(currentUrl != null) {
                        // Retry reloads the page that failed; Cancel only closes the dialog and
                        // leaves the blank page.
                        view.loadUrl(currentUrl);
                    }
                }
            });
            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertBuilder.create().show();
        }
    }

    // Calls a no-argument WebView method by name, if it exists.
    private void invokeWebViewMethod( String methodName ) {
        if (null != webView) {
            try {
                // getMethod finds public methods, inherited ones included. All three exceptions
                // are swallowed, so a missing or failing method leaves the WebView untouched.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {
                // fall-through - no method
            }
            catch( IllegalAccessException e ) {
                // ignored
            }
            catch( InvocationTargetException e ) {
                // ignored
            }
        }
    }

    protected final void refreshMenuIcon() {
        // Swaps the refresh button for the refresh_progress layout until onPageFinished clears it.
        if(null != refreshItem) {
            android.support.v4.view.MenuItemCompat.setActionView( refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Website713231_activity_title );
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" argument.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 check means the ad state is read from AppConfig at most once per instance.
        if(adState == -1) {
            adState = AppConfig.getAdState( this );
        }

        setToolbarTitle(R.string.Website713231_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        webView = findViewById( R.id.webView1 );
        // Both clients are attached before any loadUrl below, so the first page already goes
        // through PageClient and ChromeClient.
        webView.setWebChromeClient(new ChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled( true );
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, giving a folder under this app's data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Enable mixed-mode content loading:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode and third-party cookies are only set on Lollipop and later, the
            // first level where these calls exist.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if( android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1 ) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to an app that views the URL with its MIME type; if none exists,
        // IntentLauncher.openUrlOrToast gets the plain URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), mimetype);
                    startActivity(i);
                }
                catch( ActivityNotFoundException ex ) {
                    // Fall back to launching the URL directly.
                    IntentLauncher.openUrlOrToast(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = this.getIntent();
        if( null != intent ) {
            navigationPage = intent.getStringExtra( "net.mivorio.dev812742.app940733.NAVIGATION_PAGE" );
        }

        if(null != navigationPage && !navigationPage.equals("") ) {
            webView.loadUrl("file:///android_asset/" + "Website713231" + navigationPage);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl( getString(R.string.Website713231_webview_content) );
        }

        // Ad Loader:
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ), AdConfig.AdPlacement.CONTENT );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page started loading before the menu existed, onPageStarted found refreshItem null,
        // so the spinner is set here instead.
        refreshItem = menu.findItem(R.id.refresh);
        if(pageLoading){
            refreshMenuIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ), AdConfig.AdPlacement.CONTENT );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and only falls to the activity when there is
        // none.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if (item.getItemId() == R.id.refresh) {
            if (null != webView) {
                // currentUrl is preferred because after an offline failure the WebView holds
                // about:blank, and reload() would only reload that.
                if (null != currentUrl) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the WebView by name through reflection, stops cookie syncing, and clears resumed
        // so the offline dialog is suppressed.
        invokeWebViewMethod( "onPause" );
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // Handles only request code 1 while a geolocation request is pending. Success needs a
        // non-empty result array with every entry granted, so an empty array from an interrupted
        // request counts as a denial. The pending fields are cleared afterwards so a later result
        // cannot answer the same page twice.
        if( requestCode == 1 && geoCallback != null && geoOrigin != null  ) {
            boolean success = grantResults.length > 0;
            for( int result : grantResults ) {
                if( result != PackageManager.PERMISSION_GRANTED ) {
                    success = false;
                    break;
                }
            }
            geoCallback.invoke( geoOrigin, success, false );
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mirrors onPause: resumes the WebView, restarts cookie sync and sets resumed.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        // WebView history goes into the same bundle that onCreate passes to restoreState.
        webView.saveState(outState);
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
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, both looked up in onCreate.
        setContentView( R.layout.webview_main );
    }
}
