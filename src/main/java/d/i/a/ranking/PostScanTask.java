package d.i.a.ranking;

import android.os.AsyncTask;
import android.text.TextUtils;

import m.a.c_2;
import m.a.d_2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <b>Task used to post a scan to the remote API without executing it on the UI Thread</b>
 * <p></p>
 * It includes the values sent in the request
 * and a listener to handle error and success outputs.
 * The listener is notified from the background thread.
 * <p></p>
 * Remember to pass the correct variables in order to make a reliable post,
 * and to attach a listener in order to make the listener able to receive values
 */
public class PostScanTask extends AsyncTask<Void, Void, Boolean> {

    public String advName;
    public String collectionId;
    public String email;
    public String nickname;
    public String country;
    public RankingApi.ScanListener listener;

    /**
     * Only advName and collectionId are set here. Email, nickname and country must be assigned
     * before execute, or no request is sent.
     */
    public PostScanTask(String advName, String collectionId) {
        this.advName = advName;
        this.collectionId = collectionId;
    }

    /**
     * The listener is called on this background thread, before onPostExecute, so UI work in it
     * must be posted to the main thread.
     */
    @Override
    public Boolean doInBackground(Void... voids) {
        // instancing rankingApi
        RankingApi rankingApi = new RankingApi();
        // recovering parameter for request
        String email = this.email;
        String nickname = this.nickname;
        String advName = this.advName;
        String collectionId = this.collectionId;
        String country = this.country;
        // request result
        Boolean result = false;
        // advName and collectionId must be non-empty, the other three only non-null. Otherwise the
        // result is false and onFailure(null) is called.
        if (!TextUtils.isEmpty(advName) && !TextUtils.isEmpty(collectionId)
                && nickname != null && email != null && country != null) {
            // The email is lowercased and then hashed, as in buildRankingRequest, so both calls
            // send the same value for the same address.
            try {
                // instancing httpClient
                HttpClient client = new DefaultHttpClient();
                // created HttpRequest
                HttpPost postRequest = new HttpPost(rankingApi.baseUrl.concat("/it/rank_scan"));
                postRequest.setHeader("Accept", "application/json");
                postRequest.setHeader("Content-type", "application/json");
                // instancing json body object
                c_2 userJson = new c_2();
                // set json key value pair
                userJson.put("email", RankingApi.md5(email.toLowerCase()));
                userJson.put("nickname", nickname);
                userJson.put("adv_name", advName);
                userJson.put("collection", collectionId);
                userJson.put("country", country);
                // set String entity for httpPost
                StringEntity bodyRequest = new StringEntity(userJson.toString(), "UTF-8");
                // set post entity
                postRequest.setEntity(bodyRequest);
                // attempt to reach wanted data
                HttpResponse response = client.execute(postRequest);
                // check response and response
                if ((response != null) && (response.getStatusLine() != null)
                        && (response.getStatusLine().getStatusCode() == 200)) {
                    // read response
                    String content = RankingApi.readEntity(response.getEntity());
                    // check content
                    if (content != null) {
                        // parse content in order to get just value from key named "res"
                        c_2 jsObj = new c_2(new d_2(content));
                        // A missing "res" counts as "ko", and only the exact value "ok" is a
                        // success. Any other status or parse error also ends as a failure.
                        String res = (jsObj.n("res") != null) ? jsObj.n("res").toString() : "ko";
                        result = res.equals("ok");
                    }
                }
            } catch (Exception e) {
                String debug = e.getLocalizedMessage();
            }
        }
        // check listener
        if (listener != null) {
            // check result
            if (result) {
                // send true
                listener.onSuccess(result);
            } else {
                // send error message
                listener.onFailure(null);
            }
        }
        // return result
        return result;
    }
}
