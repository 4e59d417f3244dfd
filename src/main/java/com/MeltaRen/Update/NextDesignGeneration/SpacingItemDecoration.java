/*
 * Converts a dp spacing to pixels once and gives every cell the same inset on all four sides.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts a spacing, given in dp, between the cells of a grid: half of it on every side of each cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float dp) {
        // Scaled by the display density and rounded; 8 dp at density 2.0 is 16 px, so each side
        // gets 8 px and two neighbouring cells end up 16 px apart.
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same inset for every cell whatever its position, so the grid's outer edge gets half
        // the spacing found between cells.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
