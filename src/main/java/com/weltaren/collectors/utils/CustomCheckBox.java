/*
 * A check box that treats its text as a key for LanguageManager.translate and forces the medium
 * typeface from HMediumTextView. Layout previews skip both steps, so they render without the app's
 * language and font setup.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.weltaren.collectors.customText.HMediumTextView;

import app.i18n.LanguageManager;

public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (isInEditMode()) {
            super.setText(text, type);
        } else if (text != null) {
            String translatedText = LanguageManager.getInstance().translate(text.toString());

            super.setText(translatedText, type);
        } else {
            super.setText("", type);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode())
            super.setTypeface(HMediumTextView.getTypeface(false));
    }
}
