/*
 * Starts the given intent from the given activity through one static method that keeps no state.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's activities.
 */
public class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
