package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Simple extension to the {@link RecyclerView} which detaches the
 * corresponding {@link RecyclerView.Adapter} when the view is detached from a window.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The base class runs its own detach handling first. Then swapping in a null adapter, with
        // the flag set to true, removes and recycles the existing item views, so the adapter stops
        // holding this view.
        super.onDetachedFromWindow();

        /*
            Replace the adapter with null so it is detached from this view.
         */

        swapAdapter(null, true);
    }
}
