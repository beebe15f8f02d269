/*
 * Shows a web page in an embedded WebView, loading a bundled asset page named by an intent extra,
 * else the saved WebView state, else a configured start URL. An inner page client tracks the
 * current URL and a loading flag for the refresh menu item, and blanks the view with a retry
 * dialog when the page being shown fails. It also hands telephone, mail, map, store, video, SMS
 * and app-link URIs to other apps instead of loading them. An inner chrome client grows database
 * quotas and brokers location permission, parking the WebView's callback in two fields until the
 * runtime permission answer arrives.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Website712021 extends MivorioActivity {
	int adState = -1;

	/**
	 * Marker meaning no index is pending.
	 */
	private static final int PENDING_CANCELED_INDEX = -1;
	private int pendingIndex = PENDING_CANCELED_INDEX;

	/**
	 * When true, handleUrlLoading sends every non-web URI through the generic external-app branch,
	 * and SMS links skip their own branch to reach it; when false, only the listed schemes are
	 * handed off.
	 */
	private boolean customSchemes = false;

	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built during a load still shows the spinner.
	 */
	private boolean loading = false;
	/**
	 * Null until the options menu is inflated, so every use checks it first.
	 */
	MenuItem refreshItem;
	/**
	 * URL of the last load that started, never about:blank; refresh, the retry dialog and the
	 * error check all rely on it still naming the failed page after the view is blanked.
	 */
	private String lastUrl;

	/**
	 * Gates both the WebView geolocation setting in onCreate and the permission prompt; while
	 * false, every site's location request is refused at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Hold a geolocation request from the WebView while runtime permission is being asked;
	 * onRequestPermissionsResult answers it and clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Fine and coarse location are always requested together, under request code 1.
	 */
	private static String[] locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	private static ActivityHelper reachabilityChecker = new ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isParentReachable(this, "material");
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website712021_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	WebView webView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can swap its icon for a progress view later.
		refreshItem = menu.findItem(R.id.refresh);
		// A load that began before the menu existed could not show the spinner then, because
		// refreshItem was still null.
		if (loading)
			startRefreshIndicator();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Loads lastUrl rather than calling reload so that, after an error has replaced the
			// page with about:blank, refresh retries the failed page instead of the blank one.
			case R.id.refresh:
				if (webView != null)
				{
					if (lastUrl != null)
						webView.loadUrl(lastUrl);
					else
						webView.reload();
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it on the current WebView;
	 * if the method is absent, inaccessible or throws, the exception is dropped and nothing
	 * happens.
	 */
	private void callWebViewMethod(String name) {
        if (webView == null)
            return;
		try {
			java.lang.reflect.Method method;
            method = WebView.class.getMethod(name);
            method.invoke(webView);
        } catch (NoSuchMethodException ignored) {
		} catch (IllegalAccessException ignored) {
		} catch (InvocationTargetException ignored) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		callWebViewMethod("onPause");

		// Cookie syncing runs only while the activity is in the foreground; onResume restarts it.
		CookieSyncManager.getInstance().stopSync();

		// showConnectionError checks this so no dialog is built while the activity is paused.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		callWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle toSaveState) {
		super.onSaveInstanceState(toSaveState);
		// Stores the WebView's history in the bundle that onCreate later passes to restoreState.
		webView.saveState(toSaveState);
	}

	protected final void startRefreshIndicator() {
		// The progress layout replaces the refresh icon until onPageFinished sets the action view
		// back to null.
		if (refreshItem != null)
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
	}

	private boolean resumed;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

        // -1 means adState has not been set yet.
        if (adState == -1)
            adState = AppConfig.getAdState(this);

		setToolbarTitle(R.string.Website712021_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onPause, onResume or
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient( new ChromeClient() );

		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, so a package p stores databases under
		// /data/data/p/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and the third-party cookie switch exist only from API 21, so older
		// devices skip both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Hides the on-screen zoom buttons while pinch zoom stays governed by zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are not fetched by the WebView: the URL and MIME type go to whatever app views
		// that pair, and when none does, the bare URL is opened instead or a toast is shown.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					IntentLauncher.openUrlOrToast( webView.getContext(), url );
				}
            }
        });

		String strURL = "";

        Intent intent = getIntent();
		if (intent != null)
			strURL = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");

        if ((strURL != null) && !strURL.equals(""))
		{
			strURL = "file:///android_asset/Website712021" + strURL;
			webView.loadUrl(strURL);
		}
		else if (savedState != null)
            webView.restoreState(savedState);
		else
			webView.loadUrl(getString(R.string.Website712021_webview_content));

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first walks the WebView's history; only when none is left does the key reach the
        // activity.
        if( (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() ) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
	}

	private final class PageClient extends WebViewClient {

		/**
		 * Last URI this client decided on, whether handed to another app or left to the WebView;
		 * replayed when the WebView navigates to about:blank.
		 */
		String lastNavigatedUrl = "";

		@Override
		public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
            // Skipping about:blank keeps lastUrl on the failed page after showConnectionError
            // blanks the view.
            if (!url.equals("about:blank"))
            	lastUrl = url;
			loading = true;
			startRefreshIndicator();
		}

		private void showConnectionError(final WebView webview, String aUrl) {
			// Only a failure of the page being shown counts; errors for other URLs, such as
			// subresources, are ignored. The Retry button reloads lastUrl, which still holds the
			// failed URL.
			if ((lastUrl != null) && lastUrl.equals(aUrl)) {
				webview.loadUrl("about:blank");

				// Showing a dialog while paused or finishing is avoided; the page is blanked
				// either way.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website712021.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");

					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (lastUrl != null)
								webview.loadUrl(lastUrl);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

		@Override
		public void onReceivedError(WebView webview, int errorCode, String description, String aUrl) {
			// Both error callbacks funnel into showConnectionError with the failing URL as a
			// string.
			showConnectionError(webview, aUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
			showConnectionError(webview, request.getUrl().toString());
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			loading = false;
			if (refreshItem != null)
				MenuItemCompat.setActionView(refreshItem, null);

			// Flushes cookies to storage after each finished page.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Clearing history once the error blank page loads means back leaves the activity
				// instead of returning to the blank or failed page.
				webview.clearHistory();
			}
		}

		/**
		 * Hands special schemes to other apps; returns false when the WebView should load the URL itself.
		 */
		private boolean handleUrlLoading(final WebView webview, Uri uri) {
            // Checks run in a fixed order and the first match decides; true tells the WebView not
            // to load the URI. For example a geo: URI misses the app-link, tel, sms and mailto
            // tests, starts an ACTION_VIEW intent and returns true.
            String scheme = uri.getScheme();

            String url = uri.toString();

            if (UriUtils.isAppLink(uri))
                {
                    // Custom action

                    if (!IntentLauncher.launchUri(Website712021.this, uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                    // Even when the launch fails and a toast is shown, true is returned so the
                    // WebView never loads the app link.
                    lastNavigatedUrl = uri.toString();

                    return true;
                }
                else if ("tel".equals(scheme))
                    {
                        // The phone number is extracted and rebuilt into a URI; ACTION_DIAL opens
                        // the dialer without placing the call.
                        launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                        return true;
                    }
                    else if (!customSchemes && ("sms".equals(scheme) || "smsto".equals(scheme)))
                    {
                        // launchIntent's result is ignored, since it shows its own toast on
                        // failure.
                        launchIntent(IntentFactory.buildUri(uri, 5432), scheme);
                        return true;
                    }
                    else if ("mailto".equals(scheme))
                    {
                        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                        return true;
                    }
                    else if ("geo".equals(scheme))
                    {
                        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                        return true;
                    }
                    else if ("market".equals(scheme))
                    {
                        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                        return true;
                    }
                    else if ("vnd.youtube".equals(scheme))
                    {
                        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                        return true;
                    }
                    else if (customSchemes)
                        {
                            // Web URIs return false so the WebView loads them; any other URI is
                            // resolved to an external URI and opened. An exception from resolving
                            // or opening drops to the toasts below, and actualURL tells whether
                            // resolution succeeded first. Every path except a web URI returns
                            // true.
                            Uri actualURL = null;

                            try
                            {
                                if (UriUtils.isWebUri(uri))
                                {
                                    lastNavigatedUrl = url;
                                    return false;
                                }

                                // Try to open the target URI in another app

                                actualURL = IntentFactory.resolveExternalUri(uri);
                                url = actualURL.toString();

                                try
                                {
                                    IntentLauncher.openUrl(webview.getContext(), url);
                                }
                                catch (ActivityNotFoundException e)
                                {
									Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
								}

                                lastNavigatedUrl = url;
                                return true;
                            }
                            catch (Exception e)
                            { }

                            if (UriUtils.isWebUri(uri))
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                            else if (actualURL != null)
                            {
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(actualURL)), Toast.LENGTH_SHORT).show();
                                lastNavigatedUrl = url;
                                return true;
                            }
                            else
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                            lastNavigatedUrl = url;
                            return true;
                        }
                        else if ("file:///android_asset/webkit/".equals(url))
                        {
                            // This exact asset directory URL is left to the WebView without
                            // updating lastNavigatedUrl.
                            return false;
                        }
                        else if ("about:blank".equalsIgnoreCase(url))
                        {
                            // Retry the last URL, handing it over again if it used a special scheme

                            uri = Uri.parse(lastNavigatedUrl);
                            // A navigation to about:blank becomes a replay of lastNavigatedUrl: a
                            // URL with one of the handed-off schemes goes through handleUrlLoading
                            // again, re-launching the external app, and anything else is loaded by
                            // the WebView. The blank page itself is never loaded from here.
                            boolean handleAsAction = false;

                            if (uri != null)
                                {
                                    String scheme2 = uri.getScheme();

                                    // Mirrors the schemes handled above, plus the mivorio scheme.
                                    handleAsAction = "mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2);
                                }

                            if (handleAsAction)
                            {
                                handleUrlLoading(webview, uri);
                                return true;
                            }

                            webview.loadUrl(lastNavigatedUrl);
                            return true;
                        }
            // Any other URI is recorded and loaded by the WebView itself.
            lastNavigatedUrl = url;
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
			// The request's URI is passed straight through, with no empty-URL check.
			return handleUrlLoading(webView, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// A null or empty URL is swallowed: recorded, and true stops the WebView from loading
			// it.
			if ((url == null) || url.equals(""))
			{
				lastNavigatedUrl = url;
				return true;
			}
            return handleUrlLoading(webView,Uri.parse(url));
        }

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
			return super.shouldInterceptRequest(webview, url);
		}

		@Override
		public void onLoadResource(WebView webview, String url) { }

		@Override
		public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
			// Keeps WebViewClient's default for certificate errors, which cancels the load.
			super.onReceivedSslError(webview, sslerrorhandler, sslerror);
		}

		/**
		 * Launches an intent for the given URI and scheme.
		 * @return Returns true if there was an activity which handled the intent, otherwise false.
		 */
		private boolean launchIntent(Uri uri, String scheme) {
			// mark the scheme as handled
			this.lastNavigatedUrl = uri.toString();

			try {
				// Any exception, including a missing handler activity, shows a generic toast and
				// returns false.
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception intentException) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		private boolean launchIntentOrToast(String action, Uri uri, int toastID) {
			// Recorded before launching, so an about:blank replay can relaunch the same URI even
			// when this attempt failed. A toastID of 0 makes a failure silent.
			lastNavigatedUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception eIntent)
			{
				if (toastID != 0)
					Toast.makeText(getApplicationContext(), toastID, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String dbUrl, String dbName, long curQuota, long newSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each quota request is granted twice the requested size, so a request for 5 MB
			// receives 10 MB.
			quotaUpdater.updateQuota(newSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled)
			{
				// Denies without retaining the decision.
				callback.invoke(origin, false, false);
				return;
			}

			if ((ContextCompat.checkSelfPermission(Website712021.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(Website712021.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				// Permission granted, we can simply invoke the callback
				callback.invoke(origin, true, false);
				// With both permissions already held the site is allowed at once; retain is false,
				// so the WebView asks again on the next request.
				return;
			}

			// Stored before any dialog or request because the answer arrives later, in the dialog
			// listeners or onRequestPermissionsResult; a second prompt before that overwrites the
			// first.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;

			// When the system advises a rationale for either permission, an explanation dialog
			// comes first: OK requests both permissions, while Cancel or dismissing the dialog
			// denies the site.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Website712021.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Website712021.this, Manifest.permission.ACCESS_COARSE_LOCATION))
			{
				String msg = getString(R.string.location_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Website712021.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};

				new AlertDialog.Builder(Website712021.this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
			}
			else
			{
				// Query the user directly
				ActivityCompat.requestPermissions(Website712021.this, locationPermissions, 1);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only request code 1 while a geolocation request is parked; all other results go
		// to the superclass.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean granted = false;

		// Permission counts as granted only when at least one result came back and every result is
		// granted; an empty result array denies.
		if (grantResults.length > 0) {
			granted = true;

			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}

		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		// Cleared so a later code-1 result with nothing parked goes to the superclass.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}
}
