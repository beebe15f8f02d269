/*
 * Shows the gallery photos in a swipeable pager, building one fragment per entry of the photo file
 * array, with a captions flag that the options menu toggles on every live page. Sharing wraps a
 * content URI for the photo's asset path in a chooser. Setting a wallpaper first secures storage
 * write permission, then either streams the asset into WallpaperManager or copies it into the
 * public Pictures folder, finds or inserts its MediaStore row and offers that row to an
 * attach-data chooser. A receiver registered in onCreate toasts success only while
 * wallpaperSetPending is set.
 */
package net.mivorio.dev812742.app940733;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Swipeable viewer for the photos of the gallery, with sharing and "set as wallpaper" support.
 */
public class Gallery196316_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * The ViewPager that will host the photos.
	 */
	PhotoViewPager photoPager;

	/**
	 * The adapter that will provide fragments for each of the photos.
	 */
	PhotoPagerAdapter pagerAdapter;
	int pendingPosition = -1;

	/**
	 * Static, so every instance shares one helper; in this class it is only consulted by
	 * isParentReachable.
	 */
	private static ActivityHelper themeChecker = new ActivityHelper();

	/**
	 * When true, onCreate opens the pager at the "index_position" extra instead of the first page.
	 */
	private boolean restoreIndexEnabled = true;
	/**
	 * Read once per instance; when false both menus drop their wallpaper entry and setAsWallpaper
	 * does nothing.
	 */
	private boolean wallpaperAllowed = !IntentLauncher.isWallpaperDisabled();
	/**
	 * Gates the share entries of both menus and the intent built by createShareIntent.
	 */
	private boolean shareAllowed = true;
	/**
	 * When false the captions toggle is removed from the options menu, and it is also the starting
	 * caption state for a fresh launch.
	 */
	private boolean captionsDefault = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a wallpaper stream is applied and cleared on failure or on the next
	 * wallpaper-changed broadcast, so only changes started from this screen produce the success
	 * toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Current caption visibility shared by the menu toggle, the page callbacks and every fragment
	 * getItem builds.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Fetched in onCreate and handed to each fragment, so it is null only before onCreate runs.
	 */
	private ThumbnailCache thumbnailCache = null;

	// Storage Permissions
	private int permissionRequestCode;

	/**
	 * Bundle key written by onSaveInstanceState and read by both onCreate and
	 * onRestoreInstanceState.
	 */
	private final static String KEY_CAPTIONS = "CaptionState";

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery196316_activity_title);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the two unpinned detail styles for their pinned counterparts, e.g. UnpinnedNoImage
		// becomes PinnedNoImage; any other style id passes through unchanged.
		int styleResId = super.getDetailOverridesResId();

		switch (styleResId) {
			case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
				styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
				break;

			case R.style.DetailOverrides_UnpinnedNoImage:
				styleResId = R.style.DetailOverrides_PinnedNoImage;
		}

		return styleResId;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery196316_activity_title);
		// A saved bundle wins, with true if the key is absent; a fresh launch falls back to
		// captionsDefault.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(KEY_CAPTIONS, true) : captionsDefault;

		thumbnailCache = ThumbnailCache.getInstance(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Only wallpaper-changed broadcasts reach the receiver, which reacts only while
		// wallpaperSetPending is set.
		registerReceiver(wallpaperReceiver, filter);

		// Create an adapter that when requested, will return a fragment representing an object in
		// the collection.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// ViewPager and its adapters use support library
		// fragments, so use getSupportFragmentManager.
		photoPager = findViewById(R.id.pager);
		// 16 dp converted to pixels for the screen density, e.g. 32 px of gap between pages at
		// density 2.0.
		photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		photoPager.setAdapter(pagerAdapter);
		// The activity itself hears page changes so it can push the caption state onto pages as
		// they appear.
		photoPager.setOnPageChangeListener(this);
		// A long press on the pager opens the menu built in onCreateContextMenu.
		registerForContextMenu(photoPager);

		if (restoreIndexEnabled) {
			int index = -1;
			Bundle params = getIntent().getExtras();
			if (params != null) {
				// A missing extra yields -1, which leaves the pager on its first page.
				index = params.getInt("index_position", -1);
			}

			if (index != -1) {
				// false jumps straight to the page without the smooth-scroll animation.
				photoPager.setCurrentItem(index, false);
			}
		}

		LinearLayout llAd = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, llAd, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Repeats the same content ad load into the same layout as onCreate.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(KEY_CAPTIONS, captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate, so both paths agree on the restored
			// caption state.
			captionsVisible = savedInstanceState.getBoolean(KEY_CAPTIONS, true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			//
			// Captions
			//

			if (!captionsDefault) {
				// With captions off by default there is no toggle to offer.
				menu.removeItem(R.id.captions);
			}

			//
			// Wallpaper
			//

			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		//
		// Share
		//

		if (shareAllowed) {
			// The share item is added in code rather than from the menu resource, always shown in
			// the toolbar with its own icon.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				share.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
										  ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		//
		// Wallpaper
		//

		if (wallpaperAllowed) {
			// Every context item has id 0; onContextItemSelected tells them apart by group id, 1
			// for wallpaper and 3 for share.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		//
		// Share
		//

		if (shareAllowed) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentPosition = photoPager.getCurrentItem();
		if (currentPosition != -1) {

			// Dispatches on the group id set in onCreateContextMenu.
			switch (item.getGroupId()) {
				case 1: {
					//
					// Wallpaper
					//

					// Set as wallpaper
					if (wallpaperAllowed) {
						requestStorageForWallpaper();
					}
					break;
				}

				// onCreateContextMenu adds no item in group 2, so this case only reports the item
				// as handled.
				case 2: {
					//
					// Open external
					//

					break;
				}

				case 3: {

					//
					// Share handler
					//

					if (shareAllowed) {
						Intent shareIntent = createShareIntent(currentPosition);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}

				// Unknown groups go to the superclass without reporting success here.
				default:
					return super.onContextItemSelected(item);
			}

			// Each handled group reports the selection as consumed.
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share: {
				int currentPosition = photoPager.getCurrentItem();
				Intent shareIntent = createShareIntent(currentPosition);
				// Unlike the context menu path, this starts the intent without a null check.
				startActivity(shareIntent);
				break;
			}

			case R.id.set_as_wallpaper: {
				requestStorageForWallpaper();
				break;
			}

			case R.id.captions: {
				// Toggle the captions on the current page
				captionsVisible = !captionsVisible;

				int currentPosition = photoPager.getCurrentItem();
				// Only the visible page gets reconfigure set to true; the others below are updated
				// with false.
				updateCaptionState(currentPosition, captionsVisible, true);

				// For all other pages, update caption state
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					// Only pages instantiated and not since destroyed still hold a live reference;
					// later pages pick up captionsVisible when getItem builds them.
					WeakReference<Fragment> reference = pagerAdapter.fragmentsByPosition.get(i);
					if (reference != null) {
						fragment = reference.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if (i != currentPosition) {
						if (frag != null) {
							frag.setCaptionState(captionsVisible, false);
						}
					}
				}
				break;
			}

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment representing an object in the
	 * collection.
	 */
	final public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps a pager position to the fragment instantiated there; weak references let the
		 * fragment manager release pages, and destroyItem clears an entry without removing its
		 * key.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int i) {

			// getItem reads three parallel arrays at the same index, so titles and captions must
			// be at least as long as the files array or this throws.
			Resources res = getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery196316_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery196316_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery196316_photo_captions);

				if (files != null && titles != null && captions != null) {
					// Same asset folder prefix that getPhotoPath builds, so sharing and wallpaper
					// code address the same file.
					String url = "Gallery196316/gallery_940733_812742_196316/" + files[i];
					String title = titles[i];
					String caption = captions[i];

					// The fragment starts with the caption state current at build time.
					return PhotoViewerFragment.newInstance(url, title, caption, captionsVisible, thumbnailCache);
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			Resources res = getResources();
			// The page count is the number of entries in the photo file array.
			return res.getStringArray(R.array.Gallery196316_photo_files).length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clearing the reference makes the caption loop in onOptionsItemSelected skip this
			// destroyed page.
			final WeakReference<Fragment> reference = fragmentsByPosition.get(position);
			if (reference != null) {
				reference.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached at this position, or calls
			// getItem to build one.
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;

				// Clears any older reference before the new one replaces it, so the map holds one
				// entry per position.
				WeakReference<Fragment> reference = fragmentsByPosition.get(position);
				if (reference != null) {
					reference.clear();
				}
				fragmentsByPosition.put(position, new WeakReference<Fragment>(fragment));
			}
			return result;
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Keep the caption state of the visible pages in sync while swiping
		updateCaptionState(position, captionsVisible, false);
		// During a swipe position is the left page and position + 1 the page coming in; on the
		// last page the extra index is out of range and updateCaptionState ignores it.
		updateCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Clears the pager's activeView whenever a new page is selected.
		photoPager.activeView = null;
		// Set the caption state on the selected page
		updateCaptionState(position, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Out-of-range positions are ignored; otherwise instantiateItem fetches the existing fragment
	 * for the position, or creates one, and passes it the state.
	 */
	private void updateCaptionState(int position, boolean state, boolean reconfigure) {

		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
			if (frag != null) {
				frag.setCaptionState(state, reconfigure);
			}
		}
	}

	/**
	 * Streams the asset into the file in 8 KiB chunks, logging and rethrowing any IOException
	 * after closing the streams.
	 */
	private static void copyAssetToFile(AssetFileDescriptor copyFrom, File copyTo) throws IOException {
		InputStream input = null;
		OutputStream output = null;

		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(copyFrom.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(copyTo));

			int read;

			// read returns -1 at the end of the asset, and only the bytes actually read are
			// written each pass.
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					// Closing the buffered output flushes the last partial buffer, so the file is
					// complete only once this returns.
					output.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	/**
	 * Copies the asset for position into a folder under public Pictures with a unique name, asks
	 * the media scanner to index it, and returns its file URI; returns null when the position has
	 * no path.
	 */
	private Uri exportPhotoToPictures(int position, boolean wallpaper) {

		String filePath = getPhotoPath(position);
		if (filePath != "") {
			//
			// Parse it into a Uri and then break it down into
			// it's basic components
			//

			Uri fileUri = Uri.parse(filePath);
			if (fileUri != null) {
				//
				// Grab file name from Uri
				//

				String filename = fileUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));
				String destination = null;

				// Sanity checks
				if (wallpaper) {

					if (filename != null && !"".equals(filename)) {
						// For wallpapers the base name becomes "wallpaper" while the extension is
						// kept, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so
						// on.
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						extension = ".jpg";
						filename = "wallpaper";
					}
				} else {
					// Non-wallpaper exports keep the original file name.
					if (filename == null || "".equals(filename)) {
						extension = ".jpg";
						filename = "image";
					}
				}

				//
				// Figure out what directory to save the file to
				//

				File file = null;

				// From Froyo on the system's public Pictures directory is used; older builds build
				// the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wakokin Abba Gida Gida");
				} else {
					file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wakokin Abba Gida Gida");
				}

				//
				// Make sure the directories exist
				//

				if (file.exists() == false) {
					// Creates any missing parent folders as well.
					file.mkdirs();
				}

				//
				// Figure out the path to the file and then
				// give it a unique name
				//

				String folderPath = file.getAbsolutePath();
				if (folderPath != null) {
					destination = uniqueFileUri(folderPath, filename, extension);
				}

				//
				// At this point we should have a valid destination
				// file path, so after we copy the file over, send
				// out a message to the media scanner to make all the
				// proper updates to the database
				//

				Uri destinationUri = null;
				File saveFile = null;
				if (destination != null) {
					destinationUri = Uri.parse(destination);
					if (destinationUri != null) {
						// getPath drops the file scheme, leaving the plain filesystem path to
						// write to.
						saveFile = new File(destinationUri.getPath());
					}
				}

				if (saveFile != null) {
					try {
						//
						// Create the actual file
						//

						copyAssetToFile(this.getResources().getAssets().openFd(filePath), saveFile);

						// Send an Intent to the MediaScannerService.
						// Indexing lets setAsWallpaper find the file in MediaStore by its path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partial copy and tells the user the wallpaper could not be
						// set.
						saveFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				// Returned even when the copy threw, after its partial file was removed;
				// setAsWallpaper still checks exportedFile.exists() before inserting a row.
				return destinationUri;
			}
		}
		return null;
	}

	/**
	 * Tries filename + ext, then filename1 + ext, filename2 + ext and so on; e.g. with
	 * wallpaper.jpg and wallpaper1.jpg present it returns a URI ending in wallpaper2.jpg.
	 */
	private static String uniqueFileUri(String path, String filename, String ext) {

		String sequenceString = filename + ext;

		// Append a counter until the file name is not taken yet
		File file = new File(path, sequenceString);
		int counter = 0;
		while (file.exists()) {
			counter++;
			sequenceString = filename + counter + ext;
			file = new File(path, sequenceString);
		}

		return "file://" + path + File.separator + sequenceString;
	}

	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Toasts once, then clears the flag so later changes made elsewhere stay silent.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * With write permission already granted it goes straight to setAsWallpaper; otherwise it asks,
	 * with an explanation dialog first when the system advises one, and the result arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestStorageForWallpaper() {

		// Permission request ID
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			//
			// Storage Write Access
			//

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);

				// Only the positive button requests the permission
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button requests the permission; cancel closes the
						// dialog without asking.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Gallery196316_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							}
						}
					}
				};

				// Build dialog explaining that we need access for wallpapers
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
			}
		} else {
			// We already have permission, so handle as normal
		   setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										 String permissions[], int[] grantResults) {
		switch (requestCode) {

			// Matches the request code 2 assigned in requestStorageForWallpaper.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission Granted
					setAsWallpaper(photoPager.getCurrentItem());
				}
				break;
			}

			default: {
				// Other request codes go to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Returns a chooser wrapping an ACTION_SEND intent for the photo, or null when sharing is off
	 * or the position has no path.
	 */
	private Intent createShareIntent(int position) {

		Intent shareIntent = null;

		// Check if option is enabled
		if (shareAllowed) {

			shareIntent = new Intent(Intent.ACTION_SEND);
			// The MIME type is image/jpeg for every photo whatever its extension.
			shareIntent.setType("image/jpeg");
			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				// The stream is a content URI whose path is the asset path, so the receiving app
				// reads it through the content provider at that authority rather than from a file.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev812742.app940733.provider.FileAssetProvider/" + photoPath));
			} else {
				shareIntent = null;
			}
		}

		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return null;
	}

	// Asset path of the photo at the given position, or an empty string
	private String getPhotoPath(int position) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery196316_photo_files);

		if (position >= 0 && position < photoFiles.length) {
			if (photoFiles[position] != "") {
				return "Gallery196316/gallery_940733_812742_196316/" + photoFiles[position];
			}
		}
		return "";
	}

	/**
	 * Applies the photo at position as wallpaper, either directly from the asset or through an
	 * exported copy and a set-as chooser.
	 */
	private void setAsWallpaper(final int position) {

		if (wallpaperAllowed) {

			// The direct path runs only below Gingerbread when WallpaperSupport.isSetAsSupported() is
			// false; every other build takes the export path.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperSupport.isSetAsSupported() == false) {

				final String photoPath = getPhotoPath(position);
				if (photoPath != "") {

					try {
						// Set before setStream so the wallpaper-changed broadcast it triggers
						// finds the flag true.
						wallpaperSetPending = true;

						InputStream stream = getResources().getAssets().open(photoPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery196316_Content.this);

						try {
							wallpaperManager.setStream(stream);
						} finally {
							// The asset stream is closed even if setStream throws.
							stream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						// Clears the flag on failure so no stray success toast appears later.
						wallpaperSetPending = false;
						Toast.makeText(Gallery196316_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {

				// Double check
				if (wallpaperAllowed) {
					final String photoPath = getPhotoPath(position);
					if (photoPath != "") {

						//
						// Now save picture to the gallery
						//

						Uri photoUri = exportPhotoToPictures(position, wallpaperAllowed);

						Uri mediaStoreUri = null;
						File exportedFile = new File(photoUri.getPath());
						String picturePath = exportedFile.getAbsolutePath();

						ContentResolver cr = getContentResolver();
						// Looks for an existing MediaStore row whose DATA column equals the
						// exported path, since the scan requested by the export may already have
						// indexed it.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.ImageColumns._ID},
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[]{picturePath}, null);

						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

							mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (exportedFile.exists()) {

							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, picturePath);
							mediaStoreUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// Closed whichever branch ran.
						if (cursor != null) {
							cursor.close();
						}

						if (mediaStoreUri != null) {
							// Start crop/set as activity
							Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							attachIntent.setDataAndType(mediaStoreUri, "image/*");
							attachIntent.putExtra("mimeType", "image/*");
							attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							attachIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
							// The chooser gets a new-task flag on top of its wrapped intent.
							attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							try {
								startActivity(attachIntent);
							}
							catch(ActivityNotFoundException e) {
								// Open the system wallpaper chooser if there is one
								if (WallpaperSupport.hasWallpaperChooser()) {
									// The system chooser takes over, so the direct stream fallback
									// below is skipped.
									WallpaperSupport.openWallpaperChooser(this);
									return;
								}

								// Otherwise just set the wallpaper from the asset
								try {
									if (photoPath != "") {
										try {
											// Same direct path as the pre-Gingerbread branch: flag
											// first, then stream the asset into WallpaperManager.
											wallpaperSetPending = true;

											InputStream stream = getResources().getAssets().open(photoPath);
											try {
												WallpaperManager.getInstance(this).setStream(stream);
											} finally {
												stream.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException e2) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e3) {
									// Ignored, nothing else to fall back to
								}
							}
						}
					}
				}
			}
		}
	}
}
