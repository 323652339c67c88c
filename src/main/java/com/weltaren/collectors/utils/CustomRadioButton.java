/*
 * A radio button that shows LanguageManager's translation of whatever text it is given and uses
 * the light typeface from HLightTextView. In the layout preview the text is shown unchanged and
 * typeface changes are dropped.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.weltaren.collectors.customText.HLightTextView;

import app.i18n.LanguageManager;

public class CustomRadioButton extends AppCompatRadioButton {

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // The tf and style arguments are never used; the light typeface replaces whatever was
        // requested.
        if (!isInEditMode())
            super.setTypeface(HLightTextView.getTypeface(false));
    }
}
