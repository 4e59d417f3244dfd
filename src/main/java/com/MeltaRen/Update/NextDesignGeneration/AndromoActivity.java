/*
 * Gives the gallery activities one shared startup and one Up path. onCreate applies the detail
 * style when isDetailActivity says so, then runs super.onCreate and the subclass's setContentView,
 * then hides the action bar or shows its Up arrow according to isToolbarEnabled and
 * isParentReachable. onOptionsItemSelected walks getParentClassNamesArray in order and starts the
 * first class that loads. ReachabilityChecker is a separate helper that compares a style name with
 * the navigation_style string.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every gallery activity: applies the detail overrides, sets the layout and the action
 * bar, and takes Up back to the first parent activity that exists.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overrides must be in the theme before the layout is inflated.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }

        super.onCreate(savedInstanceState);
        setContentView();

        // The support action bar can be null, as under a theme without one; then neither hiding
        // nor the Up arrow is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hiding takes priority: with the toolbar disabled the Up arrow is never enabled, even
            // when a parent is reachable.
            if (!isToolbarEnabled()) {
                actionBar.hide();
            } else if (isParentReachable()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Sets the activity's layout; called from onCreate.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    /**
     * @return The class names of the activities that Up may return to, in order of preference
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * @return Resource ID of the style applied over the theme of a detail activity
     */
    protected int getDetailOverridesResId() {
        // The default used by any detail activity that does not return a style of its own.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Called when ads may be loaded; subclasses load theirs here.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here only while isParentReachable holds; otherwise, and when no name in
        // the array loads, the item goes to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            for (String className : getParentClassNamesArray()) {
                try {
                    // Each name is loaded by reflection, and a name with no class throws
                    // ClassNotFoundException before anything is started, so the loop can move on
                    // to the next.
                    Intent intent = new Intent(this, Class.forName(className));
                    // CLEAR_TOP brings back a running instance of the parent and drops the
                    // activities above it, and finish removes this one, so Up does not stack a new
                    // parent on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                    // Try the next parent
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a parent activity is reachable in a navigation style.
     */
    public static class ReachabilityChecker {
        public boolean isReachable(Activity activity, String style) {
            // Matches only on an exact, case-sensitive string match; a null style gives false.
            return activity.getString(R.string.navigation_style).equals(style);
        }
    }
}
