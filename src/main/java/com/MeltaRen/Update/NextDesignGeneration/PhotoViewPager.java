/*
 * A ViewPager that carries one public, mutable pan position shared by the page viewers; it starts
 * null and this class neither sets nor reads it. The two constructors serve creation in code and
 * inflation from XML.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo viewers.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Where the photo shown is panned to; the viewers reset it when another page is selected.
     */
    public PointF panPosition;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
