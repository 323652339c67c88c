/*
 * A localized text view matching HLightTextView: it reads bold and allCaps from the styled
 * attributes and then applies an Exo typeface of that weight from a static cache shared by its
 * instances. It can also show its text in upper case, and finally calls localize. Its only
 * constructor takes an AttributeSet.
 */
package com.weltaren.collectors.customText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ThemeAttrs;

import app.analytics.AppHelper;

import it.norrelin.common.utils.LocalizedTextView;

public class HMediumTextView extends LocalizedTextView
{
	public static Typeface cachedTypeface = null;
	public static Typeface cachedBoldTypeface = null;
	/**
	 * Upper-cases only the displayed text, using the default locale. The stored text is unchanged
	 * and null maps to null.
	 */
	public final TransformationMethod allCapsTransformation = new TransformationMethod() {
		
		@Override
		public void onFocusChanged(View arg0, CharSequence arg1, boolean arg2, int arg3, Rect arg4) {
			
		}
		
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return source != null ? source.toString().toUpperCase() : null;
		}
	};
	public boolean bold = false;
	public boolean allCaps = false;
	public HMediumTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs == null) {
			this.allCaps = false;
			this.bold = false;
		} else {
			// Index 0 of ThemeAttrs.attrIds gives bold and index 1 gives allCaps. The array is
			// recycled right after the two reads.
			TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttrs.attrIds);
			this.allCaps = a.getBoolean(1,false);
			this.bold = a.getBoolean(0,false);
			a.recycle();
		}
		if (this.allCaps) {
			setTransformationMethod(allCapsTransformation);
		} else {
			setTransformationMethod(null);
		}
		// Previews skip the font because loading it needs AppHelper.appContext.
		if (!isInEditMode())
		{
			setTypeface(getTypeface(this.bold));
		}
		localize(this);
	}
	/**
	 * Loaded lazily into a static field per weight, shared by all instances of this class. It needs
	 * AppHelper.appContext to be set.
	 */
	public static Typeface getTypeface(boolean bold)
	{
		// The regular and bold fonts are cached in separate fields, so each is loaded at most
		// once, on the first request for that weight.
		if(bold ? cachedBoldTypeface == null : cachedTypeface == null)
		{
			if(!bold) {
				cachedTypeface = Typeface.createFromAsset(AppHelper.appContext.getAssets(), "fonts/Exo-Regular.otf");
			}else {
				cachedBoldTypeface = Typeface.createFromAsset(AppHelper.appContext.getAssets(), "fonts/Exo-Bold.otf");				
			}
		}
		return bold ? cachedBoldTypeface : cachedTypeface;
	}
}
