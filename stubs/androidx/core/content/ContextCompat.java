// Stand-in for androidx.core.content.ContextCompat: hands on to the framework Context methods.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
