package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the carousel layout manager, which no registry here serves: a horizontal
 * LinearLayoutManager whose first and last items can reach the centre. After each layout and
 * scroll it hands every item's distance from the centre to the post-layout listener and tells its
 * listeners when another item becomes the centred one.
 */
public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int centerItemPosition = RecyclerView.NO_POSITION;
    private final RecyclerView.ItemDecoration endSpace = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int side = Math.max(0, (parent.getWidth() - view.getLayoutParams().width) / 2);
            int position = parent.getChildAdapterPosition(view);
            outRect.left = position == 0 ? side : 0;
            outRect.right = position == state.getItemCount() - 1 ? side : 0;
        }
    };

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    public interface PostLayoutListener {
        /**
         * distance is the item's offset from the centre in item widths: 0 is centred.
         */
        void transformChild(View child, float distance);
    }

    /**
     * The circle layout of the original is not kept: the list has two ends.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(endSpace);
        view.addItemDecoration(endSpace);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        update();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        update();
        return scrolled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return -offsetFromCenter(view);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * How far the item's middle stands right of the carousel's middle, in pixels.
     */
    int offsetFromCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
    }

    /**
     * The item nearest the centre, or null when there is none.
     */
    View getCenterView() {
        View center = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (center == null || Math.abs(offsetFromCenter(child)) < Math.abs(offsetFromCenter(center))) {
                center = child;
            }
        }
        return center;
    }

    private void update() {
        for (int i = 0; postLayoutListener != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            postLayoutListener.transformChild(child, offsetFromCenter(child) / (float) Math.max(1, child.getWidth()));
        }
        View center = getCenterView();
        int position = center == null ? RecyclerView.NO_POSITION : getPosition(center);
        if (position != centerItemPosition) {
            centerItemPosition = position;
            for (OnCenterItemSelectionListener listener : listeners) {
                listener.onCenterItemChanged(position);
            }
        }
    }
}
