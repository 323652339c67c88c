// Stand-in for androidx NotificationCompat.Builder under its obfuscated name (c.i.b.q), built on the framework
// Notification.Builder. Field t is the notification being filled (its icon is the small icon), field g the
// content intent; e = setContentText, h = setStyle, c = setAutoCancel, g(Uri) = setSound, a() = build. On API 26+
// the notification goes to the given channel (none when null, as in the library; such a notification is not shown).
package c.i.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class q {

    /** The notification being built; t.icon is the small icon. */
    public Notification t = new Notification();
    /** The content intent. */
    public PendingIntent g;

    final Context mContext;
    final String mChannelId;
    CharSequence mContentText;
    o mStyle;
    boolean mAutoCancel;
    Uri mSound;

    public q(Context context, String channelId) {
        mContext = context;
        mChannelId = channelId;
        t.when = System.currentTimeMillis();
    }

    /** setContentText */
    public q e(CharSequence text) {
        mContentText = text;
        return this;
    }

    /** setStyle */
    public q h(o style) {
        mStyle = style;
        return this;
    }

    /** setAutoCancel */
    public q c(boolean autoCancel) {
        mAutoCancel = autoCancel;
        return this;
    }

    /** setSound */
    public q g(Uri sound) {
        mSound = sound;
        return this;
    }

    /** build */
    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // As the library: a null channel id leaves the notification without a channel.
            builder = new Notification.Builder(mContext, mChannelId);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setWhen(t.when)
                .setSmallIcon(t.icon)
                .setContentText(mContentText)
                .setContentIntent(g)
                .setAutoCancel(mAutoCancel);
        if (mSound != null) {
            builder.setSound(mSound);
        }
        if (mStyle != null) {
            builder.setStyle(mStyle.build());
        }
        return builder.build();
    }
}
