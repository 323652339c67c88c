// Stand-in for the app's servers (test/start-command backend): the CeloManca checklist and swap
// service under /celomanca. Logs users in from their Passport token (checked with the /sso
// stand-in) and keeps per-user checklists, addresses and exchanges in memory, seeded from
// data/celomanca.json (store views, products, sticker catalogues, swap configuration, other users).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /public calls need Basic auth with the service credentials, /api calls "Bearer <login token>"
 * (401 otherwise). Errors answer {"error":true,"title","detail"} with a 4xx status. Exchange states:
 * 1 new, 2 accepted, 5 refused, 6 cancelled.
 */
public final class CeloManca implements Endpoint {

    /** The stand-in the backend serves, so a test can start it again from its data file. */
    private static CeloManca current;
    private static final Pattern PRODUCT = Pattern.compile("^/api/(userchecklist|exchanges)/storeview/([^/]+)/product/([^/]+)/([a-z_]+)$");
    private static final Pattern SWAP_WITH = Pattern.compile("^/api/exchanges/storeview/([^/]+)/product/([^/]+)/with/([^/]+)/create$");
    private static final Pattern FORCE = Pattern.compile("^/api/userchecklist/([^/]+)/update/force$");
    private static final Pattern FRIENDS = Pattern.compile("^/api/exchanges/celomanca/([^/]+)/find_stickers_friends$");
    private static final Pattern EXCHANGE = Pattern.compile("^/api/exchanges/([^/]+)/(accept|deny|cancel|sendmail)$");
    private static final Pattern ADDRESS = Pattern.compile("^/api/user/([^/]+)/address(/update)?$");
    private static final Pattern CATEGORIES = Pattern.compile("^/public/checklist/storeview/([^/]+)/categories/list/([^/]+)$");
    private static final Pattern PRODUCTS = Pattern.compile("^/public/checklist/storeview/([^/]+)/products/list$");

    private final Data data;
    private final PassportEndpoint passport;
    private JSONObject seed;
    private int nextId = 1000;

    private final Map<String, User> users = new LinkedHashMap<>(); // lower-case email (or Gigya UID) -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Checklist> checklists = new LinkedHashMap<>(); // uid -> checklist
    private final Map<String, Exchange> exchanges = new LinkedHashMap<>(); // uid -> exchange

    static final class User {
        String id, key, nickname = "", name = "", surname = "", lang = "";
        JSONObject address;
        int mailsSent;
    }

    static final class Checklist {
        String uid, sku;
        User user;
        final Map<String, Integer> qty = new LinkedHashMap<>(); // sticker uid -> quantity
        final Map<String, Integer> scan = new HashMap<>();
    }

    static final class Exchange {
        String uid, sku, stato = "1", date, closedFrom = "0", closedTo = "0";
        User from, to;
        List<String> proposte = new ArrayList<>(), richieste = new ArrayList<>(); // sticker uids
    }

    CeloManca(Data data, PassportEndpoint passport) {
        this.data = data;
        this.passport = passport;
        current = this;
    }

    /** Forgets every login, checklist, exchange and address: the next call reads the seed again. */
    public static synchronized void reset() {
        if (current == null) return;
        synchronized (current) {
            current.seed = null;
            current.users.clear();
            current.tokens.clear();
            current.checklists.clear();
            current.exchanges.clear();
        }
    }

    private void load() throws Exception {
        if (seed != null) return;
        seed = new JSONObject(data.text("celomanca.json"));
        JSONArray list = seed.optJSONArray("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            User user = user(json.getString("email"));
            user.nickname = json.optString("nickname");
            user.name = json.optString("name");
            user.surname = json.optString("surname");
            user.lang = json.optString("lang");
            user.address = json.optJSONObject("address");
            JSONObject owned = json.optJSONObject("checklists");
            Iterator<String> skus = owned != null ? owned.keys() : new ArrayList<String>().iterator();
            while (skus.hasNext()) {
                String sku = skus.next();
                Checklist checklist = checklist(user, sku, true);
                JSONObject counts = owned.getJSONObject(sku);
                Iterator<String> codes = counts.keys();
                while (codes.hasNext()) {
                    String code = codes.next();
                    JSONObject sticker = stickerByCode(sku, code);
                    if (sticker != null) checklist.qty.put(sticker.getString("uid"), counts.getInt(code));
                }
            }
        }
        list = seed.optJSONArray("exchanges");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            Exchange exchange = new Exchange();
            exchange.uid = String.valueOf(nextId++);
            exchange.sku = json.getString("sku");
            exchange.from = user(json.getString("from"));
            exchange.to = user(json.getString("to"));
            exchange.stato = json.optString("stato", "1");
            exchange.date = now();
            for (int j = 0; j < json.getJSONArray("proposte").length(); j++) exchange.proposte.add(stickerByCode(exchange.sku, json.getJSONArray("proposte").getString(j)).getString("uid"));
            for (int j = 0; j < json.getJSONArray("richieste").length(); j++) exchange.richieste.add(stickerByCode(exchange.sku, json.getJSONArray("richieste").getString(j)).getString("uid"));
            exchanges.put(exchange.uid, exchange);
        }
    }

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        load();
        String sub = request.sub.endsWith("?") ? request.sub.substring(0, request.sub.length() - 1) : request.sub;
        if (sub.startsWith("/public/")) {
            if (!basicOk(request.header("Authorization"))) return error(401, "Unauthorized", "Wrong service credentials");
            Matcher m;
            if (sub.equals("/public/acl/auth/login")) return login(request);
            if (sub.equals("/public/swapview/list")) return swapViews(request.text("country"));
            if ((m = PRODUCTS.matcher(sub)).matches()) return products(m.group(1));
            if ((m = CATEGORIES.matcher(sub)).matches()) return categories(m.group(2));
            return Reply.notFound(request.path);
        }
        if (!sub.startsWith("/api/")) return Reply.notFound(request.path);
        String authorization = request.header("Authorization");
        User me = authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7).trim()) : null;
        if (me == null) return error(401, "Unauthorized", "Login token not valid");
        Matcher m;
        if ((m = PRODUCT.matcher(sub)).matches()) return productCall(me, m.group(1), m.group(3), m.group(4));
        if ((m = SWAP_WITH.matcher(sub)).matches()) return createExchange(me, m.group(2), m.group(3), request);
        if ((m = FORCE.matcher(sub)).matches()) return forceUpdate(me, m.group(1), request);
        if ((m = FRIENDS.matcher(sub)).matches()) return friends(me, m.group(1));
        if ((m = EXCHANGE.matcher(sub)).matches()) return exchangeCall(me, m.group(1), m.group(2));
        if ((m = ADDRESS.matcher(sub)).matches()) return address(me, m.group(1), m.group(2) != null, request);
        return Reply.notFound(request.path);
    }

    // ---- public ----

    private boolean basicOk(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("Basic ")) return false;
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), "UTF-8");
        JSONObject basic = seed.getJSONObject("basic");
        return credentials.equals(basic.getString("user") + ":" + basic.getString("password"));
    }

    private Reply login(Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        JSONObject auth = body.optJSONObject("auth");
        if (auth == null) return error(400, "Login", "auth missing");
        String type = auth.optString("type");
        String key;
        if (type.equals("passport")) {
            key = passport.emailOf(auth.optString("token"));
            if (key == null || !key.equalsIgnoreCase(auth.optString("userid"))) return error(403, "Login", "Passport token not valid");
        } else if (type.equals("gigya")) {
            // No Gigya service here: a Gigya login is taken as it comes.
            key = auth.optString("userid");
            if (key.isEmpty() || auth.optString("token").isEmpty()) return error(403, "Login", "Gigya token missing");
        } else {
            return error(400, "Login", "Unknown login type " + type);
        }
        User user = user(key);
        if (!body.optString("nickname").isEmpty()) user.nickname = body.optString("nickname");
        if (!body.optString("name").isEmpty()) user.name = body.optString("name");
        if (!body.optString("surname").isEmpty()) user.surname = body.optString("surname");
        user.lang = body.optString("lang", user.lang);
        String token = "cm" + Long.toHexString(Double.doubleToLongBits(Math.random())) + (nextId++);
        tokens.put(token, user);
        return Reply.json(new JSONObject().put("userid", user.id).put("token", token));
    }

    private Reply swapViews(String country) throws Exception {
        JSONArray all = seed.getJSONArray("swapviews");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONArray countries = all.getJSONObject(i).getJSONArray("countries");
            for (int j = 0; j < countries.length(); j++) {
                if (countries.getString(j).equalsIgnoreCase(country)) out.put(all.getJSONObject(i));
            }
        }
        return Reply.json(new JSONObject().put("swapviews", out));
    }

    private Reply products(String storeView) throws Exception {
        JSONArray list = seed.getJSONObject("products").optJSONArray(storeView);
        return Reply.json(new JSONObject().put("resultset", list != null ? list : new JSONArray()));
    }

    private Reply categories(String sku) throws Exception {
        JSONObject catalogue = seed.getJSONObject("catalogues").optJSONObject(sku);
        if (catalogue == null) return error(404, "Checklist", "Unknown product " + sku);
        return Reply.json(catalogue);
    }

    // ---- checklists ----

    private Reply productCall(User me, String area, String sku, String action) throws Exception {
        if (seed.getJSONObject("catalogues").optJSONObject(sku) == null) return error(404, "Product", "Unknown product " + sku);
        Checklist mine = checklist(me, sku, false);
        if (area.equals("userchecklist")) {
            switch (action) {
                case "get":
                    return Reply.json(new JSONObject().put("celomanca", mine != null ? checklistJson(mine) : JSONObject.NULL));
                case "create":
                    if (mine == null) mine = checklist(me, sku, true);
                    return Reply.json(new JSONObject().put("celomanca", new JSONObject().put("uid", mine.uid)));
                case "missings":
                case "gots":
                    return Reply.json(stickerList(mine, sku, action.equals("gots")));
            }
        } else {
            switch (action) {
                case "received":
                case "sent":
                    JSONArray list = new JSONArray();
                    for (Exchange exchange : exchanges.values()) {
                        if (exchange.sku.equals(sku) && (action.equals("sent") ? exchange.from : exchange.to) == me) list.put(exchangeJson(exchange));
                    }
                    return Reply.json(new JSONObject().put("exchanges", list));
                case "configuration":
                    return Reply.json(new JSONObject().put("configuration", seed.getJSONObject("configuration").getJSONObject(sku)).put("lang", me.lang));
            }
        }
        return Reply.notFound(action);
    }

    private Reply forceUpdate(User me, String uid, Request request) throws Exception {
        Checklist checklist = checklists.get(uid);
        if (checklist == null) return error(404, "Checklist", "Unknown checklist " + uid);
        if (checklist.user != me) return error(403, "Checklist", "Not your checklist");
        JSONArray add = new JSONObject(request.body).optJSONArray("add");
        for (int i = 0; add != null && i < add.length(); i++) {
            JSONObject item = add.getJSONObject(i);
            JSONObject sticker = stickerByUid(checklist.sku, item.optString("checklist_id"));
            if (sticker == null) sticker = stickerByCode(checklist.sku, item.optString("codice"));
            if (sticker == null) continue;
            checklist.qty.put(sticker.getString("uid"), Math.max(0, item.optInt("qty", 0)));
            checklist.scan.put(sticker.getString("uid"), item.optInt("flg_scan", 0));
        }
        return Reply.json(new JSONObject().put("celomanca", checklistJson(checklist)));
    }

    /** Missing stickers (none held) or gots (held more than once: qty = the spare ones). */
    private JSONObject stickerList(Checklist checklist, String sku, boolean gots) throws Exception {
        JSONArray catalogue = seed.getJSONObject("catalogues").getJSONObject(sku).getJSONArray("checklists");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject sticker = catalogue.getJSONObject(i);
            int qty = quantity(checklist, sticker.getString("uid"));
            if (gots ? qty < 2 : qty > 0) continue;
            JSONObject row = new JSONObject(sticker.toString());
            row.put("qty", String.valueOf(gots ? qty - 1 : 0)).put("prodotto", sku).put("cr_date", now()).put("tstamp", now());
            rows.put(row);
        }
        return new JSONObject().put("from_row", "0").put("fetched_rows", rows.length()).put("resultset", rows)
                .put("rows_per_page", String.valueOf(rows.length())).put("total_rows", rows.length());
    }

    // ---- exchanges ----

    private Reply friends(User me, String uid) throws Exception {
        Checklist mine = checklists.get(uid);
        if (mine == null || mine.user != me) return error(404, "Checklist", "Unknown checklist " + uid);
        JSONArray out = new JSONArray();
        for (Checklist other : checklists.values()) {
            if (other.user == me || !other.sku.equals(mine.sku)) continue;
            JSONArray receive = matching(other, mine);
            if (receive.length() == 0) continue;
            int count = 0;
            for (Exchange exchange : exchanges.values()) {
                if ((exchange.from == other.user || exchange.to == other.user) && exchange.stato.equals("2")) count++;
            }
            out.put(new JSONObject()
                    .put("friend_user_details", new JSONObject().put("userid", other.user.id).put("nickname", other.user.nickname).put("exchanges_count", String.valueOf(count)))
                    .put("sticker_give_list", matching(mine, other))
                    .put("sticker_receive_list", receive));
        }
        return Reply.json(new JSONObject().put("potential_friends", out));
    }

    /** The stickers giver holds more than once that taker has none of. */
    private JSONArray matching(Checklist giver, Checklist taker) throws Exception {
        JSONArray catalogue = seed.getJSONObject("catalogues").getJSONObject(giver.sku).getJSONArray("checklists");
        JSONArray out = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject sticker = catalogue.getJSONObject(i);
            String uid = sticker.getString("uid");
            if (quantity(giver, uid) > 1 && quantity(taker, uid) == 0) out.put(stickerDetails(sticker));
        }
        return out;
    }

    private Reply createExchange(User me, String sku, String friendId, Request request) throws Exception {
        User friend = null;
        for (User user : users.values()) if (user.id.equals(friendId)) friend = user;
        if (friend == null || friend == me) return error(404, "Swap", "Unknown user " + friendId);
        JSONObject body = new JSONObject(request.body);
        Exchange exchange = new Exchange();
        exchange.sku = sku;
        exchange.from = me;
        exchange.to = friend;
        exchange.date = now();
        exchange.proposte = uids(sku, body.optJSONArray("sticker_give_list"));
        exchange.richieste = uids(sku, body.optJSONArray("sticker_receive_list"));
        if (exchange.proposte.isEmpty() && exchange.richieste.isEmpty()) return error(400, "Swap", "No stickers to swap");
        int max = seed.getJSONObject("configuration").getJSONObject(sku).optInt("max_swap_stickers", Integer.MAX_VALUE);
        if (exchange.proposte.size() > max || exchange.richieste.size() > max) return error(400, "Swap", "Too many stickers");
        exchange.uid = String.valueOf(nextId++);
        exchanges.put(exchange.uid, exchange);
        return Reply.json(new JSONObject().put("exchange", exchangeJson(exchange)));
    }

    private Reply exchangeCall(User me, String uid, String action) throws Exception {
        Exchange exchange = exchanges.get(uid);
        if (exchange == null) return error(404, "Swap", "Unknown swap " + uid);
        switch (action) {
            case "accept":
            case "deny":
                if (exchange.to != me) return error(403, "Swap", "Only the receiver can answer a swap");
                if (!exchange.stato.equals("1")) return error(409, "Swap", "The swap is no longer open");
                exchange.stato = action.equals("accept") ? "2" : "5";
                break;
            case "cancel":
                if (exchange.from != me) return error(403, "Swap", "Only the proposer can cancel a swap");
                if (!exchange.stato.equals("1")) return error(409, "Swap", "The swap is no longer open");
                exchange.stato = "6";
                break;
            default:
                if (exchange.from != me && exchange.to != me) return error(403, "Swap", "Not your swap");
                (exchange.from == me ? exchange.to : exchange.from).mailsSent++;
        }
        return Reply.json(new JSONObject().put("resultset", new JSONArray().put(exchangeJson(exchange))));
    }

    private JSONObject exchangeJson(Exchange exchange) throws Exception {
        Checklist from = checklist(exchange.from, exchange.sku, false);
        Checklist to = checklist(exchange.to, exchange.sku, false);
        String product = "";
        JSONArray products = seed.getJSONObject("products").names();
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONArray list = seed.getJSONObject("products").getJSONArray(products.getString(i));
            for (int j = 0; j < list.length(); j++) if (list.getJSONObject(j).optString("sku").equals(exchange.sku)) product = list.getJSONObject(j).optString("nome");
        }
        return new JSONObject().put("uid", exchange.uid)
                .put("celomanca_proponente", from != null ? from.uid : "").put("celomanca_ricevente", to != null ? to.uid : "")
                .put("stato", exchange.stato).put("proposte", details(exchange.sku, exchange.proposte)).put("richieste", details(exchange.sku, exchange.richieste))
                .put("cr_date", exchange.date).put("tstamp", exchange.date).put("prodotto", exchange.sku)
                .put("chiuso_proponente", exchange.closedFrom).put("chiuso_ricevente", exchange.closedTo)
                .put("utente_proponente", exchange.from.id).put("utente_ricevente", exchange.to.id)
                .put("nickname_proponente", exchange.from.nickname).put("nickname_ricevente", exchange.to.nickname)
                .put("product_name", product).put("feedbacks", new JSONArray())
                .put("exchanges_count_proponente", 0).put("exchanges_count_ricevente", 0)
                .put("positive_feedbacks_perc_proponente", 0).put("positive_feedbacks_perc_ricevente", 0);
    }

    // ---- address ----

    private Reply address(User me, String userId, boolean update, Request request) throws Exception {
        if (!me.id.equals(userId)) return error(403, "Address", "Not your address");
        if (update) {
            JSONObject info = new JSONObject(request.body).optJSONObject("address_information");
            if (info == null || info.optString("address").isEmpty() || info.optString("city").isEmpty() || info.optString("country").isEmpty()) {
                return error(400, "Address", "Address, city and country are needed");
            }
            me.address = info;
        }
        return Reply.json(new JSONObject().put("nickname", me.nickname).put("name", me.name).put("surname", me.surname)
                .put("address_information", me.address != null ? me.address : JSONObject.NULL));
    }

    // ---- helpers ----

    private User user(String key) {
        User user = users.get(key.toLowerCase());
        if (user == null) {
            user = new User();
            user.key = key.toLowerCase();
            user.id = String.valueOf(nextId++);
            users.put(user.key, user);
        }
        return user;
    }

    private Checklist checklist(User user, String sku, boolean create) {
        for (Checklist checklist : checklists.values()) {
            if (checklist.user == user && checklist.sku.equals(sku)) return checklist;
        }
        if (!create) return null;
        Checklist checklist = new Checklist();
        checklist.uid = String.valueOf(nextId++);
        checklist.user = user;
        checklist.sku = sku;
        checklists.put(checklist.uid, checklist);
        return checklist;
    }

    private static int quantity(Checklist checklist, String stickerUid) {
        Integer qty = checklist != null ? checklist.qty.get(stickerUid) : null;
        return qty != null ? qty : 0;
    }

    private JSONObject checklistJson(Checklist checklist) throws Exception {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Integer> entry : checklist.qty.entrySet()) {
            Integer scan = checklist.scan.get(entry.getKey());
            items.put(new JSONObject().put("uid", entry.getKey()).put("qty", entry.getValue()).put("flg_scan", scan != null ? scan : 0));
        }
        return new JSONObject().put("uid", checklist.uid).put("celomanca", items);
    }

    private JSONObject stickerByCode(String sku, String code) throws Exception {
        return sticker(sku, "codice", code);
    }

    private JSONObject stickerByUid(String sku, String uid) throws Exception {
        return sticker(sku, "uid", uid);
    }

    private JSONObject sticker(String sku, String field, String value) throws Exception {
        JSONObject catalogue = seed.getJSONObject("catalogues").optJSONObject(sku);
        JSONArray list = catalogue != null ? catalogue.getJSONArray("checklists") : new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject stickerDetails(JSONObject sticker) throws Exception {
        return new JSONObject().put("uid", sticker.getString("uid")).put("codice", sticker.getString("codice")).put("descrizione", sticker.optString("descrizione"));
    }

    private JSONArray details(String sku, List<String> uids) throws Exception {
        JSONArray out = new JSONArray();
        for (String uid : uids) {
            JSONObject sticker = stickerByUid(sku, uid);
            if (sticker != null) out.put(stickerDetails(sticker));
        }
        return out;
    }

    private List<String> uids(String sku, JSONArray list) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONObject sticker = stickerByUid(sku, item.optString("uid"));
            if (sticker == null) sticker = stickerByCode(sku, item.optString("codice"));
            if (sticker != null) out.add(sticker.getString("uid"));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Reply error(int status, String title, String detail) throws Exception {
        return Reply.json(status, new JSONObject().put("error", true).put("title", title).put("detail", detail));
    }
}
