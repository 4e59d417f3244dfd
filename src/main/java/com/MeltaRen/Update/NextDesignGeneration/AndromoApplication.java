/*
 * Keeps the application context in a static field from onCreate, so getAppContext returns null
 * until the application object has been created.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none of its own.
 */
public class AndromoApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
