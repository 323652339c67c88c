// Stand-in for androidx AppCompatRadioButton under its obfuscated name (c.b.g.w): the framework RadioButton.
package c.b.g;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class w extends RadioButton {

    public w(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
