// Stand-in for the app's servers (test/start-command backend): a plain Passport sign-in (SSO)
// service: keeps the users registered through it (seeded from data/passport.json), checks their
// passwords, issues and refreshes OAuth tokens, and keeps profile, username and opt-ins.
package backend;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls answer HTTP 200 with {"success":X} or {"error":{"code","message"}}; a missing, unknown or
 * expired access_token answers 401 {"error","message","code"}; the token endpoint answers the
 * OAuth reply, or 400 {"error":"invalid_grant",...} for wrong credentials or refresh tokens.
 */
final class PassportEndpoint implements Endpoint {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final int MIN_AGE = 14;
    private static final Set<String> SIGNED_IN = new HashSet<>(Arrays.asList(
            "/api/user/get/profile", "/api/user/set/profile", "/api/user/verify_username", "/api/user/set/username",
            "/api/user/get/optin", "/api/user/set/optin", "/api/user/verify_password"));

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>(); // lower-case email -> user
    private final Map<String, Object[]> accessTokens = new HashMap<>(); // token -> {email, expiry ms}
    private final Map<String, String> refreshTokens = new HashMap<>(); // token -> email
    private JSONObject labels;

    static final class User {
        String email, password, username = "", firstname = "", lastname = "", telephone = "", gender = "",
                birthday = "", country = "", language = "";
        final Map<String, Boolean> optins = new LinkedHashMap<>();
    }

    PassportEndpoint(Backend backend) {
        this.backend = backend;
    }

    private synchronized void load() throws Exception {
        if (labels != null) return;
        String text = backend.data.text("passport.json");
        JSONObject seed = text != null ? new JSONObject(text) : new JSONObject();
        labels = seed.optJSONObject("labels") != null ? seed.optJSONObject("labels") : new JSONObject();
        JSONArray list = seed.optJSONArray("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            User user = new User();
            user.email = json.getString("email");
            user.password = json.getString("password");
            user.username = json.optString("username");
            user.firstname = json.optString("firstname");
            user.lastname = json.optString("lastname");
            user.telephone = json.optString("telephone");
            user.gender = json.optString("gender");
            user.birthday = json.optString("birthday");
            user.country = json.optString("country");
            user.language = json.optString("language");
            JSONObject optins = json.optJSONObject("optins");
            if (optins != null) {
                JSONArray names = optins.names();
                for (int j = 0; names != null && j < names.length(); j++) user.optins.put(names.getString(j), optins.getBoolean(names.getString(j)));
            }
            users.put(user.email.toLowerCase(), user);
        }
    }

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        load();
        switch (request.sub) {
            case "/oauth/v2/token":
                return token(request);
            case "/api/user/registration":
                return registration(request);
            case "/api/user/registration/labels":
                return labels(request);
        }
        if (!SIGNED_IN.contains(request.sub)) return Reply.notFound(request.path);
        User user = authenticate(request);
        if (user == null) {
            return Reply.json(401, new JSONObject().put("error", "invalid_grant")
                    .put("message", "The access token provided is invalid.").put("code", 401));
        }
        switch (request.sub) {
            case "/api/user/get/profile":
                return getProfile(user);
            case "/api/user/set/profile":
                return setProfile(request, user);
            case "/api/user/verify_username":
                return verifyUsername(user);
            case "/api/user/set/username":
                return setUsername(request, user);
            case "/api/user/get/optin":
                return getOptin(user);
            case "/api/user/set/optin":
                return setOptin(request, user);
            default:
                return verifyPassword(request, user);
        }
    }

    // ---- tokens ----

    private Reply token(Request request) throws Exception {
        if (request.text("client_id").isEmpty()) return oauthError("invalid_client", "Client id is missing");
        String grant = request.text("grant_type");
        User user;
        if (grant.equals("password")) {
            user = users.get(request.text("username").toLowerCase());
            if (user == null || !user.password.equals(request.params.get("password"))) {
                return oauthError("invalid_grant", "Invalid username and password combination");
            }
        } else if (grant.equals("refresh_token")) {
            String email = refreshTokens.remove(request.text("refresh_token"));
            user = email != null ? users.get(email) : null;
            if (user == null) return oauthError("invalid_grant", "Invalid refresh token");
        } else {
            return oauthError("unsupported_grant_type", "Unsupported grant type " + grant);
        }
        String access = newToken();
        String refresh = newToken();
        int lifetime = backend.tokenLifetime();
        accessTokens.put(access, new Object[] {user.email.toLowerCase(), System.currentTimeMillis() + lifetime * 1000L});
        refreshTokens.put(refresh, user.email.toLowerCase());
        return Reply.json(new JSONObject().put("access_token", access).put("token_type", "bearer")
                .put("expires_in", lifetime).put("refresh_token", refresh).put("scope", "user"));
    }

    private static Reply oauthError(String error, String description) throws Exception {
        return Reply.json(400, new JSONObject().put("error", error).put("error_description", description));
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** The (lower-case) e-mail of a valid access token, or null; the CeloManca stand-in checks logins with it. */
    synchronized String emailOf(String token) {
        Object[] entry = token != null ? accessTokens.get(token) : null;
        return entry != null && (Long) entry[1] > System.currentTimeMillis() ? (String) entry[0] : null;
    }

    private User authenticate(Request request) {
        String token = request.text("access_token");
        String authorization = request.header("Authorization");
        if (token.isEmpty() && authorization != null && authorization.startsWith("Bearer ")) token = authorization.substring(7).trim();
        Object[] entry = accessTokens.get(token);
        if (entry == null) return null;
        if ((Long) entry[1] <= System.currentTimeMillis()) {
            accessTokens.remove(token);
            return null;
        }
        return users.get((String) entry[0]);
    }

    // ---- envelope ----

    private static Reply success(Object value) throws Exception {
        return Reply.json(new JSONObject().put("success", value));
    }

    private static Reply failure(int code, String message) throws Exception {
        return Reply.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    // ---- profile ----

    private Reply getProfile(User user) throws Exception {
        return success(new JSONObject().put("firstname", user.firstname).put("lastname", user.lastname)
                .put("telephone", user.telephone).put("gender", user.gender).put("birthday", user.birthday)
                .put("username", user.username).put("country", user.country));
    }

    private Reply setProfile(Request request, User user) throws Exception {
        String username = request.text("username");
        if (!username.isEmpty() && takenByOther(username, user)) return failure(409, "Username already in use");
        String birthday = request.text("birthday");
        if (!birthday.isEmpty() && parseDate(birthday) == null) return failure(400, "Invalid birthday");
        String gender = request.text("gender");
        if (!gender.isEmpty() && !gender.equals("M") && !gender.equals("F")) return failure(400, "Invalid gender");
        if (request.param("username") != null) user.username = username;
        if (request.param("firstname") != null) user.firstname = request.text("firstname");
        if (request.param("lastname") != null) user.lastname = request.text("lastname");
        if (request.param("birthday") != null) user.birthday = birthday;
        if (request.param("gender") != null) user.gender = gender;
        return success(1);
    }

    private Reply verifyPassword(Request request, User user) throws Exception {
        if (!user.password.equals(request.params.get("password"))) return failure(403, "Wrong password");
        return success(1);
    }

    // ---- username ----

    private boolean takenByOther(String username, User me) {
        for (User other : users.values()) {
            if (other != me && other.username.equalsIgnoreCase(username)) return true;
        }
        return false;
    }

    /** valid 1 when the user has a username; otherwise 0 with free names to pick from. */
    private Reply verifyUsername(User user) throws Exception {
        JSONObject result = new JSONObject();
        JSONArray suggestions = new JSONArray();
        if (!user.username.isEmpty()) {
            result.put("valid", 1);
        } else {
            result.put("valid", 0);
            String stem = (user.firstname.isEmpty() ? user.email.substring(0, user.email.indexOf('@')) : user.firstname)
                    .toLowerCase().replaceAll("[^a-z0-9]", "");
            if (stem.isEmpty()) stem = "user";
            for (int n = 1; suggestions.length() < 3; n++) {
                String name = n == 1 ? stem : stem + n;
                if (!takenByOther(name, user)) suggestions.put(name);
            }
        }
        return success(result.put("suggestions", suggestions));
    }

    private Reply setUsername(Request request, User user) throws Exception {
        String username = request.text("username");
        if (username.isEmpty() || takenByOther(username, user)) return Reply.json(new JSONObject().put("success", 0));
        user.username = username;
        return Reply.json(new JSONObject().put("success", 1));
    }

    // ---- opt-ins ----

    /** The opt-ins the user has answered: [{identifier, aknowledge}]. */
    private Reply getOptin(User user) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Boolean> optin : user.optins.entrySet()) {
            list.put(new JSONObject().put("identifier", optin.getKey()).put("aknowledge", optin.getValue().booleanValue()));
        }
        return success(list);
    }

    private Reply setOptin(Request request, User user) throws Exception {
        String identifier = request.text("identifier");
        if (!identifier.equals("communication") && !identifier.equals("profiling")) return failure(400, "Unknown opt-in " + identifier);
        String acknowledge = request.text("acknowledge");
        if (!acknowledge.equals("1") && !acknowledge.equals("0")) return failure(400, "acknowledge must be 1 or 0");
        user.optins.put(identifier, acknowledge.equals("1"));
        return success(1);
    }

    private Reply labels(Request request) throws Exception {
        if (request.text("configuration").isEmpty()) return failure(400, "Missing configuration");
        JSONArray list = labels.optJSONArray(request.text("language"));
        if (list == null) list = labels.optJSONArray("en");
        return success(list != null ? list : new JSONArray());
    }

    // ---- registration ----

    private Reply registration(Request request) throws Exception {
        if (request.text("configuration").isEmpty()) {
            return Reply.json(new JSONObject().put("success", 0)
                    .put("error", new JSONObject().put("code", 400).put("message", "Missing configuration")));
        }
        JSONObject errors = new JSONObject();
        String email = request.text("email");
        String password = request.params.get("password") != null ? request.params.get("password") : "";
        String username = request.text("username");
        String birthday = request.text("birthday");
        String gender = request.text("gender");

        if (email.isEmpty()) fieldError(errors, "email", 1, "Email is required");
        else if (!EMAIL.matcher(email).matches()) fieldError(errors, "email", 2, "Email is not valid");
        else if (users.containsKey(email.toLowerCase())) fieldError(errors, "email", 3, "Email is already registered");
        if (username.isEmpty()) fieldError(errors, "username", 1, "Username is required");
        else if (takenByOther(username, null)) fieldError(errors, "username", 3, "Username is already in use");
        if (password.length() < 8) fieldError(errors, "password", 4, "Password must be at least 8 characters long");
        if (!password.equals(request.params.get("confirmpassword"))) fieldError(errors, "confirmpassword", 5, "Passwords do not match");
        if (request.text("firstname").isEmpty()) fieldError(errors, "firstname", 1, "First name is required");
        if (request.text("secondname").isEmpty()) fieldError(errors, "secondname", 1, "Last name is required");
        Date born = parseDate(birthday);
        if (birthday.isEmpty()) fieldError(errors, "birthday", 1, "Birthday is required");
        else if (born == null) fieldError(errors, "birthday", 2, "Birthday is not valid");
        else if (born.after(yearsAgo(MIN_AGE))) fieldError(errors, "birthday", 302, "Parental consent is required");
        if (!gender.isEmpty() && !gender.equals("M") && !gender.equals("F")) fieldError(errors, "gender", 2, "Gender is not valid");
        if (!request.text("language").matches("[A-Za-z]{2}")) fieldError(errors, "language", 2, "Language is not valid");
        if (!request.text("country").matches("[A-Za-z]{3}")) fieldError(errors, "country", 2, "Country is not valid");

        if (errors.length() > 0) return Reply.json(new JSONObject().put("success", 0).put("errors", errors));

        User user = new User();
        user.email = email;
        user.password = password;
        user.username = username;
        user.firstname = request.text("firstname");
        user.lastname = request.text("secondname");
        user.birthday = birthday;
        user.gender = gender;
        user.language = request.text("language").toLowerCase();
        user.country = request.text("country").toUpperCase();
        if (request.param("optincommunication") != null) user.optins.put("communication", request.text("optincommunication").equals("1"));
        if (request.param("optinprofiling") != null) user.optins.put("profiling", request.text("optinprofiling").equals("1"));
        users.put(email.toLowerCase(), user);
        return Reply.json(new JSONObject().put("success", 1));
    }

    private static void fieldError(JSONObject errors, String field, int code, String message) throws Exception {
        JSONArray list = errors.optJSONArray(field);
        if (list == null) errors.put(field, list = new JSONArray());
        list.put(new JSONObject().put("code", code).put("message", message));
    }

    private static Date parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date yearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }
}
