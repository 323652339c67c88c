/*
 * Base activity that turns an incoming intent into a push notification and shows it in a dialog.
 * handleIntent runs from onCreate and onNewIntent. It either takes a serialized notification
 * stored under "PUSH_NOTIFICATION_MESSAGE" in the extras, or builds one from the raw "url",
 * "image_url", "title", "msg", "call_to_action" and "notification_id" extras. The result goes to
 * savePendingPushNotification and, when not null, to showPushNotificationDialog. onResume reads a
 * JSON copy from default shared preferences under the same key and shows it again if Gson can
 * parse it.
 */
package app.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltaren.collectors.BaseFragmentActivity;

import app.text.TextHelper;
import com.google.gson.Gson;
import it.norrelin.common.push.PaniniMessagingService;
import it.norrelin.common.push.PaniniPushNotification;

public abstract class PushNotificationActivity extends BaseFragmentActivity {

    public final void handleIntent(Intent intent) {
        TextHelper.newBuilder("evaluateIntentAndPersistNotification called: ").append(intent.getExtras()).toString();
        if (intent.getExtras() != null) {

            if (intent.getExtras().containsKey("PUSH_NOTIFICATION_MESSAGE")) {
                PaniniPushNotification pushNotification = (PaniniPushNotification) intent.getExtras().getSerializable("PUSH_NOTIFICATION_MESSAGE");
                // The value is passed to savePendingPushNotification before the null check, so a
                // null notification is passed on as well.
                savePendingPushNotification(pushNotification);
                if (pushNotification != null) {
                    showPushNotificationDialog(pushNotification);
                }
            } else {
                String TAG = PaniniMessagingService.TAG;
                PaniniPushNotification notification = new PaniniPushNotification();
                try {
                    if (intent.getExtras() != null) {
                        if (intent.getExtras().containsKey("url")) {
                            notification.setUrlToCall(intent.getExtras().getString("url"));
                        }
                        if (intent.getExtras().containsKey("image_url")) {
                            notification.setImageUrl(intent.getExtras().getString("image_url"));
                        }
                        // A notification needs both a title and a msg extra. If either is missing,
                        // the whole notification becomes null and nothing is shown, even when url
                        // or image_url were present.
                        if (intent.getExtras().containsKey("title")) {
                            notification.setTitle(intent.getExtras().getString("title"));
                            if (intent.getExtras().containsKey("msg")) {
                                notification.setMessage(intent.getExtras().getString("msg"));
                                // call_to_action and notification_id are optional, and they are
                                // read only when msg is present.
                                if (intent.getExtras().containsKey("call_to_action")) {
                                    notification.setButtonTitle(intent.getExtras().getString("call_to_action"));
                                }
                                if (intent.getExtras().containsKey("notification_id")) {
                                    notification.setNotificationId(intent.getExtras().getString("notification_id"));
                                }
                            } else {
                                notification = null;
                            }
                        } else {
                            notification = null;
                        }

                    }
                } catch (Exception e) {
                    // Any exception while reading the extras discards the partly built
                    // notification.
                    notification = null;
                    TAG = e.getLocalizedMessage();
                }

                savePendingPushNotification(notification);
                if (notification != null) {
                    showPushNotificationDialog(notification);
                }


            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles the launching intent; onNewIntent covers intents delivered to an instance that
        // already exists.
        handleIntent(this.getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
        // The intent is stored after handling, so later getIntent calls return the newest intent
        // instead of the launching one.
        this.setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        PaniniPushNotification pushNotification = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String messageJson = prefs.getString("PUSH_NOTIFICATION_MESSAGE", null);
            // TextUtils.isEmpty covers both a missing key, which gives the null default, and an
            // empty string.
            if (!TextUtils.isEmpty(messageJson)) {
                Gson parser = new Gson();
                pushNotification = parser.fromJson(messageJson, PaniniPushNotification.class);
            }
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
            // Stored JSON that Gson cannot parse is treated as having no pending notification.
            pushNotification = null;
        }

        // Shown on every resume for as long as a parseable entry remains stored.
        if (pushNotification != null) {
            showPushNotificationDialog(pushNotification);
        }
    }
}
