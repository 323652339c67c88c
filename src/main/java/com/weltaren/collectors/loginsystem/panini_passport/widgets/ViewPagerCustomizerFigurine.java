/*
 * A ViewPager whose swiping is switched off from construction: the constructor calls disable(),
 * and both touch handlers pass events on to ViewPager only while the view is enabled. setEnabled
 * also toggles clickable and focusable together with the enabled flag, and re-applies the current
 * page.
 */
package com.weltaren.collectors.loginsystem.panini_passport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerCustomizerFigurine extends ViewPager {

    public ViewPagerCustomizerFigurine(Context context, AttributeSet attrs) {
        super(context, attrs);
        disable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches are never intercepted, so child views keep receiving them
        if (isEnabled()) {
            // The super call still runs, so ViewPager sees the gesture, but its answer is dropped
            // in favour of the false below.
            super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // When disabled, false is returned without calling super, so ViewPager never scrolls
            // pages from a drag.
            return super.onTouchEvent(event);
        }

        return false;
    }

    public final void disable() {
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(enabled){
            setClickable(true);
            setFocusable(true);
        }else{
            setClickable(false);
            setFocusable(false);
        }
        // Re-selects the page already shown, with smooth scrolling, so the position is kept across
        // the toggle.
        final int currentItem = getCurrentItem();
        setCurrentItem(currentItem, true);
        super.setEnabled(enabled);
    }
}
