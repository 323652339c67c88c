// Stand-in for the Gigya SDK's GigyaLoginCallback (not served by any registry): the callback type of
// account and login calls; the project overrides only onSuccess and onError.
package com.gigya.android.sdk;

public abstract class GigyaLoginCallback<T> extends GigyaCallback<T> {
}
