// Stand-in for androidx.multidex.MultiDexApplication, the base of the app's Application.
// On API 21+ the platform loads every dex file itself, so this is the framework Application.
package androidx.multidex;

import android.app.Application;

/**
 * Unlike the library, no attachBaseContext override calls MultiDex.install here.
 */
public class MultiDexApplication extends Application {
}
