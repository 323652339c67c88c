/*
 * Turns a translated policy sentence into text in which the privacy and terms tokens become
 * translated, underlined, clickable labels. initPlaceholders builds the token map once, taking
 * each URL from StoreAvailabilityCache for the selected country and language, or from a translated
 * URL key when the cache has none. setText, which may run before the constructor's init(), ensures
 * the map and installs LinkMovementMethod. It then translates the text and passes it through
 * buildSpannable. A tap on a label is acted on only when a listener has been registered through
 * setOnLinkClickListener.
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
import android.widget.TextView;

import com.weltaren.collectors.customText.HMediumTextView;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.passport.registration.RegistrationFragment2;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;

import java.util.HashMap;
import java.util.Map;

public class SeacPolicyText extends TextView {

    public PolicyLinkListener linkClickListener;
    /**
     * Maps each token to its label key and URL. It holds two entries and is null until
     * initPlaceholders runs.
     */
    public HashMap<String, SeacPolicyText.Placeholder> placeholders;

    public static final int DEFAULT_FLAG = 0;

    public SeacPolicyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs once per instance. The two URLs are looked up and defaulted separately, so one can come
     * from the cache and the other from translations.
     */
    public void initPlaceholders() {
        if (placeholders == null) {
            String privacyUrl = StoreAvailabilityCache.getInstance().getUrl("privacy", Countries.getInstance().selectedCountry,
                    LanguageManager.getInstance().currentLanguage);
            String termsUrl = StoreAvailabilityCache.getInstance().getUrl("terms", Countries.getInstance().selectedCountry,
                    LanguageManager.getInstance().currentLanguage);

            if (privacyUrl == null)
                privacyUrl = LanguageManager.getInstance().translate("url.privacy");

            if (termsUrl == null)
                termsUrl = LanguageManager.getInstance().translate("url.terms");

            placeholders = new HashMap<String, SeacPolicyText.Placeholder>();
            placeholders.put("/*PRIVACY*/", new SeacPolicyText.Placeholder("passport.register.textview.privacy.privacy_placeholder", privacyUrl));
            placeholders.put("/*TERMS_AND_CONDITION*/", new SeacPolicyText.Placeholder("passport.register.textview.privacy.terms_placeholder", termsUrl));
        }
    }

    public void init() {
        initPlaceholders();
    }

    public Spannable buildSpannable(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);

        for (int index = 0; index < builder.length(); index++) {
            for (final Map.Entry<String, SeacPolicyText.Placeholder> entry : placeholders.entrySet()) {
                int sequenceLength = entry.getKey().length();
                int limit = index + sequenceLength;

                if (limit <= builder.length()) {
                    CharSequence sub = builder.subSequence(index, limit);

                    // On a match the token is replaced by its translated label, and a
                    // ClickableSpan is placed over exactly that label.
                    if (sub.toString().equals(entry.getKey())) {
                        String label = LanguageManager.getInstance().translate(entry.getValue().label);

                        ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                SeacPolicyText.Placeholder value = entry.getValue();

                                if (value != null) {
                                    String url = value.url;

                                    // The tap is ignored while no listener is set, and the
                                    // listener is read when the tap happens.
                                    if (linkClickListener != null) {
                                        ((AppHelper) null).openUrl(((RegistrationFragment2) linkClickListener).getActivity(), url);
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                            }
                        };

                        builder = builder.replace(index, limit, label);

                        // If setSpan fails, the error is printed and ignored, so the label still
                        // appears but is not clickable.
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

    public void setOnLinkClickListener(PolicyLinkListener listener) {
        this.linkClickListener = listener;
    }

    public interface PolicyLinkListener {

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also ensures the map when the superclass constructor calls setText before init().
        initPlaceholders();
        setMovementMethod(LinkMovementMethod.getInstance());

        // The layout preview shows the raw text, untranslated.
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
                // Any exception while translating or building spans leaves the view blank.
                ex.printStackTrace();
                super.setText("", type);
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Ignores the requested typeface and style and applies the medium typeface from
        // HMediumTextView.
        if (!isInEditMode())
            super.setTypeface(HMediumTextView.getTypeface(false));
    }

    public class Placeholder {
        public String label;
        public String url;

        public Placeholder(String label, String url) {
            this.label = label;
            this.url = url;
        }
    }
}
