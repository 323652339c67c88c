// Stand-in for androidx ActivityCompat under its obfuscated name (c.i.b.b_2): b(activity, permissions,
// requestCode) = requestPermissions, handed on to the framework Activity.
package c.i.b;

import android.app.Activity;

public class b_2 {

    /** requestPermissions */
    public static void b(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
