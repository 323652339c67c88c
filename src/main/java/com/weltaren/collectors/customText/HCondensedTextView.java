/*
 * Localized text view that draws its text in a condensed Helvetica face loaded from the app's
 * assets. Each constructor calls setCustomFont, which skips the font in the layout editor. The
 * Typeface is created once into a static field and shared by every instance and by other callers
 * of getCustomTypeface.
 */
package com.weltaren.collectors.customText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.analytics.AppHelper;
import it.norrelin.common.utils.LocalizedTextView;

public class HCondensedTextView extends LocalizedTextView {

	private static Typeface custom_type_face = null;
	
	public HCondensedTextView(Context context) {
		super(context);
		setCustomFont();
	}

	public HCondensedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont();
	}

	public HCondensedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont();
	}
	
	private void setCustomFont() {
        if (!isInEditMode()) {
            setTypeface(getCustomTypeface());
        }
    }
	
	/**
	 * Loaded on first use, so AppHelper.appContext must already be set by then.
	 */
	public static Typeface getCustomTypeface() {
		if (custom_type_face == null) {
			custom_type_face = Typeface.createFromAsset(AppHelper.appContext.getAssets(), "fonts/HelveticaNeueLTStd-Cn.otf");
		}
		return custom_type_face;
	}

}
