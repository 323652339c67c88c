/*
 * When the account lookup succeeds, builds a PostScanTask from the stored API key and user token,
 * fills in the account's email and short code plus the locale, and executes it with no listener.
 * onError does nothing.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

import auth.AccountCallback;
import auth.AccountInfo;

import d.i.a.ranking.PostScanTask;

public class ScanResultCallback implements AccountCallback {

    public final String apiKey;
    public final String userToken;
    public final String locale;

    public ScanResultCallback(ScanCheckListActivity activity, String apiKey, String userToken, String locale){

        this.apiKey = apiKey;
        this.userToken = userToken;
        this.locale = locale;
    }

    @Override
    public void onError(Throwable error) {

    }

    @Override
    public void onSuccess(Object info) {
        // Get user info
        AccountInfo userInfo = (AccountInfo)info;
        // This relies on info being an AccountInfo; any other type makes the cast above throw
        // ClassCastException.
        String email = userInfo.email;
        String snick = userInfo.shortCode;

        PostScanTask postRankingTask = new PostScanTask(apiKey, userToken);
        postRankingTask.email = email;
        postRankingTask.country = locale;
        postRankingTask.nickname = snick;
        postRankingTask.listener= null;
        postRankingTask.execute();
    }
}
