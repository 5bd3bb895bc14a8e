/*
 * Sets per-item offsets for a grid RecyclerView, splitting one spacing value across columns so
 * that every cell gets equal space. With includeEdge the outer edges are padded as well, and
 * full-width items (found through the NBaseMultiAdapter data and SpanSize) get no horizontal
 * inset. Without includeEdge, only the gaps between cells are padded.
 */
package com.drarerix.numb.mythic.wouns.utils.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.wouns.list.multi.NBaseMultiAdapter;

import java.util.List;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Columns are derived from the position alone, which assumes each item takes exactly one
        // span.
        int column = position % spanCount; // item column

        if (includeEdge) {
            int size = 1;

            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter instanceof NBaseMultiAdapter) {
                NBaseMultiAdapter themeMultiAdapter = (NBaseMultiAdapter) adapter;
                List<?> data = themeMultiAdapter.getData();
                // The bounds check keeps getItem from being called with an out-of-range position,
                // such as the negative one returned for a view that is being removed.
                if (data.size() > position && position >= 0) {
                    Object o = themeMultiAdapter.getItem(position);
                    if (o instanceof SpanSize) {
                        SpanSize spanSize = (SpanSize) o;
                        size = spanSize.getSpanSize();
                    }
                }
            }

            // Integer arithmetic with spanCount 3 and spacing 30 gives left/right offsets of
            // 30/10, 20/20 and 10/30 for columns 0, 1 and 2. Each cell's total is 40, and every
            // inner gap is 10+20 or 20+10, which equals 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Items spanning the whole row drop both side insets, whatever column value was
            // computed.
            if (size == spanCount) {
                outRect.left = 0;
                outRect.right = 0;
            }

            // top edge
            outRect.bottom = spacing / 2;
            // Every item gets half the spacing at the bottom. First-row items add half at the top,
            // and position 0 alone gets the full spacing.
            if (position < spanCount) {
                outRect.top = spacing / 2;

                if (position == 0) {
                    outRect.top = spacing;
                }
            }

        } else {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of 0/20,
            // 10/10 and 20/0. The outer edges stay flush and each inner gap sums to 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)

            // top edge
            if (position >= spanCount) {
                // Only rows after the first get top spacing, so the first row sits flush with the
                // top.
                outRect.top = spacing; // item top
            }
        }
    }
}
