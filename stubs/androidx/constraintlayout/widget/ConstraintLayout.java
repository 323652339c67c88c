// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: the project only finds, casts and shows or
// hides it, so it is a plain layout (a FrameLayout) here; constraint attributes are not applied.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
