/*
 * A checked text view that uses the regular Exo font from the assets, loaded once into a static
 * field and shared by every instance.
 */
package com.weltaren.collectors.customText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.analytics.AppHelper;

public class HLightCheckedTextView extends AppCompatCheckedTextView
{
	public static Typeface cachedTypeface = null;
	
	public HLightCheckedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Layout previews skip the font, since loading it needs AppHelper.appContext.
		if (!isInEditMode())
		{
			setTypeface(getCustomTypeface());
		}
	}
	
	public static Typeface getCustomTypeface()
	{
		// Loaded on first use only. AppHelper.appContext must be set by then.
		if(cachedTypeface == null)
		{
			cachedTypeface = Typeface.createFromAsset(AppHelper.appContext.getAssets(), "fonts/Exo-Regular.otf");
		}
		return cachedTypeface;
	}
}
