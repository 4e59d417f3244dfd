/*
 * Checks MainActivity's list under Robolectric: ten titles, and that tapping a row starts the
 * class named at the same index of the targets. galleryList is shared with the other tests.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Class-name prefix with a trailing dot, so a simple class name can be appended.
     */
    static final String PACKAGE = "com.MeltaRen.Update.NextDesignGeneration.";

    static ListView galleryList(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // MainActivity sets the ListView as its content view, so it is the first and only child of
        // the content frame.
        return (ListView) content.getChildAt(0);
    }

    @Test
    public void listsTheTenGalleriesAndStartsTheChosenOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = galleryList(activity);

        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Livery 1", list.getAdapter().getItem(0).toString());
        assertEquals("Livery 10", list.getAdapter().getItem(9).toString());

        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Row 1 starts an index activity and row 7 a _Content viewer directly; both intents are
        // only recorded, not run.
        assertEquals(PACKAGE + "Gallery225298", started.getComponent().getClassName());

        list.performItemClick(null, 7, 7);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PACKAGE + "Gallery225305_Content", started.getComponent().getClassName());
    }
}
