/*
 * Shows one WebView screen that starts on a bundled asset page, a saved state or a configured
 * start URL, and sends each link either into the WebView or out to another app. PageClient decides
 * per URL in handleUrl. It keeps its own lastUrl for recovery when about:blank appears, and sets
 * the activity's lastPageUrl, which refresh and retry use. ChromeClient answers geolocation
 * prompts and parks the callback and origin in fields until the permission result or the rationale
 * dialog settles them. The page callbacks toggle loading and the refresh spinner, while the
 * lifecycle methods pause and resume the WebView, cookie syncing and the resumed flag that gates
 * the error dialog.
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

public class Website711991 extends MivorioActivity {

	/**
	 * Assigned in onCreate; most later methods use it without a null check, so nothing should
	 * reach them before onCreate has run.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, which is why every spinner update checks it first.
	 */
	MenuItem refreshItem;
	/**
	 * The most recent URL from onPageStarted other than about:blank; refresh, retry and the error
	 * filter all read it.
	 */
	private String lastPageUrl;
	/**
	 * True between onResume and onPause; the connection-error dialog is shown only while it holds.
	 */
	private boolean resumed;
	/**
	 * -1 means the ad state has not been looked up yet.
	 */
	int adState = -1;
	private int pendingRequestCode = -1;
	/**
	 * While false, sms and smsto links go through startActionIntent and the generic hand-off
	 * branch in handleUrl is skipped.
	 */
	private boolean useCustomSchemes = false;
	/**
	 * Set by the page callbacks so a menu created in the middle of a load can still start the
	 * spinner.
	 */
	private boolean loading = false;
	/**
	 * While false, every geolocation prompt is denied at once and the WebView setting is never
	 * switched on.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * The pending prompt, held across the asynchronous permission request and cleared once it is
	 * answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Matched in onRequestPermissionsResult so that other request codes go to the superclass.
	 */
	private final static int REQUEST_LOCATION_PERMISSION = 0x01;
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

	/**
	 * Calls a public no-argument WebView method by name through reflection; any reflection failure
	 * is ignored, so the call simply has no effect.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView == null) {
			return;
		}
		try {
			WebView.class.getMethod(name).invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	private final class PageClient extends WebViewClient {
		/**
		 * The last URL handled or handed off, starting empty; the about:blank branch of handleUrl
		 * re-dispatches it.
		 */
		String lastUrl = "";

		/**
		 * Records the URI as lastUrl before trying, so about:blank recovery sees it even when no
		 * app accepts it; a toast appears only for a nonzero errResId, and callers ignore the
		 * boolean result.
		 */
		private boolean launchIntent(String action, Uri uri, int errResId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception ex) {
				if (errResId != 0) {
					Toast.makeText(getApplicationContext(), errResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer-API form; it delegates straight to the shared handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed with true, so the WebView loads nothing.
			if (url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			}
			lastUrl = url;
			return true;
		}

		/**
		 * Errors whose URL differs from lastPageUrl, such as a failing image or script, are
		 * ignored here.
		 */
		private void showConnectionError(final WebView view, String url) {
			// Process only errors for the last page called
			if (lastPageUrl != null && lastPageUrl.equals(url)) {
				// If no internet, just display a blank page
				view.loadUrl("about:blank");
				
				// Display a dialog box
				// on top to inform user of error & get
				// him back on track
				if (resumed && !Website711991.this.isFinishing()) {
					// Built only while the activity is resumed and not finishing, so no dialog is
					// attached to a paused or closing screen.
					android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website711991.this);
					dialog.setTitle("No Internet connection");
					dialog.setMessage("Please check your connection and try again.");
	
					dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// lastPageUrl still names the failed page because onPageStarted never
							// stores about:blank.
							if (lastPageUrl != null) {
								view.loadUrl(lastPageUrl);
							}
						}
					});
	
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
		}

		/**
		 * Passes the scheme as the mimeType argument (see the sms branch); on any failure it
		 * always shows the generic no-app toast.
		 */
		private boolean startActionIntent(Uri uri, String mimeType) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, mimeType);
				startActivity(intent);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Returns false to let the WebView load the URI and true when it is consumed. Checks run
		 * in order: app links, the fixed schemes, the custom-scheme hand-off, then internal URLs.
		 * For example, "tel:123" goes to the dialer and returns true even if no dialer exists.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentLauncher.launchUri(Website711991.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// Returns true whatever launchIntent reports, so the WebView never tries to load
				// the tel URI itself.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!useCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startActionIntent(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (useCustomSchemes) {

				String urlString = null;
				Uri processedUri = null;
				// Web URLs load in the WebView, anything else is handed to another app
				try {
					// Web URIs are recorded and returned as false so they load inside the WebView.
					if (UriUtils.isWebUri(uri)) {
						this.lastUrl = uri.toString();
						return false;
					}

					processedUri = IntentFactory.resolveExternalUri(uri);
					urlString = processedUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), urlString);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = urlString;
					return true;
				} catch (Exception e1) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (processedUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(processedUri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
						return true;
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

					lastUrl = uri.toString();
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(uri.toString())) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(uri.toString())) {
				final Uri last = Uri.parse(lastUrl);
				boolean lastHandled = false;
				if (last != null) {
					final String lastScheme = last.getScheme();
					lastHandled = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)
							;
				}
				if (lastHandled) {
					handleUrl(view, last);
					return true;
				}
				view.loadUrl(lastUrl);
				return true;
			}

			// Anything unmatched is recorded and left for the WebView to load.
			lastUrl = uri.toString();
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * about:blank is excluded so the error page never replaces the real page that refresh and
		 * retry go back to.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals("about:blank")) {
				lastPageUrl = url;
			}

			loading = true;
			startRefreshAnimation();
		}

		/**
		 * Removes the progress action view set by startRefreshAnimation and syncs cookies to
		 * storage.
		 */
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			}
			CookieSyncManager.getInstance().sync();

			// The error path loads about:blank; clearing history afterwards stops Back from
			// landing on it.
			if (url.equals("about:blank")) {
				// Clear history so about:blank doesn't become page to go back to
				view.clearHistory();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error callbacks funnel into showConnectionError, which keeps only errors for
			// lastPageUrl.
			showConnectionError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			showConnectionError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Certificate errors are never ignored; the default handling cancels the load
			super.onReceivedSslError(view, handler, error);
		}
	}

	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website711991.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Website711991.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both location permissions are already granted, so access is allowed without
					// being retained.
					callback.invoke(origin, true, false);
				}
				else {
					// Stored before asking, because the answer arrives later in the dialog
					// listeners or in onRequestPermissionsResult.
					geoCallback = callback;
					geoOrigin = origin;
					// Explains first when the system advises it: OK requests the permissions,
					// while Cancel or dismissing the dialog denies the prompt.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website711991.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website711991.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										// 'no' clicked
										geoCallback.invoke(geoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website711991.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website711991.this);
						dialog.setMessage(message);
						dialog.setPositiveButton(android.R.string.ok, onClick);
						dialog.setNegativeButton(android.R.string.cancel, onClick);
						dialog.setOnCancelListener(onCancel);
						dialog.create().show();
					}
					else {
						// No rationale is needed, so the permissions are requested directly.
						ActivityCompat.requestPermissions(Website711991.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
					}
				}
			}
			else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Replaces the refresh item with a progress layout until onPageFinished clears it.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clients and settings are all applied before the first load below, so the first page
		// already uses them.
		super.onCreate(savedInstanceState);

		// The ad state is looked up only while it still holds the -1 default.
		if (adState == -1) {
			this.adState = AppConfig.getAdState(this);
		}

		setToolbarTitle(R.string.Website711991_activity_title);

		// Creates the sync manager instance that onPageFinished, onPause and onResume later fetch
		// with getInstance.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled drives four settings together, while the on-screen zoom buttons stay hidden
		// either way.
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);
		// Downloads go to any app that accepts the URL and MIME type, with openUrlOrToast as the
		// fallback.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent findAppIntent = new Intent(Intent.ACTION_VIEW);
				findAppIntent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(findAppIntent);
				} catch (ActivityNotFoundException ex) {
					IntentLauncher.openUrlOrToast(webView.getContext(), url);
				}
			}
		});
		String pageUrl = "";
		Intent intent = getIntent();
		if (intent != null) {
			pageUrl = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
		}
		if (pageUrl != null && !pageUrl.equals("")) {
			webView.loadUrl("file:///android_asset/Website711991" + pageUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Website711991_webview_content));
		}
		LinearLayout contentLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If a page is already loading when the menu is built, the spinner is started at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		// Loads the content ad again into the same layout that onCreate used.
		super.onDelayedAdLoad();
		LinearLayout contentLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the screen only when the history is
		// exhausted.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Loads lastPageUrl instead of calling reload, so refreshing on the blank
					// error page returns to the failed page; reload is used only before any page
					// has started.
					if (lastPageUrl != null) {
						webView.loadUrl(lastPageUrl);
					}
					else {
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
		super.onPause();
		// Pauses the WebView and cookie syncing, then clears resumed so no error dialog opens
		// while paused.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes, or results that arrive with no prompt pending, go to the
		// superclass.
		if (requestCode != REQUEST_LOCATION_PERMISSION || geoCallback == null || geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean allow = false;

		// Allows only when the result array is non-empty and every entry is granted; [GRANTED,
		// DENIED] gives false, and an empty array, as from an interrupted request, also gives
		// false.
		if (grantResults.length > 0) {
			allow = true;
			for (int result : grantResults) {
				allow = allow && result == PackageManager.PERMISSION_GRANTED;
			}
		}

		geoCallback.invoke(geoOrigin, allow, false);
		// Cleared after use so a later result cannot answer the same prompt twice.
		geoCallback = null;
		geoOrigin = null;
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate restores this state only when no navigation extra is present.
		webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website711991_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		// Supplies webView1 and contentAdLayout, which onCreate looks up by id.
		setContentView(R.layout.webview_main);
	}
}
