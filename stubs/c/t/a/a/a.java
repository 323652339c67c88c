// Stand-in for androidx LocalBroadcastManager under its obfuscated name (c.t.a.a.a): the process-wide
// LocalBroadcastManager instance is of this class, so a(context) and LocalBroadcastManager.getInstance(context)
// return the same object and broadcasts reach receivers registered under either name.
package c.t.a.a;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class a extends LocalBroadcastManager {

    public a(Context context) {
        super(context);
    }

    /** getInstance */
    public static a a(Context context) {
        return (a) LocalBroadcastManager.getInstance(context);
    }

    /** sendBroadcast */
    public boolean c(Intent intent) {
        return sendBroadcast(intent);
    }
}
