/*
 * Shows the detail screen for one product, chosen by the "product_id" intent extra, and lets the
 * user go on to pick stickers for it. The first onResume starts a store fetch through
 * StoreAvailabilityCache with a ProductLoadCallback that receives this activity, and
 * parseProductXml fills the shared Product and the views from a product XML string. That method
 * makes one pass itself, then hands the same string to parseFigurineOptions and
 * parseLabelFieldsAndSave, and the last of these saves the product as JSON. Later resumes, after
 * onPause or a purchase click, redraw the views from the Product already in memory instead of
 * fetching again. onCreate must fill the views holder before any parse or resume touches it.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;
import com.weltaren.common.FloatingButtons;

import app.stickers.adapter.ProductLoadCallback;
import app.checkout.ui.AddStickersFragment;
import app.network.ApiClient;

import app.dialog.AlertDialogHelper;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.stores.StoreAvailabilityCache;
import app.domains.DomainConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends BaseFragmentActivity for the loader, keyboard and toolbar hooks it overrides below, and
 * is its own click listener so the purchase button's taps arrive in onClick.
 */
public class MSProductActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Each instance has its own holder. onCreate fills the fields, and they are null until it
     * runs. The parse methods and onResume dereference them without checks.
     */
    public final ProductViews views = new ProductViews();

    /**
     * Obtained from Product.get() when the instance is built; parseProductXml resets and refills
     * it, and onResume reads it back to redraw without a new fetch.
     */
    public Product product = Product.get();

    /**
     * Set in onCreate from the "product_id" extra; it becomes the product's entity id and is
     * passed on to MSAddStickerActivity. When it is null, onClick just finishes the activity.
     */
    public String productId;
    public String lastSearch = null;
    /**
     * Starts false and is set true by onPause and by a purchase click. onResume redraws from
     * memory only when it is true and pnn_max_figurine has been loaded; otherwise it fetches.
     */
    public boolean needsRefresh = false;
    /**
     * Lets the error dialog and onClick refer to the activity explicitly, including from inside
     * the anonymous Runnables.
     */
    public MSProductActivity activity = this;

    /**
     * Plain holder for the views that the parse methods and onResume write to, so they are looked
     * up once in onCreate rather than on every update.
     */
    public static class ProductViews {
        public TextView productLabel;
        public TextView shortDescription;
        public TextView country;
        public TextView year;
        public TextView note;
        public TextView price;
        public TextView maxPurchase;
        public TextView useWarning;
        public ImageView productImage;
        public View purchaseButton;
    }

    /**
     * Looks the loader up on each call and checks for null, so it does nothing on a layout that
     * has no view with this id.
     */
    @Override
    public void showCollectionLoader() {
        View spin = findViewById(R.id.collection_spinning_loader);
        if (spin != null ) spin.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the loader keeps its space in the layout and the content
     * does not shift when it hides.
     */
    @Override
    public void hideCollectionLoader() {
        View spin = findViewById(R.id.collection_spinning_loader);
        if (spin != null ) spin.setVisibility(View.INVISIBLE);
    }

    /**
     * Splits on commas without trimming, so "1, 2,3" gives "1", " 2" and "3". String.split drops
     * trailing empty parts, so "1,2," gives two items, while "" gives one empty item. Copying into
     * an ArrayList makes the stored list growable.
     */
    public final void parseDispFigurineList(String figurineList) {
        ArrayList<String> figs = new ArrayList<>(Arrays.asList(figurineList.split(",")));
        product.setDispFigurineList(figs);
    }

    /**
     * Splits the same way as parseDispFigurineList, but stores the fixed-size list from
     * Arrays.asList, so elements can be replaced but adding or removing throws
     * UnsupportedOperationException.
     */
    public final void parseAvailableStickers(String availableStickers) {
        List<String> stickers = Arrays.asList(availableStickers.split(","));
        product.setAvailableStickers(stickers);
    }

    /**
     * The whole string has to match, and the group is greedy: "options[12]" gives "12",
     * "options[a][b]" gives "a][b", and "x options[12]" or null-free text without brackets gives
     * null. The pattern is compiled on every call.
     */
    public final String extractOptionCode(String option) {
        String optionCode = null;
        Pattern pattern = Pattern.compile("options\\[(.*)\\]");
        Matcher matcher = pattern.matcher(option);

        if (matcher.matches()) {
            optionCode = matcher.group(1);
        }
        return optionCode;
    }

    /**
     * Looks for each code element whose text is country_of_manufacture, pnn_note or
     * pnn_anno_pubblicazione, then reads forward for the first label and value elements after it.
     * Once both are stored it writes "label: value" to the matching view and leaves the inner
     * loop. The outer loop then carries on from that point, so the three blocks can appear in any
     * order.
     */
    public final void parseLabelFieldsAndSave(String xml) {
        String name;
        String textVal;
        XmlPullParser parser;
        int eventType;

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));

            eventType = parser.getEventType();

            // Outer scan over the whole document; only START_TAG events named code are examined,
            // and every other event is skipped by the parser.next() at the bottom.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = null;
                if (eventType == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equalsIgnoreCase("code")) {
                        // nextText leaves the parser on the end tag of code, so the inner loops
                        // below begin there and move forward into the sibling elements.
                        textVal = parser.nextText();
                        if (textVal.equalsIgnoreCase("country_of_manufacture")) {
                            // parse country of origin
                            int innerEventType = parser.getEventType();
                            // The inner loop takes the first label and value it meets, wherever
                            // they sit after the code element. If the document ends before both
                            // are found it stops at END_DOCUMENT without touching the view.
                            while (innerEventType != XmlPullParser.END_DOCUMENT) {
                                // Text and end events have no name, which is harmless here because
                                // name is only read inside the START_TAG case.
                                name = parser.getName();
                                switch (innerEventType) {
                                    case XmlPullParser.START_TAG:
                                        if (name.equalsIgnoreCase("label")) {
                                            textVal = parser.nextText();
                                            product.setCountry_label(textVal);
                                        } else if (name.equalsIgnoreCase("value")) {
                                            textVal = parser.nextText();
                                            product.setCountry(textVal);
                                        }
                                        break;
                                }
                                // Example: label "Country" and value "Italy" show "Country:
                                // Italy". Leaving the loop here keeps a later label or value from
                                // overwriting the pair.
                                if (product.getCountry() != null && product.getCountry_label() != null) {
                                    views.country.setText(String.format("%s: %s", product.getCountry_label(), product.getCountry()));
                                    views.country.setVisibility(View.VISIBLE);
                                    break;
                                }
                                innerEventType = parser.next();
                            }
                        } else if (textVal.equalsIgnoreCase("pnn_note")) {
                            // parse note
                            int innerEventType = parser.getEventType();
                            while (innerEventType != XmlPullParser.END_DOCUMENT) {
                                name = parser.getName();
                                switch (innerEventType) {
                                    case XmlPullParser.START_TAG:
                                        if (name.equalsIgnoreCase("label")) {
                                            textVal = parser.nextText();
                                            product.setPnn_note_label(textVal);
                                        } else if (name.equalsIgnoreCase("value")) {
                                            textVal = parser.nextText();
                                            product.setPnn_note(textVal);
                                        }
                                        break;
                                }
                                // Blank or whitespace-only notes and the placeholders No, N/A, ND
                                // and N/D, matched in any case, are kept hidden; "n/a" is filtered
                                // just as "N/A" is. onResume applies the same test when redrawing.
                                if (product.getPnn_note() != null &&
                                        !product.getPnn_note().trim().equalsIgnoreCase("") &&
                                        product.getPnn_note().length() != 0 &&
                                        product.getPnn_note_label() != null &&
                                        !product.getPnn_note().equalsIgnoreCase("No") &&
                                        !product.getPnn_note().equalsIgnoreCase("N/A") &&
                                        !product.getPnn_note().equalsIgnoreCase("ND") &&
                                        !product.getPnn_note().equalsIgnoreCase("N/D")) {
                                    views.note.setText(String.format("%s: %s", product.getPnn_note_label(), product.getPnn_note()));
                                    views.note.setVisibility(View.VISIBLE);
                                    break;
                                }
                                // A placeholder note is not shown, but it still ends this block,
                                // so the blocks after it are parsed.
                                if (product.getPnn_note() != null && product.getPnn_note_label() != null) {
                                    break;
                                }
                                innerEventType = parser.next();
                            }
                        } else if (textVal.equalsIgnoreCase("pnn_anno_pubblicazione")) {
                            // parse published year
                            int innerEventType = parser.getEventType();
                            while (innerEventType != XmlPullParser.END_DOCUMENT) {
                                name = parser.getName();
                                switch (innerEventType) {
                                    case XmlPullParser.START_TAG:
                                        if (name.equalsIgnoreCase("label")) {
                                            textVal = parser.nextText();
                                            product.setPnn_anno_pubblicazione_label(textVal);
                                        } else if (name.equalsIgnoreCase("value")) {
                                            textVal = parser.nextText();
                                            product.setPnn_anno_pubblicazione(textVal);
                                        }
                                        break;
                                }
                                // Unlike the note, the year has no placeholder filter: any
                                // non-null value with a label is shown, for example "Year: 2020"
                                // from label "Year" and value "2020".
                                if (product.getPnn_anno_pubblicazione() != null &&
                                        product.getPnn_anno_pubblicazione_label() != null) {
                                    views.year.setText(String.format("%s: %s",
                                            product.getPnn_anno_pubblicazione_label(),
                                            product.getPnn_anno_pubblicazione()));
                                    views.year.setVisibility(View.VISIBLE);
                                    break;
                                }
                                innerEventType = parser.next();
                            }
                        }
                    }
                }
                eventType = parser.next();
            }

            // save product
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext).edit();
            Gson jsonParser = new Gson();
            editor.putString("product", jsonParser.toJson(product));
            editor.apply();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the text of every child element inside pnn_figurine_codice_opzioni, appending
     * across all such containers in the document. For example, children A and B give the list [A,
     * B], and a document without the container gives an empty list.
     */
    public final void parseFigurineOptions(String xml) {
        XmlPullParser parser;
        int eventType;
        ArrayList<String> codesFound = new ArrayList<>();

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));

            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG &&
                        parser.getName().equalsIgnoreCase("pnn_figurine_codice_opzioni")) {
                    // get option list
                    eventType = parser.getEventType(); // start tag
                    eventType = parser.next();

                    boolean keepRepeating = true;
                    // Each child is read with nextText, which leaves the parser on that child's
                    // end tag; the next() at the bottom steps past it, so the END_TAG case only
                    // sees the container's own closing tag and stops there.
                    while (eventType != XmlPullParser.END_DOCUMENT && keepRepeating) {
                        String name = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // nextText expects a text-only child. A nested element makes it
                                // throw XmlPullParserException, which jumps to the catch below.
                                codesFound.add(parser.nextText());
                                break;
                            case XmlPullParser.END_TAG:
                                if (name.equalsIgnoreCase("pnn_figurine_codice_opzioni")) {
                                    keepRepeating = false;
                                }
                                break;
                        }
                        eventType = parser.next();
                    }

                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e ) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sits after the try, so the codes gathered before any parse error are still stored.
        product.setFigurine_codice_opzioni(codesFound);
    }

    /**
     * Main pass over one product's XML. Each recognised start tag writes one Product field, and
     * some also update a view as soon as the value arrives. When the pass completes, the two other
     * parsers run over the same string.
     */
    public final void parseProductXml(String xml) {
        XmlPullParser parser;
        int eventType;
        try {
            // Runs before the parser is built, so every setter below writes into the reset
            // product; the entity id comes from the intent rather than from the XML.
            product.resetProduct();
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            eventType = parser.getEventType();
            String name = null;
            String text;
            product.setEntity_id(productId);

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only START_TAG events are handled. Branches that call nextText move the parser
                // to the element's end tag, and the next() at the bottom steps past it.
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        parser.isEmptyElementTag();
                        // The name is the first sign that data has arrived, so it also reveals the
                        // personal-use warning and the purchase button and hides the loader.
                        if (name.equalsIgnoreCase("name")) {
                            text = parser.nextText();
                            product.setName(text);
                            views.productLabel.setText(product.getName());
                            views.productLabel.setVisibility(View.VISIBLE);
                            views.useWarning.setVisibility(View.VISIBLE);
                            views.purchaseButton.setVisibility(View.VISIBLE);
                            hideCollectionLoader();

                        } else if (name.equalsIgnoreCase("short_description")) {
                            text = parser.nextText();
                            product.setShort_description(text);
                            views.shortDescription.setText(product.getShort_description());
                            views.shortDescription.setVisibility(View.VISIBLE);

                        } else if (name.equalsIgnoreCase("full_image")) {
                            // The URL is handed to ApiClient.loadImage together with the target
                            // image view; the view is made visible straight away.
                            text = parser.nextText();
                            product.setFullImage(text);
                            String iconUrl = product.getFullImage();
                            ApiClient.loadImage(this, iconUrl, views.productImage);
                            views.productImage.setVisibility(View.VISIBLE);

                        } else if (name.equalsIgnoreCase("link")) {
                            text = parser.nextText();
                            product.setLink(text);

                        } else if (name.equalsIgnoreCase("pnn_code_after")) {
                            text = parser.nextText();
                            product.setPnn_code_after(text);
                            // Only the exact text "0" makes isPrefix false; any other value,
                            // including empty text, makes it true.
                            if (product.getPnn_code_after().equalsIgnoreCase("0")) {
                                product.setIsPrefix(false);
                            } else {
                                product.setIsPrefix(true);
                            }

                        } else if (name.equalsIgnoreCase("pnn_album_codetype")) {
                            text = parser.nextText();
                            product.setPnn_album_codetype(text);

                        } else if (name.equalsIgnoreCase("pnn_album_fixvalue")) {
                            text = parser.nextText();
                            product.setPnn_album_fixvalue(text);

                        } else if (name.equalsIgnoreCase("pnn_archiviato")) {
                            text = parser.nextText();
                            product.setPnn_archiviato(text);

                        } else if (name.equalsIgnoreCase("pnn_baan")) {
                            text = parser.nextText();
                            product.setPnn_baan(text);

                        } else if (name.equalsIgnoreCase("pnn_classemerc")) {
                            text = parser.nextText();
                            product.setPnn_classemerc(text);

                        } else if (name.equalsIgnoreCase("pnn_disabilita_pagamento_alt")) {
                            text = parser.nextText();
                            product.setPnn_disabilita_pagamento_alt(text);

                        } else if (name.equalsIgnoreCase("pnn_disponibilita")) {
                            text = parser.nextText();
                            product.setPnn_disponibilita(text);

                        } else if (name.equalsIgnoreCase("pnn_editor")) {
                            text = parser.nextText();
                            product.setPnn_editor(text);

                        } else if (name.equalsIgnoreCase("pnn_desc_figurine_disp")) {
                            text = parser.nextText();
                            product.setPnn_desc_figurine_disp(text);
                            if (product.getPnn_desc_figurine_disp() != null) {
                                // The raw comma-separated text is stored first and then split into
                                // a list by the helper, so the product holds both forms.
                                parseDispFigurineList(product.getPnn_desc_figurine_disp());
                            }

                        } else if (name.equalsIgnoreCase("pnn_figurine_disp")) {
                            text = parser.nextText();
                            product.setPnn_figurine_disp(text);
                            if (product.getPnn_figurine_disp() != null) {
                                parseAvailableStickers(product.getPnn_figurine_disp());
                            }

                        } else if (name.equalsIgnoreCase("pnn_internazionale")) {
                            text = parser.nextText();
                            product.setPnn_internazionale(text);

                        } else if (name.equalsIgnoreCase("pnn_lingua_iso3")) {
                            text = parser.nextText();
                            product.setPnn_lingua_iso3(text);

                        } else if (name.equalsIgnoreCase("pnn_massimo_ordini")) {
                            text = parser.nextText();
                            product.setPnn_massimo_ordini(text);

                        } else if (name.equalsIgnoreCase("pnn_max_figurine")) {
                            // Besides the label, this field is what onResume checks to decide
                            // whether the product is loaded. Example: template "Max
                            // [MAX_PURCHASE_ITEMS] stickers" with value "20" gives "Max 20
                            // stickers".
                            text = parser.nextText();
                            product.setPnn_max_figurine(text);
                            text = LanguageManager.getInstance().translate("label.product.maxpurchase");
                            text = text.replace("[MAX_PURCHASE_ITEMS]", product.getPnn_max_figurine());
                            views.maxPurchase.setText(text);
                            views.maxPurchase.setVisibility(View.VISIBLE);

                        } else if (name.equalsIgnoreCase("pnn_paesi_inclusi")) {
                            text = parser.nextText();
                            product.setPnn_paesi_inclusi(text);

                        } else if (name.equalsIgnoreCase("pnn_radice_baan")) {
                            text = parser.nextText();
                            product.setPnn_radice_baan(text);

                        } else if (name.equalsIgnoreCase("pnn_richiedi_codicealbum")) {
                            text = parser.nextText();
                            // An empty value leaves the flag unset. Integer.valueOf throws
                            // NumberFormatException on other non-numeric text. Neither catch block
                            // below handles it, so it propagates out of parseProductXml and stops
                            // the parse.
                            if (text.length() != 0) {
                                product.setPnn_richiedi_codicealbum(Integer.valueOf(text));
                            }

                        } else if (name.equalsIgnoreCase("pnn_richiedi_datanascita")) {
                            text = parser.nextText();
                            product.setPnn_richiedi_datanascita(Integer.valueOf(text));
                            product.getPnn_richiedi_datanascita();

                        } else if (name.equalsIgnoreCase("pnn_richiedi_sesso")) {
                            text = parser.nextText();
                            product.setPnn_richiedi_sesso(Integer.valueOf(text));
                            product.getPnn_richiedi_sesso();

                        } else if (name.equalsIgnoreCase("pnn_sorgente_spedizione")) {
                            text = parser.nextText();
                            product.setPnn_sorgente_spedizione(text);

                        } else if (name.equalsIgnoreCase("pnn_tipo_prodotto")) {
                            text = parser.nextText();
                            product.setPnn_tipo_prodotto(text);

                        } else if (name.equalsIgnoreCase("pnn_titolo_base")) {
                            text = parser.nextText();
                            product.setPnn_titolo_base(text);

                        } else if (name.equalsIgnoreCase("pnn_vendibile_al")) {
                            text = parser.nextText();
                            product.setPnn_vendibile_al(text);

                        } else if (name.equalsIgnoreCase("pnn_vendibile_dal")) {
                            text = parser.nextText();
                            product.setPnn_vendibile_dal(text);

                        } else if (name.equalsIgnoreCase("news_from_date")) {
                            text = parser.nextText();
                            product.setNews_from_date(text);

                        } else if (name.equalsIgnoreCase("in_stock")) {
                            text = parser.nextText();
                            product.setIn_stock(text);

                        } else if (name.equalsIgnoreCase("is_salable")) {
                            text = parser.nextText();
                            product.setIs_salable(text);

                        } else if (name.equalsIgnoreCase("has_gallery")) {
                            text = parser.nextText();
                            product.setHas_gallery(text);

                        } else if (name.equalsIgnoreCase("has_options")) {
                            text = parser.nextText();
                            product.setHas_options(text);

                        } else if (name.equalsIgnoreCase("min_sale_qty")) {
                            text = parser.nextText();
                            product.setMin_sale_qty(text);

                        } else if (name.equalsIgnoreCase("rating_summary")) {
                            text = parser.nextText();
                            product.setRating_summary(text);

                        } else if (name.equalsIgnoreCase("price")) {
                            // Prices come from the regular and special attributes, not from
                            // element text, so the parser stays on the start tag and the next()
                            // below walks into the element's content.
                            text = parser.getAttributeValue(null, "regular");
                            product.setPrice(text);
                            text = parser.getAttributeValue(null, "special");
                            product.setSpecialPrice(text); // null when the attribute is missing

                            // Set price to label
                            text = LanguageManager.getInstance().translate("label.product.price");
                            // A special price wins when present. Example: regular "9.90", special
                            // "7.50" and template "Price: [PRICE]" give "Price: 7.50".
                            if (product.getSpecialPrice() != null) {
                                text = text.replace("[PRICE]", product.getSpecialPrice());
                            } else {
                                text = text.replace("[PRICE]", product.getPrice());

                            }
                            views.price.setText(text);
                            views.price.setVisibility(View.VISIBLE);

                        } else if (name.equalsIgnoreCase("icon")) {
                            text = parser.nextText();
                            product.setIcon(text);

                        } else if (parser.getName().equalsIgnoreCase("option") &&
                                parser.getAttributeValue(null, "marker") != null) {
                            // Tag is option
                            if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###GRIGLIA_FIGURINE###")) {
                                // Sticker grid option
                                if (parser.getAttributeValue(null, "is_required") != null) {
                                    product.setGriglia_figurine_require(Integer.valueOf(parser.getAttributeValue(null, "is_required")));
                                }
                                product.setGriglia_figurine_option_code(extractOptionCode(parser.getAttributeValue(null, "code")));
                                product.setGriglia_figurine_option_label(parser.getAttributeValue(null, "label"));

                            } else if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###ELENCO_FIGURINE###")) {
                                //Sticker list option
                                product.setGriglia_figurine_require(Integer.valueOf(parser.getAttributeValue(null, "is_required")));
                                product.setGriglia_figurine_option_code(extractOptionCode(parser.getAttributeValue(null, "code")));
                                product.setGriglia_figurine_option_label(parser.getAttributeValue(null, "label"));

                            } else if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###CODICE_ALBUM###")) {
                                //Album code option
                                if (parser.getAttributeValue(null, "is_required") != null) {
                                    product.setCodice_album_option_require(Integer.valueOf(parser.getAttributeValue(null, "is_required")));
                                } else {
                                    product.setCodice_album_option_require(0);
                                }

                                product.setCodice_album_option_code(extractOptionCode(parser.getAttributeValue(null, "code")));
                                product.setCodice_album_option_label(parser.getAttributeValue(null, "label"));

                            } else if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###DATA_NASCITA_COLLEZIONISTA###")) {
                                //Birth date option
                                product.setData_nacsita_require(Integer.valueOf(parser.getAttributeValue(null, "is_required")));
                                product.setData_nacsita_option_code(extractOptionCode(parser.getAttributeValue(null, "code")));
                                product.setData_nacsita_option_label(parser.getAttributeValue(null, "label"));

                            } else if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###SESSO_COLLEZIONISTA###")) {
                                //Gender option
                                product.setGender_require(Integer.valueOf(parser.getAttributeValue(null, "is_required")));
                                product.setGender_option_code(extractOptionCode(parser.getAttributeValue(null, "code")));
                                product.setGender_option_label(parser.getAttributeValue(null, "label"));
                            }

                        } else if (name.equalsIgnoreCase("value") &&
                                parser.getAttributeValue(null, "marker") != null) {
                            if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###SESSO_F###")) {
                                product.setSesso_f_option_code(parser.getAttributeValue(null, "code"));
                            } else if (parser.getAttributeValue(null, "marker").equalsIgnoreCase("###SESSO_M###")) {
                                product.setSesso_m_option_code(parser.getAttributeValue(null, "code"));
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Both extra passes parse the whole string again with fresh parsers. The saving pass
            // runs last so the stored JSON contains the results of all three, and neither runs if
            // the first pass throws an XML or IO exception.
            parseFigurineOptions(xml);
            parseLabelFieldsAndSave(xml);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loader, then shows a dialog whose two buttons both finish the activity, so any
     * answer closes the screen. The second button's label is an empty string.
     */
    public final void showErrorDialog(String title, String message) {
        hideCollectionLoader();
        AlertDialogHelper.showDialog(activity, title, message,
                this.getString(android.R.string.ok),
                "",
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    /**
     * Back is swallowed only while a fragment tagged "MSAddSticker_Tag" exists and is awaiting a
     * cart load; with no such fragment, or one not waiting, the normal back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        AddStickersFragment fragment = (AddStickersFragment) this.getSupportFragmentManager().findFragmentByTag("MSAddSticker_Tag");

        if ((fragment != null && !fragment.awaitingCartLoad) || fragment == null) {
            super.onBackPressed();
        }
    }

    /**
     * Called for the purchase button, the only view this activity registers as a listener.
     */
    @Override
    public void onClick(View v) {
        if (productId != null) {
            this.showCollectionLoader();
            this.getSupportFragmentManager();
            Fragment fragment = new AddStickersFragment();
            Bundle args = new Bundle();
            args.putString("product_id", productId);
            fragment.setArguments(args);

            // The add-sticker screen gets the same product id as an extra and is not started while
            // this activity is finishing.
            if (!activity.isFinishing()) {
                Intent intent = new Intent(this, MSAddStickerActivity.class);
                intent.putExtra("product_id", productId);
                activity.startActivity(intent);
            }
            // Marks the screen so that, on return, onResume redraws from the loaded product and
            // hides the loader shown above.
            needsRefresh = true;
        } else {
            finish();
        }
    }

    /**
     * Inflates the layout, reads the product id and stores every view in the holder. getExtras is
     * dereferenced directly, so the starting intent is expected to carry the extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.active = false;
        setContentView(R.layout.fragment_missing_sticker_product_view);

        Intent intent = getIntent();
        productId = intent.getExtras().getString("product_id");

        this.hideSoftKeyboard();
        View collectionLoading = this.findViewById(R.id.collection_spinning_loader);
        // The loader stays visible until the name arrives in parseProductXml, a redraw in
        // onResume, or an error dialog hides it.
        collectionLoading.setVisibility(View.VISIBLE);

        /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
        //  Store label views
        /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */

        views.productLabel = (TextView) findViewById(R.id.product_label);
        views.shortDescription = (TextView) findViewById(R.id.product_short_desc);
        views.country = (TextView) findViewById(R.id.product_country);
        views.year = (TextView) findViewById(R.id.product_year);
        views.note = (TextView) findViewById(R.id.product_note);
        views.price = (TextView) findViewById(R.id.product_price);
        views.maxPurchase = (TextView) findViewById(R.id.product_max_purchase);
        views.useWarning = (TextView) findViewById(R.id.product_use_warning);

        // The warning text is set here once, but the view is only made visible when the product
        // name is parsed or the screen is redrawn.
        String warningText = LanguageManager.getInstance().translate("label.product.personal_use_warning");
        views.useWarning.setText(warningText);
        views.productImage = (ImageView) findViewById(R.id.product_image_view);

        views.purchaseButton = findViewById(R.id.purchaseStickerButton);
        views.purchaseButton.setOnClickListener(this);
    }

    /**
     * Runs before the activity leaves the foreground, so any return to it takes the redraw path in
     * onResume provided the data has loaded.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Force refresh to reset layout
        needsRefresh = true;
    }

    /**
     * Reports the screen to analytics and hides ads on every resume, then either redraws or starts
     * the store fetch.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "MSProductView");
        MyApplication.hideAds(this);

        // Redraw from the already loaded product instead of fetching it again
        if (needsRefresh && product.getPnn_max_figurine() != null) {
            views.productLabel.setText(product.getName());
            views.productLabel.setVisibility(View.VISIBLE);
            views.useWarning.setVisibility(View.VISIBLE);
            views.purchaseButton.setVisibility(View.VISIBLE);
            views.shortDescription.setText(product.getShort_description());
            views.shortDescription.setVisibility(View.VISIBLE);
            ApiClient.loadImage(this, product.getFullImage(), views.productImage);
            views.productImage.setVisibility(View.VISIBLE);
            if (product.getPnn_anno_pubblicazione() != null &&
                    product.getPnn_anno_pubblicazione_label() != null) {
                views.year.setText(String.format("%s: %s",
                                        product.getPnn_anno_pubblicazione_label(),
                                        product.getPnn_anno_pubblicazione()));
                views.year.setVisibility(View.VISIBLE);
            }
            // Same visibility rule for the note as in parseLabelFieldsAndSave, so placeholder
            // notes stay hidden after a redraw as well.
            if (product.getPnn_note() != null &&
                    !product.getPnn_note().trim().equalsIgnoreCase("") &&
                    product.getPnn_note().length() != 0 &&
                    product.getPnn_note_label() != null &&
                    !product.getPnn_note().equalsIgnoreCase("No") &&
                    !product.getPnn_note().equalsIgnoreCase("N/A") &&
                    !product.getPnn_note().equalsIgnoreCase("ND") &&
                    !product.getPnn_note().equalsIgnoreCase("N/D")) {
                views.note.setText(String.format("%s: %s", product.getPnn_note_label(), product.getPnn_note()));
                views.note.setVisibility(View.VISIBLE);
            }

            String text = LanguageManager.getInstance().translate("label.product.maxpurchase");
            text = text.replace("[MAX_PURCHASE_ITEMS]", product.getPnn_max_figurine());
            views.maxPurchase.setText(text);
            views.maxPurchase.setVisibility(View.VISIBLE);

            // Set price to label
            text = LanguageManager.getInstance().translate("label.product.price");
            if (product.getSpecialPrice() != null) {
                text = text.replace("[PRICE]", product.getSpecialPrice());
            } else {
                text = text.replace("[PRICE]", product.getPrice());
            }

            views.price.setText(text);
            views.price.setVisibility(View.VISIBLE);
            // Country is shown only when both value and label were stored by the label-field pass.
            if (product.getCountry() != null && product.getCountry_label() != null) {
                views.country.setText(String.format("%s: %s", product.getCountry_label(), product.getCountry()));
                views.country.setVisibility(View.VISIBLE);
            }

            this.hideCollectionLoader();
        } else {
            // The base address comes from the "stores" domain in DomainConfig and is given to the
            // cache together with a callback holding this activity.
            String baseUrl = DomainConfig.getInstance().getDomain("stores");
            // This is the only path that loads data. It runs on the first resume, and on any
            // resume before the product data has loaded.
            StoreAvailabilityCache.getInstance().fetchStores(baseUrl, new ProductLoadCallback(this));
        }

    }

    /**
     * The window token comes from the focused view, so the keyboard is only hidden when some view
     * has focus; with none, nothing happens.
     */
    @Override
    public void hideSoftKeyboard() {

        if (this.getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Always true for this screen, whatever the state of the product.
     */
    @Override
    public boolean shouldReloadCollection() {
        return true;
    }

    /**
     * Returns an empty array, so this screen asks for no floating button types.
     */
    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] {};
    }

    /**
     * Does nothing when the toolbar is null. Otherwise it sets the title to the given key string,
     * shows only the back button and the title search, and syncs the cart session.
     */
    @Override
    public void updateToolbar() {
        if (toolbar != null) {
            toolbar.setTitle("label.missing.sticker.product.detail.label.title");
            toolbar.setBackButtonVisible(true);

            toolbar.setShareButtonVisible(false);

            this.syncCartSession();
            toolbar.setSearchButtonVisible(false);
            toolbar.setTitleSearchVisible(true);
        }
    }

}
