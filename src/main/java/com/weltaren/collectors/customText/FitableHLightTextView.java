/*
 * Scales its font so the text size in pixels is half the height from the parent's measure spec,
 * recomputed on every measure pass after the superclass has measured.
 */
package com.weltaren.collectors.customText;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FitableHLightTextView extends HLightTextView {

	public FitableHLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);   
	}
	    
	
 
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	        // Integer division: a spec height of 81 px gives 40 px. This uses the spec size, not
	        // the view's measured height.
	        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	        // text size is half of the measured height
	        setTextSize(TypedValue.COMPLEX_UNIT_PX, parentHeight / 2);
	}
}
