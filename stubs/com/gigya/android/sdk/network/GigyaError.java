// Stand-in for the Gigya SDK's GigyaError (not served by any registry): an error code and its message.
package com.gigya.android.sdk.network;

public class GigyaError {

    private final int errorCode;
    private final String localizedMessage;
    private final String callId;

    public GigyaError(int errorCode, String localizedMessage, String callId) {
        this.errorCode = errorCode;
        this.localizedMessage = localizedMessage;
        this.callId = callId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public String getCallId() {
        return callId;
    }
}
