// Stand-in for androidx.appcompat.widget.AppCompatCheckedTextView: the framework CheckedTextView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Only this constructor exists here; the library class also has one- and three-argument ones.
 */
public class AppCompatCheckedTextView extends CheckedTextView {

    public AppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
