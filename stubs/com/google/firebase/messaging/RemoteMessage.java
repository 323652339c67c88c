// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry), with only
// getData(). A test builds one from the data map it wants delivered.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Built from a map here, while the library's public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The message's data payload, never null. */
    public Map<String, String> getData() {
        return data;
    }
}
