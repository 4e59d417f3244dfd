/*
 * A manual run rather than a check: it builds MainActivity, then prints its title and each list
 * item indented by two spaces, and asserts nothing.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher activity under Robolectric and prints what its screen lists.
 * Not part of the default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter adapter = StartScreenTest.galleryList(activity).getAdapter();
        System.out.println(activity.getTitle());
        // Walks the adapter rather than the views, so every row prints even if it was never laid
        // out.
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("  " + adapter.getItem(i));
        }
    }
}
