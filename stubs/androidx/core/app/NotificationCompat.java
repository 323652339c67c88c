// Stand-in for androidx.core.app.NotificationCompat: Builder, built on the framework Notification.Builder,
// and BigPictureStyle. Builder field mNotification is the notification being filled (its icon is the small
// icon), field mContentIntent the content intent. On API 26+ the notification goes to the given channel (none
// when null, as in the library; such a notification is not shown). BigPictureStyle field mPicture is the
// picture shown when the notification is expanded.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {

    /**
     * Only content text, style, auto-cancel and sound have setters here, while the library Builder
     * also has setContentTitle, setSmallIcon, setPriority and more. In this stub the small icon is
     * set through mNotification.icon, and the content intent through mContentIntent.
     */
    public static class Builder {

        /** The notification being built; mNotification.icon is the small icon. */
        public Notification mNotification = new Notification();
        /** The content intent. */
        public PendingIntent mContentIntent;

        final Context mContext;
        final String mChannelId;
        CharSequence mContentText;
        BigPictureStyle mStyle;
        boolean mAutoCancel;
        Uri mSound;

        public Builder(Context context, String channelId) {
            mContext = context;
            mChannelId = channelId;
            mNotification.when = System.currentTimeMillis();
        }

        public Builder setContentText(CharSequence text) {
            mContentText = text;
            return this;
        }

        public Builder setStyle(BigPictureStyle style) {
            mStyle = style;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mAutoCancel = autoCancel;
            return this;
        }

        public Builder setSound(Uri sound) {
            mSound = sound;
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // As the library: a null channel id leaves the notification without a channel.
                builder = new Notification.Builder(mContext, mChannelId);
            } else {
                builder = new Notification.Builder(mContext);
            }
            builder.setWhen(mNotification.when)
                    .setSmallIcon(mNotification.icon)
                    .setContentText(mContentText)
                    .setContentIntent(mContentIntent)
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

    /**
     * Has no bigPicture(Bitmap) setter, unlike the library class; the picture is set by assigning
     * mPicture directly.
     */
    public static class BigPictureStyle {

        /** The big picture. */
        public Bitmap mPicture;

        Notification.Style build() {
            return new Notification.BigPictureStyle().bigPicture(mPicture);
        }
    }
}
