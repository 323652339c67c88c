/*
 * Measures its rows at full height so that all of them are laid out, then fixes that height in its
 * layout params.
 */
package com.weltaren.collectors.cart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures to the full height of all its rows and so does not scroll by itself;
 * the screen around it scrolls instead.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Largest size a measure spec can carry, so every row is measured
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // The measured height is stored in the layout params, so the parent gives the list that
        // height. The view must already have layout params here.
        getLayoutParams().height = getMeasuredHeight();
    }
}
