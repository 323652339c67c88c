/*
 * Restores the state after a fade-out animation, whether it finished or was cancelled. It resets
 * the faded view to full opacity, hides the image view and clears the fragment's currentAnimator,
 * so an interrupted animation leaves the same state as a completed one.
 */
package app.checklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

public class FadeOutAnimatorListener extends AnimatorListenerAdapter {

    public final ChecklistFragment owner;

    public final View fadingView;
    public final ImageView imageView;

    public FadeOutAnimatorListener(ChecklistFragment owner, View fadingView, ImageView imageView) {
        this.owner = owner;
        this.fadingView = fadingView;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        fadingView.setAlpha(1f);
        imageView.setVisibility(View.GONE);
        owner.currentAnimator = null;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        fadingView.setAlpha(1f);
        imageView.setVisibility(View.GONE);
        owner.currentAnimator = null;
    }
}
