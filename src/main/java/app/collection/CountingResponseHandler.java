/*
 * Response handler that counts down a shared remaining counter and runs onDone once it reaches
 * zero, whichever override fires. Only the z override reads the response: it ORs the c_2's
 * "update" flag into the shared updated array, which a later step such as ShowCollectionRunnable
 * reads.
 */
package app.collection;

import d.g.a.a.m_2;

import m.a.c_2;

import org.apache.http.Header;

public class CountingResponseHandler extends m_2 {

    public final boolean[] updated;
    public final int[] remaining;
    public final Runnable onDone;

    public CountingResponseHandler(BaseHttpHandler owner, boolean[] updated, int[] remaining, Runnable onDone) {
        this.updated = updated;
        this.remaining = remaining;
        this.onDone = onDone;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failures count toward the total too, so onDone runs once all requests have answered,
        // whatever their outcome.
        remaining[0]--;
        if (remaining[0] == 0) {
            onDone.run();
        }
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable throwable, c_2 json) {
        remaining[0]--;
        if (remaining[0] == 0) {
            onDone.run();
        }
    }

    @Override
    public void y(int statusCode, Header[] headers, m.a.a json) {
        remaining[0]--;
        if (remaining[0] == 0) {
            onDone.run();
        }
    }

    @Override
    public void z(int statusCode, Header[] headers, c_2 json) {
        if (json != null) {
            // OR keeps a true once seen. Example: three requests answer false, true, false;
            // updated ends true, and the third decrement reaches 0 and runs onDone.
            updated[0] = updated[0] || json.optBoolean("update", false);
        }
        remaining[0]--;
        if (remaining[0] == 0) {
            onDone.run();
        }
    }


}
