package com.weltaren.collectors.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.collectors.customText.ResizableMediumTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;

/** Keys that the code hands to the toolbar or picks from its arrays reach the screen translated, in the chosen language, and in the app's font. */
@RunWith(RobolectricTestRunner.class)
public class TranslationKeysTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferredLanguage", "it").commit();
    }

    /** Selector and dashboard toolbar titles, and the earned medal's name on the dashboard and in its detail. */
    @Test
    public void titlesAndBadgeNameAreTranslated() {
        CollectionSelector s = App.launch();
        assertEquals(shown("label.collection.selector.label.title"), s.toolbar.titleView.getText().toString());

        CollectionActivity a = Screens.open();
        assertEquals(shown("label.collection.selected.badge.title.text"), a.toolbar.titleView.getText().toString());

        Screens.own(Screens.collection(a), 9);
        a.navigateTo("open.checklist.got");
        a.navigateTo("open.badges");
        Screens.later(3500);
        View badges = a.getSupportFragmentManager().findFragmentByTag("BadgesFragment").getView();
        assertEquals(shown("badge.name.bronze"), ((TextView) badges.findViewById(R.id.badge_medal_title_0)).getText().toString());
        badges.findViewById(R.id.badge_medal_0).performClick();
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container) != null, 1000);
        View detail = a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container).getView();
        assertEquals(shown("badge.name.bronze") + " (25%)", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    /** The app's text views take the bold face where the layout asks for it, also after a regular one. */
    @Test
    public void boldTextViewAfterARegularOneIsBold() {
        Context c = RuntimeEnvironment.getApplication();
        AttributeSet plain = Robolectric.buildAttributeSet().build();
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(R.attr.bold, "true").build();
        assertNotSame(new HMediumTextView(c, plain).getTypeface(), new HMediumTextView(c, bold).getTypeface());
        assertNotSame(new HLightTextView(c, plain).getTypeface(), new HLightTextView(c, bold).getTypeface());
        assertNotSame(new ResizableMediumTextView(c, plain).getTypeface(), new ResizableMediumTextView(c, bold).getTypeface());
    }

    /** The key's text in the current language; a key without one would be shown as it is. */
    private static String shown(String key) {
        String text = LanguageManager.getInstance().translate(key);
        assertNotEquals(key, text);
        return text;
    }
}
