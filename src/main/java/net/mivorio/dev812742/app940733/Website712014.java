/*
 * Hosts one WebView screen that loads a bundled asset page named by an intent extra, a saved
 * WebView state, or a default URL from resources, and shows a content ad with it. The inner chrome
 * client answers geolocation prompts by checking or requesting location permissions, parking the
 * pending callback and origin in fields that onRequestPermissionsResult later completes. The inner
 * view client tracks the current URL and a loading flag that drive the refresh menu spinner, and
 * shows a retry dialog on load errors. It also routes non-web schemes to other apps, remembering
 * the last handled URL in lastUrl. Lifecycle callbacks pause and resume the WebView and cookie
 * syncing.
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

public class Website712014 extends MivorioActivity {
	/**
	 * Static, so one helper serves every instance; in this class it only decides whether the
	 * parent screen is reachable.
	 */
	private static MivorioActivity.ActivityHelper sharedHelper = new MivorioActivity.ActivityHelper();
	/**
	 * Shows a progress layout in place of the refresh icon; onPageFinished clears it. The null
	 * check covers pages that start loading before the options menu exists.
	 */
	protected final void refreshMenuItem() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website712014_activity_title);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected boolean isParentReachable() {
		return sharedHelper.isParentReachable(this, "material");
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	int adState = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means unresolved, so the ad state is resolved once per instance.
		if (adState == -1) {
			adState = AppConfig.getAdState(this);
		}
		setToolbarTitle(R.string.Website712014_activity_title);
		// CookieSyncManager.getInstance in onPause, onResume and onPageFinished throws unless
		// createInstance has run first, so this call must stay ahead of them.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new MyWebChromeClient());
		// The chrome client checks the same flag, so geolocation prompts are granted only when it
		// is set.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// The mixed content and third-party cookie APIs exist only from Lollipop; compatibility
		// mode lets some insecure subresources load inside https pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All four zoom and viewport settings follow zoomEnabled, while the on-screen zoom buttons
		// stay hidden so only pinch zoom is offered.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are handed to another app as an ACTION_VIEW intent carrying the URL and mime
		// type; if no app accepts it, IntentLauncher.openUrlOrToast is tried with the bare URL.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(final String url,
					final String userAgent,
					final String contentDisposition, final String mimetype,
					final long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrlOrToast(
							webView.getContext(), url);
				}
			}
		});
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent
					.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			webView.loadUrl("file:///android_asset/Website712014"
					+ navigationPage);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website712014_webview_content));
		}
		// onDelayedAdLoad repeats this same load into the same layout.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so the view client can set and clear the spinner later. The menu can be built after
		// onPageStarted has fired, so a load already in progress gets its spinner here.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			refreshMenuItem();
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and reaches the activity's own back handling
		// only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Reloading currentUrl rather than calling reload() retries a failed page after the error
		// path has replaced it with about:blank; reload() is used only when no page has started
		// yet.
		case R.id.refresh: {
			if (webView != null) {
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}
	/**
	 * Calls a no-argument WebView method by name through reflection. A lookup, access or
	 * invocation failure is ignored, so a missing method makes the call a no-op.
	 */
	private void invokeWebViewMethod(String method) {
		if (webView != null) {
			try {
				WebView.class.getMethod(method).invoke(webView);
			} catch (NoSuchMethodException unused) {
			} catch (IllegalAccessException unused) {
			} catch (InvocationTargetException unused) {
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused, and clearing resumed keeps showErrorPage from opening
		// a dialog on a paused activity.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	/**
	 * True only between onResume and onPause; gates the connection error dialog.
	 */
	private boolean resumed;
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 1 is the one the chrome client uses for location, and it is handled here
		// only while a prompt is pending. Access is allowed only when results are non-empty and
		// every entry is granted. For example, fine granted but coarse denied gives false, and an
		// empty result, as from an interrupted request, also gives false.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allow = false;
			if (grantResults.length > 0) {
				allow = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED)
						allow = false;
				}
			}
			// The third argument false tells the WebView not to retain the decision. Clearing the
			// fields afterwards stops a stale prompt from being answered twice.
			geoCallback.invoke(geoOrigin, allow, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written into the same bundle that onCreate passes to restoreState, which is used only
		// when no navigation page extra is present.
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
		setContentView(R.layout.webview_main);
	}
	private int unusedIndex = -1;
	WebView webView;
	/**
	 * Last non-blank URL that started loading; used by refresh, by the error check and by retry.
	 */
	private String currentUrl;
	/**
	 * When true, handleUrl keeps web URIs in the WebView and sends every other unmatched scheme to
	 * another app; sms links then take that path too.
	 */
	private boolean useExternalHandler = false;
	/**
	 * True from onPageStarted until onPageFinished; lets onCreateOptionsMenu show the spinner for
	 * a load already running.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	MenuItem refreshItem;
	/**
	 * Pending geolocation prompt, held while the rationale dialog or permission request is open.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Both permissions are requested together, and both must be granted before a prompt is
	 * allowed.
	 */
	private static String[] locationPermissions = new String[] {
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION" };
	private final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota, long estimatedSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each quota request is met with twice the estimated size, so an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// If geolocation is off, the prompt is denied at once; if both permissions are already
			// granted, it is allowed at once. Otherwise the callback and origin are stored, and
			// either a rationale dialog is shown or permissions are requested directly. The answer
			// then comes from onRequestPermissionsResult with request code 1.
			final String permissionId = "android.permission.ACCESS_FINE_LOCATION";
			if (geolocationEnabled) {
				int fineLocationCheck = ContextCompat.checkSelfPermission(
						Website712014.this, permissionId);
				int coarseLocationCheck = ContextCompat
						.checkSelfPermission(
								Website712014.this,
								"android.permission.ACCESS_COARSE_LOCATION");
				if (fineLocationCheck == PackageManager.PERMISSION_GRANTED
						&& coarseLocationCheck == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;
					// The rationale is shown if the system asks for it for either permission.
					boolean showRationale = ActivityCompat
							.shouldShowRequestPermissionRationale(
									Website712014.this, permissionId)
							|| ActivityCompat
									.shouldShowRequestPermissionRationale(
											Website712014.this,
											"android.permission.ACCESS_COARSE_LOCATION");
					if (showRationale) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel denies the pending prompt, while OK requests permissions
								// and defers the answer to onRequestPermissionsResult.
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE: {
									geoCallback.invoke(geoOrigin, false, false);
									break;
								}
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(
											Website712014.this,
											locationPermissions, 1);
									break;
								}
								}
							}
						};
						// Dismissing the dialog without a button, for example with Back, also
						// denies the prompt.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								Website712014.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener);
						builder.create().show();
					} else {
						ActivityCompat.requestPermissions(Website712014.this,
								locationPermissions, 1);
					}
				}
			} else
				callback.invoke(origin, false, false);
		}
	}
	private final class MyWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the loading state, removes the spinner and flushes cookies to storage.
			pageLoading = false;
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			CookieSyncManager.getInstance().sync();
			// After an error the blank page replaces the failed one, and clearing history here
			// leaves it as the only entry.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps pointing at the failed page for retry and
			// refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			refreshMenuItem();
		}
		/**
		 * Reacts only when the failure is for the current page, so failing subresources with other
		 * URLs are ignored. The page is swapped for about:blank, and the dialog opens only while
		 * the activity is resumed and not finishing. Retry reloads currentUrl.
		 */
		private void showErrorPage(final WebView view, String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
							Website712014.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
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
		 * Both error callbacks pass the failing URL to showErrorPage; the platform calls the
		 * request-based form on newer versions and the string form on older ones.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			showErrorPage(view, request.getUrl().toString());
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage(view, failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
		private String lastUrl = "";
		/**
		 * Returns true when the WebView must not load the URI itself. Checks run in order: app
		 * links, then fixed schemes sent to other apps, then the external-handler branch, the
		 * asset base path, and the about:blank replay. Each branch records lastUrl so a later
		 * about:blank navigation can replay it.
		 */
		@SuppressWarnings("deprecation")
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlText = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentLauncher.launchUri(
						Website712014.this, uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The dialer gets a URI rebuilt from the extracted phone number rather than the
				// raw link.
				startIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(
						UriUtils.getPhoneNumber(uri), 5432),
						R.string.dialer_not_available);
				return true;
			} else if (!useExternalHandler
					&& ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchExternal(IntentFactory.buildUri(uri,
						5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(
						uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(
						uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(
						uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(
						uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			// Web URIs stay in the WebView, and others are resolved and opened elsewhere. Any
			// exception skips to the toasts below, which name the resolved URI when resolution
			// succeeded and the original otherwise; all of these paths return true.
			if (useExternalHandler) {
				Uri actualUri = null;
				String actualUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlText;
						return false;
					}
					actualUri = IntentFactory.resolveExternalUri(uri);
					actualUrl = actualUri.toString();
					try {
						IntentLauncher.openUrl(
								view.getContext(), actualUrl);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(
								getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = actualUrl;
					return true;
				} catch (Exception e) {
				}
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))),
							Toast.LENGTH_SHORT).show();
					lastUrl = urlText;
					return true;
				} else {
					if (actualUri != null) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(actualUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = actualUrl;
						return true;
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = urlText;
						return true;
					}
				}
			}
			// The asset webkit base path always loads in the WebView.
			if ("file:///android_asset/webkit/".equals(urlText)) {
				return false;
			}
			// A navigation to about:blank replays lastUrl: an app-handled scheme is dispatched
			// again through handleUrl, and anything else loads in the WebView. For example,
			// lastUrl "tel:123" reopens the dialer. The blank page itself is always consumed.
			if ("about:blank".equalsIgnoreCase(urlText)) {
				Uri appUri = Uri.parse(lastUrl);
				boolean handleLastApp = false;
				if (appUri != null) {
					String lastScheme = appUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme))
						handleLastApp = true;
				}
				if (handleLastApp) {
					handleUrl(view, appUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				// Any other URL is recorded and left for the WebView to load.
				lastUrl = urlText;
				return false;
			}
		}
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}
		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked and recorded as lastUrl without being parsed.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrl(view, Uri.parse(url));
			}
		}
		/**
		 * lastUrl is set before the attempt, so the about:blank replay sees the URI even if
		 * launching fails. Any exception shows a toast and returns false, but handleUrl returns
		 * true regardless.
		 */
		private boolean launchExternal(final Uri uri, final String scheme) {
			lastUrl = uri.toString();
			try {
				startActivity(IntentLauncher.createIntent(uri,
						scheme));
				return true;
			} catch (final Exception e) {
				Toast.makeText(
						getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		/**
		 * Same pattern as launchExternal with a plain action intent; passing errorMessageId 0
		 * suppresses the toast on failure.
		 */
		private boolean startIntent(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				startActivity(new Intent(action, uri));
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId,
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
	}
}
