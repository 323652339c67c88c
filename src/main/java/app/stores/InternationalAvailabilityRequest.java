/*
 * Checks whether one country may use the worldwide store, in two steps. It is the callback of a
 * config load for an app code, and once that load succeeds it posts a second availability request
 * for the country. Each outcome is written through StoreAvailabilityCache.saveAvailability and
 * then reported to the optional BooleanCallback. Availability is saved as true only when that
 * second response passes ApiClient.isSuccessResponse.
 */
package app.stores;

import app.network.ApiClient;

import org.apache.http.client.methods.HttpPost;

public class InternationalAvailabilityRequest extends ApiClient.Callback {

    public final String country;
    public final StoreAvailabilityCache.BooleanCallback callback;
    public final StoreAvailabilityCache cache;

    public InternationalAvailabilityRequest(StoreAvailabilityCache cache, String country, StoreAvailabilityCache.BooleanCallback callback) {
        this.cache = cache;
        this.country = country;
        this.callback = callback;
    }

    @Override
    public void onError(String responseString) {
        // A failed config load stores the country as unavailable, so findStoreForLocale will not
        // fall back to the worldwide store for it.
        cache.saveAvailability(country, false);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void onSuccess(String responseString) {
        ApiClient apiClient = ApiClient.getInstance();
        ApiClient.Callback availabilityCallback = new ApiClient.Callback() {
            @Override
            public void onError(String responseString) {
                cache.saveAvailability(country, false);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onSuccess(String responseString) {
                if (ApiClient.isSuccessResponse(responseString)) {
                    cache.saveAvailability(country, true);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    cache.saveAvailability(country, false);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }
        };
        String url = String.format("%s?control=apiavailability&action=getStoreInternationalAvailability", apiClient.getBaseUrl());
        // The ISO code is sent upper-cased, so a selected country of "it" is posted as
        // postParams[isocode]=IT.
        String params = String.format("postParams[isocode]=%s", country.toUpperCase());
        apiClient.executeRequest(new HttpPost(url), params, availabilityCallback, 1);
    }
}
