// Stand-in for androidx.core.app.ActivityCompat: requestPermissions, handed on to the framework Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
