/*
 * Shows a single web page inside a WebView, loading a bundled asset page named in the launching
 * intent, then saved state, then a default URL resource, in that order of preference. PageClient
 * decides which links stay in the WebView and which go to other apps through intents. It keeps the
 * last handled URL so that a later about:blank request can replay it. The page client writes
 * currentUrl and pageLoading, which drive the refresh item's spinner, the refresh action and the
 * retry dialog. ChromeClient answers geolocation prompts by parking the callback and origin in
 * fields until the permission result or its dialog settles them, and the lifecycle methods toggle
 * pageVisible so error dialogs appear only while the activity is shown.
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
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class Website712027 extends MivorioActivity
{
	/**
	 * Assigned in onCreate from the layout; onKeyDown and onSaveInstanceState use it without a
	 * null check, so they rely on onCreate having run.
	 */
	WebView webView;

	/**
	 * URL of the last page whose load started, never about:blank; refresh and Retry reload it, and
	 * showConnectionError compares failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * True from onResume until onPause; showConnectionError shows its dialog only while this is
	 * set.
	 */
	private boolean pageVisible;
	/**
	 * Null until onCreateOptionsMenu runs, so spinner changes made before then are skipped and
	 * replayed there from pageLoading.
	 */
	MenuItem refreshItem;
	int adState = -1;
	private int lastRequestCode = -1;
	/**
	 * While false, sms and smsto links take their own branch in handleUrl; while true they fall
	 * through to the generic external-URI branch instead.
	 */
	private boolean customSchemeHandling = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu built mid-load can start the
	 * spinner at once.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting and the prompt handler; while false, every page
	 * request for location is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch for built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	private static final int GEOLOCATION_PERMISSION_REQUEST_CODE = 1;
	private static String[] locationPermissions = {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Held between a geolocation prompt and its permission result; only onRequestPermissionsResult
	 * clears it and pendingLocationOrigin.
	 */
	private android.webkit.GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	// Calls a WebView lifecycle method by name, ignoring it if it is not available
	private void invokeWebViewMethod(String method_name)
	{
		// Before onCreate assigns webView, the call does nothing.
		if (webView != null)
		{
			try
			{
				Method method = WebView.class.getMethod(method_name);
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

	/**
	 * Swaps the refresh icon for the progress layout; onPageFinished restores the icon by clearing
	 * the action view.
	 */
	protected final void startRefreshAnimation()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website712027_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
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
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Configures the WebView, picks what to load, and requests the content ad last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// -1 marks the ad state as not yet read, so it is fetched once per instance.
		if (adState == -1)
			adState = AppConfig.getAdState(this);

		setToolbarTitle(R.string.Website712027_activity_title);

		// The sync manager must exist before onResume, onPause and onPageFinished call getInstance
		// on it.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under this app's private databases directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and the third-party cookie switch exist only from Lollipop on, so
		// older devices skip both.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// With built-in zoom on, pinch zoom works while the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// A download is handed to whatever app handles its MIME type; if none exists, the URL goes
		// to IntentLauncher.openUrlOrToast instead.
		webView.setDownloadListener( new DownloadListener() {
			
			public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength )
			{
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
				downloadIntent.setDataAndType( Uri.parse(url), mimetype );
				try
				{
					startActivity( downloadIntent );
				}
				catch (ActivityNotFoundException e)
				{
					IntentLauncher.openUrlOrToast( webView.getContext(), url );
				}
			}
		});

		String navigationPage = "";
		Intent launchingIntent = getIntent();
		// getStringExtra gives null when the extra is absent, so the next check covers both null
		// and empty.
		if (launchingIntent != null)
			navigationPage = launchingIntent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");

		if (navigationPage == null || navigationPage.equals(""))
		{
			// Saved state is used only when no asset page was requested, so an explicit page wins
			// over restored history.
			if (savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Website712027_webview_content));
		}
		else
		{
			webView.loadUrl("file:///android_asset/Website712027" + navigationPage);
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		// Looked up each time the menu is built; if a load is already under way, the spinner
		// starts at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading)
			startRefreshAnimation();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Repeats onCreate's content ad request once the base class signals a delayed load.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView history; only when none is left does the activity
		// handle the key.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:
			if (webView != null)
			{
				// Loading currentUrl instead of reloading means that after showConnectionError put
				// about:blank in the view, refresh returns to the page that failed.
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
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
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		pageVisible = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Handled here only while a prompt is pending; any other request goes to the base class.
		if (requestCode == GEOLOCATION_PERMISSION_REQUEST_CODE && pendingLocationCallback != null && pendingLocationOrigin != null)
		{
			boolean granted = false;
			// Empty results count as denied; otherwise every result must be granted, so fine
			// denied with coarse granted gives false.
			if (grantResults.length > 0)
			{
				granted = true;
				for (int result : grantResults)
				{
					if (result != PackageManager.PERMISSION_GRANTED)
					{
						granted = false;
						break;
					}
				}
			}
			// The last argument false tells the WebView not to remember the decision, so the
			// origin is asked again next time.
			pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		pageVisible = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the back/forward history that onCreate restores when no asset page is requested.
		webView.saveState(outState);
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
		setContentView(R.layout.webview_main);
	}

	/**
	 * Keeps the menu spinner in step with page loads, routes links by scheme, and turns main-page
	 * load failures into a blank page plus a retry dialog.
	 */
	private final class PageClient extends WebViewClient
	{
		/**
		 * Last URL handed off or let through; handleUrl replays it when about:blank is requested.
		 */
		String lastUrl = "";

		/**
		 * lastUrl is recorded before trying, so it is set even when the launch fails; the method
		 * returns true only if the activity starts.
		 */
		private boolean openExternalIntent(Uri uri, String intentAction)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = IntentLauncher.createIntent(uri, intentAction);
				startActivity(intent);
				return true;
			}
			catch( Exception e )
			{
				Toast.makeText( getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT ).show();
			}
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			}
			// Flushes cookies to storage after each finished page.
			CookieSyncManager.getInstance().sync();

			// Finishing about:blank wipes the whole back history, so goBack cannot land on the
			// blank page that showConnectionError loaded.
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Skipping about:blank keeps currentUrl on the page that failed, which Retry and
			// refresh then reload.
			if (!url.equals("about:blank"))
				currentUrl = url;
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Both error callbacks end in showConnectionError; its URL check makes failures of
			// images or scripts leave the page alone.
			showConnectionError(view, failingUrl);
		}

		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			showConnectionError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Certificate errors are not ignored; the default handling cancels the load
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL cancels the load and is recorded as lastUrl.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}

		/**
		 * Returns true when the WebView must not load the URI itself. Checks run in order: app
		 * links, fixed schemes, the custom-scheme branch, the bundled webkit page, the about:blank
		 * replay, and finally ordinary loading.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// App links are consumed even when the launch fails; the user sees a toast instead.
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentLauncher.launchUri(Website712027.this, uri))
				{
					Toast.makeText(getApplicationContext(),
					               getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
					               Toast.LENGTH_SHORT)
									.show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme))
			{
				// The phone number is extracted first, and a dial intent is built from it instead
				// of from the raw URI.
				Uri telUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
				startIntentWithFallback(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			}
			else if (!customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				Uri smsUri = IntentFactory.buildUri(uri, 5432);
				openExternalIntent(smsUri, scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				Uri emailUri = IntentFactory.buildUri(uri, 5418);
				startIntentWithFallback(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				Uri geoUri = IntentFactory.buildUri(uri, 5418);
				startIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				startIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				Uri youtubeUri = IntentFactory.buildUri(uri, 5383);
				startIntentWithFallback(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}
			else if (customSchemeHandling)
			{
				Uri android_browser_uri = null;
				String android_browser_url = null;
				try
				{
					if( UriUtils.isWebUri( uri ) )
					{
						lastUrl = urlString;
						return false;
					}
					android_browser_uri = IntentFactory.resolveExternalUri( uri );
					android_browser_url = android_browser_uri.toString();

					try
					{
						IntentLauncher.openUrl( view.getContext(), android_browser_url );
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText( getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT ).show();
					}

					lastUrl = android_browser_url;
					return true;
				}
				catch( Exception e ) { }

				// Each fallback still returns true, so the WebView never tries to load a URI that
				// could not be opened.
				if( UriUtils.isWebUri( uri ) )
				{
					Toast.makeText( getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl( UriUtils.toDisplayString( uri ))), Toast.LENGTH_SHORT).show();
				}
				else if( android_browser_uri != null )
				{
					Toast.makeText( getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString( android_browser_uri )), Toast.LENGTH_SHORT).show();
					lastUrl = android_browser_url;
					return true;
				}
				else
				{
					Toast.makeText( getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString( uri )), Toast.LENGTH_SHORT).show();
				}

				lastUrl = urlString;
				return true;
			}

			// The bundled webkit asset root loads in place.
			if ("file:///android_asset/webkit/".equals(urlString))
				return false;

			// Replays the previous target: tel:555 has a listed scheme, so handleUrl runs its
			// branch again, while an ordinary https page is simply reloaded.
			if ("about:blank".equalsIgnoreCase(urlString))
			{
				Uri lastUri = Uri.parse(lastUrl);
				boolean isExternal;
				   if (lastUri != null) {
				       String lastScheme = lastUri.getScheme();
				       List<String> externalSchemes = Arrays.asList("mivorio", "tel", "mailto", "geo", "market", "vnd.youtube", "sms", "smsto");
				       isExternal = externalSchemes.contains(lastScheme);
				   } else {
				       isExternal = false;
				   }
				if (isExternal)
				{
					handleUrl( view, lastUri );
					return true;
				}
				else
					view.loadUrl(lastUrl);
				return true;
			}

			// Ordinary URLs are recorded and left for the WebView to load.
			lastUrl = urlString;
			return false;
		}

		/**
		 * Like openExternalIntent, this records lastUrl first; a zero resource id suppresses the
		 * toast.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int failToastRes)
		{
			lastUrl = uri.toString();
			try
			{
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				if (failToastRes != 0)
				{
					Toast.makeText(getApplicationContext(), failToastRes, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		private void showConnectionError(final WebView view, final String url)
		{
			// Only a failure of the page currently loading acts here, which filters out errors for
			// subresources and for pages already left behind.
			if (currentUrl != null && currentUrl.equals(url))
			{
				view.loadUrl("about:blank");
				// The dialog is skipped when the activity is paused or finishing, but the blank
				// page is still loaded.
				if (pageVisible && !isFinishing())
				{
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website712027.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null)
							{
								// Reads currentUrl at click time, so it retries whatever page last
								// started.
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
					});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Handles database quota requests and geolocation prompts for the WebView.
	 */
	private final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Each time the quota runs out it is set to twice the page's estimate, e.g. 5 MB
			// estimated becomes 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			boolean fineGranted = ContextCompat.checkSelfPermission(
					Website712027.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean coarseGranted = ContextCompat.checkSelfPermission(
					Website712027.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			// With both permissions already held, the origin is allowed at once without asking the
			// user.
			if (fineGranted && coarseGranted) {
				callback.invoke(origin, true, false);
				return;
			}

			// Parked here so onRequestPermissionsResult or the dialog below can answer the page
			// later.
			pendingLocationCallback = callback;
			pendingLocationOrigin = origin;

			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
					Website712027.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					Website712027.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

			// With no rationale to show, the system permission dialog is requested directly.
			if (!shouldShowRationale) {
				ActivityCompat.requestPermissions(
						Website712027.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST_CODE);
				return;
			}

			String message = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK leaves the callback pending for onRequestPermissionsResult; Cancel, like
					// dismissing the dialog, denies the origin at once.
					switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(
									Website712027.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST_CODE);
							break;
						default:
							break;

					}
				}
			};

			new android.support.v7.app.AlertDialog.Builder(Website712027.this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
				}
			})
			.create()
			.show();
		}
	}
}
