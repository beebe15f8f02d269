/*
 * Hosts a WebView that shows either a configured start page or a bundled asset page, and sends
 * links with non-web schemes to other apps. PageClient decides for each navigation whether the
 * view loads it or an external intent handles it. It also tracks the current URL and loading
 * state, drives the refresh spinner, and swaps a failed page for a blank one with a retry dialog.
 * ChromeClient answers geolocation prompts, holding the pending callback until
 * onRequestPermissionsResult delivers the user's choice. The lifecycle methods forward pause and
 * resume to the WebView, toggle cookie syncing and keep the resumed flag that gates dialogs.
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
import java.lang.reflect.Method;

public class Website712019 extends MivorioActivity {

	/**
	 * Both location permissions are requested together with request code 1, and
	 * onRequestPermissionsResult treats only code 1 as the reply to a geolocation prompt.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION, 
		Manifest.permission.ACCESS_COARSE_LOCATION};
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	/**
	 * -1 means not yet read; onCreate replaces it with the value from AppConfig.
	 */
	int adState = -1;

	private int navigationIndex = -1;
	/**
	 * When false, sms and smsto links go through startExternalActivity and overrideUrl skips the
	 * generic intent-fallback branch.
	 */
	private boolean useIntentSchemes = false;
	/**
	 * Set by PageClient when a page starts and finishes; onCreateOptionsMenu reads it to restore
	 * the spinner if the menu is built mid-load.
	 */
	private boolean pageLoading = false;
	/**
	 * While false, ChromeClient denies every geolocation prompt and onCreate leaves geolocation
	 * off in the settings.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the zoom, overview and wide-viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	WebView webView;
	MenuItem refreshItem;
	/**
	 * True between onResume and onPause; showRetryDialog shows nothing while it is false.
	 */
	private boolean resumed;
	/**
	 * Last non-blank URL that began loading. The retry dialog and the refresh item reload it, and
	 * a load error triggers a dialog only for this URL.
	 */
	private String currentUrl;
	/**
	 * The WebView's callback and origin are held from the permission request until the result
	 * arrives, then cleared.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	private final class PageClient extends WebViewClient {
		/**
		 * Last URL routed by overrideUrl. When a navigation to about:blank arrives, overrideUrl
		 * replays this value instead.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Loading ends, so the spinner action view is removed and cookies are flushed to
			// storage.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}
			CookieSyncManager.getInstance().sync();

			// The blank page that replaces a failed load is followed by a history wipe, so the
			// back key does not step through the failure.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so that currentUrl keeps pointing at the page that failed,
			// which Retry and refresh then reload.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			startRefreshIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			// This overload also fires for subresources, but showRetryDialog ignores any URL other
			// than currentUrl, so a failed image does not raise the dialog.
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// The default handling cancels the load, so pages with certificate errors are not
			// shown.
			super.onReceivedSslError(view, handler, error);
		}

		private void showRetryDialog(final WebView view, final String url) {
			// Loading about:blank does not change currentUrl, because onPageStarted skips blank
			// pages, so Retry still reloads the page that failed.
			if (currentUrl == null) {
				return;
			}
			if (!currentUrl.equals(url)) {
				return;
			}
			// Replace the error page with a blank one
			view.loadUrl("about:blank");
			// The blank page is loaded even when paused, but the dialog is only built while the
			// activity is in the foreground and not closing.
			if (!resumed || isFinishing()) {
				return;
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website712019.this);
			dialogBuilder.setTitle("No Internet connection");
			dialogBuilder.setMessage("Please check your connection and try again.");
			dialogBuilder.setPositiveButton("Retry",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
			dialogBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			return overrideUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
			// Null or empty URLs are consumed by returning true, so the view never tries to load
			// them.
			if (rawUrl == null || rawUrl.equals("")) {
				lastUrl = rawUrl;
				return true;
			}
			return overrideUrl(view, Uri.parse(rawUrl));
		}

		/**
		 * Returns true when the navigation was handled here (external app, toast or replay) and
		 * false to let the WebView load it. App links are checked first, then the fixed schemes,
		 * then the intent fallback, then plain URLs.
		 */
		private boolean overrideUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// App links count as handled whether or not the launch succeeded; a failed launch only
			// shows a toast.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentLauncher.launchUri(Website712019.this, uri)) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), 
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// The number goes to the dialer with ACTION_DIAL, so the user still confirms the call.
			if ("tel".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri),
						5432);
				startActivityForAction(Intent.ACTION_DIAL, intentUri,
						R.string.dialer_not_available);
				return true;
			} else if (!useIntentSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalActivity(IntentFactory.buildUri(uri,
						5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(
						uri, 5418);
				startActivityForAction(Intent.ACTION_VIEW, intentUri,
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(
						uri, 5418);
				startActivityForAction(Intent.ACTION_VIEW, intentUri,
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(
						uri, 5432);
				startActivityForAction(Intent.ACTION_VIEW, intentUri,
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(
						uri, 5383);
				startActivityForAction(Intent.ACTION_VIEW, intentUri,
						R.string.no_app_found_to_open_url);
				return true;
			} else if (useIntentSchemes) {
				Uri fallbackUri = null;
				String fallbackUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					fallbackUri = IntentFactory.resolveExternalUri(uri);
					fallbackUrl = fallbackUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), fallbackUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), 
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = fallbackUrl;
					return true;
				} catch (Exception e) {
					// The failure is reported below
				}
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, 
									UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), 
									Toast.LENGTH_SHORT).show();
				} else if (fallbackUri != null) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, 
									UriUtils.toDisplayString(fallbackUri)), 
									Toast.LENGTH_SHORT).show();
					lastUrl = fallbackUrl;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, 
									UriUtils.toDisplayString(uri)), 
									Toast.LENGTH_SHORT).show();
				}
				lastUrl = url;
				return true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

			// Any other URL except about:blank loads normally and becomes the new lastUrl.
			if (!"about:blank".equalsIgnoreCase(url)) {
				lastUrl = url;
				return false;
			}

			// A navigation to about:blank replays lastUrl. For example, after a mailto: link set
			// lastUrl to "mailto:a@b", the mail app opens again. An http lastUrl is reloaded in
			// the view.
			boolean canOpenLastUrl = false;
			uri = Uri.parse(lastUrl);
			if (uri != null) {
				// Check whether the previous URL used a scheme handled outside the web view
				scheme = uri.getScheme();
				if ("mivorio".equals(scheme) || "tel".equals(scheme) || 
						"mailto".equals(scheme) || "geo".equals(scheme) || 
						"market".equals(scheme) || "vnd.youtube".equals(scheme) ||
						"sms".equals(scheme) || "smsto".equals(scheme)) {
					canOpenLastUrl = true;
				}
			}

			if (canOpenLastUrl) {
				overrideUrl(view, uri);
			} else {
				view.loadUrl(lastUrl);
			}
			return true;
		}

		/**
		 * lastUrl is recorded before launching so that a following about:blank navigation can
		 * replay the intent. A failed launch shows errorMessageId unless it is 0 and returns
		 * false.
		 */
		private boolean startActivityForAction(String action, Uri uri,
				int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, 
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		/**
		 * Like startActivityForAction, but IntentLauncher builds the intent from the URI and
		 * scheme, and failure always shows the generic toast.
		 */
		private boolean startExternalActivity(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), 
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is always twice the page's estimate, whatever the current or total
			// quota. For example, an estimate of 5 MB gives 10 MB.
			long newQuota = estimatedDatabaseSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				// Denied without retaining, so the next prompt asks again.
				callback.invoke(origin, false, false);
				return;
			}

			if (ContextCompat.checkSelfPermission(Website712019.this, 
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Website712019.this, 
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Both permissions are already granted, so access is allowed for this prompt only
				// (retain is false).
				callback.invoke(origin, true, false);
				return;
			}

			// Kept for onRequestPermissionsResult or for the dialog's decline and cancel paths
			// below.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;

			// If the user denied before, an explanation comes first: OK asks the system, while
			// Cancel or dismissing denies the page.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Website712019.this, 
					Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Website712019.this, 
							Manifest.permission.ACCESS_COARSE_LOCATION)	) {
				final String message = getString(R.string.location_permission_request);

				DialogInterface.OnClickListener onClickListener = 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Website712019.this, 
									locationPermissions, 1);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							break;
						}
					}};

					DialogInterface.OnCancelListener onCancelListener = 
							new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};

					AlertDialog dialog = new AlertDialog.Builder(Website712019.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, onClickListener)
					.setNegativeButton(android.R.string.cancel, onClickListener)
					.setOnCancelListener(onCancelListener)
					.create();
					dialog.show();
			} else {
				// No rationale is needed, so the system request is made directly and the reply
				// comes back through onRequestPermissionsResult.
				ActivityCompat.requestPermissions(Website712019.this, 
						locationPermissions, 1);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// adState is read from AppConfig only while it still holds the -1 default.
		if (adState == -1) {
			adState = AppConfig.getAdState(this);
		}

		setToolbarTitle(R.string.Website712019_activity_title);
		// Must run before any CookieSyncManager.getInstance call in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		// The local copy gives the download listener below a variable it can capture.
		WebView webView = this.webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// From Lollipop on, mixed HTTP/HTTPS content and third-party cookies are allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads go to an app that can view the URL with its MIME type; if none exists,
		// IntentLauncher tries the URL on its own.
		webView.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrlOrToast(webView.getContext(), url);
				}
			}
		});

		String navigationPage = "";
		final Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent
					.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
		}

		if (navigationPage == null || navigationPage.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website712019_webview_content));
			}
		} else {
			webView.loadUrl("file:///android_asset/Website712019" + navigationPage);
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The menu can be created after a load has started, so the spinner is started here if one
		// is in progress.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first and only leaves the activity when there
		// is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// After an error the view shows about:blank, so reload() would reload the blank
				// page; loading currentUrl retries the real page.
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

	protected void onPause() {
		super.onPause();
		// The WebView is paused by reflection, and cookie syncing stops until onResume starts it
		// again.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only code 1 with a pending prompt is handled here; any other result goes to the
		// superclass.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Access is allowed only if every result is granted. An empty result array, as from an
		// interrupted request, counts as denial.
		boolean allowed = true;
		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allowed = false;
					break;
				}
			}
		} else {
			allowed = false;
		}

		pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
		// Cleared so that a later result with no pending prompt goes to the superclass.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saved state is what onCreate restores when no navigation page extra is given.
		webView.saveState(outState);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or
	 * failed call is ignored, and nothing happens before webView is set.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				try {
					method.invoke(webView);
				} catch (IllegalAccessException ignored_e) {
				} catch (InvocationTargetException ignored_e) {
				}
			} catch (NoSuchMethodException ignored_e) {
			}
		}
	}

	protected final void startRefreshIndicator() {
		if (refreshItem != null) {
			// The progress layout replaces the refresh icon until onPageFinished clears the action
			// view.
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website712019_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the ad into the same layout and placement as onCreate.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
}
