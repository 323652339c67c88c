/*
 * Builds the language selector's rows from the Localization singleton and names the code lookups
 * after languages.
 */
package com.weltaren.collectors.countrySelection;

import android.content.Context;

import it.norrelin.common.localization.Localization;

/**
 * Rows of LanguageSelectorActivity: the language names of Localization, in the order of its codes.
 */
public class LanguageArrayAdapter extends CodeArrayAdapter {

    public LanguageArrayAdapter(Context context) {
        // Both arrays come from the same Localization object, so a name and its code share an
        // index.
        super(context, Localization.get().languagesCommonName(), Localization.get().languages());
    }

    public int indexForLanguage(String language) {
        return indexForCode(language);
    }

    public String languageForIndex(int index) {
        return codeForIndex(index);
    }
}
