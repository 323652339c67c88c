/*
 * Parses checkout XML strings with a pull parser. parseStatus reads a status and text pair into a
 * PaymentResult. parseFields walks one form string twice: field elements become PurchaseItems, and
 * item elements are sorted into regions, regionGroups or plainItems by their relation attribute.
 * The lists live on the instance and are only appended to, so a second call on the same parser
 * adds to the earlier results. XML, IO and JSON exceptions are printed and swallowed, leaving
 * whatever was collected before the failure.
 */
package app.checkout.ui;

import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import m.a.a;
import m.a.c_2;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OrderFormParser {

    /**
     * One PurchaseItem per field element from the first pass; parseFields also returns this list.
     */
    public ArrayList<PurchaseItem> fields = new ArrayList<>();
    /**
     * One single-entry c_2 per region or region_id item, holding that item's label and value.
     */
    public List<c_2> regions = new ArrayList<>();
    /**
     * One entry per region_id item, keyed by its label and holding the nested pairs collected
     * after it.
     */
    public List<c_2> regionGroups = new ArrayList<>();
    /**
     * Label and value entries from item elements that carry no attributes.
     */
    public List<c_2> plainItems = new ArrayList<>();

    public OrderFormParser() {
        Order.get();
    }

    /**
     * Returns null unless both a status and a text element are found, matched case-insensitively
     * and in either order; for example, <r><status>OK</status><text>Done</text></r> yields
     * PaymentResult("OK", "Done").
     */
    public PaymentResult parseStatus(String text) {
        int event;
        String name = null, label = null;


        XmlPullParserFactory factory;
        PaymentResult cc = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xml = factory.newPullParser();
            xml.setInput(new StringReader(text));
            event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();

                    if (tag.equalsIgnoreCase("status")) {
                        name = xml.nextText();
                    } else if (tag.equalsIgnoreCase("text")) {
                        label = xml.nextText();
                    }
                }
                // This check runs on every event once both values are set, so a new PaymentResult
                // is built each pass, and the returned one carries the last status and text seen.
                if (name != null && label != null) {
                    cc = new PaymentResult(name, label);
                }
                event = xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cc;
    }


    public ArrayList<PurchaseItem> parseFields(String form) {
        int event;
        String name, id,label = null, required, kind;
        XmlPullParserFactory factory;
        XmlPullParser parser;
        parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(form));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("field")) {
                        id = parser.getAttributeValue(null, "id");
                        name = parser.getAttributeValue(null, "name");
                        label = parser.getAttributeValue(null, "label");
                        kind = parser.getAttributeValue(null, "type");
                        required = parser.getAttributeValue(null, "required");

                        // The last three constructor arguments are always null for fields.
                        PurchaseItem item = new PurchaseItem(id, name, label, kind, required, null, null, null);
                        fields.add(item);
                    }

                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The second pass re-reads the same string from the start with a fresh parser, so items
        // are found wherever they sit relative to the fields.
        try {
            factory = XmlPullParserFactory.newInstance();
            String tag = "";
            parser = factory.newPullParser();
            parser.setInput(new StringReader(form));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equalsIgnoreCase("item")) {

                        // Items with no attributes go to plainItems. Of those with attributes,
                        // only relation values region and region_id are recorded; any other value
                        // leaves the item out.
                        if (parser.getAttributeCount() != 0) {
                            if (parser.getAttributeValue(null, "relation").equalsIgnoreCase("region")) {
                                name = null;
                                // Each pair of next() calls steps over one indentation text event
                                // to land on the following start tag. This assumes exactly one
                                // text event between consecutive tags, such as item, newline,
                                // label.
                                parser.next();

                                parser.next();
                                if (parser.getName().equalsIgnoreCase("label")) {
                                    name = parser.nextText();
                                }
                                parser.next();

                                parser.next();
                                label = null;
                                if (parser.getName().equalsIgnoreCase("value")) {
                                    label = parser.nextText();
                                }
                                // If the expected label or value tag is not found, the matching
                                // side stays null and is still stored.
                                c_2 region = new c_2();
                                region.put(name, label);
                                regions.add(region);

                            } else if (parser.getAttributeValue(null, "relation").equalsIgnoreCase("region_id")) {
                                name = null;
                                a items = new a();
                                parser.next();
                                parser.next();
                                if (parser.getName().equalsIgnoreCase("label")) {
                                    name = parser.nextText();
                                }
                                parser.next();
                                parser.next();
                                label = null;
                                if (parser.getName().equalsIgnoreCase("value")) {
                                    label = parser.nextText();
                                }

                                c_2 region = new c_2();
                                region.put(name, label);
                                // name is reset and reused for the nested pairs below, so the
                                // item's own label is saved here as the group key.
                                String groupName = name;

                                event = parser.getEventType();
                                boolean exit = false;
                                // Skips four events past the item's value so that collection
                                // starts inside the nested list; like the steps above, this
                                // depends on a fixed tag layout.
                                parser.next();
                                parser.next();
                                parser.next();
                                parser.next();
                                name = null;
                                label = null;
                                // Collect label/value pairs until the closing "regions" tag
                                while (event != XmlPullParser.END_DOCUMENT && !exit) {
                                    c_2 item = new c_2();
                                    tag = parser.getName();

                                    // Text events give a null tag but match neither case, so tag
                                    // is not dereferenced for them. START_TAG has no break and
                                    // falls into the END_TAG check, so a start tag named regions
                                    // would also end the loop.
                                    switch (event) {
                                        case XmlPullParser.START_TAG:
                                            if (tag.equalsIgnoreCase("label")) {
                                                name = parser.nextText();

                                            } else if (tag.equalsIgnoreCase("value")) {
                                                label = parser.nextText();
                                            }
                                        case XmlPullParser.END_TAG:
                                            if (tag.equalsIgnoreCase("regions")) {
                                                exit = true;
                                            }
                                    }
                                    // A pair is stored only after both a label and a value have
                                    // been read, and then both are reset. For example, label A,
                                    // value 1, label B, value 2 gives two entries: A with 1 and B
                                    // with 2.
                                    if (name != null && label != null) {
                                        item.put(name, label);
                                        items.a.add(item);
                                        name = null;
                                        label = null;
                                    }
                                    event = parser.next();
                                }

                                // The group's entry is added to regionGroups, and the item's own
                                // pair also goes into regions.
                                c_2 group = new c_2();
                                group.put(groupName, items);
                                regionGroups.add(group);
                                regions.add(region);
                            }
                        } else {
                            // Same fixed stepping as the region case: skip indentation to reach
                            // the label, then the value.
                            parser.next();
                            parser.next();
                            name = null;
                            if (parser.getName().equalsIgnoreCase("label")) {
                                name = parser.nextText();
                            }

                            parser.next();
                            parser.next();
                            label = null;
                            if (parser.getName().equalsIgnoreCase("value")) {
                                label = parser.nextText();
                            }

                            c_2 item = new c_2();
                            item.put(name, label);
                            plainItems.add(item);
                        }
                    }

                }
                // The outer loop continues from wherever the inner stepping left the parser.
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the field list is returned; callers read region and plain-item results from the
        // public lists.
        return fields;

    }
}
