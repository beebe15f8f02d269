/*
 * Shows a gallery of bundled asset photos as a grid of square thumbnails, or as a list when
 * layoutType is 0. Tapping a thumbnail opens a detail activity at that position. A long press
 * opens a context menu that offers set as wallpaper and share, and the menu item id carries the
 * adapter position back to onContextItemSelected. Setting a wallpaper may first need the external
 * storage write permission. In that case the position waits in pendingPosition until
 * onRequestPermissionsResult calls setAsWallpaper. setAsWallpaper copies the asset to a public
 * Pictures folder, finds or adds its media store row and offers an attach chooser, with
 * WallpaperManager as a fallback, while a receiver registered in onCreate and released in
 * onDestroy reports direct wallpaper sets.
 */
package net.mivorio.dev812742.app940733;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery196316 extends MivorioActivity implements OnPhotoClickListener {

    int adState = -1;

    /**
     * Both flags are static so the static nested PhotoViewHolder can read them. wallpaperEnabled
     * is fixed when the class loads and gates the wallpaper menu entry, its handler and
     * setAsWallpaper.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !IntentLauncher.isWallpaperDisabled();

    private static ActivityHelper activityHelper = new ActivityHelper();
    
    private int lastPosition=-1;
    
    /**
     * Set just before each direct WallpaperManager.setStream call and cleared on IOException or by
     * the receiver after its toast. The chooser path never sets it, so no toast is shown there.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Final, so the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    
    /**
     * Both are computed in onCreate from the display width and stay 0 when the layout has no
     * recycler view.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    PhotoAdapter photoAdapter;
    
    // 0 = list layout, 1 = grid layout
    private int layoutType = 1;
    
    // Reference to the recycler view.
    protected RecyclerView recyclerView;
    // Reference to the layout manager for the recycler.
    protected RecyclerView.LayoutManager layoutManager;

    // fields for permission requests
    private int pendingPosition;
    /**
     * Set to 2 before a wallpaper permission request, so onRequestPermissionsResult can recognise
     * the answer and replay setAsWallpaper for pendingPosition.
     */
    int saveRequestCode;

    /**
     * An inner class rather than a static one, because it has to read and clear the activity's
     * wallpaperSetPending flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps send the same broadcast, and the flag keeps
            // those from showing the toast. Clearing it means only the first change after a set is
            // reported.
            if (wallpaperSetPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
    
    /**
     * @see MivorioActivity#getActivityTypeForAnalytics()
     */
    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }
    
    /**
     * @see MivorioActivity#getActivityTitleForAnalytics()
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196316_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * @see MivorioActivity#isToolbarEnabled()
     */
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }
    
    /**
     * @see MivorioActivity#getHandleCustomWindowColor()
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
    	return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }
    
    /**
     * @see MivorioActivity#isDetailActivity()
     */
    @Override
    protected boolean isDetailActivity() {
    	return false;
    }

    @Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

    /**
     * Takes one of three routes. Old platforms without set-as support write the asset straight to
     * the wallpaper. Otherwise the asset is copied to external storage and given a media store
     * URI, which goes to an ACTION_ATTACH_DATA chooser. If no app handles that chooser, the method
     * falls back to the platform wallpaper chooser or to a direct write.
     */
    private void setAsWallpaper(final int position) {
    	// test if set as wallpaper is enabled
    	if (!wallpaperEnabled) {
    		return;
    	}
    	
		// This branch skips the copy, the media store and the chooser, and always returns
		// afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
				&& !WallpaperSupport.isSetAsSupported()) {
			String srcFileName = getPhotoPath(position);
	        if (srcFileName != "") {
	    		try {
                    // Raised before setStream so the receiver can match the change broadcast that
                    // follows.
                    wallpaperSetPending = true;
		    		InputStream bitmapStream = getResources().getAssets().open(srcFileName);
		    		try {
		    			WallpaperManager.getInstance(this).setStream(bitmapStream);
		    		} finally {
		    			bitmapStream.close();
		    		}
	    	   	    getActivityTitleForAnalytics();
	    	   	    
	    	   	} catch (IOException e) {
                    // Reset on failure, so a later unrelated wallpaper change does not produce the
                    // success toast.
                    wallpaperSetPending = false;
		    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    	   	}
	        }
	        return;
		}
    	
		if (!wallpaperEnabled) {
			return;
		}
				
		// get the asset path
		String srcFileName = getPhotoPath(position);
        if (srcFileName == "") {
        	return;
        }
        
		// copy the asset to external storage and get its uri
		Uri attachUri = prepareWallpaperUri(position, wallpaperEnabled);
		File tempWallpaperFile = new File(attachUri.getPath());
		
		// look the file up in the media store
		String tempWallpaperFileFullPath = tempWallpaperFile.getAbsolutePath();
		Uri fileUri = null;
		// Matches rows whose DATA column equals the copy's absolute path, so a file already
		// indexed, for example by the scanner broadcast from prepareWallpaperUri, reuses its row
		// instead of gaining a duplicate.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { tempWallpaperFileFullPath }, null);

		// if the file is already in the media store, use its existing entry
		if (cursor!=null && cursor.moveToFirst()) {
			// Builds the row's content URI from its id; an id of 42 gives EXTERNAL_CONTENT_URI
			// with 42 appended as the last path segment.
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			cursor.close();
		}
		else{
			if (cursor != null) cursor.close();
			// A row is only inserted for a file that exists. When the copy failed,
			// prepareWallpaperUri deleted it, so the method ends here.
			if (tempWallpaperFile.exists()) {
				
			    ContentValues values = new ContentValues();
			    values.put(MediaStore.Images.Media.DATA, tempWallpaperFileFullPath);
			    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			else return;
		}		
		
		// insert can return null, and without a URI there is nothing to hand to the chooser.
		if (fileUri==null) return;
		
		Intent chooserIntent;
		// ACTION_ATTACH_DATA lets the user pick which app uses the image, such as a wallpaper
		// setter. The grant flags pass read and write access to the chooser's target, and NEW_TASK
		// is added to the chooser intent.
		Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		attachIntent.setDataAndType(fileUri, "image/*");		
		attachIntent.putExtra("mimeType", "image/*");
		attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));		
		chooserIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

		getActivityTitleForAnalytics();

		// see if there's a way to set as wallpaper. if not load the fallback
		// method
		try {
			startActivity(chooserIntent);
			
		} catch (ActivityNotFoundException ex) {
	    	// Tries the platform wallpaper chooser first. Only when none exists is the asset
	    	// written directly, the same way as the old-platform branch.
	    	if (WallpaperSupport.hasWallpaperChooser()) {
	    		WallpaperSupport.openWallpaperChooser(this);
	    		return;
	    	}
			try {
				if (srcFileName != "") {
		    		try {
                        wallpaperSetPending = true;
			    		InputStream bitmapStream = getResources().getAssets().open(srcFileName);
			    		try {
			    			WallpaperManager.getInstance(this).setStream(bitmapStream);
			    		} finally {
			    			bitmapStream.close();
			    		}
		    	   	    getActivityTitleForAnalytics();
		    	   	    
		    	   	} catch (IOException e) {
                        wallpaperSetPending = false;
			    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    	   	}
		        }
			} catch (NullPointerException nullex) {
			}
		}
	 	
    }

    private Uri prepareWallpaperUri(int position, boolean append) {
    	Uri wallpaperFileUri=null;
		File tempWallpaperFile=null;
		
		String wallpaperFilePath = getPhotoPath(position);
        if (wallpaperFilePath != "" )
        {
        	Uri wallpaperSrcUri = Uri.parse(wallpaperFilePath);
        	
			if (wallpaperSrcUri!=null)
			{
	        	String baseName = wallpaperSrcUri.getLastPathSegment();

	        	// The extension keeps its dot, so "photo.jpg" gives ".jpg".
	        	String ext = baseName.substring(baseName.lastIndexOf("."));
	        	// With append, the base name becomes "wallpaper" and the source extension is kept.
	        	// Without it, the original name stays unless it is null or empty, in which case
	        	// "image.jpg" is used.
	        	if (append)
	        	{
		        	if (baseName!=null && ! "".equals(baseName))
		        	{
		        		ext = baseName.substring(baseName.lastIndexOf("."));
		        		baseName = "wallpaper";
		        	}
		        	else 
		        	{
		        		baseName = "wallpaper";
		        		ext = ".jpg";
		        	}	        		
	        	}
	        	else
	        	{
		        	if (baseName!=null && ! "".equals(baseName))
		        	{
		        	}
		        	else 
		        	{
		        		baseName = "image";
		        		ext = ".jpg";
		        	}
	        	}
	        	
	        	// create the external storage directory if it doesn't exist
            	File captureDir;
				// From FROYO on, the platform's public Pictures directory is used. Earlier builds
				// form the same Pictures path under external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					 captureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
					                    File.separator +"Wakokin Abba Gida Gida");
				}
				else {
					String packagePictureFolderPath = Environment.getExternalStorageDirectory() 
					                            + File.separator + "Pictures" + File.separator
					                            ;
					captureDir = new File(packagePictureFolderPath+"Wakokin Abba Gida Gida");
				}
            	if (!captureDir.exists())
            	{
            		captureDir.mkdirs();
            	}
        		
            	String externalFileBase = captureDir.getAbsolutePath();
            	if (externalFileBase!=null)
            	{
            		externalFileBase = uniqueFileUri(externalFileBase, baseName, ext);
            	}
            	
            	if (externalFileBase!=null)
            	{
                	wallpaperFileUri = Uri.parse(externalFileBase);
	            	if (wallpaperFileUri!=null)
	    			{
	    				tempWallpaperFile = new File(wallpaperFileUri.getPath());
	    			}
            	}

            	// copy the file to external storage
        		if (tempWallpaperFile!=null)
        		{
	                try {     	                	
	        			// openFd works only for assets stored uncompressed in the APK. On an
	        			// IOException the partly written file is removed and the failure shown, but
	        			// the URI is still returned. setAsWallpaper then stops at its exists() check
	        			// unless a media store row is found.
	        			AssetFileDescriptor wallpaperFromAssets = getResources().getAssets().openFd(wallpaperFilePath);
	        			copyAssetToFile(wallpaperFromAssets, tempWallpaperFile);
	                    // Asks the media scanner to index the new file, so it can appear in the
	                    // media store.
	                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFileUri));
	                    
	        			
	                } catch (IOException e) {
	        			e.printStackTrace();
	        			tempWallpaperFile.delete();
	        			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                }
        		}
			}
        }
        return wallpaperFileUri;
	}

    /**
     * Tries baseName+ext, then inserts a counter 1, 2, … before ext until no file of that name
     * exists. For example, if wallpaper.jpg and wallpaper1.jpg exist, the result ends in
     * wallpaper2.jpg.
     */
    private static String uniqueFileUri(String captureDir, String baseName, String ext) {
		int uniqueCtr=0;
		// get a unique name
		String fileName=baseName+ext;
		File testFile = new File(captureDir, fileName);
		while (testFile.exists())
		{
			fileName=baseName+String.valueOf(++uniqueCtr)+ext;
			testFile = new File(captureDir, fileName);
		}
		return "file://" + captureDir + File.separator + fileName;
	}

	/**
	 * Streams the asset's bytes into the target file and rethrows any IOException after logging
	 * it, so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset,
			File tempWallpaperFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
    		// An 8 KiB buffer; each write uses only the count just read, so the last short chunk
    		// adds no stale bytes.
    		byte[] buffer = new byte[8 * 1024];  
        	in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(
            		 new FileOutputStream(tempWallpaperFile));

    		int read = 0;
    		while ((read = in.read(buffer)) != -1) {  
    			out.write(buffer, 0, read); 	
    		} 
        } catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
        	// Closes input before output, and closing the buffered output flushes its remaining
        	// bytes. A failure while closing is rethrown, so the caller treats the copy as failed.
        	try {
	            if (in != null)
	            {
	            	in.close();
	            }
	            if (out != null)
	            {
	            	out.close();
	            	out=null;
	            }
        	} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
        }
	}
    
	/**
	 * Maps an adapter position to an asset path under the gallery's asset folder, reloading the
	 * photo_files array on each call. The position must lie within that array, or the array access
	 * throws.
	 */
	private String getPhotoPath(final int position) {
		String[] photoFiles=getResources().getStringArray(R.array.Gallery196316_photo_files);
        if (photoFiles[position] != "")
        {
        	return "Gallery196316/gallery_940733_812742_196316/"+photoFiles[position];
        }
        return "";
    }
		
    @Override
    public void onCreate(Bundle state) {
    	super.onCreate(state);

        // register to receive wallpaper change notifications
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and released in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerReceiver(wallpaperChangeReceiver, filter);
    	
		// -1 marks the ad state as not yet read from AppConfig.
		if (adState==-1) {
			adState = AppConfig.getAdState(this);
		}
    	
        // set the title
        setToolbarTitle(R.string.Gallery196316_activity_title);

        // get the recycler view
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // determine the thumbnail size
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The thumbnail starts at a third of the shorter side. On a 1080×1920 display that is
            // min(360, 640) = 360, and on 1920×1080 it is min(640, 360) = 360.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);

            // determine how many columns to display based on thumbnail size
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width isn't an exact multiple: 1920/360 = 5.33
            // gives 6 columns, while 1080/360 = 3 stays at 3.
            if (columnCount < ((double)display.getWidth()/(double)thumbnailSize)) {
                columnCount++;
            }

            // set the width of the thumbnail to divide the screen width into equal sized columns
            thumbnailSize = display.getWidth() / columnCount;
            // Safe to declare because the item count comes from a fixed resource array.
            recyclerView.setHasFixedSize(true);
            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }


            // Set the layout manager onto our RecyclerView.
            recyclerView.setLayoutManager(layoutManager);
            // The activity passes itself as the click listener, so taps land in openPhotoDetail.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1)
            {
                // The spacing decoration is only added for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }
        
        // Load a banner ad.
        LinearLayout topAdLayout = findViewById(R.id.contentAdLayout);
        // Loads the content banner into its container; onDelayedAdLoad repeats the same call
        // later.
        AdLoader.loadAd(this, topAdLayout, AdConfig.AdPlacement.CONTENT);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * @see MivorioActivity#onDelayedAdLoad()
     */
    @Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        // Load the banner ad.
        LinearLayout topAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, topAdLayout, AdConfig.AdPlacement.CONTENT);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();        
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
    	// The item id is the adapter position set in onCreateContextMenu. -1 is
    	// RecyclerView.NO_POSITION, used for a holder that is no longer bound, and such items are
    	// passed to the superclass.
    	final int pos = item.getItemId();
    	
		if (pos == -1)
		{
			return super.onContextItemSelected(item);
		}
		
        // Group ids match menu.add in PhotoViewHolder: 1 is wallpaper and 3 is share.
        switch (item.getGroupId()) {
        case 1:
	    	// test if set as wallpaper is enabled
			if (wallpaperEnabled) {
				
				// Stored before any permission request, because the answer arrives later in
				// onRequestPermissionsResult, which needs both the code and the position.
				saveRequestCode = 2;
				pendingPosition = pos;
                /**
                 * If we don't have permission to save the photo to the SD card,
                 * ask for it.
                 */
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Only the OK button requests the permission. Cancel leaves the wallpaper
                        // unset and nothing is retried.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery196316.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, saveRequestCode);
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // No button clicked
                                        break;
                                }
                            }
                        };
                        final String message = getString(R.string.file_save_permission_request);
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener).create().show();

                    } else {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                saveRequestCode);
                    }
                } else {
                    // we have permission to save the file
                    setAsWallpaper(pos);

                }

			}
        
        	return true;

        // The shown menu never adds group 2; such an item is consumed without action.
        case 2:
        
        	return true;

        case 3:
        	{
		    	Intent sendIntent = null;
		    	
		    	// test if sharing is enabled
		    	if (shareEnabled) {
		        	sendIntent = new Intent(Intent.ACTION_SEND);
		        	sendIntent.setType("image/jpeg");
					String srcFileName = getPhotoPath(pos);
			        if (srcFileName != "")
			        {
			        	// Points the receiving app at the asset through this app's file asset
			        	// provider, with the asset path appended, so no copy to storage is made.
			        	Uri assetUri=Uri.parse("content://net.mivorio.dev812742.app940733.provider.FileAssetProvider/"+srcFileName);
				    	sendIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
				    	sendIntent = Intent.createChooser(sendIntent, 
				    			getString(R.string.share_using));
			        }
			        else
			        {
			        	sendIntent = null;
			        }
				}
			    


		    	if (sendIntent!=null)
		    	{
					startActivity(sendIntent);
		        	return true;
		    	}
        	}
        
        	// The item is consumed even when sharing is off and nothing was launched.
        	return true;

        default:
        
        	return super.onContextItemSelected(item);
        }    	    
	}

    /**
     * Binds thumbnails for each entry of the photo index array, loading them through the shared
     * ThumbnailCache and sizing every cell to the square computed by the activity.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {

        private final ThumbnailCache imageLoader;
        private int thumbnailSize;
        private final LayoutInflater inflater;

        String[] photoFiles=null;
        /**
         * The adapter reads photo_index_files, but getPhotoPath reads photo_files with the same
         * position. Both arrays must keep the same length and order.
         */
        int photoArrayResId = R.array.Gallery196316_photo_index_files;

        private OnPhotoClickListener clickListener;

        Resources resources;

        public PhotoAdapter(
                final Context context,
                final int size,
                final OnPhotoClickListener clickListener
        ) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
            resources=context.getResources();
            photoFiles=resources.getStringArray(photoArrayResId);
            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder
            // instances.
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            // Leave the image empty if there's nothing set.
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // Use the cached thumbnail if there is one; otherwise the task
                // is handed to the cache to load it.
                String srcFileName = "Gallery196316/gallery_940733_812742_196316/"+photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(photoHolder.thumbnail, srcFileName);
                // Because views are recycled, the tag records which path this view is bound to. It
                // is set before loadThumbnail and cleared when the cache returns a bitmap at once.
                photoHolder.thumbnail.setTag(srcFileName);
                BitmapDrawable drawable = imageLoader.loadThumbnail(srcFileName, task);
                if (drawable != null) {
                    // The image is already cached, so just set it.
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Every holder gets the same thumbnailSize, so all cells are equal squares.
            return new PhotoViewHolder(v, thumbnailSize, this.clickListener);
        }

        /**
         * The ViewHolder used for each photo in the Recycler view.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            /**
             * A reference to the click handling callbacks set by the owning activity.
             */
            private OnPhotoClickListener clickListener;

            public PhotoViewHolder(
                    final View itemView,
                    final int thumbnailSize,
                    OnPhotoClickListener clickListener
            ) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is only attached when at least one of its entries
                // could be added.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a thumbnailSize × thumbnailSize square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }


            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // place in the adapter.
                    final int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {

                final int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 marks the wallpaper entry and group 3 the share entry. The item id
                    // carries the position that onContextItemSelected reads back.
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);                
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }
    
    /**
     * Opens the detail activity at the clicked position.
     * @param position
     */
    @Override
    public final void openPhotoDetail(final int position) {
        try {
            // The detail class is looked up by name, and if it is absent the click silently does
            // nothing.
            Class<?> cls = Class.forName("net.mivorio.dev812742.app940733.Gallery196316_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP, together with the index_position extra, carries the tapped position to
            // the detail activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e) {
            // do nothing
        }

    }

    /* Callback received when a permissions request has been completed.
     *
     * @param requestCode  The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Matches the saveRequestCode set in onContextItemSelected. A denial falls through to
            // break, so no wallpaper is set.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setAsWallpaper(pendingPosition);

                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode,  permissions, grantResults);
            }

        }
    }
}
