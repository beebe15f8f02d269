/*
 * Converts a spacing in dp to pixels once, when the decoration is built. It then gives every cell
 * the same inset on all four sides, so there is one whole spacing between two cells and half a
 * spacing at the edges of the grid.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the cells of a grid: half the spacing on each side, so neighbours are a whole spacing
 * apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // Example: 8 dp at density 2 is 16 px, so the half is 8. The cast truncates, so 5 dp at
        // density 1.5 is 7.5 px, whose half, 3.75, becomes 3.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every cell gets the same insets, whatever its position or the state of the list.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
