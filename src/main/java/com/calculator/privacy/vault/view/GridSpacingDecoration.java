/*
 * Adds one pixel of spacing to each grid cell: always one at the bottom, and one on the left or
 * right depending on the cell's column. Only 2-, 3- and 4-column grids get horizontal spacing. The
 * RecyclerView must use a GridLayoutManager, because it is cast without a check.
 */
package com.calculator.privacy.vault.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childPos = parent.getChildAdapterPosition(view);

        // Views with no adapter position, such as those being removed, get no offsets.
        if (childPos == RecyclerView.NO_POSITION) {
            return;
        }

        int columnCount = layoutManager.getSpanCount();
        int index = layoutManager.getSpanSizeLookup().getSpanIndex(childPos, columnCount);


        boolean lastColumn = false;
        boolean firstColumn = false;

        // Each gap between columns gets exactly one pixel. In 2 columns index 1 gets a left
        // offset. In 3 columns index 0 gets a right offset and index 2 a left one. In 4 columns
        // indexes 0 and 1 get a right offset, index 3 a left one, and index 2 none.
        if (columnCount == 2) {
            if (index == 1) {
                firstColumn = true;
            }
        } else if (columnCount == 3) {
            if (index == columnCount - 1) {
                firstColumn = true;
            } else if (index == 0) {
                lastColumn = true;
            }
        } else if (columnCount == 4) {
            if (index == columnCount - 1) {
                firstColumn = true;
            } else if (index == 0 || index == 1) {
                lastColumn = true;

            }
        }

        // The values are raw pixels, so the gap does not scale with screen density.
        outRect.set(firstColumn ? 1 : 0,
                0,
                lastColumn ? 1 : 0,
                1);
    }

}
