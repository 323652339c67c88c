// Stand-in for the app's servers (test/start-command backend): the "base" sticker-data service:
// sticker lists (adv_list_filtered), group names (get_groups), their md5 update checks, and the
// sticker/cover pictures (/img/NAME.png).
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data: data/stickers_ID.json (one entry per sticker, title per language, description as an
 * object) and data/groups.json (group id -> title per language). The reply for a language carries
 * that language's titles and the description as a JSON string, as the app parses it. With md5=HASH
 * the reply is {"update":bool}: whether HASH differs from the md5 of the reply's own bytes.
 */
final class StickerAppEndpoint implements Endpoint {
    private static final Pattern API = Pattern.compile("^/api/v1/stickerapp/([A-Za-z_-]+)/(adv_list_filtered|get_groups)$");
    private static final Pattern IMG = Pattern.compile("^/img/([A-Za-z0-9_.-]+)\\.png$");
    private static final Pattern ID = Pattern.compile("^[A-Za-z0-9_-]+$");

    private final Data data;

    StickerAppEndpoint(Data data) {
        this.data = data;
    }

    @Override
    public Reply handle(Request request) throws Exception {
        Matcher img = IMG.matcher(request.sub);
        if (img.matches()) return new Reply(200, "image/png", Images.png(img.group(1)));

        Matcher api = API.matcher(request.sub);
        if (!api.matches()) return Reply.notFound(request.path);
        String language = request.text("language");
        if (language.isEmpty()) language = api.group(1);

        byte[] body;
        if (api.group(2).equals("adv_list_filtered")) {
            body = stickerList(request.text("filter"), request.text("country"), language).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            body = groups(language).toString().getBytes(StandardCharsets.UTF_8);
        }

        String md5 = request.param("md5");
        if (md5 != null) {
            return Reply.json(new JSONObject().put("update", !md5.trim().equalsIgnoreCase(md5(body))));
        }
        return Reply.jsonBytes(body);
    }

    /** The stickers of collection id, when the collection is offered in the country. */
    private JSONArray stickerList(String id, String country, String language) throws Exception {
        JSONArray out = new JSONArray();
        if (!ID.matcher(id).matches() || !offered(id, country)) return out;
        String text = data.text("stickers_" + id + ".json");
        if (text == null) return out;
        JSONArray stickers = new JSONArray(text);
        for (int i = 0; i < stickers.length(); i++) {
            JSONObject sticker = new JSONObject(stickers.getJSONObject(i).toString());
            sticker.put("title", localized(sticker.opt("title"), language));
            Object description = sticker.opt("description");
            if (description instanceof JSONObject) sticker.put("description", description.toString());
            out.put(sticker);
        }
        return out;
    }

    /** Offered = listed for the country, or in "base" when the country has no list of its own. */
    private boolean offered(String id, String country) throws Exception {
        JSONObject collections = new JSONObject(data.text("collections.json"));
        JSONObject countries = collections.optJSONObject("countries");
        JSONArray list = countries != null && !country.isEmpty() ? countries.optJSONArray(country.toUpperCase()) : null;
        if (list == null) list = collections.optJSONArray("base");
        if (list == null) return false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && id.equals(entry.optString("id"))) return true;
        }
        return false;
    }

    /** Every group, titled in the language: {"GROUP":{"title":".."}}. */
    private JSONObject groups(String language) throws Exception {
        JSONObject groups = new JSONObject(data.text("groups.json"));
        JSONObject out = new JSONObject();
        Iterator<String> keys = groups.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject group = new JSONObject(groups.getJSONObject(key).toString());
            group.put("title", localized(group.opt("title"), language));
            out.put(key, group);
        }
        return out;
    }

    /** A {"lang": text} map gives the language's text, else English, else the first one. */
    static String localized(Object value, String language) {
        if (!(value instanceof JSONObject)) return value == null ? "" : value.toString();
        JSONObject texts = (JSONObject) value;
        if (texts.has(language)) return texts.optString(language);
        if (texts.has("en")) return texts.optString("en");
        Iterator<String> keys = texts.keys();
        return keys.hasNext() ? texts.optString(keys.next()) : "";
    }

    /** Lower-case hex md5, as IO.fileToMD5 writes it. */
    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
