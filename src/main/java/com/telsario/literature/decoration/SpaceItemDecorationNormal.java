/*
 * Every cell gets the same offsets whatever its position: half the horizontal gap on each side and
 * the whole vertical gap below.
 */
package com.telsario.literature.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of horizontalSpace pixels beside every cell and verticalSpace pixels below it.
 */
public class SpaceItemDecorationNormal extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpaceItemDecorationNormal(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Halving splits the gap between neighbours: 10 gives 5 per side, so cells sit 10 apart.
        // An odd value loses a pixel: 7 gives 3 and 3.
        outRect.left = horizontalSpace / 2;
        outRect.right = horizontalSpace / 2;
        outRect.bottom = verticalSpace;
    }
}
