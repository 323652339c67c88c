/*
 * Builds its TextViewAutoSizer first, so the sizer's current minimum size and precision serve as
 * defaults for any missing attribute. It then applies the values from the layout and turns sizing
 * on or off.
 */
package widget.autosize;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shrinks its text to fit its width through a TextViewAutoSizer. The layout
 * attributes in AutoSizeAttributes.autoSizeAttrs are read by index: 0 the minimum text size, 1
 * the search precision, 2 whether sizing is on (on by default).
 */
public class ResizableTextView extends TextView {

    public TextViewAutoSizer autoSizer;

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoSizer = new TextViewAutoSizer(this);
        boolean sizeToFit = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AutoSizeAttributes.autoSizeAttrs);
            float minTextSize = a.getDimension(0, autoSizer.minTextSize);
            autoSizer.precision = a.getFloat(1, autoSizer.precision);
            sizeToFit = a.getBoolean(2, true);
            a.recycle();
            // The minimum is set after recycle and in pixels, since getDimension has already
            // converted the attribute to px.
            autoSizer.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }
        // Without attributes, sizing stays on.
        autoSizer.setEnabled(sizeToFit);
    }
}
