// Stand-in for androidx NotificationCompat.Builder under its obfuscated name (c.i.b.q), built on the framework
// Notification.Builder. Field t is the notification being filled (its icon is the small icon), field g the
// content intent; e = setContentText, h = setStyle, c = setAutoCancel, g(Uri) = setSound, a() = build. On API 26+
// the notification goes to the given channel, or to a default channel created here when none is given.
package c.i.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class q {

    static final String DEFAULT_CHANNEL_ID = "default";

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
            String channelId = mChannelId;
            if (channelId == null) {
                channelId = DEFAULT_CHANNEL_ID;
                NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId,
                            mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    if (mSound != null) {
                        channel.setSound(mSound, new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                    }
                    manager.createNotificationChannel(channel);
                }
            }
            builder = new Notification.Builder(mContext, channelId);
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
