/*
 * Shows one web page inside a WebView and decides, for each navigation, whether the WebView loads
 * it or another app is started through an intent. onCreate installs ChromeClient and PageClient
 * and applies the settings before the first load, so the first page already passes through them.
 * PageClient keeps currentUrl, lastUrl and pageLoading up to date; the refresh menu item, the
 * connection-error dialog and its Retry button read these fields. A geolocation prompt from the
 * page is held in geoCallback and geoOrigin until the runtime permission answer arrives in
 * onRequestPermissionsResult. The resumed flag is switched by onResume and onPause, and it decides
 * whether the error dialog may be shown.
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
 * Activity whose WebView content comes from an asset page named in the launch intent, from saved
 * state, or from a URL string resource.
 */
public class Website712028 extends MivorioActivity {
        /**
         * Assigned from the layout in onCreate and null before that, which is why
         * invokeWebViewMethod and the refresh handler check it.
         */
        WebView webView;
        /**
         * Null until onCreateOptionsMenu runs, so every use checks it first.
         */
        MenuItem refreshItem;
        /**
         * Holds the WebView's pending location prompt while a rationale dialog or the system
         * permission dialog is open; onRequestPermissionsResult answers it and sets it back to
         * null.
         */
        private GeolocationPermissions.Callback geoCallback = null;
        private String geoOrigin = null;
        /**
         * -1 means the value has not been looked up yet; onCreate fills it only while it still
         * holds -1.
         */
        int adState = -1;
	    /**
	     * Both permissions are requested together; the result handler allows location only if
	     * every returned entry is granted.
	     */
	    private static String[] locationPermissions = new String[] {
        	    Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
	    };
        private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();
	    /**
	     * Request code matched in onRequestPermissionsResult; results with any other code go to
	     * the superclass.
	     */
	    protected static final int GEO_PERMISSION_REQ_CODE = 1;
	    private int pendingRequestCode = -1;
	    /**
	     * When true, handleUrlOverride loads web URIs in place and sends every other URI,
	     * including sms and smsto, through the external fallback branch.
	     */
	    private boolean externalLinksMode = false;
	    /**
	     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a
	     * menu built in the middle of a load still shows the progress view.
	     */
	    private boolean pageLoading = false;
	    /**
	     * When false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt
	     * at once.
	     */
	    private boolean geolocationEnabled = false;
	    /**
	     * Drives four settings in onCreate: built-in zoom, zoom support, overview mode and wide
	     * viewport. The on-screen zoom buttons stay hidden either way.
	     */
	    private boolean zoomSupported = true;

	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

        /**
         * Last URL whose load started, with about:blank excluded; refresh, Retry and the main-page
         * check in showConnectionError all use it.
         */
        private String currentUrl;
        
        protected boolean isDetailActivity() {
        	return false;
        }
        
        protected boolean isToolbarEnabled() {
        	return true;
        }
        
        @Override
        protected boolean isParentReachable() {
            return themeHelper.isParentReachable(this, "material");    
        }
        
        /**
         * Looks up a public no-argument WebView method by name and calls it on webView, so
         * onResume and onPause can be passed on. If the lookup, the access or the call fails, the
         * exception is swallowed and nothing changes; with a null webView nothing runs at all.
         */
        private void invokeWebViewMethod(String methodName){
        	if (webView != null){
	        	try {
	                WebView.class.getMethod(methodName).invoke(webView);
	            } catch (NoSuchMethodException e) {
	            	// ignore
				} catch (IllegalAccessException e) {
					// ignore
				} catch (InvocationTargetException e) {
					// ignore	
				}   
        	}
        }        
        
        /**
         * Answers the page's storage-quota and geolocation requests.
         */
        private final class ChromeClient extends WebChromeClient {
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
              // Grants twice the estimated size; for example, an estimate of 3,000,000 bytes gives
              // a quota of 6,000,000.
              quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }
            
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            	// The third argument false means WebView does not remember the answer, so the page
            	// can ask again later.
            	if(!geolocationEnabled){
            		callback.invoke(origin, false, false);
            		return;
            	}

        	    // Both permissions are already held, so the origin is allowed at once without any
        	    // dialog.
        	    if (ContextCompat.checkSelfPermission(Website712028.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && 
        	    		ContextCompat.checkSelfPermission(Website712028.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
        	    	callback.invoke(origin, true, false);	
        	    	return;
        	    }
        		// Stored before any dialog opens so the listeners and onRequestPermissionsResult
        		// can answer this prompt later. A newer prompt overwrites an older one that has
        		// not been answered.
        		geoCallback = callback;
        		geoOrigin = origin;
        		
        	    // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website712028.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                	ActivityCompat.shouldShowRequestPermissionRationale(Website712028.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {

            		String permissionReason = getString(R.string.location_permission_request);
                    
                	// OK starts the system request, whose result arrives in
                	// onRequestPermissionsResult; Cancel denies at once. Only these two buttons
                	// are set, so no other case is needed.
                	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	switch(which) {
	                            case DialogInterface.BUTTON_NEGATIVE:
		                    		geoCallback.invoke(geoOrigin, false, false);
	                               break;
	                            case DialogInterface.BUTTON_POSITIVE:
	        	        		    ActivityCompat.requestPermissions(Website712028.this, locationPermissions,
	        	        		                GEO_PERMISSION_REQ_CODE);
	        	        		    break;
                        	}
                        }
                    };
                	
                	// Dismissing the dialog without pressing a button still answers the callback,
                	// so the page is never left without a reply.
                	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                    		geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                	
                	//ask to allow browser to have permission, if user agrees, then call ActivityCompat.requestPermissions
                    new android.support.v7.app.AlertDialog.Builder(Website712028.this)
                        .setMessage(permissionReason)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create()
                        .show();
                    
                } else {
                	// No explanation needed, we can request the permission.            		
        		    ActivityCompat.requestPermissions(Website712028.this, locationPermissions,
        		                GEO_PERMISSION_REQ_CODE);
                }
            }
        }
        
        /**
         * Routes navigations, shows the connection-error dialog and switches the refresh item
         * between its progress view and normal state.
         */
        private final class PageClient extends WebViewClient {
        	/**
        	 * Last URL handled here, including ones passed to other apps; the about:blank branch
        	 * repeats it.
        	 */
        	String lastUrl = "";

        	@Override
        	public void onLoadResource (WebView view, String url){
        		
        	}
        	
        	@Override 
           	public WebResourceResponse shouldInterceptRequest (WebView view, String url){
        		return super.shouldInterceptRequest(view, url);	
           	}
        	
        	/**
        	 * lastUrl is recorded before the launch, so it is updated even when no app is found;
        	 * any exception gives a toast and false. No caller shown reads the result.
        	 */
        	private boolean startUriIntent(Uri uri, String type){
        		lastUrl = uri.toString();
        		try{
        			Intent intent = IntentLauncher.createIntent (uri, type);
       	        	startActivity(intent);
       	        	return true;
        		}
        		catch(Exception e){
        			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        			return false;
        		}
        	}
        	
        	/**
        	 * Starts a plain intent built from the action and URI. An errStrId of 0 suppresses the
        	 * toast; every call shown passes a non-zero id.
        	 */
        	private boolean startActionIntent(String action, Uri uri, int errStrId){
        		lastUrl = uri.toString();
      	        Intent intent;
	        	
        		try{
      	        	intent = new Intent(action, uri);
      	        	startActivity(intent);
      	        	return true;
        		}
        		catch(Exception e){
        	    	if (errStrId != 0)
        	    		Toast.makeText(getApplicationContext(), errStrId, Toast.LENGTH_SHORT).show();
        	    	return false;
        		}        		
        	}
        	
        	/**
        	 * Returns true when the WebView must not load the URI itself, and false to let it
        	 * load. The checks run in a fixed order: app links, then tel, then sms (only outside
        	 * externalLinksMode), mailto, geo, market and vnd.youtube, then externalLinksMode,
        	 * then the asset and blank cases. For example, a "tel:" link starts ACTION_DIAL with
        	 * the number taken from the URI, and the result is true even if no dialer exists.
        	 */
        	private boolean handleUrlOverride(WebView view, Uri uri){
        	    String scheme = uri.getScheme();
        	    String url = uri.toString();
        		
        		// Returns true even when the launch fails, so an app link never opens in the
        		// WebView.
        		if (UriUtils.isAppLink(uri)){
        			if (!IntentLauncher.launchUri(Website712028.this, uri)){
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        			}
        			lastUrl = uri.toString();
        			return true;
        		}
        		else if ("tel".equals(scheme)) {
        			startActionIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
        			return true;
        		}
                else if (!externalLinksMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                	startUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
                	return true;
                 }
        		else if ("mailto".equals(scheme)) {
        			startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
        			return true;
        		}
        		else if ("geo".equals(scheme)) {
        			startActionIntent(Intent.ACTION_VIEW,  IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        			return true;
        		}
        		else if ("market".equals(scheme)) {
        			startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        			return true;
        		}
        		else if ("vnd.youtube".equals(scheme)) {
        			startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
        			return true;
        		}
        		else if (externalLinksMode){
        			Uri fallbackUri = null;
        			String fallbackUrl = null;
        			boolean fallbackBuilt = false;
        			try{
        				if (UriUtils.isWebUri(uri)){
        					lastUrl = url;
        					return false;
        				}
        				fallbackUri = IntentFactory.resolveExternalUri(uri);
        				fallbackUrl = fallbackUri.toString();
        				fallbackBuilt = true;
        			}
        			catch(Exception e){
        				// fall through to the error message below
        			}
        			// A missing handler only gives a toast and the link still counts as handled.
        			// Any other exception skips to the messages below.
        			if (fallbackBuilt) {
	        			try {
		        			try {
		   						IntentLauncher.openUrl(view.getContext(), fallbackUrl);
		   	    			} catch (ActivityNotFoundException e){
		   	    				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		   	    			}
		   					lastUrl = fallbackUrl;
	    					return true;
		   	    		} catch (Exception e) {
		   	    			// ignore
						}
        			}
        			// Each path from here returns true, so the WebView never loads the link. The
        			// toast names the fallback URI if one was built, otherwise the original URI.
        			if (!UriUtils.isWebUri(uri))
        			{
       	   				if (fallbackUri != null) {
       	   					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
       	   					lastUrl = fallbackUrl;
       	   					return true;
       	   				}
       	   				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
       					lastUrl = url;
       	   				return true;
        			}
        			else
        			{
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
       					lastUrl = url;
       	   				return true;
        			}
        		}
        		else if ("file:///android_asset/webkit/".equals(url)){
        			return false;
        		}
        		else if ("about:blank".equalsIgnoreCase(url)) {
        			Uri testUri = Uri.parse(lastUrl);
        			boolean isAppScheme = false;
        			if (testUri != null){
            	        String testScheme = testUri.getScheme();
            	        isAppScheme = ("mivorio".equals(testScheme) || "tel".equals(testScheme) || "mailto".equals(testScheme)
               					 || "geo".equals(testScheme) || "market".equals(testScheme) || "vnd.youtube".equals(testScheme)
                				 || "sms".equals(testScheme) || "smsto".equals(testScheme));
        			}
                	if (isAppScheme){
                		handleUrlOverride(view, testUri);
                		return true;
        			}
        			view.loadUrl(lastUrl);
        			return true;
        		}
                // Any other URL is recorded and left for the WebView to load.
                lastUrl = url;
        		return false;
        	}
        	
            /**
             * Older callback that takes a URL string. A null or empty URL is blocked by returning
             * true.
             */
            public  boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		if (url == null || url.equals("")){
	    			lastUrl = url;
	    			return true;
	    		}
	        	
        	    return handleUrlOverride(view, Uri.parse(url));
            }
            
        	/**
        	 * API 24+ callback; the request URI goes straight to the handler with no empty check.
        	 */
        	@TargetApi(Build.VERSION_CODES.N)
	        @Override
        	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            	return handleUrlOverride(view, request.getUrl());
        	}	

			/**
			 * Acts only when the failing URL is the main page in currentUrl, so a failed image or
			 * script does not open the dialog. The blank page replaces the error page even when
			 * the activity is paused or finishing and no dialog is shown.
			 */
			private void showConnectionError(final WebView view, String url) {		
				if (currentUrl != null && currentUrl.equals(url)) {
					//prevent the default Android web view error page from showing
					view.loadUrl("about:blank");  

					if (!resumed || isFinishing())
						return;
					
					android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website712028.this);
					dialog.setTitle("No Internet connection");
					dialog.setMessage("Please check your connection and try again.");

					dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// Retry reloads currentUrl, which the blank page did not replace
							// because onPageStarted skips about:blank.
							if(currentUrl != null)
								view.loadUrl(currentUrl);						
						}
					});
					
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					});
					dialog.create().show();
				}
			}       	
			
            /**
             * Both error callbacks, the newer and the older one, feed the same main-page check.
             */
            @TargetApi(Build.VERSION_CODES.N)
			@Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
              showConnectionError(view,  request.getUrl().toString());
            }
            
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            	showConnectionError(view,  failingUrl);
            }
            
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	super.onReceivedSslError(view, handler, error);
            }

            /**
             * Stops the progress view and syncs cookies. After the blank error page finishes its
             * history is cleared, so canGoBack turns false and the back key leaves the activity.
             */
            public void onPageFinished(WebView view, String url) {
                pageLoading = false;
                if (refreshItem != null)
                	android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
                CookieSyncManager.getInstance().sync();
                
                if (url.equals("about:blank"))
                	view.clearHistory();
            }
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// about:blank is not recorded, so refresh and Retry still point at the real page.
            	if (!url.equals("about:blank")){
            		currentUrl = url;
            	}
            	pageLoading = true;
                updateRefreshItem();
            }
        }
        
        /**
         * Shows the progress layout in place of the refresh action; onPageFinished puts the plain
         * item back by setting the action view to null.
         */
        protected final void updateRefreshItem() {
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }

        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			
			// A preset adState is kept; it is only looked up while it still holds -1.
			if (adState == -1)
				adState = AppConfig.getAdState(this);

            setToolbarTitle(R.string.Website712028_activity_title);
            
            // Must run before the getInstance calls in onResume, onPause and onPageFinished.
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
            // The database path is built from the app's package name.
            webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
            webView.getSettings().setDomStorageEnabled(true);         
            
        	// On Lollipop and later, mixed content is allowed in compatibility mode and
        	// third-party cookies are accepted for this WebView.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);            	
        	}
            
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            	webView.getSettings().setPluginState(WebSettings.PluginState.ON);       
        	webView.getSettings().setBuiltInZoomControls(zoomSupported);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(zoomSupported);
            webView.getSettings().setLoadWithOverviewMode(zoomSupported);
            webView.getSettings().setUseWideViewPort(zoomSupported);
            
            // Downloads are passed to another app with the reported MIME type; if none can open
            // them, the URL goes to openUrlOrToast.
            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        	        Intent intent = new Intent (Intent.ACTION_VIEW);
        	        intent.setDataAndType(Uri.parse(url), mimetype);
        	        try {
        	        	startActivity(intent);
        	        }
        	        catch(ActivityNotFoundException e) {
  					   IntentLauncher.openUrlOrToast(webView.getContext(), url);
        	        }
                }
            });
 
			String page = "";
            Intent intent = getIntent();
			if (intent != null){
				page = intent.getStringExtra("net.mivorio.dev812742.app940733.NAVIGATION_PAGE");
			}
            
            if (page != null && !page.equals("")){
            	webView.loadUrl("file:///android_asset/Website712028" + page);
            }
            else if (savedInstanceState != null){
                  webView.restoreState(savedInstanceState);
            }
            else
                  webView.loadUrl(getString(R.string.Website712028_webview_content));                 
                  
            // Loaded here and again in onDelayedAdLoad into the same container.
            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
        }
        

		protected void onStart() {
			super.onStart();

		}
 
 		@Override
		public void onSaveInstanceState(Bundle outState){
              super.onSaveInstanceState(outState);
              // Paired with restoreState in onCreate, which uses it only when no page extra is
              // given.
              webView.saveState(outState);
        }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.webview_options_menu, menu);
            // If a page is already loading, the progress view appears as soon as the menu exists.
            refreshItem = menu.findItem(R.id.refresh);
            if(pageLoading)
                updateRefreshItem();
            return super.onCreateOptionsMenu(menu);
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.refresh:
            	if (webView != null) {
            		// currentUrl is loaded instead of calling reload, so after a connection error
            		// the failed page is tried again rather than the blank page.
            		if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
            		}
            		else
                        webView.reload();
            	}
                return true;

                default:
                    return super.onOptionsItemSelected(item);
            }    
        }
     	        
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        	switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
           	    // Back first walks the WebView history; only when there is none does the
           	    // superclass handle the key. HOME always goes to the superclass.
           	    if (webView.canGoBack()) {
                   webView.goBack();
                   return true;
           	    }
           	    break;
        	case KeyEvent.KEYCODE_HOME:
        		break;
        	}
        	return super.onKeyDown(keyCode, event);
        }
 
		@Override
		protected void onResume() {
			super.onResume();
			// The WebView is resumed and cookie syncing started; resumed then allows the
			// connection-error dialog.
			invokeWebViewMethod("onResume");
	        CookieSyncManager.getInstance().startSync();
	        resumed = true;
		}
		
        /**
         * Read by showConnectionError so no dialog opens while the activity is paused.
         */
        private boolean resumed;
		
		@Override
		protected void onPause() {
			super.onPause();
			// The WebView is paused and cookie syncing stopped; from here on connection errors
			// only show the blank page.
			invokeWebViewMethod("onPause");
	        CookieSyncManager.getInstance().stopSync();
	        resumed = false;
		}
 
		protected void onStop() {
			super.onStop();
		}
 
		protected void onDestroy() {
			super.onDestroy();
		}
		
	    @Override
	    public void onRequestPermissionsResult(int requestCode,
	                                           String permissions[], int[] grantResults) {
	        switch (requestCode) {
	            case GEO_PERMISSION_REQ_CODE: {
	                // Answered only if a prompt is waiting. Empty results count as denied, and any
	                // entry that is not granted denies location; for example, fine granted with
	                // coarse denied gives false. The fields are cleared afterwards so a second
	                // result cannot answer twice. A result with this code but no waiting prompt
	                // falls through to the superclass.
	                if (geoCallback != null && geoOrigin != null)
	                {
	                	// If request is cancelled, the result arrays are empty.
	                	boolean locationAllowed = grantResults.length > 0;
	                	for(int i = 0; i < grantResults.length; ++i){
	                		if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
	                			locationAllowed = false;
	                			break;
	                		}
	                	}
	                	
	                    geoCallback.invoke(geoOrigin, locationAllowed, false);
	                    geoCallback = null;
	                    geoOrigin = null;
	                    return;
	                }
	            }
	        }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
	    }
	    
        public String[] getParentClassNamesArray() {
        	// Parent class names come from the string-array resource.
        	return getResources().getStringArray(R.array.activity_000_classes);
        }
        
        protected void setContentView() {
    		setContentView(R.layout.webview_main);
        }		
        
        @Override 
        public void onBackPressed(){
            super.onBackPressed();
        }
        
        public void onDelayedAdLoad()
        {
            super.onDelayedAdLoad();
            // After the superclass's delayed handling, the content ad is loaded into the same
            // container used in onCreate.
            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
        }
        
        /**
         * Fixed label reported for this activity's type.
         */
        protected String getActivityTypeForAnalytics(){
        	return "Website";
        }
		
		protected String getActivityTitleForAnalytics() {
			return getString(R.string.Website712028_activity_title);
		}
}
