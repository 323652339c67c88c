// Stand-in for androidx.drawerlayout.widget.DrawerLayout: a FrameLayout whose children with a start/end
// (left/right) layout_gravity are drawers, hidden until opened and shown over the content when open; it
// tells its DrawerListener when a drawer opens or closes, and a tap on the content closes open drawers.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static final int STATE_IDLE = 0;

    private DrawerListener mListener;
    private final Set<View> mOpen = new HashSet<>();

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this deprecated single-listener setter exists here. The library also has
     * addDrawerListener and removeDrawerListener.
     */
    @Deprecated
    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public static String gravityToString(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    private int absoluteGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    boolean isDrawerView(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) return false;
        int absolute = absoluteGravity(gravity);
        return (absolute & (Gravity.LEFT | Gravity.RIGHT)) != 0 && absolute != Gravity.CENTER_HORIZONTAL;
    }

    public View findDrawerWithGravity(int gravity) {
        int wanted = absoluteGravity(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && absoluteGravity(((LayoutParams) child.getLayoutParams()).gravity) == wanted) {
                return child;
            }
        }
        return null;
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer != null && mOpen.contains(drawer);
    }

    public boolean isDrawerOpen(int gravity) {
        return isDrawerOpen(findDrawerWithGravity(gravity));
    }

    /**
     * animate is ignored, and the drawer appears at once. The listener gets one slide at 1, then
     * opened, then STATE_IDLE, whereas the library animates and reports dragging or settling
     * states along the way.
     */
    public void openDrawer(View drawerView, boolean animate) {
        if (drawerView == null || !isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        if (mOpen.add(drawerView)) {
            drawerView.setVisibility(VISIBLE);
            drawerView.bringToFront();
            requestLayout();
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 1f);
                mListener.onDrawerOpened(drawerView);
                mListener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityToString(gravity));
        }
        openDrawer(drawer, true);
    }

    public void closeDrawer(View drawerView) {
        if (mOpen.remove(drawerView)) {
            // A closed drawer is hidden as INVISIBLE rather than slid off screen as in the
            // library, so it takes up no visible space but keeps its layout.
            drawerView.setVisibility(INVISIBLE);
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 0f);
                mListener.onDrawerClosed(drawerView);
                mListener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityToString(gravity));
        }
        closeDrawer(drawer);
    }

    /** Every open drawer is closed, whatever peekingOnly says. */
    public void closeDrawers(boolean peekingOnly) {
        for (View drawer : new HashSet<>(mOpen)) {
            closeDrawer(drawer);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !mOpen.contains(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a drawer is open, a touch that starts outside every open drawer is taken by this
        // layout. onTouchEvent then closes all drawers on ACTION_UP, so content under the tap
        // never receives it.
        if (!mOpen.isEmpty() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (View drawer : mOpen) {
                if (ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight()
                        && ev.getY() >= drawer.getTop() && ev.getY() < drawer.getBottom()) {
                    return false;
                }
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mOpen.isEmpty()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                closeDrawers(false);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
