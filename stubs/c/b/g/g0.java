// Stand-in for androidx AppCompatTextView under its obfuscated name (c.b.g.g0): the framework TextView.
package c.b.g;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class g0 extends TextView {

    public g0(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
