package d.i.a.ranking;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.weltaren.collectors.ranking.RankingBean;
import com.weltaren.collectors.ranking.RankingPosition;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <b>Task used to make the ranking network call without executing it on the UI Thread</b>
 * <p></p>
 * It includes the variables used to query remote API,
 * and a listener to handle error and success outputs on the UI Thread.
 * <p></p>
 * Remember to pass the correct variables in order to make a reliable request,
 * and to attach a listener in order to make the listener able to receive values
 */
public class RankingTask extends AsyncTask<Void, Void, RankingBean> {
    public String email = null;
    public boolean lastMonth = false;
    public String collectionId = null;
    public String country = null;
    public Integer limit = null;
    public RankingApi.RankingListener listener;

    /**
     * Fields are read once here, so changing them after execute does not affect the request.
     */
    @Override
    public RankingBean doInBackground(Void... voids) {
        // instancing rankingApi
        RankingApi rankingApi = new RankingApi();
        // recovering parameter for request
        String email = this.email;
        boolean lastMonth = this.lastMonth;
        String collectionId = this.collectionId;
        String country = this.country;
        // A null limit is sent as 10 in the request below.
        Integer limit = this.limit;
        // instancing RankingBean ranking
        RankingBean ranking = null;
        // Only a 200 response with readable content is parsed. Any other status, a null request
        // from buildRankingRequest or any exception leaves the result null.
        try {
            // instancing httpClient
            HttpClient client = new DefaultHttpClient();
            // created HttpRequest
            HttpGet httpRequest = rankingApi.buildRankingRequest(
                    email, lastMonth, collectionId, country, limit != null ? limit : 10);
            // attempt to reach wanted data
            HttpResponse response = client.execute(httpRequest);
            // check response and response
            if ((response != null) && (response.getStatusLine() != null)
                    && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                // read response
                String content = RankingApi.readEntity(response.getEntity());
                // check content
                if (content != null) {
                    // init Gson parser
                    Gson parser = new Gson();
                    // extract data with Gson
                    ranking = parser.fromJson(content, RankingBean.class);
                    // iterate over ranking_list
                    if (ranking != null) {
                        try {
                            // Positions are overwritten in list order from 1, so the third entry
                            // becomes 3 whatever the server sent. A failure here keeps the parsed
                            // bean.
                            if (ranking.getTop_ranking() != null) {
                                int itemNumber = 1;
                                for (RankingPosition rankScan : ranking.getTop_ranking()) {
                                    rankScan.setPosition(itemNumber);
                                    itemNumber++;
                                }
                            }
                        } catch (Exception e) {
                            String debug = e.getLocalizedMessage();
                        }
                    }
                }
            }
        } catch (Exception e) {
            String debug = "Exception occurred during performRequest" + e;
        }
        return ranking;
    }

    /**
     * Runs on the UI thread. A null result is reported as onFailure(null), and with no listener
     * the result is dropped.
     */
    @Override
    public void onPostExecute(RankingBean ranking) {
        // check listener
        if (listener != null) {
            // check ranking
            if (ranking != null) {
                // send ranking
                listener.onSuccess(ranking);
            } else {
                // send error message
                listener.onFailure(null);
            }
        }
    }
}
