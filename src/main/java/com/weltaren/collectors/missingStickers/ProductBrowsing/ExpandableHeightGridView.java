/*
 * Measures like a plain GridView until expanded. After that it measures every row and fixes the
 * full height in its layout params.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures to the full height of all its rows, so it can sit
 * inside a scrolling layout.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * False by default, so the grid measures like a plain GridView until setExpanded(true) is
     * called.
     */
    public boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; it takes effect at the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Largest size a measure spec can carry, so every row is measured
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // The full height goes into the layout params, so the parent sizes the grid to it.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
