/*
 * Base activity that connects Google Cloud Messaging and pull notifications to a screen. initPush
 * keeps the PushAPI and obtains a GCM registration id, reusing one cached with the app version in
 * preferences named after the concrete activity class. It hands the id to the subclass through
 * sendRegistrationIdToBackend. It then registers a receiver for the
 * "it.norrelin.common.DISPLAY_MESSAGE" broadcast, which calls the subclass's readPullNotifications
 * on the UI thread. readPullNotifications(Activity) asks PushAPI for new messages and shows them
 * one dialog after another, and onDestroy unregisters the receiver.
 */
package it.norrelin.common.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.norrelin.common.utils.Messages;

import java.io.IOException;
import java.util.ArrayList;

public abstract class PushActivity extends FragmentActivity {

    private static final String TAG = "PushActivity";

    private PushAPI pushAPI = null;

    GoogleCloudMessaging gcm;
    String regid;
    /**
     * Sender id given to gcm.register; set by initPush.
     */
    String SENDER_ID = "";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    private BroadcastReceiver mHandleMessageReceiver = null;


    /**
     * versionCode of the installed package, which ties a stored registration id to one build.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void setPushAPI(it.norrelin.common.push.PushAPI pushAPI) {
        this.pushAPI = pushAPI;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only activities that called initPush have a receiver to unregister.
        if (mHandleMessageReceiver != null)
            unregisterReceiver(mHandleMessageReceiver);
    }



    /**
     * The receiver is registered even when Play Services are missing, so broadcasts still trigger
     * pulls. A cached id is sent to the backend again on every call; otherwise registration runs
     * in the background.
     */
    protected void initPush(String sender, PushAPI pushAPI) {
        this.pushAPI = pushAPI;

        SENDER_ID = sender;

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = this.getRegistrationId(this.getApplicationContext());

            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                this.sendRegistrationIdToBackend(regid);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
        mHandleMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent != null && intent.getExtras() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PushActivity.this.readPullNotifications();
                        }
                    });
                }
            }
        };
        this.registerReceiver(mHandleMessageReceiver, new IntentFilter("it.norrelin.common.DISPLAY_MESSAGE"));

    }

    /**
     * Returns "" when no id is stored or it was stored under another versionCode. The
     * Integer.MIN_VALUE default makes an id with no stored version count as outdated.
     */
    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * The file is named after the runtime class, so each PushActivity subclass keeps its own id.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return PushActivity.this.getSharedPreferences(PushActivity.this.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * gcm.register blocks, so it runs in an AsyncTask. The backend hand-off is posted to the UI
     * thread and the id is stored afterwards. On IOException nothing is stored, so the next
     * initPush tries again.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRegistrationIdToBackend(regid);
                        }
                    });

                    // Persist the regID - no need to register again.
                    storeRegistrationId(getApplicationContext(), regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {
                Log.d(TAG, "PUSH " + msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Saving the versionCode with the id lets getRegistrationId discard it after an app update.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }


    /**
     * Run on the UI thread whenever the DISPLAY_MESSAGE broadcast carries extras.
     */
    protected abstract void readPullNotifications();

    protected abstract void incomingNotification(String message);

    /**
     * Returns false when Play Services are unusable. A recoverable problem shows the error dialog
     * with request code 1001; any other problem finishes this activity.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1001).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Receives the cached id from initPush, or a newly obtained one posted to the UI thread.
     */
    protected abstract void sendRegistrationIdToBackend(String registrationId);

    /**
     * Does nothing without a PushAPI. The one-element array gives the dialog callbacks a counter
     * they can advance.
     */
    protected void readPullNotifications(final Activity dialogContext) {
        if (this.pushAPI != null) {
            this.pushAPI.readPullNotifications(new PushAPI.PullDelegate() {
                @Override
                public void showPullNotifications(String alertTitle, final ArrayList<String> messages) {
                    if (messages.size() > 0) {
                        final int[] index = new int[]{0};
                        PushActivity.this.showPullNotificationIncul(alertTitle, messages, index, dialogContext);
                    }
                }
            });
        }
    }

    /**
     * Both callbacks passed to Messages.showMessage advance index and show the next message. With
     * 3 messages, dialogs for 0, 1 and 2 appear in turn, and the chain stops after the third.
     */
    private void showPullNotificationIncul(final String alertTitle,
                                           final ArrayList<String> messages,
                                           final int[] index,
                                           final Activity dialogContext)
    {
            String mess = messages.get(index[0]);
            Messages.showMessage(dialogContext, alertTitle, mess, "OK", null, new Runnable() {
                @Override
                public void run() {
                    index[0]++;
                    if (index[0] < messages.size()) {
                        PushActivity.this.showPullNotificationIncul(alertTitle, messages, index, dialogContext);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    index[0]++;
                    if (index[0] < messages.size()) {
                        PushActivity.this.showPullNotificationIncul(alertTitle, messages, index, dialogContext);
                    }
                }
            });

    }


}
