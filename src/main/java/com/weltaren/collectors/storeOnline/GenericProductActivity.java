/*
 * Shows one store product and lets the user add a quantity of it to the cart. onCreate binds the
 * layout's views into a ProductViews holder and reads the product id from the launching intent.
 * parseProduct turns a product XML document into fields of the Product object from Product.get()
 * in three passes, updating the matching views as values arrive, and its last pass saves the
 * product as JSON in the default preferences. onResume either starts a store lookup through
 * StoreAvailabilityCache or, once needsRefresh has been set by onPause or a purchase click,
 * refills every view from the Product already held. A purchase click sends the product's entity id
 * and the typed quantity to CartHelper, and showDialog closes the screen from either dialog
 * action.
 */
package com.weltaren.collectors.storeOnline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;

import app.store.listeners.GenericProductCallback;
import app.store.listeners.GenericProductDownloadCallback;
import app.checkout.ui.AddStickersFragment;
import app.checkout.ui.CartHelper;
import app.network.ApiClient;
import app.country.Countries;
import app.domains.DomainConfig;
import app.stores.StoreAvailabilityCache;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GenericProductActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Each instance has its own set of view references, which onCreate binds to its layout.
     */
    public final ProductViews views = new ProductViews();

    /**
     * Read from the intent extras in onCreate; parseProduct copies it into the product's entity
     * id, and onClick closes the screen instead of ordering when it is null.
     */
    public String productId;
    public String storeUrl;
    /**
     * Taken from Product.get() when the activity is constructed; parseProduct resets and fills it,
     * and onResume reads it back to redraw the views.
     */
    public Product product = Product.get();
    public String pendingValue = null;
    /**
     * False until the first onPause or purchase click. While false, onResume starts a store fetch;
     * once true, onResume redraws the views from product without fetching.
     */
    public boolean needsRefresh = false;
    /**
     * Same object as this; showDialog hands it to the dialog helper.
     */
    public GenericProductActivity activity = this;
    /**
     * Bound in onCreate; its text is the quantity that onClick parses.
     */
    public EditText quantityField = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = false;

        setContentView(R.layout.fragment_generic_product_view);

        // getExtras() must be non-null or this line throws; a missing product_id key yields null,
        // which onClick treats as a request to close.
        this.productId = getIntent().getExtras().getString("product_id");

        hideSoftKeyboard();

        // The loader stays up until hideCollectionLoader runs, which parseProduct does as soon as
        // it reads the product name.
        findViewById(R.id.collection_spinning_loader).setVisibility(View.VISIBLE);

        views.nameLabel = (TextView) findViewById(R.id.product_label);
        views.shortDescription = (TextView) findViewById(R.id.product_short_desc);
        views.countryLabel = (TextView) findViewById(R.id.product_country);
        views.languageLabel = (TextView) findViewById(R.id.product_language);
        views.distributionCountryLabel = (TextView) findViewById(R.id.product_distibutionCounty);
        views.yearLabel = (TextView) findViewById(R.id.product_year);
        views.dispatchedFromLabel = (TextView) findViewById(R.id.product_dispatched_from);
        views.price = (TextView) findViewById(R.id.product_price);
        views.fullPrice = (TextView) findViewById(R.id.product_full_price);
        views.countryAvailabilityLabel = (TextView) findViewById(R.id.product_country_availability);

        views.productImage = (ImageView) findViewById(R.id.product_image_view);

        views.purchaseButton = findViewById(R.id.purchaseProductButton);
        // Enabled before any text is typed, so a click with an empty quantity field reaches
        // onClick, where Integer.valueOf fails on the empty text and the loader is hidden again.
        views.purchaseButton.setEnabled(true);
        views.purchaseButton.setOnClickListener(this);


        quantityField = (EditText) findViewById(R.id.et_product_add_item_quantity);

        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only for non-empty text whose integer value is above zero: "3" enables
                // the button, while "0" or an emptied field disables it.
                views.purchaseButton.setEnabled(!TextUtils.isEmpty(s) && Integer.valueOf(s.toString()) > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the next onResume take the redraw branch instead of starting another store fetch.
        needsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "StoreViewProductDetail");

        MyApplication.hideAds(this);

        // Redraw branch: every detail view is refilled from product with no parsing, using
        // whatever the last parseProduct left on it.
        if (needsRefresh) {
            views.nameLabel.setText(product.getName());
            views.nameLabel.setVisibility(View.VISIBLE);

            views.purchaseButton.setVisibility(View.VISIBLE);

            views.shortDescription.setText(product.getShort_description());
            views.shortDescription.setVisibility(View.VISIBLE);

            ApiClient.loadImage(this, product.getFullImage(), views.productImage);
            views.productImage.setVisibility(View.VISIBLE);

            views.yearLabel.setText(String.format("%s: %s", product.getPnn_anno_pubblicazione_label(),
                    product.getPnn_anno_pubblicazione()));
            views.yearLabel.setVisibility(View.VISIBLE);

            views.dispatchedFromLabel.setText(String.format("%s: %s", product.getPnn_spedizione_da_label(),
                    Countries.getInstance().getCountryName(product.getPnn_spedizione_da())));
            views.dispatchedFromLabel.setVisibility(View.VISIBLE);

            // The translated template carries a [PRICE] placeholder. The special price is used
            // when one was read, else the regular one: with special 4.99 and regular 6.50, [PRICE]
            // becomes 4.99. The struck-through fullPrice view is not touched here, so it keeps
            // what parseProduct last set.
            String priceLabel = LanguageManager.getInstance().translate("label.product.price");

            if (product.getSpecialPrice() != null) {
                priceLabel = priceLabel.replace("[PRICE]", product.getSpecialPrice());
            } else {
                priceLabel = priceLabel.replace("[PRICE]", product.getPrice());
            }

            views.price.setText(priceLabel);
            views.price.setVisibility(View.VISIBLE);

            views.countryLabel.setText(String.format("%s: %s", product.getCountry_label(),
                    product.getCountry()));
            views.countryLabel.setVisibility(View.VISIBLE);

            views.languageLabel.setText(String.format("%s: %s", product.getPnn_lingua_label(),
                    product.getPnn_lingua()));
            views.languageLabel.setVisibility(View.VISIBLE);

            views.distributionCountryLabel.setText(String.format("%s: %s", product.getPnn_paesi_distribuzione_label(),
                    Countries.getInstance().getCountryName(product.getPnn_paesi_distribuzione())));
            views.distributionCountryLabel.setVisibility(View.VISIBLE);

            // The buy-in line is rebuilt from the stored pnn_paesi_inclusi codes the same way
            // parseProduct builds it when that element arrives.
            String buyIn = buildCountryAvailability(product.getPnn_paesi_inclusi());
            views.countryAvailabilityLabel.setText(buyIn);
            views.countryAvailabilityLabel.setVisibility(View.VISIBLE);

            hideCollectionLoader();
        } else {
            // First resume: the stores domain from DomainConfig and a
            // GenericProductDownloadCallback built with this activity go to
            // StoreAvailabilityCache; nothing is drawn in this branch, so the views stay as
            // onCreate left them.
            String stores_domain = DomainConfig.getInstance().getDomain("stores");
            StoreAvailabilityCache.getInstance().fetchStores(stores_domain, new GenericProductDownloadCallback(this));
        }
    }


    /**
     * Splits a comma list into a mutable ArrayList of display figurines. String.split drops
     * trailing empty parts but keeps inner ones: "1,2,,3," gives [1, 2, "", 3], and an empty
     * string gives [""].
     */
    public final void parseDisplayFigurines(String figurine) {
        ArrayList<String> dispFigurineList = new ArrayList<>(Arrays.asList(figurine.split(",")));
        product.setDispFigurineList(dispFigurineList);
    }

    /**
     * Same split as parseDisplayFigurines, but Arrays.asList returns a fixed-size list backed by
     * the array, so elements can be replaced but none added or removed.
     */
    public final void parseAvailableStickers(String figurine) {
        List<String> availbleFigurines = Arrays.asList(figurine.split(","));
        product.setAvailableStickers(availbleFigurines);
    }


    /**
     * Builds the buy-in line: the translated title followed by country names. Codes are split on
     * commas without trimming, each is passed through Countries.getCountryName, and the results
     * are joined with ", "; for "IT,FR" the line is the title, then the name for IT, ", ", and the
     * name for FR. Null or empty input returns the title alone.
     */
    public final String buildCountryAvailability(String countryCode) {
        String buyIn = LanguageManager.getInstance().translate("label.store.detail.buy_in.title");

        if (!TextUtils.isEmpty(countryCode)) {
            String[] pnn_sorgente_spedizioneArray = countryCode.split(",");
            String[] pnn_sorgente_spedizioneNames = new String[pnn_sorgente_spedizioneArray.length];

            for (int i = 0; pnn_sorgente_spedizioneArray.length > i; i++) {
                pnn_sorgente_spedizioneNames[i] = Countries.getInstance().getCountryName(pnn_sorgente_spedizioneArray[i]);
            }

            // No separator is put between the title and the first name, so any spacing has to come
            // from the translated title itself.
            buyIn += TextUtils.join(", ", pnn_sorgente_spedizioneNames);
        }

        return buyIn;
    }

    /**
     * Third pass over the product XML. It looks for code elements; for each code it knows, it
     * reads the following label and value elements into product and, for most codes, shows the
     * line as "label: value". Only when the whole document is read without an XML or IO error is
     * the product saved as JSON in the default preferences.
     */
    public final void parseProductDetails(String xmlProduct) {
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlProduct));
            int eventType = xpp.getEventType();
            String code;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("code")) {
                    // nextText leaves the parser on the code element's END_TAG, which is the event
                    // each inner scan below starts from.
                    code = xpp.nextText();
                    if (code.equalsIgnoreCase("country_of_manufacture")) {
                        // The inner scan is not bounded by any enclosing element: it takes the
                        // first label and value start tags after the code, in either order, and
                        // stops once both fields are non-null or the document ends.
                        eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (name.equalsIgnoreCase("label")) {
                                    product.setCountry_label(xpp.nextText());
                                } else if (name.equalsIgnoreCase("value")) {
                                    product.setCountry(xpp.nextText());
                                }
                            }

                            // The test reads the product's fields, not what this scan read, so if
                            // both were already set before the code was met, the scan ends at its
                            // first event.
                            if (product.getCountry() != null && product.getCountry_label() != null) {
                                views.countryLabel.setText(String.format("%s: %s", product.getCountry_label(),
                                        product.getCountry()));
                                views.countryLabel.setVisibility(View.VISIBLE);
                                break;
                            }
                            eventType = xpp.next();
                        }
                    } else if (code.equalsIgnoreCase("pnn_note")) {
                        eventType = xpp.getEventType();
                        // The scan stops once the note and its label are read, so the code
                        // blocks that follow pnn_note are still examined by this pass.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (name.equalsIgnoreCase("label")) {
                                    product.setPnn_note_label(xpp.nextText());
                                } else if (name.equalsIgnoreCase("value")) {
                                    product.setPnn_note(xpp.nextText());
                                }
                            }
                            if (product.getPnn_note() != null && product.getPnn_note_label() != null) {
                                break;
                            }
                            eventType = xpp.next();
                        }
                    } else if (code.equalsIgnoreCase("pnn_anno_pubblicazione")) {
                        eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (name.equalsIgnoreCase("label")) {
                                    product.setPnn_anno_pubblicazione_label(xpp.nextText());
                                } else if (name.equalsIgnoreCase("value")) {
                                    product.setPnn_anno_pubblicazione(xpp.nextText());
                                }
                            }
                            if (product.getPnn_anno_pubblicazione() != null &&
                                    product.getPnn_anno_pubblicazione_label() != null) {
                                views.yearLabel.setText(String.format("%s: %s", product.getPnn_anno_pubblicazione_label(),
                                        product.getPnn_anno_pubblicazione()));
                                views.yearLabel.setVisibility(View.VISIBLE);
                                break;
                            }

                            eventType = xpp.next();
                        }
                    } else if (code.equalsIgnoreCase("pnn_lingua_iso3")) {
                        eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (name.equalsIgnoreCase("label")) {
                                    product.setPnn_lingua_label(xpp.nextText());
                                } else if (name.equalsIgnoreCase("value")) {
                                    product.setPnn_lingua(xpp.nextText());
                                }
                            }
                            if (product.getPnn_lingua() != null && product.getPnn_lingua_label() != null) {
                                views.languageLabel.setText(String.format("%s: %s", product.getPnn_lingua_label(),
                                        product.getPnn_lingua()));
                                views.languageLabel.setVisibility(View.VISIBLE);
                                break;
                            }

                            eventType = xpp.next();
                        }
                    } else if (code.equalsIgnoreCase("pnn_paesi_distribuzione")) {
                        eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (name.equalsIgnoreCase("label")) {
                                    product.setPnn_paesi_distribuzione_label(xpp.nextText());
                                } else if (name.equalsIgnoreCase("value")) {
                                    product.setPnn_paesi_distribuzione(xpp.nextText());
                                }
                            }

                            // The product field keeps the raw value, while the view shows it
                            // passed through Countries.getCountryName.
                            if (product.getPnn_paesi_distribuzione() != null && product.getPnn_paesi_distribuzione_label() != null) {
                                views.distributionCountryLabel.setText(String.format("%s: %s", product.getPnn_paesi_distribuzione_label(),
                                        Countries.getInstance().getCountryName(product.getPnn_paesi_distribuzione())));
                                views.distributionCountryLabel.setVisibility(View.VISIBLE);
                                break;
                            }
                            eventType = xpp.next();
                        }
                    } else if (code.equalsIgnoreCase("pnn_sorgente_spedizione")) {
                        // This code fills the dispatched-from fields that onResume shows in
                        // dispatchedFromLabel; the pnn_sorgente_spedizione element read in
                        // parseProduct goes to a separate field.
                        eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (name.equalsIgnoreCase("label")) {
                                    product.setPnn_spedizione_da_label(xpp.nextText());
                                } else if (name.equalsIgnoreCase("value")) {
                                    product.setPnn_spedizione_da(xpp.nextText());
                                }
                            }
                            if (product.getPnn_spedizione_da() != null && product.getPnn_spedizione_da_label() != null) {
                                views.dispatchedFromLabel.setText(String.format("%s: %s", product.getPnn_spedizione_da_label(),
                                        Countries.getInstance().getCountryName(product.getPnn_spedizione_da())));
                                views.dispatchedFromLabel.setVisibility(View.VISIBLE);
                                break;
                            }
                            eventType = xpp.next();
                        }
                    }
                }
                // Moves past the event just handled; after an inner scan breaks, that is the
                // END_TAG left by its last nextText.
                eventType = xpp.next();
            }

            // AppHelper.appContext supplies the context, so these are the application's default
            // preferences, not a per-activity file.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
            SharedPreferences.Editor editor = sp.edit();

            // Keep the parsed product as JSON in the default preferences
            editor.putString("product", new com.google.gson.Gson().toJson(product));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, reporting no failure to this code.
            editor.apply();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showCollectionLoader() {
        // The view is looked up on each call, and nothing happens when the current layout has no
        // such view.
        View vv = findViewById(R.id.collection_spinning_loader);
        if (vv != null) {
            vv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCollectionLoader() {
        View vv = findViewById(R.id.collection_spinning_loader);
        if (vv != null) {
            // INVISIBLE rather than GONE keeps the loader's space in the layout.
            vv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Second pass: collects the text of each child of every pnn_figurine_codice_opzioni element
     * into one list, so children A and B give [A, B]. The list is set on product after the try
     * block, so an XML error keeps the codes read before it.
     */
    public final void parseFigurineOptions(String xmlProduct) {
        ArrayList<String> figurinesOpt = new ArrayList<String>();

        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlProduct));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("pnn_figurine_codice_opzioni")) {
                    // The loop starts from the opening tag's type, with the parser two events further on
                    eventType = xpp.getEventType();
                    // The two next() calls expect one text event, such as a line break and indent,
                    // between the opening tag and the first child, leaving the parser on that
                    // child's START_TAG for the first nextText.
                    xpp.next();

                    xpp.next();

                    boolean finished = false;
                    while (eventType != XmlPullParser.END_DOCUMENT && !finished) {
                        String name = xpp.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // Every start tag inside counts as an option; nextText needs
                                // text-only content and leaves the parser on the child's END_TAG.
                                figurinesOpt.add(xpp.nextText());
                                break;
                            case XmlPullParser.END_TAG:
                                // Only the closing tag of the options element itself ends the
                                // inner loop; children's end tags and text events just pass.
                                if (name.equalsIgnoreCase("pnn_figurine_codice_opzioni")) {
                                    finished = true;
                                }
                                break;
                        }
                        eventType = xpp.next();

                    }
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        product.setFigurine_codice_opzioni(figurinesOpt);
    }


    /**
     * First pass and entry point: resets product, sets its entity id from productId, then reads
     * each known element's text into product in one sweep, showing name, descriptions, image,
     * price and buy-in line as they come. Elements are matched by name alone, case-insensitively,
     * at any depth; unknown ones are skipped. The options and attribute passes then run on the
     * same string.
     */
    public final void parseProduct(String xmlProduct) {
        XmlPullParserFactory factory;
        try {
            // resetProduct runs before setEntity_id and every setter below, so whatever it leaves
            // in place is overwritten only by elements present in this document.
            product.resetProduct();

            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlProduct));

            product.setEntity_id(productId);

            int eventType = xpp.getEventType();

            // An XmlPullParserException or IOException anywhere in this loop jumps to the catch
            // blocks below, so the options and attribute passes are skipped and product keeps only
            // what was read so far.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        xpp.isEmptyElementTag();

                        // nextText returns an element's text, or an empty string for an empty
                        // element, and leaves the parser on its END_TAG; it throws if the element
                        // holds child elements.
                        if (name.equalsIgnoreCase("name")) {
                            product.setName(xpp.nextText());
                            views.nameLabel.setText(product.getName());
                            views.nameLabel.setVisibility(View.VISIBLE);
                            // Reading the name marks the product as loaded: the purchase button
                            // appears and the loader is hidden here, before later elements are
                            // read.
                            views.purchaseButton.setVisibility(View.VISIBLE);

                            hideCollectionLoader();
                        } else if (name.equalsIgnoreCase("short_description")) {
                            product.setShort_description(xpp.nextText());
                            views.shortDescription.setText(product.getShort_description());
                            views.shortDescription.setVisibility(View.VISIBLE);
                        } else if (name.equalsIgnoreCase("description")) {
                            // Html.fromHtml turns the HTML description into plain text. It writes
                            // into the same shortDescription view, so whichever of
                            // short_description and description comes later in the document stays
                            // on screen. Any exception here is absorbed and the sweep continues.
                            try {
                                product.setDescription(Html.fromHtml(xpp.nextText()).toString());
                                views.shortDescription.setText(product.getDescription());
                                views.shortDescription.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                ex.getLocalizedMessage();
                            }
                        } else if (name.equalsIgnoreCase("full_image")) {
                            product.setFullImage(xpp.nextText());
                            String productImage = product.getFullImage();
                            ApiClient.loadImage(GenericProductActivity.this, productImage, views.productImage);
                            views.productImage.setVisibility(View.VISIBLE);
                        } else if (name.equalsIgnoreCase("link")) {
                            product.setLink(xpp.nextText());
                        } else if (name.equalsIgnoreCase("pnn_code_after")) {
                            product.setPnn_code_after(xpp.nextText());
                            // "0" turns the prefix flag off; every other value, the empty string
                            // included, turns it on, so "1" gives true.
                            if (product.getPnn_code_after().equalsIgnoreCase("0")) {
                                product.setIsPrefix(false);
                            } else {
                                product.setIsPrefix(true);
                            }
                        } else if (name.equalsIgnoreCase("pnn_album_codetype")) {

                            product.setPnn_album_codetype(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_album_fixvalue")) {

                            product.setPnn_album_fixvalue(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_archiviato")) {

                            product.setPnn_archiviato(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_baan")) {

                            product.setPnn_baan(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_classemerc")) {

                            product.setPnn_classemerc(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_disabilita_pagamento_alt")) {

                            product.setPnn_disabilita_pagamento_alt(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_disponibilita")) {

                            product.setPnn_disponibilita(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_editor")) {

                            product.setPnn_editor(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_desc_figurine_disp")) {

                            product.setPnn_desc_figurine_disp(xpp.nextText());

                            // nextText gives "" rather than null for an empty element, so this
                            // check passes and the display list becomes [""].
                            if (product.getPnn_desc_figurine_disp() != null) {
                                parseDisplayFigurines(product.getPnn_desc_figurine_disp());
                            }

                        } else if (name.equalsIgnoreCase("pnn_figurine_disp")) {

                            product.setPnn_figurine_disp(xpp.nextText());

                            // Same rule as for pnn_desc_figurine_disp: an empty element yields a
                            // one-item list holding "".
                            if (product.getPnn_figurine_disp() != null) {
                                parseAvailableStickers(product.getPnn_figurine_disp());
                            }


                        } else if (name.equalsIgnoreCase("pnn_internazionale")) {

                            product.setPnn_internazionale(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_lingua_iso3")) {

                            product.setPnn_lingua_iso3(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_massimo_ordini")) {

                            product.setPnn_massimo_ordini(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_max_figurine")) {

                            product.setPnn_max_figurine(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_paesi_inclusi")) {

                            product.setPnn_paesi_inclusi(xpp.nextText());

                            // Shown as soon as the element is read; onResume later rebuilds the
                            // same line from the stored field.
                            String buyIn = buildCountryAvailability(product.getPnn_paesi_inclusi());
                            views.countryAvailabilityLabel.setText(buyIn);
                            views.countryAvailabilityLabel.setVisibility(View.VISIBLE);

                        } else if (name.equalsIgnoreCase("pnn_radice_baan")) {

                            product.setPnn_radice_baan(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_richiedi_codicealbum")) {

                            // An empty value leaves the flag unset. Integer.valueOf throws
                            // NumberFormatException on other non-numeric text. That exception is
                            // not caught here and leaves parseProduct.
                            String codiceAlbum = xpp.nextText();
                            if (codiceAlbum.length() != 0) {
                                product.setPnn_richiedi_codicealbum(Integer.valueOf(codiceAlbum));
                            }

                        } else if (name.equalsIgnoreCase("pnn_richiedi_datanascita")) {

                            // Unlike pnn_richiedi_codicealbum there is no empty check, so an empty
                            // or non-numeric element throws NumberFormatException, which the catch
                            // blocks below do not handle.
                            product.setPnn_richiedi_datanascita(Integer.valueOf(xpp.nextText()));
                            product.getPnn_richiedi_datanascita();

                        } else if (name.equalsIgnoreCase("pnn_richiedi_sesso")) {

                            // Parsed under the same rule as pnn_richiedi_datanascita.
                            product.setPnn_richiedi_sesso(Integer.valueOf(xpp.nextText()));
                            product.getPnn_richiedi_sesso();

                        } else if (name.equalsIgnoreCase("pnn_sorgente_spedizione")) {

                            product.setPnn_sorgente_spedizione(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_tipo_prodotto")) {

                            product.setPnn_tipo_prodotto(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_titolo_base")) {

                            product.setPnn_titolo_base(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_vendibile_al")) {

                            product.setPnn_vendibile_al(xpp.nextText());

                        } else if (name.equalsIgnoreCase("pnn_vendibile_dal")) {

                            product.setPnn_vendibile_dal(xpp.nextText());


                        } else if (name.equalsIgnoreCase("news_from_date")) {

                            product.setNews_from_date(xpp.nextText());

                        } else if (name.equalsIgnoreCase("in_stock")) {

                            product.setIn_stock(xpp.nextText());

                        } else if (name.equalsIgnoreCase("is_salable")) {

                            product.setIs_salable(xpp.nextText());

                        } else if (name.equalsIgnoreCase("has_gallery")) {

                            product.setHas_gallery(xpp.nextText());

                        } else if (name.equalsIgnoreCase("has_options")) {

                            product.setHas_options(xpp.nextText());

                        } else if (name.equalsIgnoreCase("min_sale_qty")) {

                            product.setMin_sale_qty(xpp.nextText());


                        } else if (name.equalsIgnoreCase("rating_summary")) {

                            product.setRating_summary(xpp.nextText());

                        } else if (name.equalsIgnoreCase("price")) {

                            // The price element's text is not used; both prices come from its
                            // attributes, and getAttributeValue returns null for an absent one.
                            product.setPrice(xpp.getAttributeValue(null, "regular"));
                            product.setSpecialPrice(xpp.getAttributeValue(null, "special"));

                            // With a special price, the regular one is shown struck through in
                            // fullPrice and the special one in price: regular="6.50"
                            // special="4.99" shows 6.50 crossed out beside 4.99.
                            if (product.getSpecialPrice() != null) {

                                views.fullPrice.setText(product.getPrice());
                                views.fullPrice.setPaintFlags(views.fullPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                views.fullPrice.setVisibility(View.VISIBLE);
                                views.price.setText(product.getSpecialPrice());
                                views.price.setVisibility(View.VISIBLE);
                            } else {
                                views.price.setText(product.getPrice());
                                views.price.setVisibility(View.VISIBLE);
                                views.fullPrice.setText("");
                                // GONE removes fullPrice from the layout, and its text is cleared
                                // so no earlier regular price lingers.
                                views.fullPrice.setVisibility(View.GONE);

                            }

                        } else if (name.equalsIgnoreCase("icon")) {

                            product.setIcon(xpp.nextText());

                        }


                }
                eventType = xpp.next();
            }

            // Second and third pass over the same document for the option codes and the attribute blocks
            parseFigurineOptions(xmlProduct);
            parseProductDetails(xmlProduct);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loader, then shows a dialog with the given texts and an OK label; both Runnables
     * passed to the helper finish this activity.
     */
    public final void showDialog(String success, String result) {
        hideCollectionLoader();
        AlertDialogHelper.showDialog(activity, success, result, getString(android.R.string.ok), "",
                new Runnable() {
                    @Override
                    public void run() {
                        GenericProductActivity.this.finish();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        GenericProductActivity.this.finish();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while a fragment tagged MSAddSticker_Tag exists and reports
        // awaitingCartLoad; with no such fragment, normal back handling runs.
        AddStickersFragment fragment = (AddStickersFragment) getSupportFragmentManager().findFragmentByTag("MSAddSticker_Tag");

        if (fragment == null || (fragment != null && !fragment.awaitingCartLoad)) {
            super.onBackPressed();
        }
    }

    /**
     * Answers true on every call, whatever this screen's state.
     */
    @Override
    public boolean shouldReloadCollection() {
        return true;
    }

    @Override
    public void hideSoftKeyboard() {
        // Hiding needs the focused view's window token; with nothing focused the call does
        // nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        // A new empty array on every call, so this screen lists no floating button types.
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[]{};
    }

    @Override
    public void updateToolbar() {
        // Returns before any toolbar call when no toolbar is set.
        if (this.toolbar == null)
            return;

        this.toolbar.setTitle("label.missing.sticker.product.detail.label.title");
        this.toolbar.setBackButtonVisible(true);
        this.toolbar.setShareButtonVisible(false);
        this.syncCartSession();
        this.toolbar.setSearchButtonVisible(false);
        this.toolbar.setTitleSearchVisible(true);
    }

    @Override
    public void onClick(View view) {
        // The productId field comes from the intent; with none, a click closes the screen instead
        // of ordering.
        if (productId != null) {
            showCollectionLoader();

            // This local hides the field and takes the product's entity id, which parseProduct set
            // from the field, so both match after a parse.
            String productId = product.getEntity_id();
            String quantity = quantityField.getText().toString();

            showCollectionLoader();

            m.a.c_2 jsonObject = new m.a.c_2();

            try {
                // Integer.valueOf runs inside the try, so an empty quantity throws here and only
                // hides the loader again; on success the cart call gets a GenericProductCallback
                // built with this activity.
                CartHelper.submitCart(jsonObject, productId, Integer.valueOf(quantity), new GenericProductCallback(this));
            } catch (Exception ex) {
                hideCollectionLoader();
                ex.getLocalizedMessage();
            }

            // Set whether or not the submit threw, so the next onResume redraws from product
            // instead of fetching.
            needsRefresh = true;
        } else {
            GenericProductActivity.this.finish();
        }
    }


    /**
     * Plain holder for the views onCreate looks up; parseProduct, parseProductDetails and onResume
     * write into these fields.
     */
    public static class ProductViews {
        public View purchaseButton;
        public TextView nameLabel;
        public ImageView productImage;
        public TextView shortDescription;
        public TextView countryLabel;
        public TextView distributionCountryLabel;
        public TextView dispatchedFromLabel;
        public TextView languageLabel;
        public TextView yearLabel;
        public TextView price;
        /**
         * Shows the regular price struck through only when a special price exists; otherwise
         * parseProduct hides it.
         */
        public TextView fullPrice;
        public TextView countryAvailabilityLabel;

    }

}
