/*
 * Reports the paging position of a RecyclerView gallery. On each draw pass it finds the first
 * fully visible item and forwards that index, with the item count, to a registered indicator.
 */
package com.drarerix.numb.mythic.album.utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryDecoration extends RecyclerView.ItemDecoration {
    private GalleryIndexIndicator indexIndicator;
    /**
     * Stays NO_POSITION until a draw finds a fully visible item while an indicator is set, and
     * otherwise keeps the last reported index.
     */
    private int                   currentPos = RecyclerView.NO_POSITION;

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager != null) {
                int currentPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (currentPos != RecyclerView.NO_POSITION && indexIndicator != null) {
                    this.currentPos = currentPos;
                    // For example, with 5 items and the third one fully shown, the indicator
                    // receives (2, 5).
                    indexIndicator.getIndexIndicator(currentPos, itemCount);
                }
            }
        }
    }

    public void setIndexIndicator(GalleryIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    public interface GalleryIndexIndicator {
        void getIndexIndicator(int currentPos, int itemCount);
    }
}
