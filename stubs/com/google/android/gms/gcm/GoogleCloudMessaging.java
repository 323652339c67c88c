// Stand-in for Play services' GoogleCloudMessaging (not served by any registry): answers as on a
// device without Google Play services, so register() fails with SERVICE_NOT_AVAILABLE and no token is
// made up. The sender ids asked for are kept for tests.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleCloudMessaging {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static GoogleCloudMessaging instance;

    private final List<String> registerRequests = new ArrayList<>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        synchronized (registerRequests) {
            registerRequests.addAll(Arrays.asList(senderIds));
        }
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }

    public List<String> getRegisterRequests() {
        synchronized (registerRequests) {
            return Collections.unmodifiableList(new ArrayList<>(registerRequests));
        }
    }
}
