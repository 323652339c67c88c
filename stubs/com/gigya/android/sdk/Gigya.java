// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK entry point (not served by any
// registry). A sign-in service, so this plain stand-in talks to no server: showScreenSet only records
// the screen set asked for, and the session stays invalid until a test completes that screen set with
// completeScreenSetLogin(account, session) (or cancels it with cancelScreenSet()). Answers to send()
// come only from answerApi(api, response); any other API call fails as when offline.
package com.gigya.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.gigya.android.sdk.session.SessionInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Gigya<T extends GigyaAccount> {

    private static Gigya<? extends GigyaAccount> instance;
    private static Application application;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, GigyaApiResponse> apiAnswers = new HashMap<>();

    private String apiKey;
    private String apiDomain;
    private SessionInfo session;
    private T account;

    private String pendingScreenSet;
    private Map<String, Object> pendingParams;
    private GigyaPluginCallback<T> pendingCallback;

    private Gigya() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static synchronized Gigya<? extends GigyaAccount> getInstance() {
        if (instance == null) instance = new Gigya<GigyaAccount>();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V extends GigyaAccount> Gigya<V> getInstance(Class<V> accountClass) {
        if (instance == null) instance = new Gigya<V>();
        return (Gigya<V>) instance;
    }

    public void init(String apiKey, String apiDomain) {
        this.apiKey = apiKey;
        this.apiDomain = apiDomain;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public SessionInfo getSession() {
        return session;
    }

    /**
     * Clears the session and account on the device only and gives no callback, while the SDK's
     * logout also asks the server to end the session.
     */
    public void logout() {
        session = null;
        account = null;
    }

    /** Records the screen set to show; it stays pending until a test completes or cancels it. */
    public void showScreenSet(String screensSet, boolean fullScreen, boolean isModal, Map<String, Object> params,
                              GigyaPluginCallback<T> callback) {
        pendingScreenSet = screensSet;
        pendingParams = params == null ? Collections.<String, Object>emptyMap() : new HashMap<>(params);
        pendingCallback = callback;
    }

    /** Name of the screen set shown and not yet completed or cancelled, or null. */
    public String getPendingScreenSet() {
        return pendingScreenSet;
    }

    public Map<String, Object> getPendingScreenSetParams() {
        return pendingParams;
    }

    /** For tests: the user signs in on the pending screen set; the session becomes valid and onLogin runs. */
    public void completeScreenSetLogin(T account, SessionInfo session) {
        GigyaPluginCallback<T> callback = takePending();
        this.account = account;
        this.session = session;
        callback.onLogin(account);
    }

    /** For tests: the user closes the pending screen set; onCanceled runs. */
    public void cancelScreenSet() {
        takePending().onCanceled();
    }

    private GigyaPluginCallback<T> takePending() {
        if (pendingCallback == null) throw new IllegalStateException("no screen set is showing");
        GigyaPluginCallback<T> callback = pendingCallback;
        pendingScreenSet = null;
        pendingParams = null;
        pendingCallback = null;
        return callback;
    }

    /** Answers with the signed-in account, or fails as the server does for a caller without a session. */
    public void getAccount(final GigyaCallback<T> callback) {
        // The account comes from the last completeScreenSetLogin and not from the server, as it
        // does in the SDK; a session that has expired since then gives the 403005 error even
        // though an account is still stored.
        final T current = session != null && session.isValid() ? account : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) callback.onSuccess(current);
                else callback.onError(new GigyaError(403005, "Unauthorized user", null));
            }
        });
    }

    /** For tests: the response the server would give to the named API. */
    public void answerApi(String api, GigyaApiResponse response) {
        synchronized (apiAnswers) {
            apiAnswers.put(api, response);
        }
    }

    public void send(final String api, Map<String, Object> params, final GigyaCallback<GigyaApiResponse> callback) {
        final GigyaApiResponse response;
        synchronized (apiAnswers) {
            response = apiAnswers.get(api);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    callback.onError(new GigyaError(400106, "Not connected: no Gigya server for " + api, null));
                } else if (response.getErrorCode() != 0) {
                    callback.onError(new GigyaError(response.getErrorCode(), response.getErrorDetails(), null));
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
