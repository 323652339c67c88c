// Stand-in for the app's servers (test/start-command backend): the store web service named by the
// stores' "store_url" (@HOST@/store/<it|gb|ww>). It answers the XML API the app's ApiClient calls,
// POST <store_url>?control=C&action=A[&params[id]=ID] with a form body: session opening (config),
// catalogue (categories under the missing-sticker root 4 and the store root 0, products with their
// pnn_* fields and option blocks), a cart kept per session cookie (lines, quantities, options,
// coupon discount, totals), international availability, and the checkout (billing and shipping
// forms, saved addresses, shipping methods, payment method, order review, order placing). Payment
// is a billing service: orders are placed with their payment not confirmed, and only a test's own
// call (confirmPayment) changes that. Data: data/store_catalogue.json.
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreApi implements Endpoint {
    private static final Pattern STORE = Pattern.compile("^/([a-z]{2})/?$");
    private static final Pattern OPTION = Pattern.compile("^postParams\\[options\\]\\[(\\w+)\\](?:\\[(\\w*)\\])?$");
    private static final String COOKIE = "STORESESSID";
    private static final String[] ADDRESS_REQUIRED = {"firstname", "lastname", "street", "city", "country_id", "postcode", "telephone"};

    /** The instance the running backend serves, for a test's own calls (payment confirmation). */
    static volatile StoreApi current;

    private final JSONObject catalogue;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextItemId = 1;
    private int nextOrderId = 100000001;

    StoreApi(Data data) {
        try {
            catalogue = new JSONObject(data.text("store_catalogue.json"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read store_catalogue.json", e);
        }
        current = this;
    }

    static final class Line {
        int itemId;
        JSONObject product;
        int qty;
        /** option code -> values (several for the sticker option, day/month/year for a date). */
        final Map<String, List<String>> options = new LinkedHashMap<>();
    }

    static final class Session {
        final List<Line> lines = new ArrayList<>();
        String coupon;
        Map<String, String> billing;
        Map<String, String> shipping;
        String shippingMethod;
        String paymentMethod;
    }

    static final class Order {
        String id, status, paymentStatus, paymentMethod, grandTotal;
    }

    // ---- a test's own calls ----

    /** "not_confirmed" for a placed order until confirmPayment; null for an unknown order. */
    public static synchronized String paymentStatus(String orderId) {
        Order order = current == null ? null : current.order(orderId);
        return order == null ? null : order.paymentStatus;
    }

    /** The billing service's confirmation of an order's payment; false for an unknown order. */
    public static synchronized boolean confirmPayment(String orderId) {
        Order order = current == null ? null : current.order(orderId);
        if (order == null) return false;
        order.paymentStatus = "confirmed";
        order.status = "processing";
        return true;
    }

    private Order order(String id) {
        for (Order order : orders) if (order.id.equals(id)) return order;
        return null;
    }

    // ---- dispatch ----

    @Override
    public Reply handle(Request request) throws Exception {
        Matcher m = STORE.matcher(request.sub);
        if (!m.matches() || !catalogue.getJSONObject("currency").has(m.group(1))) return Reply.notFound(request.path);
        String store = m.group(1);
        Map<String, List<String>> form = parseForm(request.body);
        Session session = session(request);
        String call = request.text("control") + "/" + request.text("action");
        String id = request.text("params[id]");
        synchronized (StoreApi.class) {
            switch (call) {
                case "config/init": return config(store, first(form, "postParams[appcode]"));
                case "catalog/category": return category(id);
                case "catalog/product": return product(id);
                case "cart/index": return cartIndex(store, session);
                case "cart/info": return cartInfo(store, session);
                case "cart/add": return cartAdd(session, id, form);
                case "cart/remove": return cartRemove(session, id);
                case "cart/coupon": return coupon(session, first(form, "postParams[coupon_code]"));
                case "apiavailability/getStoreInternationalAvailability": return availability(first(form, "postParams[isocode]"));
                case "checkout/newBillingAddressForm": return addressForm(true);
                case "checkout/newShippingAddressForm": return addressForm(false);
                case "checkout/saveBillingAddress": return saveAddress(session, form, "billing");
                case "checkout/saveShippingAddress": return saveAddress(session, form, "shipping");
                case "checkout/shippingMethods": return shippingMethods(store, session);
                case "checkout/saveShippingMethod": return saveShippingMethod(session, first(form, "postParams[shipping_method]"));
                case "checkout/savePayment": return savePayment(session, first(form, "postParams[payment][method]"));
                case "checkout/orderReview": return orderReview(store, session);
                case "checkout/saveOrder": return saveOrder(store, session, form);
                default: return status("error", "Unknown call " + call);
            }
        }
    }

    private Session session(Request request) throws Exception {
        String cookies = request.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) return sessions.get(pair[1]);
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        sessions.put(id, session);
        request.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        return session;
    }

    // ---- config and catalogue ----

    private Reply config(String store, String appcode) throws Exception {
        if (appcode == null || appcode.isEmpty()) return status("error", "Missing app code");
        Xml x = new Xml().open("response").open("config");
        x.leaf("appcode", appcode).leaf("store", store).leaf("currencyCode", currency(store)[0]);
        return x.close().close().reply();
    }

    private Reply category(String id) throws Exception {
        JSONObject category = find(catalogue.getJSONArray("categories"), id);
        if (category == null) return status("error", "Category not found");
        Xml x = new Xml().open("response").open("categories");
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (!c.isNull("parent") && String.valueOf(c.getInt("parent")).equals(id)) {
                x.open("category").leaf("entity_id", c.getString("id")).leaf("label", c.getString("label")).leaf("icon", c.getString("icon")).close();
            }
        }
        x.close().open("products");
        JSONArray products = catalogue.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (String.valueOf(p.getInt("category")).equals(id)) {
                x.open("product").leaf("entity_id", p.getString("id")).leaf("name", p.getString("name"))
                        .leaf("short_description", p.getString("short_description")).leaf("icon", p.getString("icon"))
                        .leaf("full_image", p.getString("full_image"));
                x.empty("price", priceAttributes(p));
                x.leaf("pnn_anno_pubblicazione", p.getString("year")).leaf("in_stock", p.getString("in_stock"))
                        .leaf("is_salable", p.getString("is_salable")).leaf("min_sale_qty", p.getString("min_sale_qty")).close();
            }
        }
        return x.close().close().reply();
    }

    private static String[] priceAttributes(JSONObject p) throws Exception {
        String regular = p.getString("price");
        if (p.has("special")) {
            return new String[]{"regular", regular, "special", p.getString("special")};
        }
        return new String[]{"regular", regular};
    }

    private Reply product(String id) throws Exception {
        JSONObject p = find(catalogue.getJSONArray("products"), id);
        if (p == null) return status("error", "Product not found");
        Xml x = new Xml().open("response").open("product");
        x.leaf("entity_id", p.getString("id")).leaf("name", p.getString("name")).leaf("short_description", p.getString("short_description"))
                .leaf("description", p.getString("description")).leaf("link", "").leaf("icon", p.getString("icon"))
                .leaf("full_image", p.getString("full_image"));
        x.empty("price", priceAttributes(p));
        x.leaf("in_stock", p.getString("in_stock")).leaf("is_salable", p.getString("is_salable")).leaf("has_gallery", "0")
                .leaf("has_options", p.getJSONArray("options").length() > 0 ? "1" : "0").leaf("min_sale_qty", p.getString("min_sale_qty"))
                .leaf("rating_summary", "0").leaf("news_from_date", "");
        JSONObject pnn = p.getJSONObject("pnn");
        for (String key : keys(pnn)) x.leaf(key, pnn.getString(key));
        JSONArray options = p.getJSONArray("options");
        if (options.length() > 0) {
            x.open("options");
            for (int i = 0; i < options.length(); i++) {
                JSONObject o = options.getJSONObject(i);
                String[] attrs = {"marker", o.getString("marker"), "is_required", o.getString("required"),
                        "code", "options[" + o.getString("code") + "]", "label", o.getString("label")};
                if (o.has("values")) {
                    x.open("option", attrs);
                    JSONObject values = o.getJSONObject("values");
                    for (String marker : keys(values)) x.empty("value", "marker", marker, "code", values.getString(marker));
                    x.close();
                } else {
                    x.empty("option", attrs);
                }
            }
            x.close();
        }
        if (p.has("codice_opzioni")) {
            x.open("pnn_figurine_codice_opzioni");
            JSONArray codes = p.getJSONArray("codice_opzioni");
            for (int i = 0; i < codes.length(); i++) x.leaf("item", codes.getString(i));
            x.close();
        }
        // Attribute blocks.
        x.open("attributes");
        attribute(x, "country_of_manufacture", "Country of manufacture", "Italy");
        attribute(x, "pnn_note", "Note", "N/D");
        attribute(x, "pnn_anno_pubblicazione", "Year", p.getString("year"));
        attribute(x, "pnn_lingua_iso3", "Language", pnn.optString("pnn_lingua_iso3", "ITA"));
        attribute(x, "pnn_paesi_distribuzione", "Distributed in", "IT");
        attribute(x, "pnn_sorgente_spedizione", "Dispatched from", pnn.optString("pnn_sorgente_spedizione", "IT"));
        return x.close().close().close().reply();
    }

    private static void attribute(Xml x, String code, String label, String value) throws Exception {
        x.open("attribute").leaf("code", code).leaf("label", label).leaf("value", value).close();
    }

    // ---- cart ----

    private Reply cartIndex(String store, Session session) throws Exception {
        Xml x = new Xml().open("response").open("cart", "summary_qty", String.valueOf(quantity(session))).open("products");
        for (Line line : session.lines) {
            JSONObject p = line.product;
            double unit = unitPrice(line);
            x.open("item").leaf("code", "SKU" + p.getString("id")).leaf("entity_id", p.getString("id")).leaf("entity_type", "simple")
                    .leaf("item_id", String.valueOf(line.itemId)).leaf("name", p.getString("name")).leaf("qty", String.valueOf(line.qty))
                    .leaf("icon", p.getString("icon"));
            x.empty("price", "regular", amount(unit)).empty("subtotal", "regular", amount(unit * line.qty))
                    .empty("formated_price", "regular", money(store, unit)).empty("formated_subtotal", "regular", money(store, unit * line.qty));
            List<String[]> options = optionTexts(line, true);
            if (!options.isEmpty()) {
                x.open("options");
                for (String[] o : options) x.empty("option", "label", o[0], "text", o[1]);
                x.close();
            }
            x.close();
        }
        return x.close().close().close().reply();
    }

    private Reply cartInfo(String store, Session session) throws Exception {
        double subtotal = subtotal(session);
        double discount = discount(session, subtotal);
        Xml x = new Xml().open("response").open("cart");
        x.leaf("summary_qty", String.valueOf(quantity(session))).leaf("has_coupon_code", session.coupon != null ? "1" : "0");
        x.open("totals");
        x.open("subtotal").leaf("title", "Subtotal").leaf("value", amount(subtotal)).leaf("formated_value", money(store, subtotal)).close();
        if (discount != 0) {
            x.open("discount").leaf("title", "Discount (" + session.coupon + ")").leaf("value", amount(discount))
                    .leaf("formated_value", money(store, discount)).close();
        }
        x.open("grand_total").leaf("title", "Grand total").leaf("value", amount(subtotal + discount))
                .leaf("formated_value", money(store, subtotal + discount)).close();
        return x.close().close().close().reply();
    }

    private Reply cartAdd(Session session, String id, Map<String, List<String>> form) throws Exception {
        JSONObject p = find(catalogue.getJSONArray("products"), id);
        if (p == null) return status("error", "Product not found");
        if (p.getInt("is_salable") <= 0 || p.getInt("in_stock") <= 0) return status("error", "The product is not available");
        Line line = new Line();
        line.product = p;
        String qty = first(form, "postParams[qty]");
        line.qty = qty != null ? Integer.parseInt(qty.trim()) : p.getInt("min_sale_qty");
        if (line.qty < p.getInt("min_sale_qty")) return status("error", "The minimum quantity is " + p.getInt("min_sale_qty"));
        for (Map.Entry<String, List<String>> field : form.entrySet()) {
            Matcher m = OPTION.matcher(field.getKey());
            if (!m.matches()) continue;
            String code = m.group(1);
            List<String> values = line.options.computeIfAbsent(code, k -> new ArrayList<>());
            for (String value : field.getValue()) {
                if (m.group(2) != null && !m.group(2).isEmpty()) values.add(m.group(2) + "=" + value);
                else if (!value.isEmpty()) values.add(value);
            }
        }
        String error = checkOptions(p, line);
        if (error != null) return status("error", error);
        for (Line existing : session.lines) {
            if (existing.product == p && existing.options.equals(line.options)) {
                existing.qty += line.qty;
                return status("success", p.getString("name") + " was added to your cart");
            }
        }
        line.itemId = nextItemId++;
        session.lines.add(line);
        return status("success", p.getString("name") + " was added to your cart");
    }

    /** The product's option rules: required options, the sticker limit and list, gender codes. */
    private static String checkOptions(JSONObject p, Line line) throws Exception {
        JSONArray options = p.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            List<String> values = line.options.get(o.getString("code"));
            boolean empty = values == null || values.isEmpty();
            if (empty) {
                if (o.getInt("required") == 1) return o.getString("label") + " is required";
                continue;
            }
            String marker = o.getString("marker");
            if (marker.equals("###GRIGLIA_FIGURINE###") || marker.equals("###ELENCO_FIGURINE###")) {
                int max = Integer.parseInt(p.getJSONObject("pnn").getString("pnn_max_figurine"));
                if (values.size() > max) return "You can order at most " + max + " stickers";
                List<String> allowed = new ArrayList<>();
                if (p.has("codice_opzioni")) {
                    allowed.addAll(strings(p.getJSONArray("codice_opzioni")));
                } else {
                    for (String code : p.getJSONObject("pnn").getString("pnn_figurine_disp").split(",")) allowed.add(code.trim());
                }
                for (String value : values) if (!allowed.contains(value)) return "Sticker " + value + " is not available";
            } else if (marker.equals("###SESSO_COLLEZIONISTA###")) {
                JSONObject genders = o.getJSONObject("values");
                boolean known = false;
                for (String g : keys(genders)) known |= genders.getString(g).equals(values.get(0));
                if (!known) return "Unknown gender";
            } else if (marker.equals("###DATA_NASCITA_COLLEZIONISTA###")) {
                if (dateOption(values, "yyyy-MM-dd") == null) return o.getString("label") + " is not a date";
            }
        }
        return null;
    }

    private Reply cartRemove(Session session, String itemId) throws Exception {
        for (Line line : session.lines) {
            if (String.valueOf(line.itemId).equals(itemId)) {
                session.lines.remove(line);
                return status("success", line.product.getString("name") + " was removed from your cart");
            }
        }
        return status("error", "The cart has no item " + itemId);
    }

    private Reply coupon(Session session, String code) throws Exception {
        if (code == null || code.trim().isEmpty()) {
            session.coupon = null;
            return status("success", "The coupon was removed");
        }
        if (!catalogue.getJSONObject("coupons").has(code.trim())) return status("error", "Coupon code \"" + code + "\" is not valid");
        session.coupon = code.trim();
        return status("success", "Coupon code \"" + code + "\" was applied");
    }

    private Reply availability(String isocode) throws Exception {
        for (String country : strings(catalogue.getJSONArray("international"))) {
            if (country.equalsIgnoreCase(isocode)) return status("success", "The store ships to " + isocode);
        }
        return status("error", "The store does not ship to " + isocode);
    }

    // ---- checkout ----

    private Reply addressForm(boolean billing) throws Exception {
        Xml x = new Xml().open("response").open("form");
        field(x, "firstname", "First name", "text", true);
        field(x, "lastname", "Last name", "text", true);
        field(x, "email", "E-mail", "text", false);
        field(x, "street", "Street", "text", true);
        field(x, "city", "City", "text", true);
        field(x, "country_id", "Country", "select", true);
        field(x, "region_id", "Region", "select", false);
        field(x, "region", "Region", "text", false);
        field(x, "postcode", "Postcode", "text", true);
        field(x, "telephone", "Telephone", "text", true);
        if (billing) {
            field(x, "gender", "Gender", "select", true);
            // Only the billing form offers the address book.
            field(x, "save_in_address_book", "Save in address book", "checkbox", false);
        }
        x.close().open("countries");
        JSONArray countries = catalogue.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject c = countries.getJSONObject(i);
            if (c.has("regions")) {
                x.open("item", "relation", "region_id").leaf("label", c.getString("label")).leaf("value", c.getString("value")).open("regions");
                JSONArray regions = c.getJSONArray("regions");
                for (int j = 0; j < regions.length(); j++) {
                    JSONObject r = regions.getJSONObject(j);
                    x.open("region").leaf("label", r.getString("label")).leaf("value", r.getString("value")).close();
                }
                x.close().close();
            } else {
                x.open("item", "relation", "region").leaf("label", c.getString("label")).leaf("value", c.getString("value")).close();
            }
        }
        x.close();
        if (billing) {
            x.open("genders");
            JSONArray genders = catalogue.getJSONArray("genders");
            for (int i = 0; i < genders.length(); i++) {
                JSONObject g = genders.getJSONObject(i);
                x.open("item").leaf("label", g.getString("label")).leaf("value", g.getString("value")).close();
            }
            x.close();
        }
        return x.close().reply();
    }

    private static void field(Xml x, String id, String label, String type, boolean required) throws Exception {
        x.empty("field", "id", id, "name", id, "label", label, "type", type, "required", String.valueOf(required));
    }

    private Reply saveAddress(Session session, Map<String, List<String>> form, String kind) throws Exception {
        if (session.lines.isEmpty()) return status("error", "Your cart is empty");
        Map<String, String> address = new LinkedHashMap<>();
        String prefix = "postParams[" + kind + "][";
        for (Map.Entry<String, List<String>> field : form.entrySet()) {
            if (!field.getKey().startsWith(prefix)) continue;
            String name = field.getKey().substring(prefix.length()).replace("][]", "").replace("]", "");
            String value = field.getValue().get(0).trim();
            address.put(name, value.equals("null") ? "" : value);
        }
        for (String required : ADDRESS_REQUIRED) {
            String value = address.get(required);
            if (value == null || value.isEmpty()) return status("error", "Please fill in " + required);
        }
        boolean known = false;
        JSONArray countries = catalogue.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) known |= countries.getJSONObject(i).getString("value").equals(address.get("country_id"));
        if (!known) return status("error", "The store does not ship to " + address.get("country_id"));
        if (kind.equals("billing")) session.billing = address;
        else session.shipping = address;
        session.shippingMethod = null;
        return status("success", "The " + kind + " address was saved");
    }

    private Reply shippingMethods(String store, Session session) throws Exception {
        if (session.shipping == null) return status("error", "Please enter the shipping address first");
        Xml x = new Xml().open("response").open("rates");
        JSONArray methods = catalogue.getJSONArray("shipping_methods");
        for (int i = 0; i < methods.length(); i++) {
            JSONObject m = methods.getJSONObject(i);
            x.empty("rate", "label", m.getString("label"), "code", m.getString("code"), "formated_price", money(store, m.getDouble("price")));
        }
        return x.close().close().reply();
    }

    private Reply saveShippingMethod(Session session, String code) throws Exception {
        if (session.shipping == null) return status("error", "Please enter the shipping address first");
        if (shippingMethod(code) == null) return status("error", "Unknown shipping method " + code);
        session.shippingMethod = code;
        return status("success", "The shipping method was saved");
    }

    private JSONObject shippingMethod(String code) throws Exception {
        JSONArray methods = catalogue.getJSONArray("shipping_methods");
        for (int i = 0; i < methods.length(); i++) {
            if (methods.getJSONObject(i).getString("code").equals(code)) return methods.getJSONObject(i);
        }
        return null;
    }

    private Reply savePayment(Session session, String method) throws Exception {
        if (method == null || method.isEmpty()) return status("error", "Please choose a payment method");
        session.paymentMethod = method;
        return status("success", "The payment method was saved");
    }

    private Reply orderReview(String store, Session session) throws Exception {
        if (session.lines.isEmpty()) return status("error", "Your cart is empty");
        Xml x = new Xml().open("response").open("products");
        for (Line line : session.lines) {
            double unit = unitPrice(line);
            x.open("item").leaf("entity_id", line.product.getString("id")).leaf("name", line.product.getString("name"))
                    .leaf("qty", String.valueOf(line.qty)).empty("formated_price", "regular", money(store, unit))
                    .empty("formated_subtotal", "regular", money(store, unit * line.qty));
            List<String[]> options = optionTexts(line, false);
            if (!options.isEmpty()) {
                x.open("options");
                for (String[] o : options) x.empty("option", "label", o[0], "text", o[1]);
                x.close();
            }
            x.close();
        }
        x.close().open("totals");
        double subtotal = subtotal(session);
        double discount = discount(session, subtotal);
        double shipping = shippingPrice(session);
        total(x, "Subtotal", subtotal, store);
        if (discount != 0) total(x, "Discount (" + session.coupon + ")", discount, store);
        if (session.shippingMethod != null) total(x, "Shipping", shipping, store);
        x.open("grand_total");
        total(x, "Grand total", subtotal + discount + shipping, store);
        x.close().close().leaf("content", catalogue.getString("privacy"));
        return x.close().reply();
    }

    private void total(Xml x, String title, double value, String store) throws Exception {
        x.open("total").leaf("title", title).leaf("value", amount(value)).leaf("formated_value", money(store, value)).close();
    }

    private Reply saveOrder(String store, Session session, Map<String, List<String>> form) throws Exception {
        if (session.lines.isEmpty()) return status("error", "Your cart is empty");
        if (session.billing == null) return status("error", "Please enter the billing address");
        if (session.shipping == null) return status("error", "Please enter the shipping address");
        if (session.shippingMethod == null) return status("error", "Please choose a shipping method");
        String method = first(form, "postParams[payment][method]");
        if (method == null) method = session.paymentMethod;
        if (method == null) return status("error", "Please choose a payment method");
        double subtotal = subtotal(session);
        Order order = new Order();
        order.id = String.valueOf(nextOrderId++);
        order.status = "pending_payment";
        order.paymentStatus = "not_confirmed";
        order.paymentMethod = method;
        order.grandTotal = amount(subtotal + discount(session, subtotal) + shippingPrice(session));
        orders.add(order);
        session.lines.clear();
        session.coupon = null;
        session.shippingMethod = null;
        session.paymentMethod = null;
        Xml x = new Xml().open("response").leaf("status", "success")
                .leaf("text", "Order " + order.id + " was placed; its payment is awaiting confirmation")
                .leaf("order_id", order.id).leaf("order_status", order.status).leaf("grand_total", order.grandTotal);
        return x.close().reply();
    }

    // ---- amounts ----

    private static int quantity(Session session) throws Exception {
        int qty = 0;
        for (Line line : session.lines) qty += line.qty;
        return qty;
    }

    /** Sticker products cost their price per sticker chosen; other products their (special) price. */
    private static double unitPrice(Line line) throws Exception {
        JSONObject p = line.product;
        double price = Double.parseDouble(p.has("special") ? p.getString("special") : p.getString("price"));
        JSONArray options = p.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            String marker = options.getJSONObject(i).getString("marker");
            if (marker.equals("###GRIGLIA_FIGURINE###") || marker.equals("###ELENCO_FIGURINE###")) {
                List<String> stickers = line.options.get(options.getJSONObject(i).getString("code"));
                return price * (stickers == null ? 0 : stickers.size());
            }
        }
        return price;
    }

    private static double subtotal(Session session) throws Exception {
        double sum = 0;
        for (Line line : session.lines) sum += round(unitPrice(line) * line.qty);
        return round(sum);
    }

    private double discount(Session session, double subtotal) throws Exception {
        if (session.coupon == null) return 0;
        return -round(subtotal * catalogue.getJSONObject("coupons").getInt(session.coupon) / 100.0);
    }

    private double shippingPrice(Session session) throws Exception {
        JSONObject method = shippingMethod(session.shippingMethod);
        return method == null ? 0 : method.getDouble("price");
    }

    private static double round(double v) throws Exception {
        return Math.round(v * 100) / 100.0;
    }

    private static String amount(double v) throws Exception {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private String[] currency(String store) throws Exception {
        JSONArray c = catalogue.getJSONObject("currency").getJSONArray(store);
        return new String[]{c.getString(0), c.getString(1)};
    }

    private String money(String store, double v) throws Exception {
        return (v < 0 ? "-" : "") + currency(store)[1] + amount(Math.abs(v));
    }

    /**
     * The line's options as label/text pairs: with markers as labels and codes as texts for the
     * cart, with the product's option labels and readable texts for the order review.
     */
    private static List<String[]> optionTexts(Line line, boolean markers) throws Exception {
        List<String[]> out = new ArrayList<>();
        JSONArray options = line.product.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            List<String> values = line.options.get(o.getString("code"));
            if (values == null || values.isEmpty()) continue;
            String marker = o.getString("marker");
            String label = markers ? marker : o.getString("label");
            if (marker.equals("###GRIGLIA_FIGURINE###") || marker.equals("###ELENCO_FIGURINE###")) {
                List<String> codes = new ArrayList<>(values);
                if (line.product.has("codice_opzioni")) {
                    // List products: the option values stand for the display codes at the same index.
                    String[] disp = line.product.getJSONObject("pnn").getString("pnn_figurine_disp").split(",");
                    codes.clear();
                    for (String v : values) {
                        int index = strings(line.product.getJSONArray("codice_opzioni")).indexOf(v);
                        codes.add(index >= 0 && index < disp.length ? disp[index] : v);
                    }
                }
                out.add(new String[]{label, String.join(", ", codes)});
            } else if (marker.equals("###DATA_NASCITA_COLLEZIONISTA###")) {
                if (markers) out.add(new String[]{"###DATA_NASCITA_COLLEZIONISTA_PARSIFICABLE###", dateOption(values, "yyyy-MM-dd")});
                out.add(new String[]{label, dateOption(values, "dd/MM/yyyy")});
            } else if (marker.equals("###SESSO_COLLEZIONISTA###")) {
                JSONObject genders = o.getJSONObject("values");
                String text = values.get(0);
                for (String g : keys(genders)) {
                    if (genders.getString(g).equals(values.get(0))) text = markers ? g : (g.equals("###SESSO_M###") ? "M" : "F");
                }
                out.add(new String[]{label, text});
            } else {
                out.add(new String[]{label, values.get(0)});
            }
        }
        return out;
    }

    /** A date option's day=/month=/year= parts in the pattern's order, or null when incomplete. */
    private static String dateOption(List<String> values, String pattern) throws Exception {
        String day = null, month = null, year = null;
        for (String v : values) {
            if (v.startsWith("day=")) day = v.substring(4);
            else if (v.startsWith("month=")) month = v.substring(6);
            else if (v.startsWith("year=")) year = v.substring(5);
        }
        if (day == null || month == null || year == null || !(day + month + year).matches("\\d+")) return null;
        return pattern.equals("yyyy-MM-dd") ? year + "-" + month + "-" + day : day + "/" + month + "/" + year;
    }

    // ---- helpers ----

    private static JSONObject find(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    private static List<String> keys(JSONObject json) throws Exception {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.optString(i));
        return out;
    }

    private static String first(Map<String, List<String>> form, String key) throws Exception {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Form fields in order, repeated keys kept (the sticker option repeats). */
    private static Map<String, List<String>> parseForm(String body) throws Exception {
        Map<String, List<String>> form = new LinkedHashMap<>();
        if (body == null) return form;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String decode(String s) throws Exception {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply status(String status, String text) throws Exception {
        return new Xml().open("response").leaf("status", status).leaf("text", text).close().reply();
    }

    /**
     * Indented XML, one element a line: the app's form and product parsers step over exactly one
     * whitespace text between tags.
     */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        private final List<String> open = new ArrayList<>();

        Xml open(String tag, String... attrs) {
            indent().append('<').append(tag).append(attributes(attrs)).append(">\n");
            open.add(tag);
            return this;
        }

        Xml close() {
            String tag = open.remove(open.size() - 1);
            indent().append("</").append(tag).append(">\n");
            return this;
        }

        Xml leaf(String tag, String text) {
            indent().append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append(">\n");
            return this;
        }

        Xml empty(String tag, String... attrs) {
            indent().append('<').append(tag).append(attributes(attrs)).append("/>\n");
            return this;
        }

        private StringBuilder indent() {
            for (int i = 0; i < open.size(); i++) sb.append("  ");
            return sb;
        }

        private static String attributes(String[] attrs) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i + 1 < attrs.length; i += 2) {
                out.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
            }
            return out.toString();
        }

        private static String escape(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        Reply reply() {
            return new Reply(200, "text/xml; charset=utf-8", sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
