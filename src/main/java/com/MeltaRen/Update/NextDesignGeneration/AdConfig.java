package com.MeltaRen.Update.NextDesignGeneration;

/**
 * The app's ad settings.
 */
public class AdConfig {
    /**
     * The names of the places where ads are shown.
     */
    public static class AdPlacements {
        /**
         * The ad slot below a photo.
         */
        public static final String contentAdSlot = "content";
    }
}
