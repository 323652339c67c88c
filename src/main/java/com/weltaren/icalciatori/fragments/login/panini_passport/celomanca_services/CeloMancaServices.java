/*
 * Talks to the CeloManca swap service for the whole app through one instance. It keeps the login
 * in shared preferences, builds headers and URLs, and sends GETs and POSTs through one HTTP
 * client. Each call is a Task passed to execute: runAuthenticated runs it at once when a login is
 * stored, or queues it and starts a single login whose LoginResult then releases every waiting
 * task. A call answered with an error goes through TaskResponse to processResponse, which may
 * clear the login, log in again and rerun the task. Loaded lists are also pushed into eventSink
 * when it is the ZalleTiaFragment, and its pages are redrawn.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.CeloMancaUserLogin;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.SwapView;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddressInfo;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import app.ads.events.EventSink;
import app.domains.DomainConfig;
import app.i18n.LanguageManager;
import app.login.callbacks.AuthProfileCallback;
import app.login.callbacks.CallbackBridge;
import app.login.callbacks.ErrorAwareResponseHandler;
import app.login.callbacks.RefreshMissings;
import app.zalletia.SwapConfigCallback;
import app.zalletia.ZalleTiaFragment;
import auth.AuthService;
import app.network.PerRequestContextHttpClient;
import m.a.c_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Client of the CeloManca swap and checklist service. /public calls go with Basic auth, /api calls
 * with the token of the CeloManca login, which is made on demand from the app's login (Passport or
 * Gigya) through AuthProfileCallback -> TokenLoginCallback -> LoginResponseCallback. Tasks
 * (AuthListener) wait for that login and then run; a task whose call is refused for an expired
 * login logs in again and is retried once.
 */
public class CeloMancaServices {

    /**
     * Created on the first getInstance call and kept for the life of the process; all callers
     * share its login, queue and counters.
     */
    public static CeloMancaServices instance;

    /**
     * Basic auth of the /public calls; placeholders like the Passport client settings.
     */
    public static String basicUser = "YOUR_CELOMANCA_USER";
    public static String basicPassword = "YOUR_CELOMANCA_PASSWORD";

    /**
     * The application context when there is one, used for preferences and for requests.
     */
    public Context context;
    /**
     * One client serves every call; get and post set its timeout before each request.
     */
    public PerRequestContextHttpClient client;

    /**
     * The screen that receives lists loaded without a callback (ZalleTiaFragment registers itself).
     */
    public EventSink eventSink;

    /**
     * The store view of the selected country (the first one the service lists).
     */
    public SwapView swapView;
    public List<SwapView> swapViewList;

    /**
     * Loaded at construction, so a login from an earlier run is used at once; getUserLogin
     * replaces a null with an empty login.
     */
    public CeloMancaUserLogin userLogin;

    /**
     * Tasks waiting for the CeloManca login that is under way.
     */
    public ArrayList<AuthListener> waitingTasks = new ArrayList<>();
    /**
     * True from the start of a login until LoginResult takes the waiting tasks; while it is true,
     * new tasks are only queued.
     */
    public boolean loginPending = false;

    /**
     * Re-logins made for the task started last; one is allowed.
     */
    public int retryCount = 0;
    /**
     * Written by the handler's callbacks with each answer's status, and read by processResponse.
     */
    public int lastStatusCode = 0;

    /**
     * Basic sends the fixed credentials; JWT sends the login's token as a bearer token.
     */
    public enum CelomancaAuthType {
        CelomancaAuthType_Basic,
        CelomancaAuthType_JWT
    }

    /**
     * Answer of one request. Both spellings are declared: the ones not overridden hand on to the
     * others, so onErrorResponse reaches onError(String, c_2) and onCancelled reaches onAbort.
     */
    public interface ResponseListener {
        void onSuccess(Object response);

        default void onErrorResponse(String message, c_2 response) {
            onError(message, response);
        }

        default void onError(String message, c_2 response) {
        }

        default void onCancelled() {
            onAbort();
        }

        default void onAbort() {
        }
    }

    /**
     * A task run once the CeloManca login exists. onAuthenticated reaches onAuthorized and
     * onCancelled reaches onAbort when only those are overridden.
     */
    public interface AuthListener {
        default void onAuthenticated() {
            onAuthorized();
        }

        default void onAuthorized() {
        }

        default void onCancelled() {
            onAbort();
        }

        default void onAbort() {
        }

        void onError(String message);
    }

    /**
     * Result of a service call. The event "service not available" has several spellings; each hands
     * on to the next (onAbort, onCancelled, onServiceUnavailable, onMaintenance, onServiceError,
     * onFailure(), onError()), so whichever one a listener overrides receives it; with none
     * overridden it arrives as onError(String) with the maintenance text. An error message goes
     * onError(String) -> onMessageError -> onFailure(String).
     */
    public interface CallbackListener {
        /**
         * The only method a listener must write; every other method has a default.
         */
        void onSuccess(Object response);

        default void onAbort() {
            onCancelled();
        }

        default void onCancelled() {
            onServiceUnavailable();
        }

        default void onServiceUnavailable() {
            onMaintenance();
        }

        default void onMaintenance() {
            onServiceError();
        }

        default void onServiceError() {
            onFailure();
        }

        default void onFailure() {
            onError();
        }

        default void onError() {
            onError(LanguageManager.getInstance().translate("error.label.service.maintenance"));
        }

        default void onError(String message) {
            onMessageError(message);
        }

        default void onMessageError(String message) {
            onFailure(message);
        }

        default void onFailure(String message) {
        }
    }

    /**
     * Reads the stored login at once, so isReady answers correctly right after construction.
     */
    public CeloMancaServices(Context c) {
        context = c;
        client = new PerRequestContextHttpClient();
        userLogin = loadLogin();
    }

    public static CeloMancaServices getInstance(Context c) {
        if (instance == null) {
            // The application context outlives any activity, so the singleton does not keep a
            // screen alive; the given context is used only when it has no application context.
            instance = new CeloMancaServices(c.getApplicationContext() != null ? c.getApplicationContext() : c);
        }
        return instance;
    }

    /**
     * The loader of received swaps is this service; it is ready once a CeloManca login exists.
     */
    public static CeloMancaServices getInwardSwapsLoader(Context c) {
        return getInstance(c);
    }

    public boolean isReady() {
        return hasUserLogin();
    }

    /**
     * Read from DomainConfig on each call, so a change of domain applies to the next URL built.
     */
    public String getBaseUrl() {
        return DomainConfig.getInstance().getDomain("celomanca");
    }

    // ---- login state

    public CeloMancaUserLogin getUserLogin() {
        // Never returns null: a missing login becomes an empty one, which hasUserLogin treats as
        // absent.
        if (userLogin == null) {
            userLogin = new CeloMancaUserLogin();
        }
        return userLogin;
    }

    public void setUserLogin(CeloMancaUserLogin login) {
        userLogin = login;
        try {
            // Written synchronously with commit, under the class's simple name with mode 0, the
            // private mode. A failure is only printed, and the in-memory login stays set.
            SharedPreferences prefs = context.getSharedPreferences(CeloMancaServices.class.getSimpleName(), 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("USER_LOGIN", PaniniPassport.toJson(login));
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLogin(CeloMancaUserLogin login) {
        setUserLogin(login);
    }

    /**
     * Never returns null: nothing stored, or JSON that parses to null, gives an empty login.
     */
    public final CeloMancaUserLogin loadLogin() {
        CeloMancaUserLogin login = null;
        SharedPreferences prefs = context.getSharedPreferences(CeloMancaServices.class.getSimpleName(), 0);
        String json = prefs.getString("USER_LOGIN", null);
        if (json != null) {
            login = (CeloMancaUserLogin) PaniniPassport.fromJson(json, CeloMancaUserLogin.class);
        }
        return login != null ? login : new CeloMancaUserLogin();
    }

    /**
     * Takes the stored login again, so a login saved since is the one sent.
     */
    public void refreshAuth() {
        userLogin = loadLogin();
    }

    public boolean hasUserLogin() {
        CeloMancaUserLogin login = getUserLogin();
        // Both token and userid must be non-empty; a login with a token but no userid counts as no
        // login.
        return login.token != null && login.token.length() > 0 && login.userid != null && login.userid.length() > 0;
    }

    // ---- store view

    public boolean hasStoreView() {
        // Needs a selected view whose code is not empty.
        return swapView != null && swapView.code != null && swapView.code.length() > 0;
    }

    public String getStoreViewCode() {
        return swapView != null ? swapView.code : null;
    }

    /**
     * getStoreView and getStoreViewId both return the code, which productPath puts into every
     * product URL.
     */
    public String getStoreView() {
        return getStoreViewCode();
    }

    public String getStoreViewId() {
        return getStoreViewCode();
    }

    // ---- requests

    public final Header[] headers(CelomancaAuthType authType) {
        String authorization;
        if (authType == CelomancaAuthType.CelomancaAuthType_Basic) {
            String credentials = basicUser + ":" + basicPassword;
            // NO_WRAP keeps the encoded credentials on one line, as a header value must be.
            authorization = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        } else {
            // Any type other than Basic sends the stored token as a bearer token.
            authorization = "Bearer " + getUserLogin().token;
        }
        // Every call asks for JSON and carries exactly these two headers.
        return new Header[]{
                new BasicHeader("Accept", "application/json"),
                new BasicHeader("Authorization", authorization)
        };
    }

    public final ErrorAwareResponseHandler handler(ResponseListener listener) {
        // The status of a failed call is kept for processResponse, which runs from the error
        // callback on the same thread.
        return new ErrorAwareResponseHandler(this, listener) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each of the three callbacks records the status before the base class handles the
                // answer.
                lastStatusCode = statusCode;
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void x(int statusCode, Header[] headers, Throwable throwable, c_2 errorResponse) {
                lastStatusCode = statusCode;
                super.x(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void z(int statusCode, Header[] headers, c_2 response) {
                lastStatusCode = statusCode;
                super.z(statusCode, headers, response);
            }
        };
    }

    public void get(String url, CelomancaAuthType authType, ResponseListener listener) {
        // 90 * 1000 ms is 90 seconds, set on the shared client before each call.
        client.setTimeout(90 * 1000);
        client.get(context, url, headers(authType), null, handler(listener));
    }

    /**
     * request, sendRequest and requestWithJwt are other names for get and pass the same arguments.
     */
    public void request(String url, CelomancaAuthType authType, ResponseListener listener) {
        get(url, authType, listener);
    }

    public void sendRequest(String url, CelomancaAuthType authType, ResponseListener listener) {
        get(url, authType, listener);
    }

    public void requestWithJwt(String url, CelomancaAuthType authType, ResponseListener listener) {
        get(url, authType, listener);
    }

    /**
     * POSTs body as JSON; a null body sends an empty request body.
     */
    public void post(String url, c_2 body, CelomancaAuthType authType, ResponseListener listener) {
        client.setTimeout(90 * 1000);
        // For example, a body printing as {"a":1} is sent as that text in UTF-8 with the content
        // type application/json.
        StringEntity entity = body == null ? null : new StringEntity(body.toString(), "UTF-8");
        client.post(context, url, headers(authType), entity, "application/json", handler(listener));
    }

    // ---- tasks

    /**
     * Runs task once a CeloManca login exists, logging in first when there is none.
     */
    public void execute(AuthListener task) {
        // Each new task starts with no re-login used. retry does not reset the count, which limits
        // a task to one re-login.
        retryCount = 0;
        runAuthenticated(task);
    }

    public void enqueue(AuthListener task) {
        // Runs the task at once when a login exists; it is queued only while a login is being
        // made.
        execute(task);
    }

    /**
     * Runs again a task whose call was refused, after processResponse logged in anew.
     */
    public void retry(AuthListener task) {
        runAuthenticated(task);
    }

    public void retryAuth(AuthListener task) {
        retry(task);
    }

    public void refreshMissings(RefreshMissings task) {
        execute(task);
    }

    /**
     * Example: with no login and none pending, task A is queued and the login starts. Task B
     * arriving before that login ends is only queued. When LoginResult gets the outcome, both
     * tasks receive it.
     */
    public final void runAuthenticated(AuthListener task) {
        if (hasUserLogin()) {
            task.onAuthenticated();
            return;
        }
        // Queued before the pending check, so a task arriving during a login joins that same
        // login.
        waitingTasks.add(task);
        if (loginPending) {
            return;
        }
        AuthService authService = LoginFactory.getInstance().getLoginHandler();
        // Without a login handler, every waiting task gets the generic error at once, and
        // loginPending stays false.
        if (authService == null) {
            new LoginResult().onError(LanguageManager.getInstance().translate("alert.generic.error"));
            return;
        }
        // Set before fetchAccount, so tasks queued while it runs do not start a second login.
        loginPending = true;
        authService.fetchAccount(new AuthProfileCallback(this, authService, new CallbackBridge(this, new LoginResult())));
    }

    /**
     * Hands the outcome of the CeloManca login to every task that waited for it.
     */
    public class LoginResult implements AuthListener {
        /**
         * Copies and clears the queue before any task runs. A task that queues again during the
         * loop lands in a fresh queue, and the list being looped over does not change under it.
         */
        public final ArrayList<AuthListener> takeTasks() {
            loginPending = false;
            ArrayList<AuthListener> tasks = new ArrayList<>(waitingTasks);
            waitingTasks.clear();
            return tasks;
        }

        @Override
        public void onAuthenticated() {
            for (AuthListener task : takeTasks()) {
                task.onAuthenticated();
            }
        }

        @Override
        public void onCancelled() {
            for (AuthListener task : takeTasks()) {
                task.onCancelled();
            }
        }

        @Override
        public void onError(String message) {
            for (AuthListener task : takeTasks()) {
                task.onError(message);
            }
        }
    }

    /**
     * After a failed call: a refused login (401/403) is dropped and made again, then the listener's
     * onAuthenticated retries the call (once); no answer from the service is onCancelled (service not
     * available); any other error body goes to onError.
     */
    public static void processResponse(CeloMancaServices services, c_2 error, AuthListener listener) {
        // Example: a first 401 with retryCount 0 raises the count to 1 and logs in again. A second
        // 401 in the same task finds 1 and falls to the other branches.
        if ((services.lastStatusCode == 401 || services.lastStatusCode == 403) && services.retryCount < 1) {
            services.retryCount++;
            CeloMancaUserLogin login = services.getUserLogin();
            // Clearing both fields makes hasUserLogin false, so runAuthenticated queues the
            // listener and starts a new login.
            login.userid = null;
            login.token = null;
            services.setUserLogin(login);
            // The listener's onAuthenticated runs once the new login succeeds; in TaskResponse
            // that reruns the task through retry.
            services.runAuthenticated(listener);
        } else if (error == null) {
            listener.onCancelled();
        } else {
            listener.onError(errorMessage(error));
        }
    }

    public static void authenticate(CeloMancaServices services, c_2 error, AuthListener listener) {
        processResponse(services, error, listener);
    }

    /**
     * Uses what t gives for "title" and "detail": a non-empty title gives "title: detail", and
     * otherwise the translated generic error is returned.
     */
    public static String errorMessage(c_2 error) {
        String title = error.t("title");
        if (title != null && title.length() > 0) {
            return title + ": " + error.t("detail");
        }
        return LanguageManager.getInstance().translate("alert.generic.error");
    }

    // ---- JSON

    public static Collection<c_2> toJsonList(List<Friends.StickerDetails> stickers) throws JSONException {
        // A null list gives an empty collection; each sticker is turned into JSON and wrapped in
        // c_2.
        ArrayList<c_2> list = new ArrayList<>();
        if (stickers != null) {
            for (Friends.StickerDetails sticker : stickers) {
                list.add(new c_2(PaniniPassport.toJson(sticker)));
            }
        }
        return list;
    }

    /**
     * parseJson and fromJson both hand the work to the same fromJson helper.
     */
    public static Object parseJson(String json, Class<?> cls) {
        return PaniniPassport.fromJson(json, cls);
    }

    public static Object fromJson(String json, Class<?> cls) {
        return PaniniPassport.fromJson(json, cls);
    }

    // ---- service calls (all with the CeloManca login)

    public final String productPath(String sku) {
        // Example: store view "it" and sku "X1" give "/storeview/it/product/X1".
        return "/storeview/" + getStoreViewId() + "/product/" + sku;
    }

    /**
     * URL of the missing stickers of a product.
     */
    public String buildUrl(String sku) {
        // Continuing the example, base "B" gives
        // "B/api/userchecklist/storeview/it/product/X1/missings?".
        return getBaseUrl() + "/api/userchecklist" + productPath(sku) + "/missings?";
    }

    /**
     * The user's checklist of the product: {uid, celomanca:[{uid, qty, flg_scan}]}; empty or null
     * when there is none yet.
     */
    public void fetchChecklist(final String sku, final CallbackListener callback) {
        // The loaders below follow the same pattern: an anonymous Task whose onAuthenticated sends
        // the GET, and a TaskResponse whose onResult passes the answer on.
        execute(new Task(callback) {
            @Override
            public void onAuthenticated() {
                get(getBaseUrl() + "/api/userchecklist" + productPath(sku) + "/get?", CelomancaAuthType.CelomancaAuthType_JWT, new TaskResponse(this) {
                    @Override
                    public void onResult(c_2 response) {
                        if (callback != null) {
                            // The caller gets only the "celomanca" member, or null when there is
                            // no answer.
                            callback.onSuccess(response != null ? response.optJSONObject("celomanca") : null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The user's checklist of the product (its "uid" identifies the user in the exchanges).
     */
    public void getCeloManca(String sku, CallbackListener callback) {
        fetchChecklist(sku, callback);
    }

    /**
     * Missing stickers of the product into eventSink.missingStickers.
     */
    public void loadMissings(String sku, CallbackListener callback) {
        execute(new RefreshMissings(this, sku, this, callback));
    }

    /**
     * Stickers the user can give for the product into eventSink.gotStickers.
     */
    public void fetchGots(final String sku, final CallbackListener callback) {
        execute(new Task(callback) {
            @Override
            public void onAuthenticated() {
                get(getBaseUrl() + "/api/userchecklist" + productPath(sku) + "/gots?", CelomancaAuthType.CelomancaAuthType_JWT, new TaskResponse(this) {
                    @Override
                    public void onResult(c_2 response) {
                        // A missing answer, or one that parses to null, leaves the fragment's data
                        // untouched; the callback is told in both cases.
                        Missings gots = response != null ? (Missings) fromJson(response.toString(), Missings.class) : null;
                        // Only a ZalleTiaFragment sink receives the data; any other sink, or none,
                        // gets nothing.
                        if (gots != null && eventSink instanceof ZalleTiaFragment) {
                            ZalleTiaFragment fragment = (ZalleTiaFragment) eventSink;
                            fragment.gotStickers = gots;
                            refreshPages(fragment);
                            // The swap configuration decides from the gots whether swapping is allowed.
                            loadRules(sku, new SwapConfigCallback(fragment));
                        }
                        // The callback receives the raw answer, not the parsed gots.
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Swaps proposed to the user for the product into eventSink.receivedSwaps.
     */
    public void loadReceivedSwaps(final String sku, final CallbackListener callback) {
        execute(new Task(callback) {
            @Override
            public void onAuthenticated() {
                get(getBaseUrl() + "/api/exchanges" + productPath(sku) + "/received?", CelomancaAuthType.CelomancaAuthType_JWT, new TaskResponse(this) {
                    @Override
                    public void onResult(c_2 response) {
                        SwapsRecived swaps = response != null ? (SwapsRecived) fromJson(response.toString(), SwapsRecived.class) : null;
                        if (swaps != null && eventSink instanceof ZalleTiaFragment) {
                            ZalleTiaFragment fragment = (ZalleTiaFragment) eventSink;
                            fragment.receivedSwaps = swaps;
                            refreshPages(fragment);
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Swaps the user proposed for the product into eventSink.sentSwaps.
     */
    public void loadSentSwaps(final String sku, final CallbackListener callback) {
        execute(new Task(callback) {
            @Override
            public void onAuthenticated() {
                get(getBaseUrl() + "/api/exchanges" + productPath(sku) + "/sent?", CelomancaAuthType.CelomancaAuthType_JWT, new TaskResponse(this) {
                    @Override
                    public void onResult(c_2 response) {
                        SwapsSent swaps = response != null ? (SwapsSent) fromJson(response.toString(), SwapsSent.class) : null;
                        if (swaps != null && eventSink instanceof ZalleTiaFragment) {
                            ZalleTiaFragment fragment = (ZalleTiaFragment) eventSink;
                            fragment.sentSwaps = swaps;
                            refreshPages(fragment);
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Redraws the button and section pages so they show the fields just set. The buttons adapter
     * is notified when the pager exists, and a null sections adapter is skipped.
     */
    public static void refreshPages(ZalleTiaFragment fragment) {
        if (fragment.buttonsPager != null) {
            fragment.buttonsAdapter.notifyDataSetChanged();
        }
        if (fragment.sectionsAdapter != null) {
            fragment.sectionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swap rules of the product: {configuration, lang}.
     */
    public void loadRules(String sku, CallbackListener callback) {
        // Runs an ExchangeConfigLoader task; fetchGots calls it with a SwapConfigCallback after
        // the gots load.
        execute(new ExchangeConfigLoader(this, sku, this, callback));
    }

    public void saveAddress(final SwapAddressInfo info, final CallbackListener callback) {
        execute(new Task(callback) {
            @Override
            public void onAuthenticated() {
                // The body is {"address_information": info as JSON}.
                c_2 body = new c_2();
                try {
                    body.put("address_information", new c_2(PaniniPassport.toJson(info)));
                } catch (JSONException e) {
                    // When the body cannot be built, the error goes to the callback and nothing is
                    // sent.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.getLocalizedMessage());
                    }
                    return;
                }
                // The userid in the URL exists here, since onAuthenticated runs only once a login
                // is stored.
                post(getBaseUrl() + "/api/user/" + getUserLogin().userid + "/address/update", body, CelomancaAuthType.CelomancaAuthType_JWT, new TaskResponse(this) {
                    @Override
                    public void onResult(c_2 response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends again the e-mail of a swap to the other user.
     */
    public void sendSwapEmail(final String swapId, final CallbackListener callback) {
        execute(new Task(callback) {
            @Override
            public void onAuthenticated() {
                get(getBaseUrl() + "/api/exchanges/" + swapId + "/sendmail?", CelomancaAuthType.CelomancaAuthType_JWT, new TaskResponse(this) {
                    @Override
                    public void onResult(c_2 response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * A service call run as a task: cancel and error go to the callback.
     */
    public abstract static class Task implements AuthListener {
        /**
         * May be null; then results and errors are dropped.
         */
        public final CallbackListener callback;

        public Task(CallbackListener callback) {
            this.callback = callback;
        }

        /**
         * Cancel reaches the callback's onCancelled, whose default chain ends in the maintenance
         * message.
         */
        @Override
        public void onCancelled() {
            if (callback != null) callback.onCancelled();
        }

        @Override
        public void onError(String message) {
            if (callback != null) callback.onError(message);
        }
    }

    /**
     * Answer of a Task's call: a refused login is made again and the task retried, as the request
     * classes of app.login.callbacks do.
     */
    public abstract class TaskResponse implements ResponseListener {
        public final Task task;

        public TaskResponse(Task task) {
            this.task = task;
        }

        /**
         * Receives the answer, or null when the answer was not a c_2.
         */
        public abstract void onResult(c_2 response);

        @Override
        public void onCancelled() {
            task.onCancelled();
        }

        @Override
        public void onErrorResponse(String message, c_2 response) {
            // The AuthListener built here maps processResponse's outcomes onto the task: a new
            // login reruns it through retry, and cancel and error go to its callback.
            processResponse(CeloMancaServices.this, response, new AuthListener() {
                @Override
                public void onCancelled() {
                    task.onCancelled();
                }

                @Override
                public void onAuthenticated() {
                    retry(task);
                }

                @Override
                public void onError(String msg) {
                    task.onError(msg);
                }
            });
        }

        @Override
        public void onSuccess(Object response) {
            // Any other answer type reaches onResult as null, which the loaders treat as no
            // answer.
            onResult(response instanceof c_2 ? (c_2) response : null);
        }
    }
}
