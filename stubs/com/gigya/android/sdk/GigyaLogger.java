// Stand-in for the Gigya SDK's GigyaLogger (not served by any registry): hands debug lines to Android's log.
package com.gigya.android.sdk;

import android.util.Log;

public final class GigyaLogger {

    private GigyaLogger() {
    }

    /**
     * Every line reaches Log.d here, while the SDK logs only after GigyaLogger.setDebugMode(true).
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
