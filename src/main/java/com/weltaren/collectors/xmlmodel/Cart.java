/*
 * Holds a shopping cart parsed from XML: totals with their formatted strings, coupon and discount
 * flags, a total quantity and a list of CartItem products. build creates a Cart from cart XML by
 * reading each item element's identity fields, then its prices through addPrices and its options
 * through addOptions. enrichPrices is called on an existing Cart with cart XML to fill in the
 * quantity, the coupon flag and the totals. Parsing errors are swallowed throughout, so callers
 * get a partly filled Cart, or null from build, instead of an exception.
 */
package com.weltaren.collectors.xmlmodel;

import android.text.TextUtils;

import app.sidemenu.XmlUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Cart implements Serializable {
    private static final String TAG = "Cart";

    /**
     * These are option labels that addOptions compares with each option's label attribute, and
     * each one selects which CartItem field receives the option's text.
     */
    public static final String TAG_CART_ALBUM = "###CODICE_ALBUM###"; // album code
    public static final String TAG_CART_BIRTHDAY_DATE = "###DATA_NASCITA_COLLEZIONISTA_PARSIFICABLE###";  // collector birthday, format yyyy-MM-dd
    public static final String TAG_CART_BIRTHDAY = "###DATA_NASCITA_COLLEZIONISTA###";  // collector birthday
    /**
     * Both the list option and the grid option carry comma-separated card codes; they differ only
     * in the product type they set.
     */
    public static final String TAG_CART_CARD_LIST = "###ELENCO_FIGURINE###";  // card list, comma separated
    public static final String TAG_CART_CARD_GRID = "###GRIGLIA_FIGURINE###";  // card grid, comma separated
    public static final String TAG_CARD_GENDER = "###SESSO_COLLEZIONISTA###";
    public static final String TAG_GENDER_MALE = "###SESSO_M###";
    public static final String TAG_GENDER_FEMALE = "###SESSO_F###";

    private boolean hasCoupon = false;

    private boolean hasDiscount = false;

    /**
     * Money totals start at 0 and change only through enrichPrices or the setters, while the
     * formatted strings start as null.
     */
    private Float subtotal = 0.0f;
    private String formattedSubtotal = null;

    private Float discount = 0.0f;
    private String formattedDiscount = null;
    private String discountTitle = null;

    private Float grandtotal = 0.0f;
    private String formattedGrandtotal = null;

    /**
     * Null until set. build leaves it null when the summary_qty attribute is missing or is not an
     * integer.
     */
    private Integer totalQuantity;
    /**
     * Null until build finds a products element, and hasProducts treats null and an empty list
     * alike.
     */
    private List<CartItem> products;

    public Cart() {

    }

    public Float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Float subtotal) {
        this.subtotal = subtotal;
    }

    public String getFormattedSubtotal() {
        return formattedSubtotal;
    }

    public void setFormattedSubtotal(String formattedSubtotal) {
        this.formattedSubtotal = formattedSubtotal;
    }

    public Float getDiscount() {
        return discount;
    }

    public void setDiscount(Float discount) {
        this.discount = discount;
    }

    public String getFormattedDiscount() {
        return formattedDiscount;
    }

    public void setFormattedDiscount(String formattedDiscount) {
        this.formattedDiscount = formattedDiscount;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle;
    }

    public Float getGrandtotal() {
        return grandtotal;
    }

    public void setGrandtotal(Float grandtotal) {
        this.grandtotal = grandtotal;
    }

    public String getFormattedGrandtotal() {
        return formattedGrandtotal;
    }

    public void setFormattedGrandtotal(String formattedGrandtotal) {
        this.formattedGrandtotal = formattedGrandtotal;
    }

    public List<CartItem> getProducts() {
        return products;
    }

    public void setProducts(List<CartItem> products) {
        this.products = products;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public boolean hasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public boolean hasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public boolean hasProducts() {
        return (products != null && !products.isEmpty());
    }

    /**
     * Returns null for null or empty data and when no cart element is found. Otherwise it returns
     * a Cart even when later steps fail, holding whatever was set before the failure.
     */
    public static Cart build(String data) {
        Cart cart = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                Node root = XmlUtils.parseFirstNode(data, "cart");

                if (root == null) {
                    return cart;
                }

                cart = new Cart();

                try {
                    // summary_qty is read here as an attribute of the cart element.
                    // Integer.valueOf throws on a missing or non-numeric value, and the catch
                    // leaves totalQuantity null.
                    cart.setTotalQuantity(Integer.valueOf(XmlUtils.getAttributeValue(root, "summary_qty")));
                } catch (Exception exc) {
                    exc.getLocalizedMessage();
                }

                NodeList productsContainer = XmlUtils.findElements(root, "products");

                List<CartItem> newListOfItems = new ArrayList<>();

                // Without a products element, products stays null instead of becoming an empty
                // list.
                if (productsContainer != null) {
                    ArrayList<Node> items = XmlUtils.findAllNodes(productsContainer, "item");

                    // Each non-null item node yields one CartItem. Its fields are read from child
                    // elements, and then prices and options are added to it.
                    for (Node item : items) {
                        if (item != null) {
                            CartItem i = new CartItem();

                            String code = XmlUtils.getNodeText(XmlUtils.findElements(item, "code"));

                            i.setCode(code);

                            Integer entityId = XmlUtils.getIntValue(XmlUtils.findElements(item, "entity_id"));

                            i.setEntityId(entityId);

                            String entityType = XmlUtils.getNodeText(XmlUtils.findElements(item, "entity_type"));

                            i.setType(entityType);

                            Integer itemId = XmlUtils.getIntValue(XmlUtils.findElements(item, "item_id"));

                            i.setItem_id(itemId);

                            String name = XmlUtils.getNodeText(XmlUtils.findElements(item, "name"));

                            i.setName(name);

                            Integer qty = XmlUtils.getIntValue(XmlUtils.findElements(item, "qty"));

                            i.setQuantity(qty);

                            String iconThumbUrl = XmlUtils.getNodeText(XmlUtils.findElements(item, "icon"));

                            i.setIconThumbnailUrl(iconThumbUrl);

                            // addPrices and addOptions return the same item they receive, after
                            // filling it.
                            i = addPrices(i, item);

                            i = addOptions(i, item);

                            newListOfItems.add(i);
                        }
                    }

                    // The list is assigned only after every item has been read, so an exception
                    // partway through leaves products null.
                    cart.setProducts(newListOfItems);
                }
            } catch (Exception exc) {
                exc.getLocalizedMessage();
            }
        }

        return cart;
    }

    /**
     * Adds prices to the cart item object
     */
    private static CartItem addPrices(CartItem item, Node product) {
        // Each number comes from the regular attribute of the first matching child element; for
        // example, a price with regular="2.50" gives 2.5.
        try {
            // price
            Float price = null;
            Node node = XmlUtils.findElements(product, "price").item(0);
            try {
                price = Float.valueOf(XmlUtils.getAttributeValue(node, "regular"));
            } catch (Exception exc) {
                exc.getLocalizedMessage();
            }
            // a missing price aborts the whole method
            float priceValue = price;

            // subtotal
            Float subtotal = null;
            node = XmlUtils.findElements(product, "subtotal").item(0);
            try {
                subtotal = Float.valueOf(XmlUtils.getAttributeValue(node, "regular"));
            } catch (Exception exc) {
                exc.getLocalizedMessage();
            }
            float subtotalValue = subtotal;

            // Both setters run only after both numbers have been read. So when the subtotal is
            // missing, the method ends before anything is set, and the item never holds just one
            // of the two values.
            item.setPrice(priceValue);

            item.setSubtotal(subtotalValue);

            // formatted price
            String formatted_price = null;
            // The formatted strings are stored as text without parsing, and an exception from here
            // on still keeps the price and subtotal already set.
            node = XmlUtils.findElements(product, "formated_price").item(0);
            formatted_price = XmlUtils.getAttributeValue(node, "regular");

            item.setFormattedPrice(formatted_price);

            String formatted_subtotal = null;
            node = XmlUtils.findElements(product, "formated_subtotal").item(0);
            formatted_subtotal = XmlUtils.getAttributeValue(node, "regular");

            item.setFormattedSubtotal(formatted_subtotal);

        } catch (Exception exc) {
            exc.getLocalizedMessage();
        }

        return item;
    }

    /**
     * Adds options to the cart item object
     */
    private static CartItem addOptions(CartItem item, Node product) {
        try {
            // Options sit inside an options element. Each option has a label attribute that
            // selects the field and a text attribute that holds the value.
            NodeList optionsList = XmlUtils.findElements(product, "options");

            if (optionsList != null) {
                ArrayList<Node> options = XmlUtils.findAllNodes(optionsList, "option");

                for (Node option : options) {
                    if (product != null) {
                        String label = XmlUtils.getAttributeValue(option, "label");

                        String value = XmlUtils.getAttributeValue(option, "text");

                        if (label != null) {
                            // A switch on a String compares with equals, so a label must match a
                            // constant exactly, including case.
                            switch (label) {
                                // The card-list case has an empty body and falls through into the
                                // grid case, which handles both and then tells them apart by
                                // label.
                                case TAG_CART_CARD_LIST: {
                                }

                                case TAG_CART_CARD_GRID: {
                                    if (!TextUtils.isEmpty(value)) {
                                        // For example, the text "12, 7 ,3" gives the cards ["12",
                                        // "7", "3"]. An empty or null value leaves both the cards
                                        // and the product type unchanged.
                                        String[] codes = value.split(",");

                                        ArrayList<String> selectedCodes = new ArrayList<>();

                                        for (String code : codes) {
                                            selectedCodes.add(code.trim());
                                        }

                                        item.setCards(selectedCodes);

                                        if (label.equalsIgnoreCase(TAG_CART_CARD_LIST)) {
                                            item.setProductType(CartItem.PRODUCT_TYPE.LIST);
                                        } else if (label.equalsIgnoreCase(TAG_CART_CARD_GRID)) {
                                            item.setProductType(CartItem.PRODUCT_TYPE.GRID);
                                        }
                                    }
                                }

                                break;

                                case TAG_CART_ALBUM: {
                                    item.setAlbumCode(value);
                                }

                                case TAG_CART_BIRTHDAY_DATE: {
                                    try {
                                        // Parsed with the pattern yyyy-MM-dd; a null or malformed
                                        // value throws, and the catch leaves the date unset.
                                        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(value);

                                        item.setFormattedBirthDay(d);
                                    } catch (Exception exc) {
                                        exc.getLocalizedMessage();
                                    }
                                }

                                break;

                                case TAG_CART_BIRTHDAY: {
                                    // The raw text is stored as is, without parsing.
                                    item.setBirthDay(value);
                                }

                                break;

                                case TAG_CARD_GENDER: {
                                    item.setGender(value);
                                }

                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            exc.getLocalizedMessage();
        }

        return item;
    }

    /**
     * Updates this Cart in place, and empty data or a missing cart element changes nothing.
     */
    public void enrichPrices(String data) {

        if (!TextUtils.isEmpty(data)) {
            try {
                Node root = XmlUtils.parseFirstNode(data, "cart");

                if (root == null) {
                    return;
                }

                // Unlike in build, the quantity is read here from a summary_qty child element.
                Integer qty = XmlUtils.getIntValue(XmlUtils.findElements(root, "summary_qty"));
                setTotalQuantity(qty);

                Integer coupon = XmlUtils.getIntValue(XmlUtils.findElements(root, "has_coupon_code"));
                // Any positive has_coupon_code counts as a coupon, and null or 0 clears the flag.
                setHasCoupon((coupon != null && coupon > 0));

                NodeList totals = XmlUtils.findElements(root, "totals");

                if (totals != null) {
                    ArrayList<Node> items = XmlUtils.findAllNodes(totals, "subtotal");

                    // When there are several subtotal elements, each one overwrites the previous,
                    // so the last one wins. The grand_total and discount loops behave the same
                    // way.
                    for (Node item : items) {
                        if (item != null) {
                            setSubtotal(XmlUtils.getFloatValue(XmlUtils.findElements(item, "value")));
                            setFormattedSubtotal(XmlUtils.getNodeText(XmlUtils.findElements(item, "formated_value")));
                        }
                    }

                    items = XmlUtils.findAllNodes(totals, "grand_total");

                    for (Node item : items) {
                        if (item != null) {
                            setGrandtotal(XmlUtils.getFloatValue(XmlUtils.findElements(item, "value")));
                            setFormattedGrandtotal(XmlUtils.getNodeText(XmlUtils.findElements(item, "formated_value")));
                        }
                    }

                    items = XmlUtils.findAllNodes(totals, "discount");

                    for (Node item : items) {
                        if (item != null) {
                            setDiscount(XmlUtils.getFloatValue(XmlUtils.findElements(item, "value")));
                            setFormattedDiscount(XmlUtils.getNodeText(XmlUtils.findElements(item, "formated_value")));
                            setDiscountTitle(XmlUtils.getNodeText(XmlUtils.findElements(item, "title")));
                        }
                    }

                    // Recomputed only when a totals element exists. A discount of null or 0 means
                    // no discount, so 0.0 gives false and -1.5 gives true.
                    setHasDiscount((getDiscount() == null || getDiscount() == 0) ? false : true);
                }
            } catch (Exception exc) {
                exc.getLocalizedMessage();
            }
        }
    }

    /**
     * Returns the first product whose entity id equals s parsed as an integer, or null when none
     * matches or products is null. s is parsed for each non-null product, so a non-numeric s
     * throws NumberFormatException as soon as such a product is checked.
     */
    public CartItem getProductByEntityId(String s) {
        CartItem buy = null;

        if (products != null) {
            for (CartItem product : products) {
                if (product != null && product.getEntityId() == Integer.valueOf(s).intValue()) {
                    return product;
                }
            }
        }

        return buy;
    }
}
