/*
 * Handles the reply to a code search. On success it saves the response's code under the searched
 * code in the activity's collection, then runs onSuccess. The two failure overrides instead save
 * an empty string under the searched code and run onFailure.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

import d.g.a.a.m_2;

import org.apache.http.Header;

public class ScanResponseHandler extends m_2 {

    public final ScanCheckListActivity activity;
    public final String searchCode;
    public final Runnable onSuccess;
    public final Runnable onFailure;

    public ScanResponseHandler(ScanCheckListActivity activity, String code, Runnable onSuccess, Runnable onFailure){

        this.activity = activity;
        this.searchCode = code;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // Every path writes to activity.collection, so collection must be non-null whenever a
        // response arrives.
        activity.collection.saveCode("", searchCode);

        if(onFailure != null){
            onFailure.run();
        }
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable error, m.a.c_2 response) {
        activity.collection.saveCode("", searchCode);
        if(onFailure != null){
            onFailure.run();
        }
    }

    @Override
    public void z(int statusCode, Header[] headers, m.a.c_2 response) {

        // Get the id
        String scode = response.t("code");

        // Cache [search code] => scan id
        activity.collection.saveCode(scode, searchCode);

        // Done!
        if(onSuccess != null){
            // onSuccess runs only after saveCode has stored the entry.
            onSuccess.run();
        }
    }
}
