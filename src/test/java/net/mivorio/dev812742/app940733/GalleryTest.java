/*
 * Tests the gallery grid Gallery196316 as MainActivity's list opens it, and holds the shared
 * helpers that GalleryContentTest imports. WallpaperShadow captures the bytes passed to
 * WallpaperManager, and MediaStoreStandIn stands in for the media store so the app's path queries
 * and inserts land in a cursor the tests can read. contextMenu long-presses a view and clicks a
 * dialog item by title, and idleUntil pumps the main looper until an asynchronous result appears.
 * The set-as-wallpaper tests follow the whole path: the permission request, the copy into
 * wallpaperDir, the media scanner broadcast, the reuse of a store row, and the direct set through
 * WallpaperManager when no chooser can take the intent.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** The gallery grid, started as the launcher starts it, on the 1000x1920 screen its comments name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1920dp-mdpi", shadows = GalleryTest.WallpaperShadow.class)
public class GalleryTest {
    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class SDK 35 lacks
     * (android.app.wallpaper.WallpaperDescription) and cannot load; this one takes its place and
     * records the stream set as the wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static, so the test reads it after the activity's call; tests reset it to null before
         * each check.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = read(data);
            return 1;
        }
    }

    /**
     * The asset folder holding the photos; the share URI carries the same path after the provider
     * authority.
     */
    static final String DIR = "Gallery196316/gallery_940733_812742_196316/";

    /**
     * Up to 100 rounds of 50 ms each, about 5 seconds. Each round sleeps before idling, so results
     * that background threads post to the main thread get run; if the condition never holds, the
     * final assert fails.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The media store as a device keeps it for an app of target 28, which may name a file by its
     * path (_data); Robolectric's own fake refuses that, as the store does from target 29.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Column 0 is the id, which is always the row's position + 1 as insert assigns it, and
         * column 1 is the file path.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the exact selection "_data=? " (with the trailing space) is accepted; any other
            // selection fails the test.
            assertEquals(MediaStore.Images.Media.DATA + "=? ", selection);
            MatrixCursor found = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // A linear scan returning the ids of rows whose path equals args[0], or an empty
            // cursor when there are none.
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                if (rows.getString(1).equals(args[0])) found.addRow(new Object[]{rows.getLong(0)});
            }
            return found;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new id is count + 1, so ids run 1, 2, 3 in insertion order.
            rows.addRow(new Object[]{rows.getCount() + 1, values.getAsString(MediaStore.Images.Media.DATA)});
            // After addRow the count equals the id just given, so the returned URI ends in that
            // id.
            return ContentUris.withAppendedId(uri, rows.getCount());
        }
    }

    static MediaStoreStandIn mediaStore() {
        // Registered under MediaStore.AUTHORITY, so the app's resolver calls for the media store
        // reach this provider.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KiB reads until end of stream; the input is closed afterwards, but not if a
        // read throws.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String name) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(DIR + name));
    }

    static File wallpaperDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wakokin Abba Gida Gida");
    }

    /** Long-presses the view and picks the context menu item with that title. */
    static void contextMenu(View view, String title) {
        assertTrue(view.performLongClick());
        // The long press shows the context menu as an AlertDialog list, so the latest dialog is
        // the one to search.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by the text of their toString.
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                // Idling lets the work posted by the item click run before the caller checks
                // results.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    static Gallery196316 startGallery() {
        return Robolectric.buildActivity(Gallery196316.class).setup().get();
    }

    static View cell(Gallery196316 activity, int position) {
        // Only works for a position whose view holder is bound, because otherwise this lookup
        // returns null.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The photo was copied to Pictures/Wakokin Abba Gida Gida under that name, indexed, and its
     * media store row offered to a "set as" (ATTACH_DATA) chooser.
     */
    static void assertSetAs(MediaStoreStandIn store, Intent chooser, String photo, String copy) throws IOException {
        File file = new File(wallpaperDir(), copy);
        // The copy must match the packaged asset byte for byte.
        assertArrayEquals(asset(photo), read(new FileInputStream(file)));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // ids start at 1, so id − 1 gives the row that insert added for this file.
        store.rows.moveToPosition((int) ContentUris.parseId(attach.getData()) - 1);
        assertEquals(file.getAbsolutePath(), store.rows.getString(1));
    }

    @Test
    public void gridFromTheLauncherShowsOneSquareThumbnailPerPhotoInTheComputedColumns() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Item 13 in the launcher list opens the gallery; its start intent is then replayed into
        // the grid.
        list.performItemClick(null, 13, 13);
        Gallery196316 activity = Robolectric.buildActivity(Gallery196316.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Photo Gallery", activity.getTitle().toString());
        // min(1000/3, 1920/3) = 333 rounds up to 4 columns of 250
        assertEquals(4, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            final ImageView thumbnail = (ImageView) cell(activity, i).findViewById(R.id.thumbnail);
            // At mdpi one dp is one pixel, so each cell is 1000 / 4 = 250 pixels square.
            assertEquals(250, thumbnail.getLayoutParams().width);
            assertEquals(250, thumbnail.getLayoutParams().height);
            idleUntil(() -> thumbnail.getDrawable() != null);
            BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
            assertEquals(250, drawable.getBitmap().getWidth());
            assertEquals(250, drawable.getBitmap().getHeight());
        }
        // The ad layout stays hidden in this setup.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        Gallery196316 activity = startGallery();
        // Tapping cell 2 opens the viewer at index 2 ("Photo 3").
        cell(activity, 2).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery196316_Content.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Gallery196316_Content viewer = Robolectric.buildActivity(Gallery196316_Content.class, open).setup().get();
        assertEquals(2, viewer.photoPager.getCurrentItem());
        TextView title = (TextView) viewer.pagerAdapter.fragmentsByPosition.get(2).get().getView().findViewById(R.id.title);
        assertEquals("Photo 3", title.getText().toString());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoUnderAUniqueNameAndOffersItToAttachData() throws Exception {
        grantStorage();
        MediaStoreStandIn store = mediaStore();
        Gallery196316 activity = startGallery();
        contextMenu(cell(activity, 0), "Set as wallpaper");
        assertSetAs(store, shadowOf(activity).getNextStartedActivity(), "photo_1.jpg", "wallpaper.jpg");
        // The first broadcast the app sent is a media scan of the new copy.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(new File(wallpaperDir(), "wallpaper.jpg").getPath(), scan.getData().getPath());

        contextMenu(cell(activity, 1), "Set as wallpaper");
        assertSetAs(store, shadowOf(activity).getNextStartedActivity(), "photo_2.jpg", "wallpaper1.jpg");
        // Two copies give two store rows.
        assertEquals(2, store.rows.getCount());
        // a path the media store already knows keeps its row
        assertTrue(new File(wallpaperDir(), "wallpaper.jpg").delete());
        contextMenu(cell(activity, 2), "Set as wallpaper");
        // With wallpaper.jpg deleted, the name is free again. Its path already has a row, so the
        // query finds that row and no new insert is made.
        assertSetAs(store, shadowOf(activity).getNextStartedActivity(), "photo_3.jpg", "wallpaper.jpg");
        assertEquals(2, store.rows.getCount());
    }

    @Test
    public void setAsWallpaperAsksForStorageAndGoesOnOnlyWhenGranted() throws Exception {
        MediaStoreStandIn store = mediaStore();
        Gallery196316 activity = startGallery();
        contextMenu(cell(activity, 2), "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is checked, and the result below is fed back with the same code.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // When permission is denied, nothing is copied and no activity is started.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(new File(wallpaperDir(), "wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once refused, the rationale is shown first and its OK asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        contextMenu(cell(activity, 2), "Set as wallpaper");
        // The rationale is a support AlertDialog showing the file_save_permission_request text.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button made a new permission request.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity).getNextStartedActivity();
        grantStorage();
        // A granted result resumes the pending set as wallpaper for photo_3.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(store, shadowOf(activity).getNextStartedActivity(), "photo_3.jpg", "wallpaper.jpg");
    }

    @Test
    public void withoutATakerTheWallpaperChooserOrElseTheAssetIsSetAndToastedOnce() throws Exception {
        grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that no activity resolves fails, so the app
        // has to fall back.
        shadowOf(app).checkActivities(true);
        mediaStore();
        WallpaperShadow.wallpaper = null;
        Gallery196316 activity = startGallery();
        // a change made elsewhere is not toasted
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        contextMenu(cell(activity, 0), "Set as wallpaper");
        // With nothing to take the chooser, the asset's bytes go straight to
        // WallpaperManager.setStream.
        assertArrayEquals(asset("photo_1.jpg"), WallpaperShadow.wallpaper);
        // Two change broadcasts still give only one toast, so the toast follows the app's own set
        // once.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
        }
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "WallpaperChooser";
        // Once something resolves ACTION_SET_WALLPAPER, that intent is started instead and
        // setStream is never called.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), chooser);
        WallpaperShadow.wallpaper = null;
        contextMenu(cell(activity, 1), "Set as wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(WallpaperShadow.wallpaper);
    }

    @Test
    public void shareOffersTheProvidersContentUriWhichServesThePhoto() throws Exception {
        Gallery196316 activity = startGallery();
        contextMenu(cell(activity, 1), "Share");
        assertShareChooser(activity, shadowOf(activity).getNextStartedActivity(), "photo_2.jpg");
    }

    static void assertShareChooser(android.app.Activity activity, Intent chooser, String photo) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the asset folder and the file name.
        assertEquals("content://net.mivorio.dev812742.app940733.provider.FileAssetProvider/" + DIR + photo, uri.toString());
        // Opening the URI through the content resolver must yield the asset's exact bytes.
        assertArrayEquals(asset(photo), read(activity.getContentResolver().openInputStream(uri)));
    }
}
