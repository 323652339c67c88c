// Stand-in for androidx NotificationCompat.BigPictureStyle under its obfuscated name (c.i.b.o): field b is
// the picture shown when the notification is expanded.
package c.i.b;

import android.app.Notification;
import android.graphics.Bitmap;

public class o {

    /** The big picture. */
    public Bitmap b;

    Notification.Style build() {
        return new Notification.BigPictureStyle().bigPicture(b);
    }
}
