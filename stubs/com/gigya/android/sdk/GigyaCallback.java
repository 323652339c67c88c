// Stand-in for the Gigya SDK's GigyaCallback (not served by any registry): result callback of SDK calls.
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaCallback<T> {

    public abstract void onSuccess(T obj);

    public abstract void onError(GigyaError error);
}
