// Stand-in for MultiDexApplication under its obfuscated name (c.u.b_2), the base of the app's Application.
// On API 21+ the platform loads every dex file itself, so this is the framework Application.
package c.u;

import android.app.Application;

public class b_2 extends Application {
}
