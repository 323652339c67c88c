// Stands for Volley's NetworkImageView (d.b.c.n.j_2): it is
// com.android.volley.toolbox.NetworkImageView. The code sets the url (f) and the loader (i) itself
// and then calls a(bool) (loadImageIfNecessary); those are private in Volley, so a hands both on
// to setImageUrl, which loads.
package d.b.c.n;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class j_2 extends NetworkImageView {

    /** the url to load */
    public String f;
    /** the image loader */
    public h_2 i;

    public j_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** loadImageIfNecessary */
    public void a(boolean isInLayoutPass) {
        setImageUrl(this.f, this.i);
    }
}
