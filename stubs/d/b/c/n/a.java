// Stands for Volley's BasicNetwork (d.b.c.n.a): it is com.android.volley.toolbox.BasicNetwork.
package d.b.c.n;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

public class a extends BasicNetwork {

    public a(HttpStack httpStack) {
        super(httpStack);
    }
}
