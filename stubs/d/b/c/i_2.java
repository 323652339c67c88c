// Stands for Volley's RequestQueue (d.b.c.i_2): it is com.android.volley.RequestQueue
// (com.mcxiaoke.volley:library 1.0.19).
package d.b.c;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class i_2 extends RequestQueue {

    public i_2(Cache cache, Network network) {
        super(cache, network);
    }

    /** start */
    public void c() {
        start();
    }
}
