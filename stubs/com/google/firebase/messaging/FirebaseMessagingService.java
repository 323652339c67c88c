// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry): a
// Service that hands each message intent it is started with to onMessageReceived, on a worker thread as
// the real one does. Nothing connects to any server; a test starts the service with a RECEIVE intent
// (its String extras are the data) or calls onMessageReceived(new RemoteMessage(map)) itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields null here, while the library's service returns its own binder.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
                        Map<String, String> data = new HashMap<>();
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // Every String extra goes into the data map here, reserved keys
                            // included, while the library leaves out keys such as from and those
                            // starting with google.
                            for (String key : extras.keySet()) {
                                Object value = extras.get(key);
                                if (value instanceof String) data.put(key, (String) value);
                            }
                        }
                        onMessageReceived(new RemoteMessage(data));
                    } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    }
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** Called for each message received; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the push token changes; does nothing unless overridden. */
    public void onNewToken(String token) {
    }
}
