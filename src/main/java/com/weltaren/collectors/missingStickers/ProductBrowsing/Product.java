/*
 * Turns one product's XML text into a Product bean and saves that bean as JSON in the app's
 * default shared preferences. parsXMLForSticker is the entry point. It builds a new Product,
 * resets it, and then reads the same string three times with separate pull parsers. The first pass
 * maps named tags and marked option elements to fields, the second collects the items of each
 * pnn_figurine_codice_opzioni container, and the third reads the label and value that follow four
 * code names and then stores the JSON. The asked, required and add-style helpers only read fields
 * that those passes fill. A static instance, separate from every parsed result, is handed out by
 * get().
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.analytics.AppHelper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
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
 * Holds one field and one getter/setter pair for each product attribute. Java serialization and
 * Gson both skip the static instance field, so only per-product state is written.
 */
public class Product implements Serializable {

    /**
     * Code of the option marked ###SESSO_COLLEZIONISTA###, stripped by getCodeFromOption, so a
     * code attribute "options[42]" is stored as "42".
     */
    private String gender_option_code;

    /**
     * The two ways getAddStyle can report, chosen from the text of pnn_desc_figurine_disp.
     */
    public enum ADD_STYLE {

        LIST,
        MATRIX
    }

    /**
     * Shared object returned by get(). It is created on the first call and nothing here clears or
     * replaces it. parsXMLForSticker never uses it, so parsing leaves it untouched.
     */
    private static Product instance;
    /**
     * Set from the entityId argument of parsXMLForSticker; no branch of the parser reads an id
     * from the XML.
     */
    private String entity_id;

    private String name;

    private String short_description;

    private String description;

    private String icon;

    private String fullImage;
    /**
     * Filled from the first attribute of the price element, not from the element's text.
     */
    private String price;
    /**
     * Only setSpecialPrice writes this field; no parse pass and not resetProduct.
     */
    private String specialPrice;
    /**
     * country_label and country are the label and value found after a code element whose text is
     * country_of_manufacture.
     */
    private String country_label;
    private String country;
    /**
     * No parse pass fills year or year_label; they change only through their setters.
     */
    private String year_label;
    private String year;
    private String link;


    /**
     * Raw text of the pnn_code_after tag, which the parser also uses to derive isPrefix.
     */
    private String pnn_code_after;
    /**
     * Filled by the label/value scan that follows a code element with text pnn_note. The first
     * pass has no branch for a pnn_note tag.
     */
    private String pnn_note;
    private String pnn_album_codetype;
    private String pnn_album_fixvalue;
    private String pnn_archiviato;
    private String pnn_baan;
    private String pnn_classemerc;
    private String pnn_disabilita_pagamento_alt;
    private String pnn_disponibilita;
    private String pnn_editor;
    /**
     * Comma-separated text that the parser splits into availableStickers as soon as it is read.
     */
    private String pnn_figurine_disp;
    private String pnn_internazionale;
    /**
     * Text of the pnn_lingua_iso3 tag from the first pass. The label/value pair after a code
     * element of the same name goes to pnn_lingua and pnn_lingua_label instead.
     */
    private String pnn_lingua_iso3;
    private String pnn_massimo_ordini;
    private String pnn_max_figurine;
    private String pnn_paesi_inclusi;
    private String pnn_radice_baan;
    /**
     * These three ints count as asked when nonzero. resetProduct sets them to 999, so a product
     * whose XML lacks the tag still reads as asked.
     */
    private int pnn_richiedi_codicealbum;
    private int pnn_richiedi_datanascita;
    private int pnn_richiedi_sesso;
    private String pnn_sorgente_spedizione;
    private String pnn_tipo_prodotto;
    private String pnn_titolo_base;
    private String pnn_vendibile_al;
    private String pnn_vendibile_dal;


    /**
     * Filled with pnn_anno_pubblicazione_label by the scan after a code element holding
     * pnn_anno_pubblicazione. resetProduct does not touch either field.
     */
    private String pnn_anno_pubblicazione;

    private String pnn_anno_pubblicazione_label;

    private String pnn_note_label;

    /**
     * Neither this field nor its label is written by any parse pass; only their setters change
     * them.
     */
    private String pnn_paesi_distribuzione;

    private String pnn_paesi_distribuzione_label;

    private String pnn_lingua;

    private String pnn_lingua_label;

    /**
     * Like pnn_paesi_distribuzione, this pair is set only through its setters and is absent from
     * toString.
     */
    private String pnn_spedizione_da;

    private String pnn_spedizione_da_label;

    /**
     * These are kept as the raw element text; nothing in this class converts them to numbers or
     * booleans.
     */
    private String news_from_date;

    private String in_stock;

    private String is_salable;

    private String has_gallery;

    private String has_options;

    private String min_sale_qty;

    private String rating_summary;

    /**
     * Written by both the ###GRIGLIA_FIGURINE### and the ###ELENCO_FIGURINE### options, so
     * whichever comes later in the XML wins. resetProduct skips this int, so on a parsed product
     * it stays 0 when neither marker appears.
     */
    private int griglia_figurine_require;

    /**
     * Stripped option code, or null when the code attribute is not of the form options[...].
     */
    private String griglia_figurine_option_code;

    private String griglia_figurine_option_label;

    /**
     * Parsed is_required of the ###CODICE_ALBUM### option. It is 0 when that attribute is absent,
     * and stays 999 after reset when no such option exists.
     */
    private int codice_album_option_require;

    private String codice_album_option_code;

    private String codice_album_option_label;

    /**
     * Read by isBirthDayRequired. Any nonzero value, including the 999 from resetProduct, counts
     * as required.
     */
    private int data_nacsita_require;

    private String data_nacsita_option_code;

    private String data_nacsita_option_label;

    /**
     * Read by isGenderRequired. As with the other require ints, 999 after reset means required
     * until the ###SESSO_COLLEZIONISTA### option sets it.
     */
    private int gender_require;

    private String gender_option_label;

    /**
     * Raw code attribute of the value element marked ###SESSO_F###. Unlike the option codes, it
     * does not go through getCodeFromOption.
     */
    private String sesso_f_option_code;

    private String sesso_m_option_code;

    /**
     * Boxed flag derived from pnn_code_after; it is false on construction and after resetProduct.
     */
    private Boolean isPrefix = false;

    /**
     * Holds either the empty ArrayList from resetProduct or the Arrays.asList view built by
     * convertToList. With the second, add and remove throw UnsupportedOperationException.
     */
    private List<String> availableStickers;

    /**
     * resetProduct empties this list; otherwise only its setter writes it, and no parse pass fills
     * it.
     */
    private List<String> requestedStickers;


    /**
     * Raw text that decides getAddStyle and is split into dispFigurineList.
     */
    private String pnn_desc_figurine_disp;

    /**
     * Resizable copy of the comma-split pnn_desc_figurine_disp.
     */
    private ArrayList<String> dispFigurineList;

    /**
     * Texts of the child elements of every pnn_figurine_codice_opzioni container, in document
     * order. parsXMLForCodiceOpzioni replaces this list as a whole.
     */
    private ArrayList<String> figurine_codice_opzioni;


    /**
     * True for any nonzero pnn_richiedi_datanascita, so after resetProduct (999) it is true until
     * the XML supplies 0. On a Product made by either constructor it starts false, because the int
     * defaults to 0.
     */
    public boolean isBirthDayAsked() {
        return this.getPnn_richiedi_datanascita() != 0;
    }

    /**
     * Reads data_nacsita_require, which comes from the is_required attribute of the
     * ###DATA_NASCITA_COLLEZIONISTA### option: "1" gives true, "0" gives false, and no such option
     * after a reset gives true (999).
     */
    public boolean isBirthDayRequired() {
        return this.getData_nacsita_require() != 0;
    }

    /**
     * Same rule as isBirthDayAsked, applied to pnn_richiedi_sesso.
     */
    public boolean isGenderAsked() {
        return this.getPnn_richiedi_sesso() != 0;
    }

    /**
     * Reads gender_require from the ###SESSO_COLLEZIONISTA### option, with the same
     * 999-after-reset behaviour as the other require flags.
     */
    public boolean isGenderRequired() {
        return this.getGender_require() != 0;
    }

    /**
     * Whitespace-only text counts as absent: "  " gives MATRIX, while "1,2" gives LIST.
     */
    public ADD_STYLE getAddStyle() {
        if ((getPnn_desc_figurine_disp() == null) || (getPnn_desc_figurine_disp().trim().equals(""))) {
            return ADD_STYLE.MATRIX;
        }
        return ADD_STYLE.LIST;
    }


    /**
     * Sets only three fields. Every int flag stays 0 and every list stays null, unlike
     * resetProduct, which uses 999 and empty lists.
     */
    public Product(String entity_id, String name, String icon) {
        this.entity_id = entity_id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Leaves all fields at Java defaults: null strings and lists, 0 for the ints, and isPrefix
     * false.
     */
    public Product() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static Product get() {
        if (instance == null) {
            instance = new Product();
        }

        return instance;
    }

    /**
     * Sets the fields the parser fills back to null, sets six of the seven int flags to 999 and
     * gives every list a new empty ArrayList, so list getters return non-null after a reset. It
     * does not touch specialPrice, griglia_figurine_require, pnn_note_label, or the
     * pnn_anno_pubblicazione, pnn_lingua, pnn_paesi_distribuzione and pnn_spedizione_da pairs.
     */
    public void resetProduct() {
         entity_id = null;
         name = null;
         short_description = null;
         description = null;
         icon = null;
         fullImage = null;
         price = null;
         country_label = null;
         country = null;
         year_label = null;
         year = null;
         link = null;
         pnn_code_after = null;
         pnn_note = null;
         pnn_album_codetype = null;
         pnn_album_fixvalue = null;
         pnn_archiviato = null;
         pnn_baan = null;
         pnn_classemerc = null;
         pnn_disabilita_pagamento_alt = null;
         pnn_disponibilita = null;
         pnn_editor = null;
         pnn_figurine_disp = null;
         pnn_internazionale = null;
         pnn_lingua_iso3 = null;
         pnn_massimo_ordini = null;
         pnn_max_figurine = null;
         pnn_paesi_inclusi = null;
         pnn_radice_baan = null;
         // 999 is nonzero, so the asked and required checks read true until the XML supplies a
         // value.
         pnn_richiedi_codicealbum = 999;
         pnn_richiedi_datanascita = 999;
         pnn_richiedi_sesso = 999;
         pnn_sorgente_spedizione = null;
         pnn_tipo_prodotto = null;
         pnn_titolo_base = null;
         pnn_vendibile_al = null;
         pnn_vendibile_dal = null;
         news_from_date = null;
         in_stock = null;
         is_salable = null;
         has_gallery = null;
         has_options = null;
         min_sale_qty = null;
         rating_summary = null;
         griglia_figurine_option_code = null;
         griglia_figurine_option_label = null;
         codice_album_option_require = 999;
         codice_album_option_code = null;
         codice_album_option_label = null;
         data_nacsita_require = 999;
         data_nacsita_option_code = null;
         data_nacsita_option_label = null;
         gender_require = 999;
         gender_option_code = null;
         gender_option_label = null;
         sesso_f_option_code = null;
         sesso_m_option_code = null;
         this.isPrefix = false;
         // New lists rather than null, so a product that was reset but never parsed still has
         // iterable lists.
         availableStickers = new ArrayList<>();
         requestedStickers = new ArrayList<>();
         pnn_desc_figurine_disp = null;
         dispFigurineList = new ArrayList<>();
         figurine_codice_opzioni = new ArrayList<>();
    }

    /**
     * Returns null only when the first pass throws XmlPullParserException or IOException. Errors
     * in the two later passes are caught inside them, so the product still comes back partly
     * filled. A missing or non-numeric number for is_required or a pnn_richiedi_* tag raises
     * NumberFormatException, which is not caught here and reaches the caller.
     */
    public static Product parsXMLForSticker(String product, String entityId) {

        // A new object on every call; the shared instance from get() is not involved.
        Product prod = new Product();
        try {
            // Resetting first gives the 999 flags and empty lists, which remain for anything the
            // XML leaves out.
            prod.resetProduct();
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(product));
            // The id comes from the argument before parsing starts, and no branch below overwrites
            // it.
            prod.setEntity_id(entityId);
            int event = pullParser.getEventType();

            // Each branch matches a tag name case-insensitively anywhere in the tree, so if a tag
            // appears twice the later text overwrites the earlier. nextText leaves the parser on
            // the element's END_TAG, and the next() at the bottom steps past it. nextText throws
            // if the element holds child elements, which ends this pass with null.
            while (event != XmlPullParser.END_DOCUMENT) {


                if (event == XmlPullParser.START_TAG) {
                    String tagName = pullParser.getName();
                    boolean isempty = pullParser.isEmptyElementTag();

                    if (tagName.equalsIgnoreCase("name")) {
                        prod.setName(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("short_description")) {
                        prod.setShort_description(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("full_image")) {
                        prod.setFullImage(pullParser.nextText());
                    } else if(tagName.equalsIgnoreCase("link")) {
                        prod.setLink(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_code_after")) {
                        prod.setPnn_code_after(pullParser.nextText());
                        // Only the exact text "0" (case is irrelevant for a digit) gives false.
                        // "1", "2" or an empty element all make isPrefix true.
                        if (prod.getPnn_code_after().equalsIgnoreCase("0"))
                            prod.setIsPrefix(false);
                        else{
                            prod.setIsPrefix(true);

                        }
                    } else if (tagName.equalsIgnoreCase("pnn_album_codetype")) {
                        prod.setPnn_album_codetype(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_album_fixvalue")) {
                        prod.setPnn_album_fixvalue(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_archiviato")) {
                        prod.setPnn_archiviato(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_baan")) {
                        prod.setPnn_baan(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_classemerc")) {
                        prod.setPnn_classemerc(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_disabilita_pagamento_alt")) {
                        prod.setPnn_disabilita_pagamento_alt(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_disponibilita")) {
                        prod.setPnn_disponibilita(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_editor")) {
                        prod.setPnn_editor(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_desc_figurine_disp")) {
                        prod.setPnn_desc_figurine_disp(pullParser.nextText());
                        if (prod.getPnn_desc_figurine_disp()!= null){
                            // The text is split at once, so dispFigurineList follows the last
                            // pnn_desc_figurine_disp tag seen. An empty element gives a list
                            // holding one empty string, because "".split(",") returns [""].
                            prod = convertToFigurineList(prod, prod.getPnn_desc_figurine_disp());
                        }
                    } else if (tagName.equalsIgnoreCase("pnn_figurine_disp")) {
                        prod.setPnn_figurine_disp(pullParser.nextText());
                        if (prod.getPnn_figurine_disp()!= null){
                            // Replaces the empty list from resetProduct with the split pieces. The
                            // helper returns the same object it was given.
                            prod = convertToList(prod, prod.getPnn_figurine_disp());
                        }
                    } else if (tagName.equalsIgnoreCase("pnn_internazionale")) {
                        prod.setPnn_internazionale(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_lingua_iso3")) {
                        prod.setPnn_lingua_iso3(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_massimo_ordini")) {
                        prod.setPnn_massimo_ordini(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_max_figurine")) {
                        prod.setPnn_max_figurine(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_paesi_inclusi")) {
                        prod.setPnn_paesi_inclusi(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_radice_baan")) {
                        prod.setPnn_radice_baan(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_richiedi_codicealbum")) {
                        String codiceAlbum = pullParser.nextText();
                        // An empty element leaves the 999 from resetProduct in place; any other
                        // non-numeric text throws NumberFormatException.
                        if (codiceAlbum.length() != 0) {
                            prod.setPnn_richiedi_codicealbum(Integer.valueOf(codiceAlbum));
                        }
                    } else if (tagName.equalsIgnoreCase("pnn_richiedi_datanascita")) {
                        // This branch has no empty-text check, so an empty element throws
                        // NumberFormatException from Integer.valueOf("").
                        prod.setPnn_richiedi_datanascita(Integer.valueOf(pullParser.nextText()));
                        if (prod.getPnn_richiedi_datanascita() != 0) {

                        }
                    } else if (tagName.equalsIgnoreCase("pnn_richiedi_sesso")) {
                        // Parsed exactly like pnn_richiedi_datanascita; the value feeds
                        // isGenderAsked.
                        prod.setPnn_richiedi_sesso(Integer.valueOf(pullParser.nextText()));
                        if (prod.getPnn_richiedi_sesso() != 0) {

                        }
                    } else if (tagName.equalsIgnoreCase("pnn_sorgente_spedizione")) {
                        prod.setPnn_sorgente_spedizione(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_tipo_prodotto")) {
                        prod.setPnn_tipo_prodotto(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_titolo_base")) {
                        prod.setPnn_titolo_base(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_vendibile_al")) {
                        prod.setPnn_vendibile_al(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("pnn_vendibile_dal")) {
                        prod.setPnn_vendibile_dal(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("news_from_date")) {
                        prod.setNews_from_date(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("in_stock")) {
                        prod.setIn_stock(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("is_salable")) {
                        prod.setIs_salable(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("has_gallery")) {
                        prod.setHas_gallery(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("has_options")) {
                        prod.setHas_options(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("min_sale_qty")) {
                        prod.setMin_sale_qty(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("rating_summary")) {
                        prod.setRating_summary(pullParser.nextText());
                    } else if (tagName.equalsIgnoreCase("price")) {
                        // Takes the element's first attribute whatever its name and ignores its
                        // text. Without nextText, the parser stays on the start tag and the loop's
                        // next() moves on. A price element with no attributes makes
                        // getAttributeValue(0) throw IndexOutOfBoundsException.
                        prod.setPrice(pullParser.getAttributeValue(0));
                    } else if (tagName.equalsIgnoreCase("icon")) {
                        prod.setIcon(pullParser.nextText());
                    } else if (pullParser.getName().equalsIgnoreCase("option") &&
                            pullParser.getAttributeValue(null, "marker") != null) {
                        // Only option elements that carry a marker attribute get here, and the
                        // marker picks which group of fields receives the is_required, code and
                        // label attributes. An unknown marker changes nothing. For ELENCO,
                        // DATA_NASCITA and SESSO, is_required is parsed without a null check, and
                        // Integer.valueOf(null) throws NumberFormatException.
                        if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###GRIGLIA_FIGURINE###"))) {

                            //REQUIRE
                            if (pullParser.getAttributeValue(null, "is_required") != null) {
                                // is_required is optional for this marker; when it is absent, the
                                // field keeps its earlier value.
                                prod.setGriglia_figurine_require(Integer.valueOf(pullParser.getAttributeValue(null, "is_required")));
                            }
                            //CODE
                            prod.setGriglia_figurine_option_code(getCodeFromOption(pullParser.getAttributeValue(null, "code")));
                            //LABEL
                            prod.setGriglia_figurine_option_label(pullParser.getAttributeValue(null, "label"));
                        } else if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###ELENCO_FIGURINE###"))) {

                            //REQUIRE
                            prod.setGriglia_figurine_require(Integer.valueOf(pullParser.getAttributeValue(null, "is_required")));
                            //CODE
                            prod.setGriglia_figurine_option_code(getCodeFromOption(pullParser.getAttributeValue(null, "code")));

                            //LABEL
                            prod.setGriglia_figurine_option_label(pullParser.getAttributeValue(null, "label"));
                        } else if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###CODICE_ALBUM###"))) {

                            //REQUIRE
                            String is_required = null;
                            // An absent is_required is stored as 0 rather than left at 999, so
                            // this option then counts as not required.
                            is_required = pullParser.getAttributeValue(null, "is_required");
                            if (is_required!=null){
                                prod.setCodice_album_option_require(Integer.valueOf(pullParser.getAttributeValue(null, "is_required")));
                            } else{
                                prod.setCodice_album_option_require(0);
                            }

                            //CODE
                            prod.setCodice_album_option_code(getCodeFromOption(pullParser.getAttributeValue(null, "code")));

                            //LABEL
                            prod.setCodice_album_option_label(pullParser.getAttributeValue(null, "label"));
                        } else if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###DATA_NASCITA_COLLEZIONISTA###"))) {

                            //REQUIRE
                            prod.setData_nacsita_require(Integer.valueOf(pullParser.getAttributeValue(null, "is_required")));

                            //CODE
                            prod.setData_nacsita_option_code(getCodeFromOption(pullParser.getAttributeValue(null, "code")));

                            //LABEL
                            prod.setData_nacsita_option_label(pullParser.getAttributeValue(null, "label"));
                        } else if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###SESSO_COLLEZIONISTA###"))) {

                            //REQUIRE
                            prod.setGender_require(Integer.valueOf(pullParser.getAttributeValue(null, "is_required")));
                            //CODE
                            prod.setGender_option_code(getCodeFromOption(pullParser.getAttributeValue(null, "code")));

                            //LABEL
                            prod.setGender_option_label(pullParser.getAttributeValue(null, "label"));
                        }
                    } else if (tagName.equalsIgnoreCase("value") && (pullParser.getAttributeValue(null, "marker") != null)) {
                        // Value elements are matched by marker alone, and their code attribute is
                        // stored exactly as written.
                        if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###SESSO_F###"))) {
                            prod.setSesso_f_option_code(pullParser.getAttributeValue(null, "code"));
                        } else if ((pullParser.getAttributeValue(null, "marker").equalsIgnoreCase("###SESSO_M###"))) {
                            prod.setSesso_m_option_code(pullParser.getAttributeValue(null, "code"));
                        }
                    }


                }
                // next(), unlike nextToken(), skips comments and processing instructions, so the
                // loop only sees tag, text and document-end events.
                event = pullParser.next();
            }
            // Both helpers read the whole string again with new parsers. parsXMLForCodes runs last
            // because it writes the JSON, which then includes the figurine_codice_opzioni list set
            // just before.
            prod = parsXMLForCodiceOpzioni(prod, product);
            prod = parsXMLForCodes(prod, product);


        } catch (XmlPullParserException e) {
            // A parse failure in the first pass discards the partly filled product, and the caller
            // gets null.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return prod;
    }

    /**
     * Collects the text of every element directly inside each pnn_figurine_codice_opzioni
     * container into one list, in document order, whatever the child tags are called. For example,
     * <pnn_figurine_codice_opzioni><i>A</i><i>B</i></pnn_figurine_codice_opzioni> gives ["A",
     * "B"]. A second container appends to the same list. A child with its own child elements makes
     * nextText throw, which ends the scan.
     */
    private static Product parsXMLForCodiceOpzioni(Product prod, String product) {
        ArrayList<String> figurineCodiceOpzioni = new ArrayList<String>();
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(product));
            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {


                if (event == XmlPullParser.START_TAG) {
                    String tagName = pullParser.getName();

                    if (tagName.equalsIgnoreCase("pnn_figurine_codice_opzioni")) {

                        // innerEvent holds the event after the container's start tag. With
                        // "<pnn_figurine_codice_opzioni>\n<item>A</item>", that is the whitespace
                        // text, which the loop skips before calling nextText on <item>. An empty
                        // container reaches its own END_TAG at once.
                        int innerEvent = pullParser.next();
                        // Set when the container's own END_TAG is reached, so only that
                        // container's children are read in this inner loop.
                        boolean isClosed = false;

                        while(innerEvent != XmlPullParser.END_DOCUMENT && !isClosed){
                            // getName returns null on TEXT events, so innerTagName is only
                            // dereferenced in the END_TAG case, where it holds a name.
                            String innerTagName = pullParser.getName();
                            switch (innerEvent){

                                case XmlPullParser.START_TAG:
                                    // nextText leaves the parser on the child's END_TAG, which the
                                    // next() below steps over. The END_TAG case therefore meets
                                    // the container's closing tag rather than the children's.
                                    figurineCodiceOpzioni.add(pullParser.nextText());
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (innerTagName.equalsIgnoreCase("pnn_figurine_codice_opzioni")) {
                                        isClosed = true;
                                    }
                                    break;
                            }

                            innerEvent = pullParser.next();
                        }
                    }

                }

                // After a container closes, this moves past its END_TAG and the scan keeps looking
                // for further containers.
                event = pullParser.next();

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also runs after a caught error, so the items read so far replace whatever list the
        // product held.
        prod.setFigurine_codice_opzioni(figurineCodiceOpzioni);

        return prod;
    }


    /**
     * Finds each code element whose text is country_of_manufacture, pnn_note,
     * pnn_anno_pubblicazione or pnn_lingua_iso3. It then scans forward for the next label and
     * value start tags and stores their texts in the matching pair of fields. The scan is not
     * bounded by the enclosing element and stops once both fields are non-null, so label and value
     * may come in either order. For example,
     * <code>pnn_lingua_iso3</code><label>Lingua</label><value>ITA</value> sets pnn_lingua_label
     * "Lingua" and pnn_lingua "ITA".
     */
    private static Product parsXMLForCodes(Product prod, String productXml) {


        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(productXml));
            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {


                if (event == XmlPullParser.START_TAG) {
                    String tagName = pullParser.getName();

                    if (tagName.equalsIgnoreCase("code")) {
                        // Code text is compared case-insensitively, and any other text is ignored.
                        // A code element with child elements makes nextText throw, which ends the
                        // pass and skips the save.
                        String code = pullParser.nextText();
                        if (code.equalsIgnoreCase("country_of_manufacture")) {

                            // After nextText, the current event is the code's END_TAG, so the
                            // first round of the inner loop only runs the non-null check.
                            int innerEvent = pullParser.getEventType();
                            while(innerEvent != XmlPullParser.END_DOCUMENT){
                                String innerTagName = pullParser.getName();
                                switch (innerEvent){
                                    case XmlPullParser.START_TAG:
                                        if (innerTagName.equalsIgnoreCase("label")) {
                                            prod.setCountry_label(pullParser.nextText());
                                        }
                                        else if (innerTagName.equalsIgnoreCase("value")) {
                                            prod.setCountry(pullParser.nextText());
                                        }
                                        break;

                                    case XmlPullParser.TEXT:
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                }
                                // This break leaves the inner while; the breaks inside the switch
                                // only leave the switch. If both fields are already set, as for a
                                // second country_of_manufacture block, it fires before reading
                                // anything, so the first block's values are kept.
                                if ((prod.getCountry()!= null) && (prod.getCountry_label()) != null)
                                    break;
                                innerEvent = pullParser.next();
                            }
                        }
                        else if (code.equalsIgnoreCase("pnn_note")) {

                            // Same forward scan as the country block, writing pnn_note_label and
                            // pnn_note.
                            int innerEvent = pullParser.getEventType();
                            while(innerEvent != XmlPullParser.END_DOCUMENT){
                                String innerTagName = pullParser.getName();
                                switch (innerEvent){
                                    case XmlPullParser.START_TAG:
                                        if (innerTagName.equalsIgnoreCase("label")) {
                                            prod.setPnn_note_label(pullParser.nextText());
                                        }
                                        else if (innerTagName.equalsIgnoreCase("value")) {
                                            prod.setPnn_note(pullParser.nextText());

                                        }
                                        break;

                                    case XmlPullParser.TEXT:
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                }

                                // Same rule as the country block: the scan stops once both are
                                // read, placeholders such as N/A included (the product page hides
                                // those), so the blocks after the note are still parsed.
                                if ((prod.getPnn_note()!= null) && (prod.getPnn_note_label() != null))
                                    break;
                                innerEvent = pullParser.next();
                            }

                        }
                        else if (code.equalsIgnoreCase("pnn_anno_pubblicazione")) {

                            // The Product built in parsXMLForSticker starts with both of these
                            // fields null, because resetProduct does not set them and the
                            // constructor leaves them null.
                            int innerEvent = pullParser.getEventType();
                            while(innerEvent != XmlPullParser.END_DOCUMENT){
                                String innerTagName = pullParser.getName();
                                switch (innerEvent){
                                    case XmlPullParser.START_TAG:
                                        if (innerTagName.equalsIgnoreCase("label")) {
                                            prod.setPnn_anno_pubblicazione_label(pullParser.nextText());
                                        }
                                        else if (innerTagName.equalsIgnoreCase("value")) {
                                            prod.setPnn_anno_pubblicazione(pullParser.nextText());
                                        }
                                        break;

                                    case XmlPullParser.TEXT:
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                }
                                if ((prod.getPnn_anno_pubblicazione()!= null) && (prod.getPnn_anno_pubblicazione_label()) != null)
                                    break;
                                innerEvent = pullParser.next();
                            }
                        }
                        else if (code.equalsIgnoreCase("pnn_lingua_iso3")) {

                            // Fills pnn_lingua and pnn_lingua_label, and leaves pnn_lingua_iso3
                            // from the first pass as it was.
                            int innerEvent = pullParser.getEventType();
                            while(innerEvent != XmlPullParser.END_DOCUMENT){
                                String innerTagName = pullParser.getName();
                                switch (innerEvent){
                                    case XmlPullParser.START_TAG:
                                        if (innerTagName.equalsIgnoreCase("label")) {
                                            prod.setPnn_lingua_label(pullParser.nextText());
                                        }
                                        else if (innerTagName.equalsIgnoreCase("value")) {
                                            prod.setPnn_lingua(pullParser.nextText());
                                        }
                                        break;

                                    case XmlPullParser.TEXT:
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                }
                                if ((prod.getPnn_lingua()!= null) && (prod.getPnn_lingua_label()) != null)
                                    break;
                                innerEvent = pullParser.next();
                            }

                        }
                    }
                }

                // Resumes the outer scan wherever the inner loop stopped. A code element that an
                // unfinished inner scan already walked past is therefore not examined again.
                event = pullParser.next();

            }


            // The save only happens when the whole scan ends without an XmlPullParserException or
            // IOException. The stored value is whatever new Gson().toJson(prod) returns, under the key
            // "product". AppHelper.appContext must be set before any product is parsed. apply()
            // updates the in-memory preferences at once and writes them to disk in the background.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
            SharedPreferences.Editor editor = prefs.edit();
            // Default Gson output leaves out null fields and the static instance field, so unset
            // attributes are absent from the JSON rather than written as null.
            String json = new Gson().toJson(prod);
            editor.putString("product", json);
            editor.apply();

        } catch (XmlPullParserException e) {
            // A failure here skips the save but still returns the product with whatever pairs were
            // read.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return prod;
    }


    /**
     * Arrays.asList wraps the split array in a fixed-size list: set works, but add or remove
     * throws UnsupportedOperationException. Pieces are not trimmed, and split drops trailing empty
     * pieces, so "5, 7,," gives ["5", " 7"].
     */
    private static Product convertToList(Product product, String pnn_figurine_disp) {
        List<String> figurineList = Arrays.asList(pnn_figurine_disp.split(","));
        
        product.setAvailableStickers(figurineList);
        return product;
    }


    /**
     * Same split as convertToList, but copied into a new ArrayList so dispFigurineList can grow or
     * shrink. "1,2,3" gives ["1", "2", "3"].
     */
    private static Product convertToFigurineList(Product product, String pnn_figurine_disp) {

        ArrayList<String> figurineList = new ArrayList<>(Arrays.asList(pnn_figurine_disp.split(",")));

        product.setDispFigurineList(figurineList);
        return product;
    }


    /**
     * Returns the text between "options[" and the final "]" when the whole attribute has that
     * shape, and null otherwise. matches() needs a full match and .* is greedy: "options[12]"
     * gives "12", "options[1][2]" gives "1][2", and "x_options[12]" gives null. A missing
     * attribute passes null, and Pattern.matcher then throws NullPointerException.
     */
    private static String getCodeFromOption(String attributeValue) {

        String    pattern = "options\\[(.*)\\]";



        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(attributeValue);

        if (m.matches())
        {
            return m.group(1);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the field itself, not a copy; see availableStickers for when it is fixed-size.
     */
    public List<String> getAvailableStickers() {
        return availableStickers;
    }

    /**
     * Keeps the caller's list object, so later changes to that list show up through the getter.
     */
    public void setAvailableStickers(List<String> availableStickers) {
        this.availableStickers = availableStickers;
    }

    public String getCodice_album_option_code() {
        return codice_album_option_code;
    }

    public void setCodice_album_option_code(String codice_album_option_code) {
        this.codice_album_option_code = codice_album_option_code;
    }

    public String getCodice_album_option_label() {
        return codice_album_option_label;
    }

    public void setCodice_album_option_label(String codice_album_option_label) {
        this.codice_album_option_label = codice_album_option_label;
    }

    /**
     * Parsed is_required number, 0 when the attribute was absent, and 999 when no
     * ###CODICE_ALBUM### option was seen after a reset.
     */
    public int getCodice_album_option_require() {
        return codice_album_option_require;
    }

    public void setCodice_album_option_require(int codice_album_option_require) {
        this.codice_album_option_require = codice_album_option_require;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_label() {
        return country_label;
    }

    public void setCountry_label(String country_label) {
        this.country_label = country_label;
    }

    public int getData_nacsita_require() {
        return data_nacsita_require;
    }

    public void setData_nacsita_require(int data_nacsita_require) {
        this.data_nacsita_require = data_nacsita_require;
    }

    public String getData_nacsita_option_code() {
        return data_nacsita_option_code;
    }

    public void setData_nacsita_option_code(String data_nacsita_option_code) {
        this.data_nacsita_option_code = data_nacsita_option_code;
    }

    public String getData_nacsita_option_label() {
        return data_nacsita_option_label;
    }

    public void setData_nacsita_option_label(String data_nacsita_option_label) {
        this.data_nacsita_option_label = data_nacsita_option_label;
    }


    public int getGender_require() {
        return gender_require;
    }

    public void setGender_require(int gender_require) {
        this.gender_require = gender_require;
    }

    public String getGender_option_code() {
        return gender_option_code;
    }

    public void setGender_option_code(String gender_option_code) {
        this.gender_option_code = gender_option_code;
    }

    public String getGender_option_label() {
        return gender_option_label;
    }

    public void setGender_option_label(String gender_option_label) {
        this.gender_option_label = gender_option_label;
    }

    public String getGriglia_figurine_option_code() {
        return griglia_figurine_option_code;
    }

    public void setGriglia_figurine_option_code(String griglia_figurine_option_code) {
        this.griglia_figurine_option_code = griglia_figurine_option_code;
    }

    public String getGriglia_figurine_option_label() {
        return griglia_figurine_option_label;
    }

    public void setGriglia_figurine_option_label(String griglia_figurine_option_label) {
        this.griglia_figurine_option_label = griglia_figurine_option_label;
    }

    public int getGriglia_figurine_require() {
        return griglia_figurine_require;
    }

    public void setGriglia_figurine_require(int griglia_figurine_require) {
        this.griglia_figurine_require = griglia_figurine_require;
    }

    public String getHas_gallery() {
        return has_gallery;
    }

    public void setHas_gallery(String has_gallery) {
        this.has_gallery = has_gallery;
    }

    public String getHas_options() {
        return has_options;
    }

    public void setHas_options(String has_options) {
        this.has_options = has_options;
    }

    public String getIn_stock() {
        return in_stock;
    }

    public void setIn_stock(String in_stock) {
        this.in_stock = in_stock;
    }

    public String getIs_salable() {
        return is_salable;
    }

    public void setIs_salable(String is_salable) {
        this.is_salable = is_salable;
    }

    public String getMin_sale_qty() {
        return min_sale_qty;
    }

    public void setMin_sale_qty(String min_sale_qty) {
        this.min_sale_qty = min_sale_qty;
    }

    public String getNews_from_date() {
        return news_from_date;
    }

    public void setNews_from_date(String news_from_date) {
        this.news_from_date = news_from_date;
    }

    public String getPnn_album_codetype() {
        return pnn_album_codetype;
    }

    public void setPnn_album_codetype(String pnn_album_codetype) {
        this.pnn_album_codetype = pnn_album_codetype;
    }

    public String getPnn_album_fixvalue() {
        return pnn_album_fixvalue;
    }

    public void setPnn_album_fixvalue(String pnn_album_fixvalue) {
        this.pnn_album_fixvalue = pnn_album_fixvalue;
    }

    public String getPnn_archiviato() {
        return pnn_archiviato;
    }

    public void setPnn_archiviato(String pnn_archiviato) {
        this.pnn_archiviato = pnn_archiviato;
    }

    public String getPnn_baan() {
        return pnn_baan;
    }

    public void setPnn_baan(String pnn_baan) {
        this.pnn_baan = pnn_baan;
    }

    public String getPnn_classemerc() {
        return pnn_classemerc;
    }

    public void setPnn_classemerc(String pnn_classemerc) {
        this.pnn_classemerc = pnn_classemerc;
    }

    public String getPnn_code_after() {
        return pnn_code_after;
    }

    /**
     * Stores the text only; isPrefix is not updated here, since only the parser derives it.
     */
    public void setPnn_code_after(String pnn_code_after) {
        this.pnn_code_after = pnn_code_after;
    }

    public String getPnn_disabilita_pagamento_alt() {
        return pnn_disabilita_pagamento_alt;
    }

    public void setPnn_disabilita_pagamento_alt(String pnn_disabilita_pagamento_alt) {
        this.pnn_disabilita_pagamento_alt = pnn_disabilita_pagamento_alt;
    }

    public String getPnn_disponibilita() {
        return pnn_disponibilita;
    }

    public void setPnn_disponibilita(String pnn_disponibilita) {
        this.pnn_disponibilita = pnn_disponibilita;
    }

    public String getPnn_editor() {
        return pnn_editor;
    }

    public void setPnn_editor(String pnn_editor) {
        this.pnn_editor = pnn_editor;
    }

    public String getPnn_figurine_disp() {
        return pnn_figurine_disp;
    }

    /**
     * Stores the text only; availableStickers is not split again.
     */
    public void setPnn_figurine_disp(String pnn_figurine_disp) {
        this.pnn_figurine_disp = pnn_figurine_disp;
    }

    public String getPnn_internazionale() {
        return pnn_internazionale;
    }

    public void setPnn_internazionale(String pnn_internazionale) {
        this.pnn_internazionale = pnn_internazionale;
    }

    public String getPnn_lingua_iso3() {
        return pnn_lingua_iso3;
    }

    public void setPnn_lingua_iso3(String pnn_lingua_iso3) {
        this.pnn_lingua_iso3 = pnn_lingua_iso3;
    }

    public String getPnn_massimo_ordini() {
        return pnn_massimo_ordini;
    }

    public void setPnn_massimo_ordini(String pnn_massimo_ordini) {
        this.pnn_massimo_ordini = pnn_massimo_ordini;
    }

    public String getPnn_max_figurine() {
        return pnn_max_figurine;
    }

    public void setPnn_max_figurine(String pnn_max_figurine) {
        this.pnn_max_figurine = pnn_max_figurine;
    }

    public String getPnn_paesi_inclusi() {
        return pnn_paesi_inclusi;
    }

    public void setPnn_paesi_inclusi(String pnn_paesi_inclusi) {
        this.pnn_paesi_inclusi = pnn_paesi_inclusi;
    }

    public String getPnn_radice_baan() {
        return pnn_radice_baan;
    }

    public void setPnn_radice_baan(String pnn_radice_baan) {
        this.pnn_radice_baan = pnn_radice_baan;
    }

    /**
     * 999 after a reset when the XML has no usable value; none of the asked or required helpers
     * here read this field.
     */
    public int getPnn_richiedi_codicealbum() {
        return pnn_richiedi_codicealbum;
    }

    public void setPnn_richiedi_codicealbum(int pnn_richiedi_codicealbum) {
        this.pnn_richiedi_codicealbum = pnn_richiedi_codicealbum;
    }

    public int getPnn_richiedi_datanascita() {
        return pnn_richiedi_datanascita;
    }

    /**
     * isBirthDayAsked reads this value directly, so setting 0 makes it return false.
     */
    public void setPnn_richiedi_datanascita(int pnn_richiedi_datanascita) {
        this.pnn_richiedi_datanascita = pnn_richiedi_datanascita;
    }

    public int getPnn_richiedi_sesso() {
        return pnn_richiedi_sesso;
    }

    public void setPnn_richiedi_sesso(int pnn_richiedi_sesso) {
        this.pnn_richiedi_sesso = pnn_richiedi_sesso;
    }

    public String getPnn_sorgente_spedizione() {
        return pnn_sorgente_spedizione;
    }

    public void setPnn_sorgente_spedizione(String pnn_sorgente_spedizione) {
        this.pnn_sorgente_spedizione = pnn_sorgente_spedizione;
    }

    public String getPnn_tipo_prodotto() {
        return pnn_tipo_prodotto;
    }

    public void setPnn_tipo_prodotto(String pnn_tipo_prodotto) {
        this.pnn_tipo_prodotto = pnn_tipo_prodotto;
    }

    public String getPnn_titolo_base() {
        return pnn_titolo_base;
    }

    public void setPnn_titolo_base(String pnn_titolo_base) {
        this.pnn_titolo_base = pnn_titolo_base;
    }

    public String getPnn_vendibile_al() {
        return pnn_vendibile_al;
    }

    public void setPnn_vendibile_al(String pnn_vendibile_al) {
        this.pnn_vendibile_al = pnn_vendibile_al;
    }

    public String getPnn_vendibile_dal() {
        return pnn_vendibile_dal;
    }

    public void setPnn_vendibile_dal(String pnn_vendibile_dal) {
        this.pnn_vendibile_dal = pnn_vendibile_dal;
    }

    public String getRating_summary() {
        return rating_summary;
    }

    public void setRating_summary(String rating_summary) {
        this.rating_summary = rating_summary;
    }

    public String getYear_label() {
        return year_label;
    }

    public void setYear_label(String year_label) {
        this.year_label = year_label;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The first attribute of the price element, kept as text.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    /**
     * True whenever pnn_code_after was anything but "0" during parsing.
     */
    public Boolean getIsPrefix() {
        return isPrefix;
    }

    public void setIsPrefix(Boolean prefix) {
        isPrefix = prefix;
    }

    public List<String> getRequestedStickers() {
        return requestedStickers;
    }

    public void setRequestedStickers(List<String> requestedStickers) {
        this.requestedStickers = requestedStickers;
    }

    public String getSesso_f_option_code() {
        return sesso_f_option_code;
    }

    public void setSesso_f_option_code(String sesso_f_option_code) {
        this.sesso_f_option_code = sesso_f_option_code;
    }

    public String getSesso_m_option_code() {
        return sesso_m_option_code;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSesso_m_option_code(String sesso_m_option_code) {
        this.sesso_m_option_code = sesso_m_option_code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPnn_note() {
        return pnn_note;
    }

    public void setPnn_note(String pnn_note) {
        this.pnn_note = pnn_note;
    }

    public String getPnn_desc_figurine_disp() {
        return pnn_desc_figurine_disp;
    }

    /**
     * Stores the text only. getAddStyle sees the new value at once, but dispFigurineList is
     * rebuilt only by the parser through convertToFigurineList.
     */
    public void setPnn_desc_figurine_disp(String pnn_desc_figurine_disp) {
        this.pnn_desc_figurine_disp = pnn_desc_figurine_disp;
    }

    /**
     * Returns the live list, so changes made through it alter the product.
     */
    public ArrayList<String> getDispFigurineList() {
        return dispFigurineList;
    }

    public void setDispFigurineList(ArrayList<String> dispFigurineList) {
        this.dispFigurineList = dispFigurineList;
    }

    /**
     * Returns the live list filled by parsXMLForCodiceOpzioni, not a copy.
     */
    public ArrayList<String> getFigurine_codice_opzioni() {
        return figurine_codice_opzioni;
    }

    public void setFigurine_codice_opzioni(ArrayList<String> figurine_codice_opzioni) {
        this.figurine_codice_opzioni = figurine_codice_opzioni;
    }

    public String getPnn_paesi_distribuzione() {
        return pnn_paesi_distribuzione;
    }

    public void setPnn_paesi_distribuzione(String pnn_paesi_distribuzione) {
        this.pnn_paesi_distribuzione = pnn_paesi_distribuzione;
    }

    /**
     * Value found after a pnn_lingua_iso3 code element, kept apart from getPnn_lingua_iso3.
     */
    public String getPnn_lingua() {
        return pnn_lingua;
    }

    public void setPnn_lingua(String pnn_lingua) {
        this.pnn_lingua = pnn_lingua;
    }

    public String getPnn_spedizione_da() {
        return pnn_spedizione_da;
    }

    public void setPnn_spedizione_da(String pnn_spedizione_da) {
        this.pnn_spedizione_da = pnn_spedizione_da;
    }
    
    public String getPnn_anno_pubblicazione() {
        return pnn_anno_pubblicazione;
    }

    public void setPnn_anno_pubblicazione(String pnn_anno_pubblicazione) {
        this.pnn_anno_pubblicazione = pnn_anno_pubblicazione;
    }

    public String getPnn_lingua_label() {
        return pnn_lingua_label;
    }

    public void setPnn_lingua_label(String pnn_lingua_label) {
        this.pnn_lingua_label = pnn_lingua_label;
    }

    public String getPnn_spedizione_da_label() {
        return pnn_spedizione_da_label;
    }

    public void setPnn_spedizione_da_label(String pnn_spedizione_da_label) {
        this.pnn_spedizione_da_label = pnn_spedizione_da_label;
    }

    public String getPnn_paesi_distribuzione_label() {
        return pnn_paesi_distribuzione_label;
    }

    public void setPnn_paesi_distribuzione_label(String pnn_paesi_distribuzione_label) {
        this.pnn_paesi_distribuzione_label = pnn_paesi_distribuzione_label;
    }

    public String getPnn_anno_pubblicazione_label() {
        return pnn_anno_pubblicazione_label;
    }

    public void setPnn_anno_pubblicazione_label(String pnn_anno_pubblicazione_label) {
        this.pnn_anno_pubblicazione_label = pnn_anno_pubblicazione_label;
    }

    public String getPnn_note_label() {
        return pnn_note_label;
    }

    public void setPnn_note_label(String pnn_note_label) {
        this.pnn_note_label = pnn_note_label;
    }

    /**
     * Ints are printed without quotes and lists through their own toString. specialPrice, and the
     * pnn_paesi_distribuzione, pnn_lingua and pnn_spedizione_da pairs, are not included.
     */
    @Override
    public String toString() {
        return "Product{" +
                "entity_id='" + entity_id + '\'' +
                ", name='" + name + '\'' +
                ", short_description='" + short_description + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", fullImage='" + fullImage + '\'' +
                ", price='" + price + '\'' +
                ", country_label='" + country_label + '\'' +
                ", country='" + country + '\'' +
                ", year_label='" + year_label + '\'' +
                ", year='" + year + '\'' +
                ", link='" + link + '\'' +
                ", pnn_code_after='" + pnn_code_after + '\'' +
                ", pnn_album_codetype='" + pnn_album_codetype + '\'' +
                ", pnn_album_fixvalue='" + pnn_album_fixvalue + '\'' +
                ", pnn_archiviato='" + pnn_archiviato + '\'' +
                ", pnn_baan='" + pnn_baan + '\'' +
                ", pnn_classemerc='" + pnn_classemerc + '\'' +
                ", pnn_disabilita_pagamento_alt='" + pnn_disabilita_pagamento_alt + '\'' +
                ", pnn_disponibilita='" + pnn_disponibilita + '\'' +
                ", pnn_editor='" + pnn_editor + '\'' +
                ", pnn_figurine_disp='" + pnn_figurine_disp + '\'' +
                ", pnn_internazionale='" + pnn_internazionale + '\'' +
                ", pnn_lingua_iso3='" + pnn_lingua_iso3 + '\'' +
                ", pnn_massimo_ordini='" + pnn_massimo_ordini + '\'' +
                ", pnn_max_figurine='" + pnn_max_figurine + '\'' +
                ", pnn_paesi_inclusi='" + pnn_paesi_inclusi + '\'' +
                ", pnn_radice_baan='" + pnn_radice_baan + '\'' +
                ", pnn_richiedi_codicealbum=" + pnn_richiedi_codicealbum +
                ", pnn_richiedi_datanascita=" + pnn_richiedi_datanascita +
                ", pnn_richiedi_sesso=" + pnn_richiedi_sesso +
                ", pnn_sorgente_spedizione='" + pnn_sorgente_spedizione + '\'' +
                ", pnn_tipo_prodotto='" + pnn_tipo_prodotto + '\'' +
                ", pnn_titolo_base='" + pnn_titolo_base + '\'' +
                ", pnn_vendibile_al='" + pnn_vendibile_al + '\'' +
                ", pnn_vendibile_dal='" + pnn_vendibile_dal + '\'' +
                ", pnn_anno_pubblicazione='" + pnn_anno_pubblicazione + '\'' +
                ", pnn_anno_pubblicazione_label='" + pnn_anno_pubblicazione_label + '\'' +
                ", pnn_note='" + pnn_note + '\'' +
                ", pnn_note_label='" + pnn_note_label + '\'' +
                ", news_from_date='" + news_from_date + '\'' +
                ", in_stock='" + in_stock + '\'' +
                ", is_salable='" + is_salable + '\'' +
                ", has_gallery='" + has_gallery + '\'' +
                ", has_options='" + has_options + '\'' +
                ", min_sale_qty='" + min_sale_qty + '\'' +
                ", rating_summary='" + rating_summary + '\'' +
                ", griglia_figurine_require=" + griglia_figurine_require +
                ", griglia_figurine_option_code='" + griglia_figurine_option_code + '\'' +
                ", griglia_figurine_option_label='" + griglia_figurine_option_label + '\'' +
                ", codice_album_option_require=" + codice_album_option_require +
                ", codice_album_option_code='" + codice_album_option_code + '\'' +
                ", codice_album_option_label='" + codice_album_option_label + '\'' +
                ", data_nacsita_require=" + data_nacsita_require +
                ", data_nacsita_option_code='" + data_nacsita_option_code + '\'' +
                ", data_nacsita_option_label='" + data_nacsita_option_label + '\'' +
                ", gender_require=" + gender_require +
                ", gender_option_code='" + gender_option_code + '\'' +
                ", gender_option_label='" + gender_option_label + '\'' +
                ", sesso_f_option_code='" + sesso_f_option_code + '\'' +
                ", sesso_m_option_code='" + sesso_m_option_code + '\'' +
                ", isPrefix=" + isPrefix +
                ", availableStickers=" + availableStickers +
                ", requestedStickers=" + requestedStickers +
                ", pnn_desc_figurine_disp='" + pnn_desc_figurine_disp + '\'' +
                ", dispFigurineList=" + dispFigurineList +
                ", figurine_codice_opzioni=" + figurine_codice_opzioni +
                '}';
    }
}
