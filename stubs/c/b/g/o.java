// Stand-in for androidx AppCompatEditText under its obfuscated name (c.b.g.o): the framework EditText.
package c.b.g;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class o extends EditText {

    public o(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
