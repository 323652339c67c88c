/*
 * Keeps one shared login session against an OAuth-style token service and a set of user endpoints,
 * and reports every outcome to a single PassportListener. Client id, secret and registration
 * config, the user bean and the last ranking are kept as Gson JSON in one SharedPreferences file
 * named after the class. Later calls fall back to those stored values whenever the in-memory ones
 * are blank. login and reset start the password and refresh-token grants. validateUser then chains
 * the profile fetch, the ranking task and the username check, and the opt-in and label calls sit
 * alongside them. All of these share the static instance, the user field, the listener and the
 * lazily built HTTP client, so client settings should be saved before any request needs the
 * Api-Key header.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltaren.collectors.ranking.RankingBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.ClientSettings;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.PassportNicknameResponse;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.CeloMancaUserLogin;

import auth.AccountCallback;
import auth.AccountInfo;
import auth.AuthService;
import auth.ValueCallback2;
import d.i.a.ranking.RankingApi;
import d.i.a.ranking.RankingTask;
import app.domains.DomainConfig;
import app.passport.PassportCredentialsHandler;
import app.passport.PassportHandler;
import app.passport.PassportListener;
import app.passport.PassportLoginHandler;
import app.passport.PassportTag;
import app.login.callbacks.TokenLoginCallback;
import app.text.TextHelper;
import app.i18n.LanguageManager;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import app.network.PerRequestContextHttpClient;
import m.a.c_2;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Session singleton. It acts as the AuthService for the app, receives RankingApi results, and
 * serves as the PassportTag passed to TextHelper when building endpoint paths.
 */
public class PaniniPassport extends AuthService implements RankingApi.RankingListener, PassportTag {

    /**
     * A blank value here, meaning null or only spaces, makes the matching getter reload it from
     * the stored CLIENT settings.
     */
    public String clientId = "";
    public String clientSecret = "";
    public String registrationConfig = "";

    //Instance
    public static PaniniPassport instance;
    /**
     * May be null; every notification in this class checks it first, so events with no listener
     * are silently dropped.
     */
    public PassportListener listener;

    public Context context;
    /**
     * Cached under CACHED_USER_INFO. It is loaded in the constructor, replaced wholesale by
     * login(), and written back by saveUserInfo after each change.
     */
    public UserBean user;
    /**
     * Built in the constructor and rebuilt by getHttpClient if it was cleared; getHttpClient also
     * sets the timeout and headers before each request.
     */
    public PerRequestContextHttpClient client;

    /**
     * Always returns an empty string, and setUid stores nothing, so no uid is kept by this class.
     */
    @Override
    public String getUid() {
         return "";
    }

    public void setUid(String uid) {
    }

    /**
     * Consent states delivered through ConsentCallback.
     */
    public enum ConsentStatus {
        CONSENT_STATUS_UNKNOWN,
        CONSENT_STATUS_ACCEPTED,
        CONSENT_STATUS_MISSING,
    }

    /**
     * context must be assigned before loadUserInfo, because that method reads the preferences
     * through it. The cached user therefore exists as soon as construction ends, either parsed
     * from prefs or as an empty bean.
     */
    public PaniniPassport(Context c) {
        client = new PerRequestContextHttpClient();
        context = c;

        PassportHandler handler = new PassportHandler(this);
        user = loadUserInfo();
    }

    /**
     * Stores all three values as one ClientSettings JSON string under the CLIENT key, then keeps
     * them in the fields for the getters below.
     */
    public void saveClientSettings(String clientId, String clientSecret, String registrationConfig){
        ClientSettings clientSettings = new ClientSettings();

        clientSettings.client_id = clientId;
        clientSettings.client_secret = clientSecret;
        clientSettings.registration_config = registrationConfig;

        try {
            // Mode 0 is Context.MODE_PRIVATE. Every key this class uses (CLIENT, CACHED_USER_INFO,
            // GENERIC_RANKING_BEAN) lives in this one file.
            SharedPreferences prefs = context.getSharedPreferences(PaniniPassport.class.getSimpleName(), 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("CLIENT", PaniniPassport.toJson(clientSettings));
            // commit writes synchronously, so the values are on disk before the fields are updated
            // and before any request reads them back.
            edit.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // These fields are set even when persisting threw, so the current process still uses the
        // new values; only a restart would lose them.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.registrationConfig = registrationConfig;
    }

    /**
     * Returns null when nothing was saved. It also returns null when the stored JSON cannot be
     * parsed, because fromJson swallows the error.
     */
    public final ClientSettings loadClientSettings(){
        ClientSettings clientSettings = null;

        SharedPreferences pref = context.getSharedPreferences(PaniniPassport.class.getSimpleName(), 0);
        String jsonClientSettings = pref.getString("CLIENT", null);

        if (jsonClientSettings != null)
            clientSettings = (ClientSettings) fromJson(jsonClientSettings, ClientSettings.class);

        return clientSettings;
    }

    /**
     * Writes the current user field. A null user is written as the JSON literal null, which
     * loadUserInfo later turns back into a null user.
     */
    public final void saveUserInfo(){
        try {
            SharedPreferences prefs = context.getSharedPreferences(PaniniPassport.class.getSimpleName(), 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("CACHED_USER_INFO", PaniniPassport.toJson(user));
            edit.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with null from logout2, which stores the JSON literal null and so wipes the previous
     * ranking.
     */
    public final void saveRankingBean(RankingBean rankingBean) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PaniniPassport.class.getSimpleName(), 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("GENERIC_RANKING_BEAN", PaniniPassport.toJson(rankingBean));
            edit.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadClientSettings, a missing key gives an empty UserBean rather than null. A present
     * but unparsable value still yields null, because fromJson returns null on failure.
     */
    public final UserBean loadUserInfo(){
        UserBean user = null;

        SharedPreferences pref = context.getSharedPreferences(PaniniPassport.class.getSimpleName(), 0);
        String jsonUserInfo = pref.getString("CACHED_USER_INFO", null);

        if (jsonUserInfo != null)
            user = (UserBean)fromJson(jsonUserInfo, UserBean.class);
        else
            user = new UserBean();

        return user;
    }

    /**
     * True only for a user whose email matches the pattern, who has a password, and who is not
     * expired. An invalid user triggers onPolicyRequired. A valid but expired user returns false
     * with no notification, and a null user returns false silently.
     */
    @Override
    public boolean isLoggedIn() {
        if (user != null) {
            if (isValidUser(user, false))
                return !user.isExpired();

            notifyNotLoggedIn();
        }

        return false;
    }

    /**
     * Drops the token and expiry but keeps email and password in the cached bean. It then clears
     * the stored userid and token in the CeloMancaServices login, wipes the saved ranking, and
     * asks the listener to navigate back.
     */
    @Override
    public void logout2() {
        if (user != null) {
            user.login = null;
            user.expiration = null;
        }

        saveUserInfo();
        CeloMancaServices services = CeloMancaServices.getInstance(context);
        CeloMancaUserLogin celoMancaLogin = services.getUserLogin();
        celoMancaLogin.userid = null;
        celoMancaLogin.token = null;
        services.setUserLogin(celoMancaLogin);
        saveRankingBean(null);
        if (listener != null)
            listener.onNavigateBack();
    }

    /**
     * The callback must really be a TokenLoginCallback, because both outcomes cast it. The token
     * is taken only when user, user.login and access_token are all present; otherwise the failure
     * carries "No Auth Token".
     */
    @Override
    public void fetchJwt(ValueCallback2<String, Exception> callback) {
        String accessToken = null;

        if (user != null)
            if (user.login != null)
                if (user.login.access_token != null)
                    accessToken = user.login.access_token;

        if (accessToken != null)
            ((TokenLoginCallback) callback).onSuccess(accessToken);
        else
            ((TokenLoginCallback) callback).onFailure(new Exception("No Auth Token"));
    }

    /**
     * Builds the account from the cached profile fields, using the nickname as shortCode and the
     * email as uid. A null user goes to onError instead.
     */
    @Override
    public void fetchAccount(AccountCallback<AccountInfo, Exception> callback) {
        if (user != null) {
            AccountInfo account = new AccountInfo();

            account.email = user.email;
            account.firstName = user.firstname;
            account.lastName = user.lastname;
            account.shortCode = user.nickname;
            UserBean.Gender gender = UserBean.Gender.MALE;

            account.uid = user.email;
            callback.onSuccess(account);
        }
        else
            callback.onError(new Exception("User not set"));
    }

    /**
     * Lazy and unsynchronized. Only the first caller's context is kept, and that first call also
     * runs reset(), which may already start a token refresh for an expired cached user.
     */
    public static PaniniPassport getInstance(Context c) {
        if (instance == null) {
            instance = new PaniniPassport(c);
            instance.reset();
        }
        return instance;
    }

    /**
     * Each call reapplies a 90 s timeout, which is 90 * 1000 ms, and the JSON Accept header. The
     * Api-Key header comes from getClientId(), so the client settings must be available before the
     * first request.
     */
    public PerRequestContextHttpClient getHttpClient() {
        if (client == null)
            client = new PerRequestContextHttpClient();

        client.setTimeout(90 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("Api-Key", getClientId());

        return client;
    }

    /**
     * Computes the expiry, caches the user if still valid, and reports onProfileLoaded. For a
     * valid, unexpired user it then starts two independent requests: the profile fetch, which
     * leads on to the ranking task, and the username verification. Any other user gets
     * notifyNotLoggedIn. userToCheck.login must be non-null on that path, since its access token
     * is read directly.
     */
    public void validateUser(UserBean userToCheck) {

        // The expiry has to be generated first, because isExpired on the next line and below
        // depends on it.
        userToCheck.generateExpiredate();
        if (!userToCheck.isExpired())
            saveUserInfo();

        if (listener != null)
            listener.onProfileLoaded(userToCheck);

        if (isValidUser(userToCheck, false) && !userToCheck.isExpired()) {
            // Nothing waits on this request. Its callback and the verify_username response below
            // can arrive in either order.
            fetchProfile(userToCheck, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The ranking task runs only after the profile loads. Its result comes back
                    // through onSuccess(RankingBean), which stores it, or through
                    // onFailure(String), which keeps the older ranking.
                    RankingTask rt = new RankingTask();
                    rt.email = userToCheck.email;
                    rt.listener = PaniniPassport.this;
                    rt.execute();
                }

                @Override
                public void onFailure(String error) {

                }
            });

            RequestParams mqps = new RequestParams();
            mqps.add("access_token", userToCheck.login.access_token);

            // The access token goes as a POST form field. TextHelper.appendPassportId builds the
            // full URL for the path.
            getHttpClient().post(context, TextHelper.appendPassportId(this, new StringBuilder(), "/api/user/verify_username"),
                    mqps, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int status, Header[] headers, byte[] resp) {
                            // A non-200 status that still reaches onSuccess is treated like a
                            // failure. The body is read as an Error bean and its message goes
                            // through showError, which also runs reset().
                            if (status != 200) {
                                try {
                                    com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error err = (com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error) fromJson(new String(resp), com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error.class);
                                    showError(err.getError());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                String respString = new String(resp);

                                // fromJson returns null for a malformed body, and that case ends
                                // in notifyNotLoggedIn below.
                                PassportNicknameResponse nick = (PassportNicknameResponse) fromJson(respString, PassportNicknameResponse.class);

                                if (nick != null) {
                                    // The result is attached to the field user, not to
                                    // userToCheck, so the listener always receives the shared
                                    // cached bean.
                                    user.nicknameResponse = nick;

                                    // Three outcomes are possible. No error and a valid nickname
                                    // give onUserUpdated. An error gives onApiError. Otherwise the
                                    // nickname is not valid and onUserSaved is sent, so the caller
                                    // can ask for one.
                                    if (nick.error == null && nick.hasValidNickname()) {
                                        // Reads the listener under the instance monitor, so a
                                        // change made while holding the same lock cannot happen
                                        // between the null check and the call.
                                        synchronized (PaniniPassport.this) {
                                            if (listener != null)
                                                listener.onUserUpdated(user);
                                        }
                                    } else if (user.nicknameResponse.error != null) {
                                        if (listener != null)
                                            listener.onApiError(user.nicknameResponse.error);
                                    } else if (!user.nicknameResponse.hasValidNickname()) {
                                        if (listener != null)
                                            listener.onUserSaved(user);
                                    }
                                } else
                                    notifyNotLoggedIn();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            try {
                                com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error err = (com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error) fromJson(new String(bytes), com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error.class);
                                showError(err.getError());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } else
            notifyNotLoggedIn();
    }

    public void logout(String error) {

        if (user != null) {
            if (user.login != null) {
                user.login = null;
            }
        }
        if (user != null) {
            CeloMancaServices services = CeloMancaServices.getInstance(context);
            CeloMancaUserLogin celoMancaLogin = services.getUserLogin();
            celoMancaLogin.userid = null;
            celoMancaLogin.token = null;
            services.setUserLogin(celoMancaLogin);
        }

        if (user != null) {
            if (user.email != null && user.password != null) {
                login(user.email, user.password);
            } else {
                if (listener != null)
                    listener.onErrorMessage(error);
            }
        } else {
            if (listener != null)
                listener.onErrorMessage(error);
        }
    }

    /**
     * reset() runs before the message is shown, so an expired session starts its refresh at the
     * same time. A null message becomes the translated "alert.generic.error" text.
     */
    public void showError(String message) {
        reset();
        if (listener != null) {

            String finalString = message;

            if (message == null) {
                finalString = LanguageManager.getInstance().translate("alert.generic.error");
            }

            listener.onErrorMessage(finalString);

        }
    }

    /**
     * Acts only when the cached user is expired and still holds a refresh token. It then sends a
     * refresh_token grant with the client credentials, and PassportLoginHandler receives the
     * reply. A missing client id or secret is still sent as whatever the getters return.
     */
    @Override
    public void reset() {

        if (user != null) {
            if (user.isExpired()) {

                if (user != null)
                    if (user.login != null)
                        if (user.login.refresh_token != null) {

                            RequestParams rpars = new RequestParams();
                            rpars.add("client_id", getClientId());
                            rpars.add("client_secret", getClientSecret());

                            // A failure while adding the token is only logged, and the request is
                            // sent without it.
                            try {
                                rpars.add("refresh_token", user.login.refresh_token);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            rpars.add("grant_type", "refresh_token");

                            getHttpClient().get(context, TextHelper.appendPassportId(this, new StringBuilder(), "/oauth/v2/token"),
                                    rpars, new PassportLoginHandler(this));
                        }
            } else {
                user.isExpired();
            }
        }
    }

    /**
     * The SSO host comes from DomainConfig under the key "paniniPassportSSO".
     */
    public String getBaseUrl() {
        return DomainConfig.getInstance().getDomain("paniniPassportSSO");
    }

    /**
     * Blank means null, or empty after removing plain spaces; other whitespace counts as content.
     * For example, "  " becomes "" and triggers the reload from stored settings. If nothing is
     * stored, the blank value is returned as it is.
     */
    public String getClientId() {

        if (clientId == null || clientId.replace(" ", "").length() <= 0) {

            ClientSettings cls = loadClientSettings();
            if (cls != null)
                if (cls.client_id != null) {
                    clientId = cls.client_id;
                }
        }

        if (clientId != null && clientId.replace(" ", "").length() > 0) {
        } else {
        }

        return clientId;
    }

    /**
     * Uses the same blank test and fallback as getClientId, applied to the secret.
     */
    public String getClientSecret() {

        if (clientSecret == null || clientSecret.replace(" ", "").length() <= 0) {

            ClientSettings cls = loadClientSettings();
            if (cls != null)
                if (cls.client_secret != null) {
                    clientSecret = cls.client_secret;
                }
        }

        if (clientSecret != null && clientSecret.replace(" ", "").length() > 0) {
        } else {
        }

        return clientSecret;

    }

    /**
     * Falls back to the stored settings like the other getters, but the stored value is taken only
     * when the stored client_secret is non-null.
     */
    public String getRegistrationConfig() {
        if (registrationConfig == null || registrationConfig.replace(" ", "").length() <= 0) {

            ClientSettings cls = loadClientSettings();
            if (cls != null)
                if (cls.client_secret != null) {
                    registrationConfig = cls.registration_config;
                }
        }

        if (registrationConfig != null && registrationConfig.replace(" ", "").length() > 0) {
        } else {
        }

        return registrationConfig;
    }

    /**
     * email must not be null, because trim() runs on it first. The previous user is always
     * discarded. With notify true, an invalid address makes isValidUser send onSessionExpired and
     * a missing password sends onLogout. An invalid user is then reset to an empty bean and no
     * request is sent.
     */
    public void login(String email, String password) {

        email = email.trim();

        user = new UserBean();
        user.email = email;
        user.password = password;

        if (isValidUser(user, true)) {
            // The bean is cached before the request, and it includes the password. That cached
            // password is what later lets logout(String) log in again without asking the user.
            saveUserInfo();

            RequestParams mqps = new RequestParams();
            mqps.add("client_id", getClientId());
            mqps.add("client_secret", getClientSecret());
            mqps.add("username", user.email);
            mqps.add("password", user.password);
            mqps.add("grant_type", "password");

            // A password grant against the token path. PassportCredentialsHandler takes over the
            // response from here.
            getHttpClient().get(context, TextHelper.appendPassportId(this, new StringBuilder(),"/oauth/v2/token"), mqps, new PassportCredentialsHandler(this));

        } else
            user = new UserBean();
    }

    /**
     * Shared decoding for the user API responses. A 200 body that holds a "success" key passes
     * n("success") to onSuccess. An "error" object with a message passes that message to
     * onFailure. Every other case, including a non-200 status or a JSONException, gets the
     * translated connection-error text. A null callback is allowed and simply skipped.
     */
    public static void handleResponse(PaniniPassport panini, int statusCode, byte[] response, ResponseCallback callback) {

        if (statusCode == 200) {

            String strResponse = new String(response);

            try {
                c_2 timelineFormat = new c_2(new m.a.d_2(strResponse));

                if (timelineFormat.b.containsKey("success")) {

                    if (callback != null)
                        callback.onSuccess(timelineFormat.n("success"));

                } else {
                    if (timelineFormat.b.containsKey("error")) {

                        c_2 error = timelineFormat.optJSONObject("error");

                        if (error != null) {
                            String message = error.a("message").toString();

                            if (message != null) {
                                if (callback != null)
                                    callback.onFailure(message);
                                // The return stops the generic connection-error failure below from
                                // also reaching the callback.
                                return;
                            }
                        }
                    }

                    if (callback != null)
                        callback.onFailure(LanguageManager.getInstance().translate("share.alert.connectionError.message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onFailure(LanguageManager.getInstance().translate("share.alert.connectionError.message"));
            }

        } else {
            if (callback != null)
                callback.onFailure(LanguageManager.getInstance().translate("share.alert.connectionError.message"));
        }
    }

    /**
     * The response bytes are not read. Any transport failure maps to the same translated
     * connection-error message.
     */
    public static void handleFailure(PaniniPassport panini, byte[] response, ResponseCallback callback) {
        if (callback != null)
            callback.onFailure(LanguageManager.getInstance().translate("share.alert.connectionError.message"));
    }

    /**
     * user.login must be non-null, since its access token is read without a check. On success,
     * each missing profile field is stored as an empty string. The shared user is then cached, and
     * the callback receives an empty string rather than the profile. If the success payload is
     * null, neither callback method runs.
     */
    public void fetchProfile(final UserBean user, final ResponseCallback callback) {
        RequestParams mqps = new RequestParams();
        mqps.add("access_token", user.login.access_token);

        getHttpClient().post(context, TextHelper.appendPassportId(this, new StringBuilder(),"/api/user/get/profile"), mqps,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        handleResponse(PaniniPassport.this, i, bytes, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                c_2 obj = (c_2) result;
                                if (obj != null) {
                                    Object obj2;

                                    obj2 = obj.n("firstname");
                                    user.firstname = obj2 != null ? obj2.toString() : "";

                                    obj2 = obj.n("lastname");
                                    user.lastname = obj2 != null ? obj2.toString() : "";

                                    obj2 = obj.n("telephone");
                                    user.telephone = obj2 != null ? obj2.toString() : "";

                                    obj2 = obj.n("gender");
                                    String gender = obj2 != null ? obj2.toString() : "";

                                    // Gender rules: an empty value gives UNSET, and a
                                    // case-insensitive match of the male or female tag sets that
                                    // value. Any other text, for example "other", leaves the
                                    // gender the bean already had.
                                    if (gender.isEmpty()) {
                                        user.gender = UserBean.Gender.UNSET;
                                    } else {
                                        if (gender.equalsIgnoreCase(UserBean.GENDER_MALE_TAG))
                                            user.gender = UserBean.Gender.MALE;

                                        if (gender.equalsIgnoreCase(UserBean.GENDER_FEMALE_TAG))
                                            user.gender = UserBean.Gender.FEMALE;
                                    }

                                    obj2 = obj.n("birthday");
                                    user.birthday = obj2 != null ? obj2.toString() : "";

                                    obj2 = obj.n("username");
                                    user.nickname = obj2 != null ? obj2.toString() : "";

                                    obj2 = obj.n("country");
                                    user.country = obj2 != null ? obj2.toString() : "";

                                    saveUserInfo();
                                    if (callback != null)
                                        callback.onSuccess("");
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                if (callback != null)
                                    callback.onFailure(error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        handleFailure(PaniniPassport.this, bytes, callback);
                    }
                });
    }

    /**
     * Creates a new default Gson on each call, so null fields are left out of the output.
     */
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Primitives.wrap turns a primitive class into its wrapper and leaves other classes unchanged,
     * so the cast also works for primitive targets. For example, "5" with int.class gives Integer
     * 5. Any parse or cast failure is logged and null is returned.
     */
    public static Object fromJson(String obj, Class<?> cls) {

        Object object = null;

        try {
            object = new Gson().fromJson(obj, (Type) cls);
            object = Primitives.wrap(cls).cast(object);
        }
        catch (Exception e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }

    /**
     * Both user.login and acknowledge must be non-null: the token is read directly, and the
     * Boolean is unboxed to choose "1" or "0". handleResponse then reports the success payload or
     * the error message.
     */
    public void setOptIn(String identifier, Boolean acknowledge, final ResponseCallback callback) {
        RequestParams mqps = new RequestParams();
        mqps.add("access_token", user.login.access_token);
        mqps.add("identifier", identifier);
        mqps.add("acknowledge", acknowledge ? "1" : "0");

        getHttpClient().post(context, TextHelper.appendPassportId(this, new StringBuilder(), "/api/user/set/optin"),
                mqps, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        handleResponse(
                                PaniniPassport.this,
                                statusCode,
                                response,
                                callback);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable ex) {

                        handleFailure(
                                PaniniPassport.this,
                                response,
                                callback);
                    }

                });
    }

    /**
     * Sends the request only when user, login, access token and email are all present. Otherwise
     * it calls onFailure with an empty string, and so requires a non-null callback on that path.
     */
    public void fetchOptIn(final UserBean user, final ResponseCallback callback) {
        if (user != null) {
            if (user.login != null) {
                if (user.login.access_token != null) {
                    if (user.email != null) {
                        RequestParams mqps = new RequestParams();
                        mqps.add("access_token", user.login.access_token);

                        getHttpClient().post(context, TextHelper.appendPassportId(this, new StringBuilder(), "/api/user/get/optin"),
                                mqps, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                        handleResponse(
                                                PaniniPassport.this,
                                                statusCode,
                                                response,
                                                new ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Object result) {

                                                        m.a.a array = (m.a.a) result;
                                                        if (array != null) {
                                                            // Identifiers are matched case-insensitively. Only
                                                            // "communication" and "profiling" change a flag, and
                                                            // any other entry is ignored. A flag whose
                                                            // "aknowledge" key is missing reads as false.
                                                            for (int i = 0; i < array.length(); i++) {
                                                                c_2 obj = array.optJSONObject(i);
                                                                if (obj != null) {

                                                                    Object object = obj.n("identifier");
                                                                    String identifier = object != null ? object.toString() : "";
                                                                    Boolean aknowledge = obj.optBoolean("aknowledge", false);

                                                                    if (identifier.equalsIgnoreCase("communication")) {
                                                                        user.communicationOptIn = aknowledge;
                                                                    }

                                                                    if (identifier.equalsIgnoreCase("profiling")) {
                                                                        user.profilingOptIn = aknowledge;
                                                                    }
                                                                }
                                                            }

                                                            // Cached only after the whole array is read. The
                                                            // callback then receives the raw array, not the
                                                            // updated bean.
                                                            saveUserInfo();

                                                            if (callback != null)
                                                                callback.onSuccess(result);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String error) {

                                                        if (callback != null)
                                                            callback.onFailure(error);

                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable ex) {

                                        handleFailure(
                                                PaniniPassport.this,
                                                response,
                                                callback);
                                    }

                                });

                        // The return leaves before the failure call below, which only the
                        // missing-data path reaches.
                        return;
                    }
                }
            }
        }

        callback.onFailure("");
    }

    /**
     * Sends the current language and the registration config. A success array is turned into a
     * single object mapping each name to its label, and entries that lack either value are
     * dropped. A null array makes the callback receive null.
     */
    public void fetchLabels(final ResponseCallback callback) {
        RequestParams mqps = new RequestParams();
        mqps.add("language", LanguageManager.getInstance().currentLanguage);
        mqps.add("configuration", getRegistrationConfig());

        getHttpClient().post(context, TextHelper.appendPassportId(this, new StringBuilder(), "/api/user/registration/labels"),
                mqps,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        handleResponse(
                                PaniniPassport.this,
                                statusCode,
                                response,
                                new ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object result) {

                                        c_2 buff = null;
                                        m.a.a array = (m.a.a) result;
                                        if (array != null) {
                                            buff = new c_2();
                                            for (int i = 0; i < array.length(); i++) {
                                                c_2 obj = array.optJSONObject(i);
                                                if (obj != null) {
                                                    String name = obj.t("name");
                                                    String label = obj.t("label");

                                                    if (name != null && label != null)
                                                        try {
                                                            buff.put(name, label);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                }
                                            }
                                        }

                                        if (callback != null)
                                            callback.onSuccess(buff);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        if (callback != null)
                                            callback.onFailure(error);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable ex) {
                        // handleFailure is static; calling it through instance still gives the
                        // same connection-error result.
                        instance.handleFailure(
                                PaniniPassport.this,
                                response,
                                callback);
                    }

                });
    }

    /**
     * Every successful ranking result replaces the stored one under GENERIC_RANKING_BEAN.
     */
    @Override
    public void onSuccess(RankingBean rankingBean) {
        saveRankingBean(rankingBean);
    }

    // A failed ranking request keeps the ranking stored last.
    @Override
    public void onFailure(String errorMsg) {
    }

    /**
     * Returns the clientId field as it stands, without the stored-settings fallback that
     * getClientId applies.
     */
    @Override
    public String getJwt() {
        return clientId;
    }

    /**
     * The result type depends on the call: an empty string from fetchProfile, the raw array from
     * fetchOptIn, and the name-to-label object or null from fetchLabels.
     */
    public static abstract class ResponseCallback {
        public abstract void onSuccess(Object result);
        public abstract void onFailure(String error);
    }

    /**
     * Callback shape for reporting a ConsentStatus.
     */
    public static abstract class ConsentCallback {
        public abstract void onConsentStatus(ConsentStatus status);
    }

    /**
     * Chooses the dev or prod client settings from DomainConfig.isDev; the registration config is
     * the same in both. getInstance may create the singleton here, and its reset() then runs
     * before these settings are saved.
     */
    public void init(Application application) {
        if (DomainConfig.isDev() == true) {
            // development
            instance.getInstance(application.getApplicationContext()).saveClientSettings(
                    "YOUR_DEV_CLIENT_ID",
                    "YOUR_DEV_CLIENT_SECRET",
                    "panini-mobile-2018"
            );
        } else {
            // prod
            instance.getInstance(application.getApplicationContext()).saveClientSettings(
                    "YOUR_PROD_CLIENT_ID",
                    "YOUR_PROD_CLIENT_SECRET",
                    "panini-mobile-2018"
            );
        }
    }

    // Returns false when the pending transactions could not be executed
    public static boolean removeFragment(String TAG, FragmentManager fragmentManager) {
        // Stays true unless running the pending transactions throws. Failures in the two earlier
        // steps are ignored.
        boolean result = true;

        //Remove Fragment From Manangers

        try {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the back stack is popped down
            // to and including the entry named by TAG.
            fragmentManager.popBackStackImmediate(TAG, -1, 1);
        }
        catch (Exception e) {
        }

        try {
            // A fragment that is still attached under TAG, for example one added without a
            // back-stack entry, is then removed by its own transaction.
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                BackStackRecord transaction = new BackStackRecord(fragmentManager);
                transaction.remove(fragmentManager.findFragmentByTag(TAG));
                // commit only schedules the removal. The calls below are what actually carry it
                // out before the method returns.
                transaction.commit();
            }
        }
        catch (Exception e) {
        }

        try {
            // Runs the queued removal at once, so callers can rely on the fragment being gone when
            // result is true.
            fragmentManager.execPendingActions(true);
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Every not-logged-in path ends in the listener's onPolicyRequired.
     */
    public void notifyNotLoggedIn() {
        if (listener != null) {
            listener.onPolicyRequired();
        }
    }

    public boolean isValidUser(UserBean user, boolean notify) {
        boolean result = false;

        if (user != null) {
            if (user.email != null) {

                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(user.email).matches()) {
                    result = false;
                    if (listener != null && notify) {
                        listener.onSessionExpired();
                    }
                } else if (user.password != null) {
                    result = true;
                } else {
                    result = false;
                    if (listener != null && notify) {
                        listener.onLogout();
                    }
                }
            } else {
                result = false;
                if (listener != null && notify) {
                    listener.onSessionExpired();
                }
            }
        }

        return result;
    }
}
