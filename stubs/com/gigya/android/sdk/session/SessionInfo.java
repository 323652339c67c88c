// Stand-in for the Gigya SDK's SessionInfo (not served by any registry): the signed-in session.
package com.gigya.android.sdk.session;

public class SessionInfo {

    private final String sessionSecret;
    private final String sessionToken;
    private final long expirationTime;

    public SessionInfo(String sessionSecret, String sessionToken) {
        this(sessionSecret, sessionToken, 0);
    }

    /** expirationTime: when the session ends, in milliseconds since the epoch; 0 = never. */
    public SessionInfo(String sessionSecret, String sessionToken, long expirationTime) {
        this.sessionSecret = sessionSecret;
        this.sessionToken = sessionToken;
        this.expirationTime = expirationTime;
    }

    public String getSessionSecret() {
        return sessionSecret;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isValid() {
        return sessionSecret != null && sessionToken != null
                && (expirationTime == 0 || System.currentTimeMillis() < expirationTime);
    }
}
