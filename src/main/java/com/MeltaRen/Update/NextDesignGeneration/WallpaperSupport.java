/*
 * Answers two fixed capability checks for setting a wallpaper, both always true, and opens the
 * system wallpaper picker through an app chooser.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.app.Activity;
import android.content.Intent;

/**
 * What this release of Android offers for setting a wallpaper.
 */
public class WallpaperSupport {
    /**
     * @return Whether the "set as" chooser (ACTION_ATTACH_DATA) is offered
     */
    public static boolean isChooserSupported() {
        // ACTION_ATTACH_DATA and MediaStore, which the chooser takes, are in every release.
        return true;
    }

    /**
     * @return Whether the system wallpaper picker can stand in for the chooser
     */
    public static boolean hasFallback() {
        // ACTION_SET_WALLPAPER is in every release.
        return true;
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void openFallback(Activity activity) {
        // ACTION_SET_WALLPAPER is wrapped in a chooser with no title, so the user picks among
        // every app that handles it.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
