// Stand-in for androidx AppCompatCheckedTextView under its obfuscated name (c.b.g.k_2): the framework CheckedTextView.
package c.b.g;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class k_2 extends CheckedTextView {

    public k_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
