/*
 * Text view whose layout text and hint are translation keys. The constructors translate nothing,
 * so localize must be called once the text is set, and it works on any TextView. Each non-empty
 * text or hint is sent to LanguageManager and replaced in place.
 */
package it.norrelin.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.i18n.LanguageManager;

/**
 * Text view whose layout text is a translation key. localize replaces the text, and the hint
 * where there is one, with their translations from LanguageManager; a key without a translation
 * is shown as it is.
 */
public class LocalizedTextView extends TextView {

    public LocalizedTextView(Context context) {
        super(context);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Also used on other text views (an EditText, for one). In the layout editor nothing is
     * translated.
     */
    public static void localize(TextView view) {
        // Without this check, the layout preview would need a working LanguageManager.
        if (view == null || view.isInEditMode()) {
            return;
        }
        CharSequence text = view.getText();
        // Empty text is skipped, so translate is never asked about an empty key.
        if (text != null && text.length() > 0) {
            // A second call sends the already translated text as a key, so localize should run
            // once per text.
            view.setText(LanguageManager.getInstance().translate(text.toString()));
        }
        CharSequence hint = view.getHint();
        if (hint != null && hint.length() > 0) {
            view.setHint(LanguageManager.getInstance().translate(hint.toString()));
        }
    }
}
