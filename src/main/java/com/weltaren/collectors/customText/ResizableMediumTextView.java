/*
 * A ResizableTextView that reads bold and allCaps from the styled attributes like HMediumTextView
 * and takes its typeface from that class. It also runs every non-null text through
 * LanguageManager.translate before showing it, so the text it is given, whether a key or literal
 * text, is translated on each setText call.
 */
package com.weltaren.collectors.customText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import app.i18n.LanguageManager;

import app.ui.ThemeAttrs;

import widget.autosize.ResizableTextView;

public class ResizableMediumTextView extends ResizableTextView
{
	/**
	 * Applied only when allCaps is set. Display-only upper-casing in the default locale; null
	 * stays null.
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

	public ResizableMediumTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs == null) {
			this.allCaps = false;
			this.bold = false;
		} else {
			// Index 0 of ThemeAttrs.attrIds gives bold and index 1 gives allCaps, both false when
			// absent.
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
		if (!isInEditMode())
		{
			// The same fonts and lazy static cache as HMediumTextView; it needs AppHelper.appContext.
			setTypeface(HMediumTextView.getTypeface(this.bold));
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		String textString = "";
		// In layout previews the text is shown as given, without translation.
		if(isInEditMode()) {
			super.setText(text,type);
			return;
		}else {
			if(text != null) {
				// The translated string replaces the original, so getText returns the translation
				// rather than the text passed in.
				textString = LanguageManager.getInstance().translate(text.toString());
				super.setText(textString,type);
			}else {
				// Null is passed straight to the superclass without translation.
				super.setText(text, type);
			}
		}
	}
}
