// Stand-in for the Gigya SDK's GigyaPluginCallback (not served by any registry): screen-set events;
// every method is optional and does nothing unless overridden.
package com.gigya.android.sdk;

public abstract class GigyaPluginCallback<T> {

    public void onCanceled() {
    }

    public void onLogin(T accountObj) {
    }
}
