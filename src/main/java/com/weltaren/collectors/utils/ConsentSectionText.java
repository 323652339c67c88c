/*
 * Renders a translated consent sentence in which each placeholder token is replaced by a
 * translated, underlined, clickable label. The placeholder map is built once per view. It uses the
 * privacy URL that StoreAvailabilityCache returns for the selected country and language, or a
 * translated URL key when the cache has none. Every setText call translates the incoming text,
 * runs buildSpannable over it and installs LinkMovementMethod so the spans receive taps. A tap on
 * a label passes that placeholder's URL to the registered OnLinkClickListener, and nothing happens
 * when no listener is set.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.weltaren.collectors.customText.HLightTextView;

import app.i18n.LanguageManager;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;

import java.util.HashMap;
import java.util.Map;

public class ConsentSectionText extends AppCompatTextView {

    /**
     * Read when a tap happens, not when the spans are built, so a listener set after setText still
     * receives clicks.
     */
    public OnLinkClickListener linkClickListener;
    /**
     * Maps each literal token in the text to its label key and URL. It is null until
     * initPlaceholders runs and is built only once per view, so a later change of country or
     * language does not reach this instance.
     */
    public HashMap<String, Placeholder> placeholders;

    public static final int DEFAULT_FLAG = 0;

    public ConsentSectionText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Does nothing once the map exists. The URL from the cache is preferred, and the translation
     * of "url.privacy" is used only when the cache returns null.
     */
    public void initPlaceholders() {
        if (placeholders == null) {
            String privacyUrl = StoreAvailabilityCache.getInstance().getUrl("privacy", Countries.getInstance().selectedCountry,
                    LanguageManager.getInstance().currentLanguage);

            if (privacyUrl == null)
                privacyUrl = LanguageManager.getInstance().translate("url.privacy");

            placeholders = new HashMap<>();
            placeholders.put("/*PRIVACY*/", new ConsentSectionText.Placeholder("label.register.consent.privacy_placeholder", privacyUrl));
        }
    }

    public void init() {
        initPlaceholders();
    }

    public Spannable buildSpannable(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);

        // At each position every token is tried in turn. Replacements change the builder's length,
        // so the bound is re-read on each pass.
        for (int index = 0; index < builder.length(); index++) {
            for (final Map.Entry<String, Placeholder> entry : placeholders.entrySet()) {
                int sequenceLength = entry.getKey().length();
                int limit = index + sequenceLength;

                // A token that would run past the end is skipped, so subSequence is never asked
                // for an out-of-range slice.
                if (limit <= builder.length()) {
                    CharSequence sub = builder.subSequence(index, limit);

                    if (sub.toString().equals(entry.getKey())) {
                        String label = LanguageManager.getInstance().translate(entry.getValue().label);

                        ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                Placeholder value = entry.getValue();

                                if (value != null) {
                                    String url = value.url;

                                    if (linkClickListener != null) {
                                        linkClickListener.onLinkClick(url);
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                            }
                        };

                        // After the replace, the label occupies index to index + label.length(),
                        // which is exactly the range the span is set on.
                        builder = builder.replace(index, limit, label);

                        try {
                            builder.setSpan(
                                    clickableSpan, index, index + label.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // advances by the placeholder's length, not the label's
                        index += sequenceLength - 1;

                        break;
                    }
                }
            }
        }

        return builder;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.linkClickListener = listener;
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The TextView constructor can call setText before init() runs, so the map is ensured here
        // to keep buildSpannable from reading a null map.
        initPlaceholders();
        // Clickable spans react to taps only when the view has a LinkMovementMethod.
        setMovementMethod(LinkMovementMethod.getInstance());

        // In the layout preview the text is shown as given, without translation or spans.
        if (isInEditMode()) {
            super.setText(text, type);
        } else {
            try {
                if (text != null) {
                    String translatedText = LanguageManager.getInstance().translate(text.toString());
                    Spannable pt = buildSpannable(translatedText);

                    Context ctx = getContext();

                    super.setText(pt, type);
                } else {
                    super.setText("", type);
                }
            } catch (Exception ex) {
                // Any failure while translating or building spans leaves the view empty instead of
                // showing the raw text.
                ex.printStackTrace();
                super.setText("", type);
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The requested typeface and style are ignored. Outside edit mode the light typeface from
        // HLightTextView is applied, and in edit mode the call does nothing.
        if (!isInEditMode())
            super.setTypeface(HLightTextView.getTypeface(false));
    }

    /**
     * An inner (non-static) class, so each instance keeps a reference to the view that created it.
     * label is a translation key and url is the link target.
     */
    public class Placeholder {
        public String label;
        public String url;

        public Placeholder(String label, String url) {
            this.label = label;
            this.url = url;
        }
    }
}
