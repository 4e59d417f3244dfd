/*
 * Reads a theme attribute through a TypedValue; resolveRefs set to true follows references, so
 * data holds the colour itself.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours of the current theme.
 */
public class ThemeResolver {
    /**
     * @return The theme's colorPrimary
     */
    public static int getColorTheme(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // If colorPrimary is not in the theme, resolveAttribute's false result is ignored and data
        // stays 0.
        return value.data;
    }
}
