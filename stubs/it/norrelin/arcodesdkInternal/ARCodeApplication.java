// Stand-in for the AR-code SDK's ARCodeApplication (not served by any registry): the SDK's
// application-wide object, here only holding the application context.
package it.norrelin.arcodesdkInternal;

import android.content.Context;

public class ARCodeApplication {

    private final Context context;

    public ARCodeApplication(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
