/*
 * Shows web content in a WebView inside an activity that also has a toolbar, a content ad and a
 * refresh menu item. onCreate sets up the WebView and installs two clients. PageClient routes each
 * navigation and tracks the current and last URL. ChromeClient answers geolocation prompts and
 * database quota requests. PageClient's onPageStarted and onPageFinished switch pageLoading and
 * the refresh item's progress view on and off, and a failed main page is replaced by about:blank
 * with a retry dialog. A geolocation prompt that needs a runtime permission keeps the WebView
 * callback in geoCallback and geoOrigin until onRequestPermissionsResult answers it with request
 * code 1.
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

/**
 * Activity that shows website content in a WebView.
 */
@SuppressWarnings("WeakerAccess")
public class Website712013 extends MivorioActivity {

	/**
	 * Created from the layout in onCreate. callWebViewMethod and the refresh handler check it for
	 * null, but onKeyDown and onSaveInstanceState assume onCreate has already run.
	 */
	WebView webView;
	/**
	 * Set in onCreateOptionsMenu and null until the menu is built, so startRefreshAnimation and
	 * onPageFinished skip it until then.
	 */
	MenuItem refreshItem;
	int adState = -1;

	/** Last URL (other than about:blank) whose loading started. */
	private String currentUrl;
	private int navigationMode = -1;
	/**
	 * If true, links are opened outside the WebView unless they are internal.
	 * If false, the WebView opens the pages itself.
	 */
	private boolean externalHandling = false;
	/**
	 * True from onPageStarted until onPageFinished, so a menu built in the middle of a load can
	 * still show the progress view.
	 */
	private boolean pageLoading = false;
	/**
	 * Set by onResume and cleared by onPause, so handleLoadError only builds its dialog while the
	 * activity is in the foreground.
	 */
	private boolean resumed;
	/** If true, geolocation is enabled and location permission prompts are handled. */
	private boolean geolocationEnabled = false;

	/**
	 * onCreate applies this one flag to built-in zoom, zoom support, overview mode and wide
	 * viewport together; the on-screen zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Pending geolocation answer, kept while a rationale dialog or a system permission request is
	 * open. A second prompt before the first is answered overwrites it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means the ad state has not been read yet.
		if (adState == -1) adState = AppConfig.getAdState(this);
		setToolbarTitle(R.string.Website712013_activity_title);
		// The sync manager has to exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// WebView geolocation must be on for pages to reach
		// ChromeClient.onGeolocationPermissionsShowPrompt.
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
		// The mixed content mode and third-party cookie settings only exist from API 21 onward, so
		// they are set only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Each download goes to an app that views the URL with the reported MIME type; if no app
		// matches, the catch opens the plain URL instead.
		webView.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(viewIntent);
				}
				catch (ActivityNotFoundException e) {
					// No app handles the download; open the URL in a browser instead.
					IntentLauncher.openUrlOrToast(webView.getContext(), url);
				}
			}
		});

		String initialPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			initialPage = intent
					.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
		}
		if ((initialPage != null) && (!initialPage.equals(""))) {
			webView.loadUrl("file:///android_asset/Website712013" + initialPage);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString( R.string.Website712013_webview_content));
		}
		// The same content ad is requested again in onDelayedAdLoad.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// If a page started loading before the menu existed, the progress view is shown now.
		if (pageLoading) startRefreshAnimation();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; the activity only handles it when there is
		// no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

		if (id == R.id.refresh) {
			if (webView != null) {
				// Refresh loads currentUrl rather than the WebView's own URL. After an error has
				// replaced the page with about:blank, this retries the page that failed. reload()
				// is used only when no URL has been recorded.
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

	@Override
	protected void onPause() {
		super.onPause();
		// Passes the pause on to the WebView, stops cookie syncing and clears resumed so that
		// error dialogs are not shown.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults) {
		// The stored callback is answered only for request code 1 while one is pending. An empty
		// grantResults counts as denied, and results of [GRANTED, DENIED] also give false because
		// the loop stops at the first denial.
		boolean result = false;
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			if (grantResults.length > 0) {
				result = true; // Granted only if every requested permission was granted.
				for(int grantResult:grantResults) {
					if (grantResult!= PackageManager.PERMISSION_GRANTED) {
						result = false;
						break;
					}
				}
			}
			// The last argument false means the WebView does not keep the decision. Clearing the
			// fields afterwards stops a later result from answering the same callback twice.
			geoCallback.invoke(geoOrigin, result, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saves the back/forward list, which onCreate restores when the intent has no
		// NAVIGATION_PAGE extra.
		webView.saveState(bundle);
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
		// This layout must contain webView1 and contentAdLayout, the views onCreate looks up.
		setContentView(R.layout.webview_main);
	}

	/**
	 * Sends navigations through routeUrl and tracks loading state. lastUrl holds the last URL
	 * routed here or handed to another app, so that an about:blank load can return to it.
	 */
	private final class PageClient extends WebViewClient {

		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(final WebView view, String url) {

			// The page is done: the refresh icon replaces the progress view, and cookies are
			// written out.
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			}

            CookieSyncManager.getInstance().sync();
 			// Keep the blank error page out of the history.
            if (url.equals("about:blank")) {
            	view.clearHistory();
            }
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never stored, so currentUrl keeps naming the real page for Retry and
			// Refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
	 		pageLoading = true;
	 		startRefreshAnimation();
		}

        /**
         * Acts only when the failing URL is the page shown in currentUrl, so failed subresources
         * leave the page alone. The page is swapped for about:blank, which onPageStarted does not
         * record, so Retry reloads the failed page. No dialog is built while the activity is
         * paused or finishing.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            if (currentUrl != null) {
				if (currentUrl.equals(failingUrl)) {
					view.loadUrl("about:blank");
					if ((resumed) &&
							(!isFinishing())) {
						android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website712013.this);
						alertBuilder.setTitle("No Internet connection");
						alertBuilder.setMessage(
								"Please check your connection and try again.");
						alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (currentUrl != null) view.loadUrl(currentUrl);
							}
						});
						alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						alertBuilder.create().show();
					}
				}
            }
        }

		/**
		 * Older platforms report errors through this string-based overload. Both overloads end in
		 * handleLoadError.
		 */
		@SuppressWarnings("deprecation")
		@Override
        public void onReceivedError(
                final WebView view,
                final int errorCode,
                final String description,
                final String failingUrl) {
			handleLoadError(view, failingUrl);
        }

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(
				final WebView view, WebResourceRequest request, WebResourceError error) {
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedSslError(
				WebView view, SslErrorHandler handler, SslError error) {
			// The default handling cancels the load.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Decides how a requested URL is handled.
		 * Special schemes are sent to other apps; other links are loaded in the WebView or opened outside it.
		 *
		 * @param view WebView object.
		 * @param uri Uri of request.
		 * @return true if handled here, false to let the WebView load it.
		 */
		private boolean routeUrl(WebView view, Uri uri) {

			String url;
			boolean out = false;

			// Branches are checked in order: app links, fixed schemes, external handling, the
			// webkit asset, about:blank, and finally a normal WebView load.
			String scheme = uri.getScheme();
			url = uri.toString();
			// The link is consumed and recorded even if launching fails; a failure shows a toast
			// with the display form of the URI.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentLauncher.launchUri(Website712013.this, uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT)
							.show();
				}
				lastUrl = uri.toString();
				out = true;
			} else if ("tel".equals(scheme)) {
				// The dial intent is built from the extracted phone number, not from the raw URI.
				openIntentWithToast(
						Intent.ACTION_DIAL,
						IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432),
						R.string.dialer_not_available);
				out = true;
			} else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				uri = IntentFactory.buildUri(uri, 5432);
				openUriWithIntent(uri, scheme);
				out = true;
			} else if ("mailto".equals(scheme)) {
				openIntentWithToast(
						Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5418),
						R.string.no_email_clients_configured);
				out = true;
			} else if ("geo".equals(scheme)) {
				openIntentWithToast(
						Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				out = true;
			} else if ("market".equals(scheme)) {
				openIntentWithToast(
						Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				out = true;
			} else if ("vnd.youtube".equals(scheme)) {
				openIntentWithToast(
						Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				out = true;
			} else if (externalHandling) {
				Uri intentUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
					} else {
						intentUri = IntentFactory.resolveExternalUri(uri);
						url = intentUri.toString();
						// Only ActivityNotFoundException is handled here; any other failure while
						// opening goes to the outer catch.
						try {
							IntentLauncher.openUrl(view.getContext(), url);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(),
									R.string.no_app_found_to_open_url,
									Toast.LENGTH_SHORT)
									.show();
						}
						out = true;
						lastUrl = url;
					}
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(
								getApplicationContext(),
								getString(
										R.string.failed_to_open_url,
										UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))),
								Toast.LENGTH_SHORT)
								.show();
						out = true;
						lastUrl = url;
					} else {
						if (intentUri != null) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.failed_to_open_url,
											UriUtils.toDisplayString(intentUri)),
									Toast.LENGTH_SHORT).show();
							out = true;
							lastUrl = url;
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(
											R.string.failed_to_open_url,
											UriUtils.toDisplayString(uri)),
									Toast.LENGTH_SHORT)
									.show();
							out = true;
							lastUrl = url;
						}
					}
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				// Left to the WebView without being recorded in lastUrl.
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// about:blank is loaded after a failed page load; go back to the last requested URL.
				boolean lastHandled = false;

				String lastScheme = null;
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					lastScheme = lastUri.getScheme();
				}

				if (("mivorio".equals(lastScheme)) ||
						("tel".equals(lastScheme)) ||
						("mailto".equals(lastScheme)) ||
						("geo".equals(lastScheme)) ||
						("market".equals(lastScheme)) ||
						("vnd.youtube".equals(lastScheme)) ||
						("sms".equals(lastScheme)) ||
						("smsto".equals(lastScheme))
						) {
					lastHandled = true;
				}

				if (lastHandled) {
					routeUrl(view, lastUri);
					out = true;
				} else {
					view.loadUrl(lastUrl);
					out = true;
				}
			} else {
				// Let the WebView load the page.
				out = false;
				// Recorded so that a later about:blank can load this page again.
				lastUrl = url;
			}
			return out;
		}

		/**
		 * Opens a messaging Uri in another app.
		 * The Uri is stored as the last URL.
		 *
		 * @param uri Uri.
		 * @return true if the activity was started.
		 */
		private boolean openUriWithIntent (Uri uri, String scheme) {
			lastUrl = uri.toString(); // To handle about:blank when there is no Internet.
			try {
				// Any failure while building or starting the intent gives the generic toast and
				// false; routeUrl does not use the return value.
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(
						getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}

		/**
		 * Opens a Uri with the given intent action.
		 * The Uri is stored as the last URL; on failure the given message is shown unless it is 0.
		 *
		 * @param uri Uri.
		 * @return true if the activity was started.
		 */
		private boolean openIntentWithToast (String action, Uri uri, int messageId) {
			lastUrl = uri.toString(); // To handle about:blank when there is no Internet.
			try {
				// As with openUriWithIntent, routeUrl ignores the boolean, and the URL counts as
				// handled either way.
				startActivity(new Intent(action, uri));
				return true;
			} catch (Exception e) {
				if (messageId != 0) {
					Toast.makeText(
							getApplicationContext(),
							messageId,
							Toast.LENGTH_SHORT)
							.show();
				}
				return false;
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer platforms pass a request object; only its URL is routed.
			return routeUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything, and lastUrl takes that
			// value.
			if ((url != null) && !url.equals("")) {
				return routeUrl(view, Uri.parse(url));
			} else {
				lastUrl = url;
				return true;
			}
		}
	}

	/**
	 * Answers WebView geolocation prompts by checking the runtime location permissions, and raises
	 * the web database quota when asked.
	 */
	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(
				final String origin,
				final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// If both permissions are already granted, the origin is allowed at once and the
				// decision is not kept. Otherwise the callback is held, and a rationale dialog or
				// the system request follows.
				if ((ContextCompat
								.checkSelfPermission(
										Website712013.this,
										Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
								(ContextCompat
										.checkSelfPermission(
												Website712013.this,
												Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;
					// The rationale check is true when the user has refused before without
					// choosing not to be asked again. In that case the message is shown first, and
					// OK starts the system request.
					if ((ActivityCompat.shouldShowRequestPermissionRationale(
							Website712013.this,
							Manifest.permission.ACCESS_FINE_LOCATION)) ||
							(ActivityCompat.shouldShowRequestPermissionRationale(
									Website712013.this,
									Manifest.permission.ACCESS_COARSE_LOCATION))) {
						String msg = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.M)
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Note: which values in Button enumeration are -3, -2 and -1.
								switch (which) {
									// Positive
									case DialogInterface.BUTTON_POSITIVE: { // Meaning: continue.
										ActivityCompat.requestPermissions(
												Website712013.this,
												locationPermissions,
												1);
										break;
									}
									// Negative
									case DialogInterface.BUTTON_NEGATIVE: { // Meaning: cancel.
										geoCallback.invoke(geoOrigin, false, false);
										break;
									}
									// Neutral
									case DialogInterface.BUTTON_NEUTRAL : {
										break;
									}
								}
							}
						};
						// Closing the dialog with back or a tap outside it denies the held
						// request, as Cancel does.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder =
								new android.support.v7.app.AlertDialog.Builder(Website712013.this);
						builder.setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(cancelListener).create().show();
					} else {
						ActivityCompat.requestPermissions(
								Website712013.this,
								locationPermissions,
								1);
					}
				}
			} else {
				// Deny the request if geolocation is not enabled.
				callback.invoke(origin, false, false);
			}
		}

		// Doubles the quota based on the estimated database size.
		@Override
		public void onExceededDatabaseQuota(
				String url,
				String databaseIdentifier,
				long currentQuota,
				long estimatedSize,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// An estimated size of 5 MB asks for 10 MB, whatever currentQuota and totalUsedQuota
			// are.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	/**
	 * Calls the named no-argument WebView method by reflection, if it exists.
	 *
	 * @param name Name of method to execute.
	 */
	private void callWebViewMethod(String name){
		if (webView != null) {
			try {
				// Looking the method up by name means a method the WebView lacks is skipped
				// silently; exceptions thrown inside the method are swallowed as well.
				WebView.class.getMethod(name).invoke(webView);
			} catch(NoSuchMethodException e) {
			} catch (IllegalAccessException  e) {
			} catch (InvocationTargetException  e) {
			}
		}
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			// Swaps the refresh icon for the refresh_progress layout. onPageFinished sets the
			// action view back to null, which brings the icon back.
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// Uses the same string as the toolbar title set in onCreate.
		return getString(R.string.Website712013_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		// This activity does not handle window color customization.
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/** @return true if has toolbar. */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * One static helper is shared by every instance of this activity; isParentReachable is its
	 * only user here.
	 */
	private static MivorioActivity.ActivityHelper themeChecker = new MivorioActivity.ActivityHelper();
}
