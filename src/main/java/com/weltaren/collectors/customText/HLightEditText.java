/*
 * An edit text that uses the regular Exo font from a static, lazily loaded cache, then passes
 * itself to LocalizedTextView.localize.
 */
package com.weltaren.collectors.customText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.analytics.AppHelper;

import it.norrelin.common.utils.LocalizedTextView;

public class HLightEditText extends AppCompatEditText
{
	public static Typeface cachedTypeface = null;
	
	public HLightEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			setTypeface(getCustomTypeface());
		}
		// Runs in layout previews too, unlike the typeface step, which previews skip.
		LocalizedTextView.localize(this);
	}
	public static Typeface getCustomTypeface()
	{
		if(cachedTypeface == null)
		{
			// Loaded once from assets. AppHelper.appContext must be set by the first call.
			cachedTypeface = Typeface.createFromAsset(AppHelper.appContext.getAssets(), "fonts/Exo-Regular.otf");
		}
		return cachedTypeface;
	}
}
