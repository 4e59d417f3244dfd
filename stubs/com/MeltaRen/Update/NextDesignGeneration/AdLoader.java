/*
 * Stand-in for the app's link to an ad network, which is not rebuilt here: it shows no ad and
 * leaves the ad slot hidden.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, String placement) {
        loadAd(activity, adLayout);
    }
}
