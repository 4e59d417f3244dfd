/*
 * Drives the gallery index screens under Robolectric, starting from the start screen.
 * openFromStartScreen taps a row of MainActivity and builds whichever activity it asked for,
 * settle lets background image decodes post back to the main looper, and cell and
 * chooseFromContextMenu pick a grid cell and a context menu entry. The tests check thumbnails,
 * sharing through the file provider and Up navigation for every position in INDEX_POSITIONS.
 * ViewerTest reuses these helpers.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
    /** The start screen's positions of the nine galleries that have an index. */
    static final int[] INDEX_POSITIONS = {0, 1, 2, 3, 4, 5, 6, 8, 9};

    /** Chooses a gallery on the start screen and starts the activity that it asks for. */
    static Activity openFromStartScreen(int position) throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // performItemClick fires MainActivity's listener with this position, which ignores the
        // null view.
        StartScreenTest.galleryList(start).performItemClick(null, position, position);
        // Robolectric records the intent instead of starting it, so the activity is built by hand
        // from its class name with the same intent.
        Intent intent = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the background decodes have reached it. */
    static void settle() throws InterruptedException {
        // At most 20 rounds of 20 ms, about 400 ms in all; a decode that takes longer is not
        // waited for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            // idle runs the tasks posted so far, such as onPostExecute; the sleep gives the pool
            // threads time to finish first.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The cell of the index grid at this position, once the thumbnails have loaded. */
    static View cell(Activity index, int position) throws InterruptedException {
        RecyclerView recycler = index.findViewById(R.id.recycler);
        settle();
        // Throws NullPointerException if the position has no view holder, as for a cell that was
        // not laid out.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Chooses the item of the context menu shown last that has this title. */
    static void chooseFromContextMenu(String title) {
        // The cast makes the test fail unless the latest dialog is an AlertDialog; its rows are
        // matched by their title text.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // No match fails the test with the missing title, rather than letting it go on without a
        // click.
        throw new AssertionError("no " + title + " in the context menu");
    }

    @Test
    public void indexShowsItsThumbnails() throws Exception {
        for (int position : INDEX_POSITIONS) {
            Activity index = openFromStartScreen(position);
            ImageView thumbnail = cell(index, 0).findViewById(R.id.thumbnail);
            RecyclerView recycler = index.findViewById(R.id.recycler);
            String name = index.getClass().getSimpleName();
            // Every index must list three photos and have exactly one item decoration.
            assertEquals(name, 3, recycler.getAdapter().getItemCount());
            assertEquals(name, 1, recycler.getItemDecorationCount());
            assertNotNull(name, thumbnail.getDrawable());
            // The content ad layout must be hidden on every index.
            assertEquals(View.GONE, index.findViewById(R.id.contentAdLayout).getVisibility());
        }
    }

    @Test
    public void longPressSharesThePhotoThroughFileAssetProvider() throws Exception {
        for (int position : INDEX_POSITIONS) {
            Activity index = openFromStartScreen(position);
            // Long-pressing the third cell, position 2, must be handled, which opens the context
            // menu.
            assertTrue(cell(index, 2).performLongClick());
            chooseFromContextMenu("Share");

            Intent chooser = shadowOf(index).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Built from the class name and the start-screen position, so position 2 expects
            // <class name>/gallery_2/photo_3.jpg.
            String asset = index.getClass().getSimpleName() + "/gallery_" + position + "/photo_3.jpg";
            assertEquals(Uri.parse("content://" + FileAssetProviderTest.AUTHORITY + "/" + asset),
                    share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void upReturnsToTheStartScreen() throws Exception {
        for (int position : INDEX_POSITIONS) {
            AppCompatActivity index = (AppCompatActivity) openFromStartScreen(position);
            assertTrue((index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // Together these match AndromoActivity's Up path: arrow enabled, MainActivity started
            // with CLEAR_TOP, and the index finishing.
            assertTrue(shadowOf(index).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(index).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(index.isFinishing());
        }
    }
}
