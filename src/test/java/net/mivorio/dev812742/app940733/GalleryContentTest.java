package net.mivorio.dev812742.app940733;

import static net.mivorio.dev812742.app940733.GalleryTest.assertSetAs;
import static net.mivorio.dev812742.app940733.GalleryTest.assertShareChooser;
import static net.mivorio.dev812742.app940733.GalleryTest.contextMenu;
import static net.mivorio.dev812742.app940733.GalleryTest.idleUntil;
import static net.mivorio.dev812742.app940733.GalleryTest.mediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The photo viewer, started as the grid starts it (on the grid's screen, as the cached thumbnails are sized for it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1920dp-mdpi", shadows = GalleryTest.WallpaperShadow.class)
public class GalleryContentTest {

    static ActivityController<Gallery196316_Content> viewer(int index) {
        // index_position selects the page the pager opens on, 0-based: index 1 shows "Photo 2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery196316_Content.class)
                .putExtra("index_position", index);
        // setup takes the activity through create, start and resume, so the pager has made its
        // first pages by the time this returns.
        return Robolectric.buildActivity(Gallery196316_Content.class, intent).setup();
    }

    static View page(Gallery196316_Content activity, int position) {
        // The position has to be one the pager has already made, since get(position) is read
        // without a check.
        return activity.pagerAdapter.fragmentsByPosition.get(position).get().getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void assertCaptions(Gallery196316_Content activity, int visibility) {
        // Walks every position the pager has made and skips entries whose reference has been
        // cleared.
        for (int i : activity.pagerAdapter.fragmentsByPosition.keySet()) {
            if (activity.pagerAdapter.fragmentsByPosition.get(i).get() != null) {
                assertEquals(visibility, page(activity, i).findViewById(R.id.caption).getVisibility());
            }
        }
    }

    /** The page's photo arrives through Glide, decoded as GlideConfiguration asks. */
    static void assertPhotoLoaded(View page) throws InterruptedException {
        final ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo is set asynchronously, so the check waits for a drawable before it inspects
        // one.
        idleUntil(() -> photo.getDrawable() != null);
        Drawable drawable = photo.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // When the image arrives with a crossfade it is wrapped in a TransitionDrawable, and
            // layer 1 holds the loaded image.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Expects ARGB_8888 bitmaps, as the class comment says GlideConfiguration requests.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) drawable).getBitmap().getConfig());
    }

    @Test
    public void opensAtTheIndexAndSwipesBetweenPhotosWithTheirTitlesAndCaptions() throws Exception {
        Gallery196316_Content activity = viewer(1).get();
        // Opened at index 1, the pager shows the second photo.
        assertEquals(1, activity.photoPager.getCurrentItem());
        assertEquals("Photo Gallery", activity.getTitle().toString());
        assertEquals("Photo 2", text(page(activity, 1), R.id.title));
        assertEquals("The second photo", text(page(activity, 1), R.id.caption));
        assertPhotoLoaded(page(activity, 1));

        // Idling after setCurrentItem lets the pager make and bind the new page before it is read.
        activity.photoPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo 3", text(page(activity, 2), R.id.title));
        assertEquals("The third photo", text(page(activity, 2), R.id.caption));
        assertPhotoLoaded(page(activity, 2));
        activity.photoPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo 1", text(page(activity, 0), R.id.title));
    }

    @Test
    public void captionsItemHidesAndShowsTheCaptionsOnEveryPage() {
        ActivityController<Gallery196316_Content> controller = viewer(0);
        Gallery196316_Content activity = controller.get();
        assertCaptions(activity, View.VISIBLE);
        // The captions item flips visibility on every page that already exists.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaptions(activity, View.GONE);
        // pages made after the toggle, and after the screen is made again, keep it
        activity.photoPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(activity, 2).findViewById(R.id.caption).getVisibility());
        // After recreate, the pager keeps item 2 and the pages keep the hidden captions.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.photoPager.getCurrentItem());
        assertCaptions(activity, View.GONE);
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaptions(activity, View.VISIBLE);
    }

    @Test
    public void shareAndSetAsWallpaperFromTheMenuAndTheContextMenu() throws Exception {
        // Set as wallpaper copies the photo to external storage, so the write permission is
        // granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryTest.MediaStoreStandIn store = mediaStore();
        Gallery196316_Content activity = viewer(1).get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());

        shadowOf(activity).clickMenuItem(R.id.share);
        assertShareChooser(activity, shadowOf(activity).getNextStartedActivity(), "photo_2.jpg");
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The first copy is named wallpaper.jpg.
        assertSetAs(store, shadowOf(activity).getNextStartedActivity(), "photo_2.jpg", "wallpaper.jpg");

        activity.photoPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        contextMenu(activity.photoPager, "Share");
        assertShareChooser(activity, shadowOf(activity).getNextStartedActivity(), "photo_3.jpg");
        contextMenu(activity.photoPager, "Set as wallpaper");
        // wallpaper.jpg still exists from the menu path, so this copy becomes wallpaper1.jpg.
        assertSetAs(store, shadowOf(activity).getNextStartedActivity(), "photo_3.jpg", "wallpaper1.jpg");
    }

    @Test
    public void aDeviceThatForbidsSettingTheWallpaperGetsNoSuchItem() {
        Context app = RuntimeEnvironment.getApplication();
        // With DISALLOW_SET_WALLPAPER set for this user, the viewer leaves the wallpaper item out
        // of its menus.
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, true);
        Gallery196316_Content activity = viewer(0).get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));
        contextMenu(activity.photoPager, "Share");
        // Share still works from the context menu and opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void upFromEitherScreenReturnsToTheLauncher() {
        // Both the grid and the viewer are checked the same way.
        Activity[] screens = {Robolectric.buildActivity(Gallery196316.class).setup().get(), viewer(0).get()};
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            // Up starts the launcher with CLEAR_TOP and finishes the screen it left.
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(screen.isFinishing());
        }
    }
}
