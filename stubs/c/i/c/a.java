// Stand-in for androidx ContextCompat under its obfuscated name (c.i.c.a): a(context, permission) =
// checkSelfPermission; nested c_2.b(context, id) = getDrawable. Both hand on to the framework.
package c.i.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static class c_2 {
        /** getDrawable */
        public static Drawable b(Context context, int id) {
            return context.getDrawable(id);
        }
    }
}
