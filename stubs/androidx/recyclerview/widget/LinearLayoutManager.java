// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: tells the RecyclerView stand-in to lay its
// items out in one vertical or horizontal line.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int mOrientation;
    boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(VERTICAL, false);
    }

    public LinearLayoutManager(int orientation, boolean reverseLayout) {
        // No range check here, unlike the library, whose constructor calls setOrientation and
        // throws on a bad value.
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            requestRebuild();
        }
    }

    @Override
    boolean isHorizontal() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    boolean isReversed() {
        return mReverseLayout;
    }
}
