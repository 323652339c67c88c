package d.i.a.ranking;

import android.text.TextUtils;

import com.weltaren.collectors.ranking.RankingBean;
import app.domains.DomainConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

/**
 * <b>Class created in order to manage ranking network calls</b>
 * <p></p>
 * It builds the ranking request URL, takes content from an HttpEntity,
 * takes MD5 message from a String,
 * and declares two interfaces to handle error and success output from server.
 * <p></p>
 * The passport email is sent as MD5 in order to hide it
 */
public class RankingApi {

    /**
     * Interface used to handle response when it save a scan
     */
    public interface ScanListener {
        void onFailure(String errorMsg);
        void onSuccess(boolean result);
    }

    /**
     * Interface used to handle ranking response when it fetch an user ranking
     */
    public interface RankingListener {
        void onFailure(String errorMsg);
        void onSuccess(RankingBean ranking);
    }

    /**
     * Resolved per RankingApi instance from the "admin" domain, and both tasks create a new
     * instance for each call.
     */
    public String baseUrl = DomainConfig.getInstance().getDomain("admin");

    /**
     * <b>Method used to create the request to fetch the ranking</b>
     * <p></p>
     * Returns null if something went wrong
     * @param email user email stored in passport encrypted input email param as MD5
     * @param lastMonth boolean it checks and return only last month values if true
     * @param collectionId user collection id
     * @param country user country code
     * @param limit max value of positions in response
     * @return <b>httpGet</b> HttpRequest instance used to get ranking
     */
    public final HttpGet buildRankingRequest(String email, Boolean lastMonth, String collectionId,
                                             String country, Integer limit) {
        // Returns null on any failure, such as a value that does not form a valid URI, since
        // values are appended without encoding.
        try {
            // Build base ranking URL
            String rankingUrl = baseUrl.concat("/it/ranking_list");
            // Check if any extra parameter we are interested on
            Map<String, String> extraParams = new HashMap<>();
            if (!TextUtils.isEmpty(email)) {
                // Lowercased before hashing so the same address in any case gives the same hash.
                // An empty email sends no email parameter.
                extraParams.put("email", md5(email.toLowerCase()));
            }
            // Callers passing a primitive boolean always send "month", as "true" or "false".
            if (lastMonth != null) {
                extraParams.put("month", String.valueOf(lastMonth));
            }
            if (!TextUtils.isEmpty(collectionId)) {
                extraParams.put("collection", collectionId);
            }
            if (!TextUtils.isEmpty(country)) {
                extraParams.put("country", country);
            }
            if (limit != null) {
                extraParams.put("limit", String.valueOf(limit));
            }
            if (!extraParams.isEmpty()) {
                if (!rankingUrl.endsWith("?")) {
                    rankingUrl = rankingUrl.concat("?");
                }
                // HashMap iteration order is unspecified, so parameter order in the URL can vary
                // between runs.
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    rankingUrl = rankingUrl.concat(entry.getKey())
                            .concat("=")
                            .concat(entry.getValue()).concat("&");
                }
                // Drops the last separator, so "ranking_list?limit=10&month=false&" becomes
                // "ranking_list?limit=10&month=false".
                if (rankingUrl.endsWith("&")) {
                    rankingUrl = rankingUrl.substring(0, rankingUrl.length() - 1);
                }
            }
            return new HttpGet(rankingUrl);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Static method used to take String content from HttpEntity
     * @param httpEntity content form HttpRequest entity
     * @return <b>String</b> result content from passed HttpEntity
     */
    public static String readEntity(HttpEntity httpEntity) {
        try {
            // Caught below, so a null entity returns null while a null stream returns "". Callers
            // checking only for null treat "" as content.
            if (httpEntity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }
            InputStream instream = httpEntity.getContent();
            if (instream == null) {
                return "";
            }
            // An unknown length (-1) passes this check. The body is always decoded as UTF-8,
            // whatever charset the response declares.
            if (httpEntity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }
            Reader reader = new InputStreamReader(instream, "UTF-8");
            StringBuilder buffer = new StringBuilder();
            try {
                char[] tmp = new char[1024];
                int l;
                while ((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
            } finally {
                reader.close();
            }
            return buffer.toString();
        } catch (Exception e) {
            String debug = e.getLocalizedMessage();
            return null;
        }
    }

    /**
     * <b>Static method used to take MD5 from a String</b>
     * <p></p>
     * Returns null if something went wrong
     * @param stringInput classic String in order to get MD5
     * @return <b>String</b> if it worked <b>null</b> otherwise
     */
    public static String md5(String stringInput) {
        // check stringInput
        if (!TextUtils.isEmpty(stringInput)) {
            // Null or empty input and a missing MD5 provider all return null.
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
            digest.update(stringInput.getBytes(), 0, stringInput.length());
            // Signum 1 keeps the value positive, so the output is lowercase hex with no sign.
            return new BigInteger(1, digest.digest()).toString(16);
        }
        return null;
    }
}
