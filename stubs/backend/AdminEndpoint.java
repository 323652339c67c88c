// Stand-in for the app's servers (test/start-command backend): the "admin" service: promo codes
// (GET /LANG/promo_code), scan counting (POST /LANG/rank_scan) and the ranking computed from the
// counted scans (GET /LANG/ranking_list).
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdminEndpoint implements Endpoint {
    private static final Pattern PATH = Pattern.compile("^/([a-z]{2})/(promo_code|rank_scan|ranking_list)$");
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Data data;
    private final SecureRandom random = new SecureRandom();
    /** "user|collection" -> code; the user is the email parameter, else the caller's address. */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Scan> scans = new ArrayList<>();

    AdminEndpoint(Data data) {
        this.data = data;
    }

    static final class Scan {
        final String email, nickname, advName, collection, country;
        final long time;

        Scan(String email, String nickname, String advName, String collection, String country, long time) {
            this.email = email;
            this.nickname = nickname;
            this.advName = advName;
            this.collection = collection;
            this.country = country;
            this.time = time;
        }
    }

    @Override
    public Reply handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.sub);
        if (!m.matches()) return Reply.notFound(request.path);
        switch (m.group(2)) {
            case "promo_code":
                return promoCode(request);
            case "rank_scan":
                return rankScan(request);
            default:
                return rankingList(request);
        }
    }

    /** One code per user and collection (promo id or collection id), issued once and kept. */
    private synchronized Reply promoCode(Request request) throws Exception {
        String collection = request.text("collection");
        if (collection.isEmpty() || !knownCollections().contains(collection)) {
            return Reply.json(404, new JSONObject().put("error", "unknown collection").put("collection", collection));
        }
        String user = request.text("email");
        if (user.isEmpty()) user = request.remote;
        String key = user + "|" + collection;
        String code = codes.get(key);
        if (code == null) {
            StringBuilder sb = new StringBuilder(collection.toUpperCase().replaceAll("[^A-Z0-9]", "")).append('-');
            for (int i = 0; i < 8; i++) sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            code = sb.toString();
            codes.put(key, code);
        }
        return Reply.json(new JSONObject().put("code", code));
    }

    private Set<String> knownCollections() throws Exception {
        Set<String> ids = new HashSet<>();
        JSONObject collections = new JSONObject(data.text("collections.json"));
        List<JSONArray> lists = new ArrayList<>();
        if (collections.optJSONArray("base") != null) lists.add(collections.optJSONArray("base"));
        JSONObject countries = collections.optJSONObject("countries");
        if (countries != null) {
            JSONArray names = countries.names();
            for (int i = 0; names != null && i < names.length(); i++) lists.add(countries.optJSONArray(names.getString(i)));
        }
        for (JSONArray list : lists) {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry == null) continue;
                if (entry.has("id")) ids.add(entry.optString("id"));
                JSONObject promo = entry.optJSONObject("promo_codes");
                if (promo != null && promo.has("promo_id")) ids.add(promo.optString("promo_id"));
            }
        }
        return ids;
    }

    /** Body {email (md5), nickname, adv_name, collection, country}: counts one scan. */
    private Reply rankScan(Request request) throws Exception {
        if (!request.method.equals("POST")) return Reply.json(405, "{\"res\":\"ko\",\"error\":\"POST only\"}");
        String email = request.text("email");
        String advName = request.text("adv_name");
        String collection = request.text("collection");
        String country = request.text("country");
        if (email.isEmpty() || advName.isEmpty() || collection.isEmpty() || country.isEmpty()) {
            return Reply.json(400, "{\"res\":\"ko\",\"error\":\"email, adv_name, collection and country are required\"}");
        }
        recordScan(email, request.text("nickname"), advName, collection, country, System.currentTimeMillis());
        return Reply.json("{\"res\":\"ok\"}");
    }

    synchronized void recordScan(String email, String nickname, String advName, String collection, String country, long time) {
        scans.add(new Scan(email, nickname, advName, collection, country, time));
    }

    /**
     * Totals per user (email md5) over the scans of the collection and country (when given), only
     * this calendar month's with month=true; ordered by total, then by who reached it first.
     */
    private synchronized Reply rankingList(Request request) throws Exception {
        String email = request.text("email");
        String month = request.text("month");
        String collection = request.text("collection");
        String country = request.text("country");
        int limit = 10;
        try {
            if (!request.text("limit").isEmpty()) limit = Integer.parseInt(request.text("limit"));
        } catch (NumberFormatException e) {
            return Reply.json(400, "{\"error\":\"bad limit\"}");
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        boolean thisMonth = month.equalsIgnoreCase("true");

        Map<String, long[]> totals = new LinkedHashMap<>(); // email -> {count, time of last scan}
        Map<String, String> nicknames = new HashMap<>();
        for (Scan scan : scans) {
            if (!collection.isEmpty() && !collection.equals(scan.collection)) continue;
            if (!country.isEmpty() && !country.equalsIgnoreCase(scan.country)) continue;
            if (thisMonth && scan.time < start.getTimeInMillis()) continue;
            long[] total = totals.computeIfAbsent(scan.email, k -> new long[2]);
            total[0]++;
            total[1] = scan.time;
            nicknames.put(scan.email, scan.nickname);
        }
        List<String> order = new ArrayList<>(totals.keySet());
        order.sort((a, b) -> {
            long[] ta = totals.get(a), tb = totals.get(b);
            if (ta[0] != tb[0]) return Long.compare(tb[0], ta[0]);
            return Long.compare(ta[1], tb[1]);
        });

        JSONArray top = new JSONArray();
        for (int i = 0; i < order.size() && i < limit; i++) top.put(position(i + 1, nicknames.get(order.get(i)), totals.get(order.get(i))[0]));
        JSONObject reply = new JSONObject()
                .put("collection", collection)
                .put("country", country)
                .put("email", email)
                .put("limit", String.valueOf(limit))
                .put("mounth", month)
                .put("top_ranking", top);
        int mine = order.indexOf(email);
        if (!email.isEmpty() && mine >= 0) reply.put("my_position", position(mine + 1, nicknames.get(email), totals.get(email)[0]));
        return Reply.json(reply);
    }

    private static JSONObject position(int position, String nickname, long total) throws Exception {
        return new JSONObject().put("position", position).put("nickname", nickname).put("total_scans", total);
    }
}
