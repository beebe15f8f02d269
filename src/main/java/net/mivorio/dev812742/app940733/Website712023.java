/*
 * Shows one WebView screen that loads either a bundled asset page named by the launching intent's
 * navigation extra or a URL from resources, and restores the saved WebView state instead when
 * there is no extra and a saved bundle exists. AppWebViewClient sends each link through handleUrl:
 * tel, sms, mailto, geo, market, vnd.youtube and app links go to other apps through intents, and
 * handleUrl records lastUrl so a later about:blank navigation can replay it. The page start and
 * finish callbacks keep pageUrl and pageLoading in step with the toolbar refresh spinner, and a
 * load error on the current page swaps in about:blank and offers a retry dialog. Page geolocation
 * prompts go through runtime permission requests, with the pending callback and origin held in
 * fields until onRequestPermissionsResult answers them.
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

public class Website712023 extends MivorioActivity {
   /**
    * Both permissions are requested together under request code 1, and onRequestPermissionsResult
    * grants the page location access only when every returned result is granted.
    */
   private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * This is a static instance shared by every instance of this activity; here it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    WebView webView;
    MenuItem refreshItem;
   /**
    * This is true only between onResume and onPause, and showNoConnectionDialog checks it so no
    * dialog is built while the screen is paused.
    */
   private boolean resumed;
   /**
    * This holds the last URL passed to onPageStarted, except about:blank. The refresh menu and the
    * retry dialog reload it, and showNoConnectionDialog compares it to the failing URL to ignore
    * errors that don't concern the main page.
    */
   private String pageUrl;
   /**
    * -1 means "not looked up yet"; onCreate replaces it with the value from AppConfig.
    */
   int adState = -1;
   private int savedIndex = -1;
   private boolean externalIntentsEnabled = false;
    /**
     * onPageStarted sets this and onPageFinished clears it. onCreateOptionsMenu reads it so the
     * spinner still appears when the menu is built after a load has already begun.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * The pending geolocation answer is kept here between the permission request and its result;
     * onRequestPermissionsResult invokes it and then sets both fields back to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
 /**
   * Attempt to invoke virtual method 'methodName' on the WebView object instance.
   */
   private void invokeWebViewMethod(String methodName) {
      if (webView != null) {
         try {
            // The public no-argument method is looked up by name at run time. If it is missing,
            // not accessible or throws, the exception is swallowed and the call does nothing.
            final Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
         } catch (NoSuchMethodException e) {
            // Do nothing
         } catch (IllegalAccessException e) {
            // Do nothing
         } catch (InvocationTargetException e) {
            // Do nothing
         }
      }
   }

   /**
    * The refresh item's action view is replaced by a progress layout; onPageFinished undoes this
    * by setting the action view to null. Before the menu exists, refreshItem is null and nothing
    * happens.
    */
   protected final void startRefreshAnimation() {
      if (refreshItem != null)
         android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // The WebView is paused and cookie syncing stops; clearing resumed keeps error dialogs from
      // appearing in the background.
      invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
      resumed = false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      invokeWebViewMethod("onResume");
      // Cookie syncing restarts to match stopSync in onPause.
      CookieSyncManager.getInstance().startSync();
      resumed = true;

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

    protected String getActivityTitleForAnalytics() {
    return getString(net.mivorio.dev812742.app940733.R.string.Website712023_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
    return "Website";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(net.mivorio.dev812742.app940733.R.array.activity_000_classes);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and falls through to the default only when there is
        // nothing to go back to. Because onPageFinished clears history after about:blank, pressing
        // back after a failed page leaves the screen instead of returning to the failure.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // adState is looked up only while it still holds the -1 default.
      if (adState == -1) {
         adState = AppConfig.getAdState(this);
      }

     setToolbarTitle(net.mivorio.dev812742.app940733.R.string.Website712023_activity_title);



      // This must run before the CookieSyncManager.getInstance calls in onResume, onPause and
      // onPageFinished, which all run after onCreate.
      CookieSyncManager.createInstance(this);

      webView = findViewById(R.id.webView1);
      webView.setWebChromeClient(new AppWebChromeClient());
       // Geolocation is switched on in the WebView only when the feature flag is set;
       // onGeolocationPermissionsShowPrompt checks the same flag.
       if (geolocationEnabled) {
          webView.getSettings().setGeolocationEnabled(true);
      }
      webView.setWebViewClient(new AppWebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webView.getSettings().setLightTouchEnabled(true);
      webView.getSettings().setDatabaseEnabled(true);
      // The path is built from the package name; for package "a.b" it becomes
      // "/data/data/a.b/databases/".
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);
        // From API 21, mixed content runs in compatibility mode and third-party cookies are
        // accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
         webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }
       // zoomEnabled drives all four zoom and viewport settings together, while the on-screen zoom
       // buttons stay hidden even when pinch zoom is on.
       webView.getSettings().setBuiltInZoomControls(zoomEnabled);
       webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

      // Each download is offered to any app that views the URL with its MIME type; if none exists,
      // IntentLauncher.openUrlOrToast opens the plain URL or shows a toast.
      webView.setDownloadListener(new DownloadListener() {
         public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            try {
               startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
               // No app handles the MIME type, so open the URL instead
               IntentLauncher.openUrlOrToast(webView.getContext(), url);
            }
         }
      });

      String slug = "";
      Intent intent = getIntent();
      if (intent != null) {
         slug = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
      }

      if (slug == null || slug.equals("")) {
         if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
         } else {
           webView.loadUrl(getString(net.mivorio.dev812742.app940733.R.string.Website712023_webview_content));
         }
      } else {
         webView.loadUrl("file:///android_asset/Website712023" + slug);
      }

      // The ad goes into contentAdLayout; onDelayedAdLoad repeats this same call.
      AdLoader.loadAd(Website712023.this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
   }

    private final class AppWebChromeClient extends WebChromeClient {
        /**
         * For example, an estimatedSize of 5,000,000 bytes grants a quota of 10,000,000; the
         * current quota and the total already used are not considered.
         */
        @Override
        public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Be lenient and allocate twice what was requested just to avoid possible issues.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With the feature off, the prompt is denied at once. If both permissions are already
            // held, access is granted at once. Otherwise the callback is stored and a permission
            // request is made, either directly or after a rationale dialog. The third invoke
            // argument is always false, so the WebView does not retain any decision.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website712023.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website712023.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin must be stored before requesting, because the answer
                    // arrives later in onRequestPermissionsResult rather than in this method.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // The request is made directly when neither permission needs a rationale; if
                    // either does, the dialog explains the reason first and its OK button makes
                    // the same request.
                    if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Website712023.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Website712023.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        android.support.v4.app.ActivityCompat.requestPermissions(Website712023.this, locationPermissions, 1);
                    } else {
                        String permissionReason = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        android.support.v4.app.ActivityCompat.requestPermissions(Website712023.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the pending origin; the fields are left
                                        // set, and a later grant path replaces them.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog by back or an outside touch also counts as
                                // a denial.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website712023.this)
                                .setMessage(permissionReason)
                                .setPositiveButton(android.R.string.ok, yesNoListener)
                                .setNegativeButton(android.R.string.cancel, yesNoListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending callback and origin is handled here; every other result goes
        // to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            boolean granted = false;
            // An empty results array, as happens when the request is interrupted, counts as a
            // denial. For example, [GRANTED, DENIED] also gives false, because every entry must be
            // granted.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, granted, false);
            // Clearing both fields keeps a later result from answering a callback that was already
            // used.
            geoCallback = null;
            geoOrigin = null;
        }
    }

    private final class AppWebViewClient extends WebViewClient {
        /**
         * This holds the last URL routed by the override methods. When a navigation to about:blank
         * is intercepted, handleUrl replays this value.
         */
        String lastUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishing clears the loading flag and the spinner, and flushes cookies to storage.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }
            CookieSyncManager.getInstance().sync();

            // Clearing history after about:blank keeps the error placeholder, and the pages before
            // it, out of the back-key navigation.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // about:blank is not recorded, so after an error pageUrl still names the real page
            // that retry and refresh reload.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Both error callbacks, the older one and the request-based one, lead to the same
            // dialog. Failures of sub-resources are filtered out there by comparing the URL with
            // pageUrl.
            showNoConnectionDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /* returns 'true' if the url has been processed */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the URL itself; all routing is shared
            // with the older string overload through handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading and is still stored as lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * The checks run in a fixed order: app links, then the special schemes, then the
         * external-intent branch, then the asset and about:blank cases, and finally the URL is
         * recorded and the WebView loads it. Moving a scheme check after the external branch
         * changes which path handles it.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            // When an app link fails to launch, a toast shows its display form, and lastUrl is
            // still set so an about:blank replay retries it.
            if (UriUtils.isAppLink(uri)) {
                // Launch the link through the app and tell the web view it's handled
                if (!IntentLauncher.launchUri(Website712023.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(net.mivorio.dev812742.app940733.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The phone number is pulled out and rebuilt through IntentFactory.buildUri, then
                // opened with ACTION_DIAL, which shows the dialer with the number filled in.
                final Uri telUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
                startActionIntent(Intent.ACTION_DIAL, telUri, net.mivorio.dev812742.app940733.R.string.dialer_not_available);
                return true;
            }

            // sms and smsto are handled here only while external intents are off; when they are
            // on, these schemes fall to the external branch further down.
            if ((!externalIntentsEnabled) && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                final Uri smsUri = IntentFactory.buildUri(uri, 5432);
                // The result is ignored; the link counts as handled even when no app could be
                // started.
                startIntentForUri(smsUri, scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                final Uri mailUri = IntentFactory.buildUri(uri, 5418);
                // As with the other scheme branches, the result of startActionIntent is ignored
                // and the branch returns true, so the WebView never loads these URIs.
                startActionIntent(Intent.ACTION_VIEW, mailUri, net.mivorio.dev812742.app940733.R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                final Uri geoUri = IntentFactory.buildUri(uri, 5418);
                startActionIntent(Intent.ACTION_VIEW, geoUri, net.mivorio.dev812742.app940733.R.string.no_app_found_to_open_map_location);
                return true;
            }

            if (("market".equals(scheme))) {
                final Uri marketUri = IntentFactory.buildUri(uri, 5432);
                startActionIntent(Intent.ACTION_VIEW, marketUri, net.mivorio.dev812742.app940733.R.string.no_app_found_to_open_market_link);
                return true;
            }

            if (("vnd.youtube".equals(scheme))) {
                final Uri youtubeUri = IntentFactory.buildUri(uri, 5383);
                startActionIntent(Intent.ACTION_VIEW, youtubeUri, net.mivorio.dev812742.app940733.R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs are handed back to the WebView. Any other URI is resolved through
            // IntentFactory.resolveExternalUri and opened outside the app, and every exit other
            // than the web-URI case returns true.
            if (externalIntentsEnabled) {
                String sanitizedUrl = null;
                Uri sanitizedUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        // Let the web view load it itself
                        lastUrl = url;
                        return false;
                    }

                    sanitizedUri = IntentFactory.resolveExternalUri(uri);
                    sanitizedUrl = sanitizedUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), sanitizedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), net.mivorio.dev812742.app940733.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = sanitizedUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(net.mivorio.dev812742.app940733.R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT)
                                .show();
                        lastUrl = url;
                        return true;
                    }

                    if (sanitizedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(net.mivorio.dev812742.app940733.R.string.failed_to_open_url, UriUtils.toDisplayString(sanitizedUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = sanitizedUrl;
                        return true;
                    }

                    Toast.makeText(getApplicationContext(), getString(net.mivorio.dev812742.app940733.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                    lastUrl = url;
                    return true;
                }
            }

            // This asset URL loads without touching lastUrl, so a following about:blank replay
            // still targets the previous link.
            if ("file:///android_asset/webkit/".equals(url)) {
                // Don't change last Url.
                return false;
            }

            // A navigation to about:blank is replaced by the last link. If lastUrl has one of the
            // listed schemes, handleUrl dispatches it again; for example, a mailto: link reopens
            // the mail app. Any other value is loaded in the WebView. The method always returns
            // true, so about:blank itself is never loaded through this path.
            if ("about:blank".equalsIgnoreCase(url)) {
                final Uri lastUri = Uri.parse(lastUrl);
                boolean handleUri = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    handleUri = ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme)
                            || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme));
                }
                if (handleUri) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Ordinary URLs are recorded and the WebView loads them normally.
            lastUrl = url;
            return false;
        }

        private void showNoConnectionDialog(final WebView view, final String failingUrl) {
            // Only a failure of the page in pageUrl counts. The view then loads about:blank to
            // hide the error page, and the dialog appears only while the activity is resumed and
            // not finishing.
            if (pageUrl != null && pageUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed) {
                    if (!isFinishing()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website712023.this);
                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (pageUrl != null) {
                                    // Retry reloads pageUrl, which still names the failed page
                                    // because onPageStarted never records about:blank.
                                    view.loadUrl(pageUrl);
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }

        /**
         * lastUrl is set before the attempt, so the about:blank replay retries this intent even
         * when it failed. errorMessageId 0 suppresses the toast.
         */
        private boolean startActionIntent(final String action, final Uri uri, final int errorMessageId) {
            lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                // The callers in handleUrl ignore this result and return true either way.
                return false;
            }
        }

        private boolean startIntentForUri(final Uri uri, final String scheme) {
            // As in startActionIntent, lastUrl is recorded before the attempt, so a replay retries
            // the message intent even when it failed. Here the intent comes from
            // IntentLauncher.createIntent and the error toast is fixed.
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), net.mivorio.dev812742.app940733.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }


    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == net.mivorio.dev812742.app940733.R.id.refresh) {
            if (webView != null) {
                // Loading pageUrl instead of calling reload means refresh retries the real page
                // after an error has left about:blank on screen; reload is used only when no page
                // has started yet.
                if (pageUrl != null) {
                    webView.loadUrl(pageUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView back/forward state is saved so that onCreate can restore it when the screen
        // is recreated without a navigation extra.
        webView.saveState(outState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(net.mivorio.dev812742.app940733.R.menu.webview_options_menu, menu);
        // The refresh item is captured for the spinner; if a load began before the menu existed,
        // onPageStarted could not start the spinner, so it starts here.
        refreshItem = menu.findItem(net.mivorio.dev812742.app940733.R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is decided by the shared helper with the "material"
        // argument.
        return activityHelper.isParentReachable(this, "material");
    }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
   protected void setContentView() {
      // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
      // look up by id.
      setContentView(net.mivorio.dev812742.app940733.R.layout.webview_main);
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
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      // The same content ad load as at the end of onCreate runs again into the same container.
      AdLoader.loadAd(Website712023.this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
   }
}
