/*
 * Clears the fragment's currentAnimator when an animation ends or is cancelled, so the fragment
 * can tell that no animation is running.
 */
package app.checklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ClearAnimatorListener extends AnimatorListenerAdapter {

    public final ChecklistFragment owner;

    public ClearAnimatorListener(ChecklistFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        owner.currentAnimator = null;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        owner.currentAnimator = null;
    }
}
