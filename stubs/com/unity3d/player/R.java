// Stand-in for the Unity library's R class: in a merged Android build a library's R carries the app's
// resource ids, so app_name here is the app's own string.
package com.unity3d.player;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = com.weltaren.collectors.R.string.app_name;
    }
}
