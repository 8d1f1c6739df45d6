/*
 * Item decoration for grid lists that splits a gap between the columns and adds a bottom gap under
 * each single-span cell. It does nothing unless the layout manager is a GridLayoutManager.
 */
package com.zenrelin.ocamera.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridColumnSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSidePadding;
    private int mSpanCount;

    public GridColumnSpacingItemDecoration(int sidePadding, int spanCount) {
        mSidePadding = sidePadding;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Other layout managers get no offsets at all, so outRect stays as RecyclerView passed it.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);
        int column = layoutManager.getSpanSizeLookup().getSpanIndex(position, mSpanCount);

        // Skips views without an adapter position (-1) and any item spanning more than one column.
        if (position >= 0 && (spanSize <= 1)) {
            // Split the spacing between the two columns; every cell gets a bottom gap
            if (column % mSpanCount == 0) {
                  outRect.right = mSidePadding / 2;
            } else {
                  outRect.left = mSidePadding / 2;
            }
            outRect.bottom = mSidePadding;
        }
    }
}
