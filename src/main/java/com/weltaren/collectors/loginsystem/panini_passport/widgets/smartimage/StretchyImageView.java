/*
 * Resizes an image view along whichever axis is not fixed by an EXACTLY measure spec, so that the
 * view matches the aspect ratio of its drawable, or of its background when no drawable is set. The
 * parent measures first, then one measured dimension is rewritten from the other. When both axes
 * are fixed or both are free, the parent's result stands.
 */
package com.weltaren.collectors.loginsystem.panini_passport.widgets.smartimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.image.loader.AsyncImageView;

public class StretchyImageView extends AsyncImageView
{
	public StretchyImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Drawable d = getDrawable();

		if(d == null)
		{
			d = getBackground();
			if(d == null)
				return;
		}

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);

		final int iW = d.getIntrinsicWidth();
		final int iH = d.getIntrinsicHeight();

		// Width over height, with non-positive intrinsic sizes replaced by 1 to avoid dividing by
		// zero; e.g. 400x200 gives 2.0, and a drawable reporting -1 for both gives 1.0.
		final float iProportion = (float)(iW > 0 ? iW : 1) / (float)(iH > 0 ? iH : 1);

		// An axis is free to stretch under AT_MOST or UNSPECIFIED, that is, any mode other than
		// EXACTLY.
		final boolean stretchHorizontally = wMode != MeasureSpec.EXACTLY;
		final boolean stretchVertically = hMode != MeasureSpec.EXACTLY;

		final int paddingWidth = getPaddingLeft() + getPaddingRight();
		final int paddingHeight = getPaddingTop() + getPaddingBottom();

		int resultWidth = getMeasuredWidth();
		int resultHeight = getMeasuredHeight();


		if(stretchHorizontally && !stretchVertically)
		{
			int layoutHeight = resultHeight - paddingHeight;
			// Padding is removed before scaling and added back afterwards; e.g. measured height
			// 220 with 20 vertical padding and ratio 2.0 gives 200 * 2.0 = 400 plus the horizontal
			// padding.
			resultWidth = (int)(layoutHeight * iProportion) + paddingWidth;
			setMeasuredDimension(resultWidth, resultHeight);
		}
		else if(stretchVertically && !stretchHorizontally)
		{
			int layoutWidth = resultWidth - paddingWidth;
			// Mirror of the branch above; e.g. a content width of 300 and ratio 2.0 gives a
			// content height of 150, plus the vertical padding.
			resultHeight = (int)(layoutWidth / iProportion) + paddingHeight;
			setMeasuredDimension(resultWidth, resultHeight);
		}

	}
}
