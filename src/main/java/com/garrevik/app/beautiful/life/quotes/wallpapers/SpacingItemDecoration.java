/*
 * Adds the same pixel inset on all four sides of every item, so two neighbouring cells end up
 * twice that distance apart.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Leaves the given number of dp of space around each cell of a grid. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Context context, float dp) {
        // Converted once using the display density and truncated to a whole pixel: 4 dp at density
        // 1 gives 4 px, and 3 dp at density 1.5 gives 4 px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
