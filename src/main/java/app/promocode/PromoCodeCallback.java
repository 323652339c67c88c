/*
 * Handles the reply to a promo code request made from a PromoCodeActivity. Every outcome stores
 * the entered code in the activity's collection through saveCode and then runs the matching
 * optional Runnable. The failure overrides, onFailure and x, both pass an empty first argument and
 * run failureAction. The z override passes the value read from the response's "code" key and runs
 * successAction.
 */
package app.promocode;

import com.weltaren.collectors.collection.promocode.PromoCodeActivity;

import d.g.a.a.m_2;

import m.a.c_2;

import org.apache.http.Header;

public class PromoCodeCallback extends m_2 {

    public final PromoCodeActivity activity;
    public final String code;

    public final Runnable successAction;
    public final Runnable failureAction;

    public PromoCodeCallback(
            PromoCodeActivity activity,
            String code,
            Runnable successAction,
            Runnable failureAction
    ) {
        this.activity = activity;
        this.code = code;
        this.successAction = successAction;
        this.failureAction = failureAction;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        activity.collection.saveCode("", code);
        // Either action may be null. In that case only the saveCode call happens.
        if(failureAction != null) {
            failureAction.run();
        }
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable error, c_2 response) {
        activity.collection.saveCode("", code);
        if(failureAction != null) {
            failureAction.run();
        }
    }


    @Override
    public void z(int statusCode, Header[] headers, c_2 response) {
        String group = response.t("code");
        activity.collection.saveCode(group, code);
        if(successAction != null) {
            successAction.run();
        }
    }

}
