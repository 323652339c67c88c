/*
 * Logs analytics events through the FirebaseAnalytics instance that AppHelper stores in its static
 * field, so the application's onCreate must have run before any tracking call. trackEvent looks up
 * a short category key in eventMap and uses the three labels found there as the event name and up
 * to two parameter names. trackCustomEvent and trackScreen build fixed-shape bundles instead, and
 * both pass them through addExtraParams so every entry of the shared extraParams map is attached
 * to them. trackScreen also records the screen name in currentScreen.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.dialog.DialogLabels;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker extends AppHelper {

    /**
     * Simple class name, "AnalyticsTracker", for use as a log tag.
     */
    public static final String TAG = AnalyticsTracker.class.getSimpleName();

    /**
     * Category key to labels: the first label is the logged event name, and the second and third
     * are the bundle keys for the action and id arguments of trackEvent; null means that argument
     * is not sent.
     */
    public static Map<String, DialogLabels> eventMap = new HashMap<>();
    /**
     * Key-value pairs copied into every custom and screen event; they are not added to trackEvent
     * bundles.
     */
    public static Map<String, String> extraParams;
    /**
     * Name of the last screen passed to trackScreen, null before the first one.
     */
    public static String currentScreen = null;

    static {
        eventMap.put("sticker", new DialogLabels("sticker", "sticker_event_type", "sticker_id"));
        eventMap.put("album", new DialogLabels("album", "album_event_type", "album_id"));
        eventMap.put("application", new DialogLabels("application_launch", null, null));
        eventMap.put("social", new DialogLabels("share", "content_type", "item_id"));
        eventMap.put("badge", new DialogLabels("unlock_achievement", "achievement_id", null));
        eventMap.put("swap", new DialogLabels("swap", "swap_type", "number_of_stickers"));
        eventMap.put("purchase", new DialogLabels("ecommerce_purchase", "transaction_id", null));
        eventMap.put("group", new DialogLabels("group_completion", "group_id", null));
        eventMap.put("game", new DialogLabels("game", "game_type", "game_event_type"));
        eventMap.put("notification", new DialogLabels("notification", "action", "notification_id"));
        eventMap.put("media_scanner", new DialogLabels("media_scanner", "scan_state", "state_label"));
        eventMap.put("gaming_stickers", new DialogLabels("gaming_stickers", "event_type", "event_label"));
        extraParams = new HashMap<>();
    }

    public static void trackEvent(String categoryKey, String actionKey, String idKey) {
        // The map is filled by the static initializer, so this only returns early if something has
        // cleared it or replaced it with null.
        if (eventMap == null || eventMap.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(categoryKey)) {
            return;
        }

        // Unknown category keys are dropped silently; nothing is logged.
        DialogLabels labels = eventMap.get(categoryKey);
        if (labels == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // For example, trackEvent("sticker", "open", "42") logs "sticker" with
        // sticker_event_type=open and sticker_id=42, while "application" has both keys null and
        // logs "application_launch" with an empty bundle.
        if (labels.second != null) {
            bundle.putString(labels.second, actionKey);
        }
        if ((labels.third != null) || "share".equals(categoryKey)) {
            bundle.putString(labels.third, idKey);
        }
        analytics.logEvent(labels.first, bundle);
    }

    public static void trackCustomEvent(String category, String action, String label, long value, String extra) {
        if (TextUtils.isEmpty(category)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", category);
        bundle.putString("eventAction", action);
        bundle.putString("eventLabel", label);
        // The numeric value is sent as text, so 5 becomes "5".
        bundle.putString("eventValue", String.valueOf(value));
        if (extra != null) {
            bundle.putString("screen_name", extra);
        }
        // Extra params are written last and overwrite any fixed key of the same name, including
        // "screen_name".
        addExtraParams(bundle);
        analytics.logEvent("gtm_event", bundle);
    }

    public static void trackScreen(Activity activity, String screenName) {
        // Updated before logging, so currentScreen reflects this call even if logging fails
        // afterwards.
        currentScreen = screenName;
        analytics.setCurrentScreen(activity, screenName, null);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        addExtraParams(bundle);
        analytics.logEvent("gtm_screen", bundle);
    }

    public static Bundle addExtraParams(Bundle bundle) {
        // putString replaces existing keys. The same bundle is returned, so callers may chain or
        // ignore the result.
        for (String key : extraParams.keySet()) {
            bundle.putString(key, extraParams.get(key));
        }
        return bundle;
    }

    public static String getExtraParam(String key) {
        if (extraParams == null) {
            return "none";
        }
        // Returns "none" for a missing key or a null map; a key present with a null value returns
        // null.
        return extraParams.containsKey(key) ? extraParams.get(key) : "none";
    }
}
