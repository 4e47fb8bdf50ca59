package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Replacement for the carousel's zoom listener, which no registry here serves: the centred item is
 * full size and each item shrinks with its distance from the centre, down to half size.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public void transformChild(View child, float distance) {
        float scale = Math.max(0.5f, 1f - 0.3f * Math.abs(distance));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
