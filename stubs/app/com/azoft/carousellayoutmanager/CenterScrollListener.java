package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Replacement for the carousel's scroll listener, which no registry here serves: when a scroll
 * stops, the nearest item glides to the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        View center = layoutManager.getCenterView();
        if (center != null && layoutManager.offsetFromCenter(center) != 0) {
            recyclerView.smoothScrollBy(layoutManager.offsetFromCenter(center), 0);
        }
    }
}
