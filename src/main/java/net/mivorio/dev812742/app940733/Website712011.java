/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, a saved WebView
 * state, or a configured start URL, and routes every navigation through PageClient.handleUrl.
 * handleUrl decides for each link whether the WebView loads it or an external app is launched by
 * intent, and records the last handled URL in lastUrl so a later about:blank load can replay it.
 * ChromeClient answers geolocation prompts, parking the WebView callback in pendingCallback and
 * pendingOrigin until onRequestPermissionsResult delivers the runtime permission answer. Lifecycle
 * methods forward pause and resume to the WebView and cookie syncing, and track resumed so
 * connection dialogs only appear on a visible screen.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * Activity whose state (currentUrl, loading, resumed and the pending permission callback) is read
 * and written both by the two inner clients and by the lifecycle callbacks.
 */
public class Website712011 extends MivorioActivity
{
    /**
     * Starts at -1 as a not-yet-loaded marker; onCreate replaces it with AppConfig.getAdState only
     * while it still holds -1.
     */
    int adState = -1;
    private int spareInt = -1;
    MenuItem refreshItem;
    WebView webView;
    /**
     * Last non-blank URL a page started loading. Refresh, Retry and the error filter all use it,
     * and about:blank never overwrites it, so loading the error placeholder keeps the real
     * address.
     */
    private String currentUrl;
    /**
     * Switches handleUrl between two modes: when true, non-web links are resolved and opened
     * outside the app; when false, only the listed schemes are sent out and the rest are left to
     * the WebView.
     */
    private boolean externalIntentsEnabled = false;
    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to restart the
     * spinner if the menu is built in the middle of a load.
     */
    private boolean loading = false;
    /**
     * When false, every geolocation prompt from a page is denied without asking the user, and
     * onCreate leaves WebView geolocation off.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the zoom and wide-viewport settings in onCreate; the on-screen zoom buttons stay
     * hidden either way.
     */
    private boolean zoomEnabled = true;
    /**
     * Set in onResume and cleared in onPause; showConnectionError checks it so that no dialog is
     * built while the activity is not in the foreground.
     */
    private boolean resumed;
    /**
     * Geolocation callback waiting for a runtime permission answer, paired with pendingOrigin.
     * ChromeClient sets both together, and onRequestPermissionsResult clears both after invoking
     * the callback.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    private static ActivityHelper reachabilityHelper = new ActivityHelper();

    /**
     * Chrome client that raises storage quotas on demand and bridges WebView geolocation prompts
     * to Android runtime permissions.
     */
    private final class ChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the size the page estimates it needs, e.g. an estimate of 5 MB yields a
            // 10 MB quota, leaving headroom before the next quota callback.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }


        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // Deny and return at once so the page is not left waiting on an unanswered callback.
            if(!geolocationEnabled)
            {
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse permission must already be held. The false third argument tells
            // the WebView not to remember the grant for the origin, so the next prompt runs this
            // check again.
            if(ContextCompat.checkSelfPermission(Website712011.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website712011.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                callback.invoke(origin, true, false);
            }
            else
            {
                // Park the callback so the asynchronous permission result, or a button in the
                // dialog, can answer it later.
                pendingCallback = callback;
                pendingOrigin = origin;

                // Android asks for a rationale once the user has denied before, so the message is
                // shown first and the permission is only requested after OK.
                if(ActivityCompat.shouldShowRequestPermissionRationale(Website712011.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website712011.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    String message = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            // OK starts the system request, whose answer arrives in
                            // onRequestPermissionsResult; Cancel denies the page right away.
                            switch(which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website712011.this, locationPermissions, 1);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingCallback.invoke(pendingOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog with Back or an outside touch counts as a denial, so
                    // the page still receives an answer.
                    DialogInterface.OnCancelListener onRequestCancelListener = new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            pendingCallback.invoke(pendingOrigin, false, false);
                        }
                    };


                    new AlertDialog.Builder(Website712011.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(onRequestCancelListener)
                            .create()
                            .show();
                }
                else
                {
                    // No rationale is needed, so the system prompt is shown directly.
                    ActivityCompat.requestPermissions(Website712011.this, locationPermissions, 1);
                }
            }
        }
    }

    /**
     * WebView client that tracks page state for the refresh spinner and the error dialog, and
     * decides in handleUrl which navigations leave the WebView.
     */
    private final class PageClient extends WebViewClient
    {
        /**
         * Last URL handled or handed out by handleUrl and its helpers. It starts empty and is
         * replayed when the WebView later navigates to about:blank.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        /**
         * API 24+ overload. Both overloads funnel into handleUrl, so the routing rules live in one
         * place.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest)
        {
            return handleUrl(view, webResourceRequest.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Null or empty URLs are not routed; returning true cancels the navigation.
            if(url != null && !url.equals(""))
            {
                return handleUrl(view, Uri.parse(url));
            }

            lastUrl = url;
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The page is complete, so the refresh item drops its progress view.
            loading = false;

            if(refreshItem != null)
            {
                MenuItemCompat.setActionView(refreshItem, null);
            }

            // Writes the current cookies to persistent storage after each finished page.
            CookieSyncManager.getInstance().sync();

            // about:blank is the placeholder loaded after a connection error. Clearing the back
            // stack stops Back from stepping through the placeholder and the failed page.
            if(url.equals("about:blank"))
            {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Keep the real address in currentUrl while the placeholder loads, so Retry and
            // refresh reload the page that failed.
            if(!url.equals("about:blank"))
            {
                currentUrl = url;
            }

            loading = true;
            startRefreshAnimation();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Both error overloads hand the failing URL to showConnectionError, which decides
            // whether it concerns the shown page.
            showConnectionError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError)
        {
            // This overload also fires for subresources such as images; showConnectionError
            // ignores those because their URL differs from currentUrl.
            showConnectionError(view, webResourceRequest.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
        }

        private void showConnectionError(final WebView view, final String url)
        {
            if(currentUrl == null || !currentUrl.equals(url))
            {
                return;
            }

            // The broken page is replaced with a blank one before the visibility checks, so the
            // placeholder appears even when no dialog can be shown.
            view.loadUrl("about:blank");

            // No dialog while the activity is paused or finishing; only the blank page remains,
            // and refresh can still reload currentUrl later.
            if(!resumed)
            {
                return;
            }

            if(isFinishing())
            {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Website712011.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");

            // Retry reloads currentUrl, which still holds the failed address because onPageStarted
            // skipped about:blank.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (currentUrl != null) {
                        view.loadUrl(currentUrl);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }

        /**
         * Launches a plain intent for the uri and reports whether it started. On any exception it
         * shows the given message, or no toast when the id is 0. lastUrl is updated before the
         * attempt, whatever its outcome.
         */
        private boolean openIntent(String action, Uri uri, int failedMessageResId)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch(Exception e)
            {
                if(failedMessageResId != 0)
                {
                    Toast.makeText(Website712011.this.getApplicationContext(), failedMessageResId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Like openIntent, but IntentLauncher builds the intent from the uri and scheme, and a
         * failure always shows the generic no-app message.
         */
        private boolean openExternalUri(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch(Exception e)
            {
                Toast.makeText(Website712011.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the navigation is handled here (launched outside, replayed or
         * cancelled) and false to let the WebView load it. Checks run in a fixed order: app links,
         * tel, sms while external intents are off, mailto, geo, market and vnd.youtube, then the
         * external-intent mode, the asset root, the about:blank replay, and finally the WebView
         * default. Branches record lastUrl so a later about:blank can be traced back.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String originalUrl = uri.toString();
            String newUrl = null;
            Uri intentUri = null;


            // App links are tried before any scheme check. A failed launch only shows a toast, and
            // the WebView still does not navigate.
            if(UriUtils.isAppLink(uri))
            {
                if(!IntentLauncher.launchUri(Website712011.this, uri))
                {
                    Toast.makeText(Website712011.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }


            // tel links open the dialer through ACTION_DIAL with the number prefilled, which needs
            // no call permission; a missing dialer shows a toast.
            if("tel".equals(scheme))
            {
                String callPhoneNumber = UriUtils.getPhoneNumber(uri);
                Uri callIntentUri = IntentFactory.buildUri(callPhoneNumber, 5432);
                openIntent(Intent.ACTION_DIAL, callIntentUri, R.string.dialer_not_available);
                return true;
            }

            // sms and smsto are intercepted here only while external intents are off; when they
            // are on, these schemes reach the generic external branch below.
            if(!externalIntentsEnabled)
            {
                if("sms".equals(scheme) || "smsto".equals(scheme))
                {
                    Uri smsUri = IntentFactory.buildUri(uri, 5432);
                    openExternalUri(smsUri, scheme);
                    return true;
                }
            }

            // mailto, geo, market and vnd.youtube each open through ACTION_VIEW with their own
            // failure message, and the WebView navigation is cancelled even if no app took the
            // link.
            if("mailto".equals(scheme))
            {
                Uri mailIntentUri = IntentFactory.buildUri(uri, 5418);
                openIntent(Intent.ACTION_VIEW, mailIntentUri, R.string.no_email_clients_configured);
                return true;
            }

            if("geo".equals(scheme))
            {
                Uri geoIntentUri = IntentFactory.buildUri(uri, 5418);
                openIntent(Intent.ACTION_VIEW, geoIntentUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if("market".equals(scheme))
            {
                Uri marketIntentUri = IntentFactory.buildUri(uri, 5432);
                openIntent(Intent.ACTION_VIEW, marketIntentUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if("vnd.youtube".equals(scheme))
            {
                Uri videoUri = IntentFactory.buildUri(uri, 5383);
                openIntent(Intent.ACTION_VIEW, videoUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // In external mode, ordinary web links stay in the WebView. Anything else is resolved
            // by IntentFactory and passed to IntentLauncher.openUrl, with a toast if no activity
            // accepts it.
            if(externalIntentsEnabled)
            {
                try
                {
                    if(UriUtils.isWebUri(uri))
                    {
                        lastUrl = originalUrl;
                        return false;
                    }


                    intentUri = IntentFactory.resolveExternalUri(uri);
                    newUrl = intentUri.toString();

                    try
                    {
                        IntentLauncher.openUrl(view.getContext(), newUrl);
                    }
                    catch(ActivityNotFoundException anfe)
                    {
                        Toast.makeText(Website712011.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {
                    // Any other failure is reported with the best display text available: the
                    // formatted web URL, else the resolved intent URI if resolution got that far,
                    // else the raw uri. The navigation is cancelled in all three cases.
                    if(UriUtils.isWebUri(uri))
                    {
                        Toast.makeText(Website712011.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if(intentUri != null)
                    {
                        Toast.makeText(Website712011.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    }
                    else
                    {
                        Toast.makeText(Website712011.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                    }

                    lastUrl = originalUrl;
                    return true;
                }

                // On success the resolved URL, not the original one, becomes lastUrl.
                lastUrl = newUrl;
                return true;
            }

            // The bare webkit asset directory URL is left for the WebView to load.
            if("file:///android_asset/webkit/".equals(originalUrl))
            {
                return false;
            }

            // A navigation to about:blank is treated as a request to redo the last handled URL:
            // special schemes go through handleUrl again, anything else is reloaded in the
            // WebView, and the blank load itself is cancelled.
            if("about:blank".equalsIgnoreCase(originalUrl))
            {
                Uri lastUri = Uri.parse(lastUrl);

                boolean lastUrlIsSpecial = lastUri != null && ("mivorio".equals(lastUri.getScheme()) || "tel".equals(lastUri.getScheme()) || "mailto".equals(lastUri.getScheme()) || "geo".equals(lastUri.getScheme()) || "market".equals(lastUri.getScheme()) || "vnd.youtube".equals(lastUri.getScheme()) || "sms".equals(lastUri.getScheme()) || "smsto".equals(lastUri.getScheme()));

                if(lastUrlIsSpecial)
                {
                    handleUrl(view, lastUri);
                    return true;
                }

                view.loadUrl(lastUrl);
                return true;
            }

            /*
                Returning false here so that the WebView object decides what to do.
            */
            lastUrl = originalUrl;
            return false;
        }
    }

    public Website712011()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Rejects a URL whose path contains a '..' segment once backslashes are turned into slashes,
     * and also rejects a URL with no path. For example, /android_asset/Website712011/page.html
     * passes, while /android_asset/Website712011/../x.html, which would climb out of the folder,
     * fails.
     */
    private static boolean isWithinAssetFolder(String url)
    {
        String path = Uri.parse(url).getPath();

        if(path == null)
        {
            return false;
        }

        for(String segment : path.replace('\\', '/').split("/"))
        {
            if(segment.equals(".."))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection and silently skips it
     * if the method is missing, inaccessible or throws. onPause and onResume use it to forward
     * lifecycle events to the WebView.
     */
    private void callWebViewMethod(String name)
    {
        if(webView != null)
        {
            try
            {
                WebView.class.getMethod(name).invoke(webView);
            }
            catch(NoSuchMethodException nsme)
            {
            }
            catch(IllegalAccessException iae)
            {
            }
            catch(InvocationTargetException ite)
            {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if(adState == -1)
        {
            adState = AppConfig.getAdState(this);
        }

        setToolbarTitle(R.string.Website712011_activity_title);
        // CookieSyncManager.getInstance, used in onResume, onPause and onPageFinished, requires
        // this instance to exist, so it is created before any page loads.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        // Geolocation is switched on in the WebView only when the field allows it; ChromeClient
        // denies prompts otherwise anyway.
        if(geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage path inside the app's private data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, mixed content and third-party cookies are blocked by default;
        // compatibility mode and the cookie flag relax both.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        }

        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to any app that can view the URL with its MIME type; if there is none,
        // IntentLauncher.openUrlOrToast gets the bare URL instead.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
            {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimeType);
                try
                {
                    startActivity(viewIntent);
                }
                catch(ActivityNotFoundException e)
                {
                    IntentLauncher.openUrlOrToast(webView.getContext(), url);
                }
            }
        });
        
        String navigationPage = "";
        Intent intent = getIntent();
        
        if(intent != null)
        {
            navigationPage = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
        }

        if(navigationPage != null && !navigationPage.equals("") && isWithinAssetFolder("file:///android_asset/Website712011" + navigationPage))
        {
            webView.loadUrl("file:///android_asset/Website712011" + navigationPage);
        }
        else
        {
            if(savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Website712011_webview_content));
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The menu can be built after a page has started loading, so the spinner is restarted here
        // when loading is already true.
        refreshItem = menu.findItem(R.id.refresh);
        if(loading)
        {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Same content ad placement as in onCreate, requested again when the base class signals a
        // delayed load.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through WebView history first and leaves the activity only when there is no
        // earlier page.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch(item.getItemId())
        {
            case R.id.refresh:
                if(webView != null)
                {
                    // Reloading currentUrl rather than the WebView's own URL means that after an
                    // error the failed page is fetched instead of the blank placeholder; without a
                    // currentUrl it falls back to reload().
                    if(currentUrl != null)
                    {
                        webView.loadUrl(currentUrl);
                    }
                    else
                    {
                        webView.reload();
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The WebView and cookie syncing pause together with the activity, and resumed=false keeps
        // connection dialogs from opening.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Starts false so that an empty result array, as when the request is interrupted, counts
        // as a denial.
        boolean allPermissionsGranted = false;

        // Only request code 1 with a parked callback is handled here; anything else goes to the
        // base class.
        if(requestCode == 1 && pendingCallback != null && pendingOrigin != null)
        {
            if(grantResults.length > 0)
            {
                allPermissionsGranted = true;

                // Grants only if every requested permission was granted; e.g. results [GRANTED,
                // DENIED] give false.
                for(int grantResult: grantResults)
                {
                    if(grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        allPermissionsGranted = false;
                        break;
                    }
                }
            }

            // Answer the page once, then clear both fields so that a later result cannot invoke
            // the same callback again.
            pendingCallback.invoke(pendingOrigin, allPermissionsGranted, false);
            pendingCallback = null;
            pendingOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // Set last, after the WebView and cookie syncing have resumed, so showConnectionError may
        // show dialogs again.
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the bundle so that onCreate can restore it when no
        // navigation page extra is given.
        webView.saveState(outState);
    }

    /**
     * Swaps the refresh item for a progress layout, and onPageFinished removes it. Before the menu
     * exists it does nothing, and onCreateOptionsMenu catches up later.
     */
    protected final void startRefreshAnimation()
    {
        if(refreshItem != null)
        {
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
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
    protected void setContentView()
    {
        // Supplies the layout in which onCreate finds webView1 and contentAdLayout.
        setContentView(R.layout.webview_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with the fixed "material" argument.
        return reachabilityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // Same title resource the toolbar shows, reported for analytics.
        return getString(R.string.Website712011_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Website";
    }
}
