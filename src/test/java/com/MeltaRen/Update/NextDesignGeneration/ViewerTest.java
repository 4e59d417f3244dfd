/*
 * Exercises the photo viewer activities, whose simple names end in _Content, for all ten
 * galleries. openViewer reaches a viewer as a user would, through the index grid when the opened
 * screen has a recycler and otherwise by rebuilding the opened activity from its own intent, then
 * lets the image decodes settle. The tests cover the starting page and paging, sharing from the
 * action bar and the long-press menu, a share that cannot write its copy, and caption visibility
 * after recreation. page and asset map a pager position to its fragment's view and its asset path.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /** The start screen's positions of all ten galleries. */
    static final int[] ALL_POSITIONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /** Opens a gallery's viewer the way the app does: through its index where it has one. */
    static ActivityController<? extends Activity> openViewer(int position) throws Exception {
        Activity opened = IndexScreenTest.openFromStartScreen(position);
        Intent intent;
        // A screen with a recycler is an index; tapping its second cell must start the viewer with
        // index_position 1.
        if (opened.findViewById(R.id.recycler) != null) {
            IndexScreenTest.cell(opened, 1).performClick();
            intent = shadowOf(opened).getNextStartedActivity();
            assertEquals(1, intent.getIntExtra("index_position", -1));
        } else {
            // Without a recycler the opened screen is already a viewer, as for position 7, so its
            // own intent builds a fresh, set-up instance.
            intent = opened.getIntent();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Whichever way it was reached, the activity built must be a viewer, checked by its name
        // ending.
        assertTrue(type.getSimpleName().endsWith("_Content"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        IndexScreenTest.settle();
        return controller;
    }

    static PhotoViewPager pager(Activity viewer) {
        return viewer.findViewById(R.id.pager);
    }

    static View page(Activity viewer, int position) {
        PhotoViewPager pager = pager(viewer);
        // instantiateItem hands back the fragment the adapter holds for the position, whose view
        // carries the photo, title and caption.
        return ((PhotoViewerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
    }

    /** The asset of a page: "GalleryNNNNNN/gallery_K/photo_N.jpg". */
    static String asset(Activity viewer, int start, int page) {
        // page is zero-based while files are numbered from 1, so page 1 with start 4 in
        // Gallery225299_Content gives Gallery225299/gallery_4/photo_2.jpg.
        return viewer.getClass().getSimpleName().replace("_Content", "") + "/gallery_" + start + "/photo_" + (page + 1) + ".jpg";
    }

    @Test
    public void viewerOpensAtTheTappedPhotoAndPages() throws Exception {
        for (int position : ALL_POSITIONS) {
            AppCompatActivity viewer = (AppCompatActivity) openViewer(position).get();
            String name = viewer.getClass().getSimpleName();
            // Viewers opened from an index start at the tapped photo, index 1; position 7 has no
            // index and starts at 0.
            int expected = position == 7 ? 0 : 1;
            PhotoViewPager pager = pager(viewer);

            assertEquals(name, expected, pager.getCurrentItem());
            View page = page(viewer, expected);
            // Titles and captions are one-based: page 1 of position 0 shows Photo 2 and Livery 1,
            // photo 2.
            assertEquals(name, "Photo " + (expected + 1), ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(name, "Livery " + (position + 1) + ", photo " + (expected + 1),
                    ((TextView) page.findViewById(R.id.caption)).getText().toString());
            assertNotNull(name, ((ImageView) page.findViewById(R.id.photo)).getDrawable());
            assertEquals(name, "Livery " + (position + 1), viewer.getSupportActionBar().getTitle().toString());
            assertTrue(name, (viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // A pan position is planted first so the page change can be seen to reset it to null.
            pager.panPosition = new android.graphics.PointF(1, 1);
            pager.setCurrentItem(expected + 1);
            assertEquals(name, expected + 1, pager.getCurrentItem());
            assertNull(name, pager.panPosition);
        }
    }

    /** Checks a share chooser: a FileProviderWrapper URI, readable, with the photo's bytes. */
    static void assertSharesPhoto(Activity viewer, String asset) throws Exception {
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent must grant read access to its URI, and its stream must be the
        // provider's copy, byte for byte equal to the asset.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.MeltaRen.Update.NextDesignGeneration.provider", uri.getAuthority());
        // Reading through the content resolver proves the URI actually opens, not just that its
        // authority is right.
        assertArrayEquals(FileAssetProviderTest.asset(asset),
                FileAssetProviderTest.read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)));
    }

    @Test
    public void shareFromTheActionBarAndTheLongPressMenu() throws Exception {
        for (int position : ALL_POSITIONS) {
            Activity viewer = openViewer(position).get();
            int current = pager(viewer).getCurrentItem();

            // The share menu item must be handled, and the shared asset is the current page's.
            assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
            assertSharesPhoto(viewer, asset(viewer, position, current));

            // Long-pressing the current page's photo must reach the same Share action through the
            // context menu.
            assertTrue(page(viewer, current).findViewById(R.id.photo).performLongClick());
            IndexScreenTest.chooseFromContextMenu("Share");
            assertSharesPhoto(viewer, asset(viewer, position, current));
        }
    }

    @Test
    public void shareThatCannotCopyThePhotoStartsNothing() throws Exception {
        // A plain file where the files folder should be: the copy made for sharing can't be written.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Both steps must succeed: delete fails on a folder that still holds files, and
        // createNewFile fails if anything remains at the path.
        assertTrue(files.delete() && files.createNewFile());
        for (int position : ALL_POSITIONS) {
            Activity viewer = openViewer(position).get();

            assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
            // The menu click is still handled, but when the copy fails no chooser may be started.
            assertNull(viewer.getClass().getSimpleName(), shadowOf(viewer).getNextStartedActivity());
        }
    }

    @Test
    public void captionStateComesBackOnRecreation() throws Exception {
        for (int position : ALL_POSITIONS) {
            ActivityController<? extends Activity> controller = openViewer(position);
            String name = controller.get().getClass().getSimpleName();
            Bundle saved = new Bundle();
            // The saved state must carry a CaptionState entry for every viewer.
            controller.saveInstanceState(saved);
            assertTrue(name, saved.containsKey("CaptionState"));

            // Off by default; were the state lost, the viewers would fall back to showing captions.
            controller.recreate();
            IndexScreenTest.settle();
            Activity viewer = controller.get();
            View page = page(viewer, pager(viewer).getCurrentItem());
            // Checked on the current page after recreation and settle, so the restored pager and
            // fragment views are in place.
            assertEquals(name, View.GONE, page.findViewById(R.id.captions).getVisibility());
        }
    }
}
