/*
 * Image view that keeps a checked flag and adds state_checked to its drawable state while checked.
 * Selectors and ListView choice modes can then treat it like any other Checkable.
 */
package it.norrelin.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Image view with a checked state. The state is added to the drawable state, so a selector with
 * state_checked items switches the image.
 */
public class CheckableImageView extends ImageView implements Checkable {

    public static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * A direct write to this public field skips refreshDrawableState, so the drawable shows the
     * new state only after something else refreshes it.
     */
    public boolean checked = false;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room to append
        // state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change triggers a refresh, so repeated calls with the same value do no work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
