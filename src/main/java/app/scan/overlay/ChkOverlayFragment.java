/*
 * Shows one subview per state of a ChkStateMachine, replacing the previous subview each time
 * showStateView is called. If stateMachine has been set by the time onActivityCreated runs, that
 * callback links the machine back to this fragment, cancels its timer, resets it to Start and
 * makes a tap on the overlay call resumeSearch. The fade animations report to the
 * AnimationListener methods, which show or hide the root view. One ValueAnimator drives the scan
 * line in the Searching subview, and it is cancelled whenever the subview changes or the fragment
 * detaches.
 */
package app.scan.overlay;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine;

import app.camera.preview.ImageRecognitionActivity;
import app.scan.tasks.disambiguation.DisambiguationPagerAdapter;
import app.scan.tasks.disambiguation.PageIndicatorListener;

/**
 * Listens to both fade animations itself, so the root view's visibility follows when each
 * animation starts and ends rather than when it is started.
 */
public class ChkOverlayFragment extends Fragment implements Animation.AnimationListener {

    /** Fade in animation */
    public AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);

    /** Fade out animation */
    public AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);

    /** Animator for the scanner moving-scanline animation */
    public ValueAnimator scanAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

    /** Handle to current overlay view */
    public View currentOverlayView = null;

    /** State machine */
    public ChkStateMachine stateMachine = null;

    /**
     * Listeners and durations are set here, before any fade can run, because onAnimationEnd is
     * what hides the view after a fade-out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageRecognitionActivity activity = (ImageRecognitionActivity) (getActivity());

        // Add this to animation receivers
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);

        // Animation durations
        fadeInAnimation.setDuration(300);
        fadeOutAnimation.setDuration(300);
        // One sweep lasts 5000 ms and restarts forever with linear timing, so the sine in
        // ScanLineAnimatorListener moves the line through one full left-right cycle every five
        // seconds.
        scanAnimator.setDuration(5000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanAnimator.setInterpolator(new LinearInterpolator());

        // Apply
        if(stateMachine != null){

            // Fragment reference
            stateMachine.fragment = this;

            // Kill timers if any
            if(stateMachine.timer != null) {
                // The timer is cancelled before the reset so a pending timer cannot change the
                // state after Start is set.
                stateMachine.timer.cancel();
            }

            // Reset state machine
            stateMachine.setState(ChkStateMachine.State.Start);

            View view = getView();
            if(view != null) {
                // The whole overlay root is the tap target, so a tap anywhere on it resumes the
                // search.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateMachine.resumeSearch();
                    }
                });
            }
        }
    }

    /**
     * Making the view visible when the fade-in starts keeps it visible for the whole fade, not
     * only after the fade ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        View view = getView();
        if(fadeInAnimation == animation){
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Only a fade-out hides the view; when a fade-in ends, the visibility set in onAnimationStart
     * stays as it is.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        View view = getView();
        // A fade-out cut short by a fade-in reports its end later and must not hide the view.
        if(fadeOutAnimation == animation && view.getAnimation() != fadeInAnimation){
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the current state's subview from scratch, so the layouts inflated for the new
     * configuration are used.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(stateMachine == null){
            return;
        }

        // Re-layout the overlay
        showStateView(stateMachine.state);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view;
        // showStateView later casts this root to ViewGroup and adds subviews to it, so the
        // layout's root must be a ViewGroup.
        View inflated =  inflater.inflate(R.layout.fragment_chk_scan_overlay, container, false);
        return inflated;
    }

    /**
     * Unlinks the state machine and stops its timer so nothing calls back into this fragment after
     * detach; the scan-line listeners are dropped because they hold references to overlay views.
     */
    @Override
    public void onDetach() {

        // Remove fragment reference (activity)
        if(stateMachine != null){

            // State machine
            stateMachine.fragment = null;

            // Timers
            if (stateMachine.timer != null) {
                stateMachine.timer.cancel();
            }
        }

        // Stop moving the line
        if(scanAnimator != null) {
            scanAnimator.removeAllUpdateListeners();
            scanAnimator.cancel();
        }

        super.onDetach();
    }

    /**
     * Returns the new subview for desiredState, or null when the fragment is not added or the
     * state has no subview. The old view is removed and the animator stopped first, so at most one
     * subview and one scan-line listener are active. getView must be non-null whenever a layout is
     * built, because the root is cast and added to.
     */
    public final View showStateView(ChkStateMachine.State desiredState){

        // Get rootview (inflater's cast to that)
        ViewGroup rootView = (ViewGroup) (getView());

        // Remove from overlay
        if(currentOverlayView != null) {
            // A view that was never attached, or was already removed, has no parent, so the
            // removal is skipped.
            ViewGroup vg = ((ViewGroup)(currentOverlayView.getParent()));

            // Detach from whatever
            if(vg != null) {
                vg.removeView(currentOverlayView);
            }
        }

        // Stop moving the line
        if(scanAnimator != null) {
            // Listeners must be removed because each Searching state adds a new one; old listeners
            // would keep moving a scan line that is no longer shown.
            scanAnimator.removeAllUpdateListeners();
            scanAnimator.cancel();
        }

        View layout = null;
        // When the fragment is not added, no subview is built and currentOverlayView becomes null.
        if (getActivity() != null && isAdded()) {

            // inflate views
            LayoutInflater inflater = LayoutInflater.from((ImageRecognitionActivity)(getActivity()));

            int subviewId;

            // Tracking, CloudSearching and any other state not listed fall to default and leave
            // layout null, so the overlay stays empty for them.
            switch (desiredState){
                case Searching:
                    // ... inflate and animate scan line
                    layout = inflater.inflate(R.layout.chk_overlay_subview_searching, rootView, false);

                    ImageView scanIcon = (ImageView) (layout.findViewById(R.id.scanline));

                    if(scanIcon != null){
                        // The animator starts only when the scanline image exists; without that
                        // image it stays cancelled.
                        scanAnimator.addUpdateListener(new ScanLineAnimatorListener(this, scanIcon, layout));
                        scanAnimator.setTarget(scanIcon);
                        scanAnimator.start();
                    }

                    break;

                case Start:

                    subviewId = R.layout.chk_overlay_subview_start;
                    layout = inflater.inflate(subviewId, rootView, false);
                    break;

                case Found:
                // The found layout's lower label shows the scanned code.

                    subviewId = R.layout.chk_overlay_subview_found;
                    layout = inflater.inflate(subviewId, rootView, false);
                    if(layout != null) {
                        TextView labelView = (TextView) (layout.findViewById(R.id.lowerLabel));

                        if (labelView != null) {
                            // Unlike the Disambiguation case, this case does not check
                            // stateMachine, so Found must only be shown while a state machine is
                            // set.
                            labelView.setText(stateMachine.scanCode);
                        }
                    }
                    break;

                case NetError:

                    subviewId = R.layout.chk_overlay_subview_neterror;
                    layout = inflater.inflate(subviewId, rootView, false);
                    break;

                case Disambiguation: {

                    if (getActivity() != null) {

                        // A missing state machine leaves layout null, so nothing is added for this
                        // state.
                        if (stateMachine == null) {
                            break;
                        }

                        // Grab stuff
                        m.a.a outcomes = stateMachine.listener;
                        // The same activity was cast to ImageRecognitionActivity above, so this
                        // state needs an activity that can be cast to both types.
                        ScanCheckListActivity activity = ((ScanCheckListActivity) (getActivity()));

                        // Inflate / pick layout and content views
                        subviewId = R.layout.image_recognitor_overlay_subview_disambiguation;
                        layout = getLayoutInflater().inflate(subviewId, rootView, false);

                        // Pick up view pager from main container and create page adapter
                        ViewPager viewPager = layout.findViewById(R.id.image_recognitor_disambiguation_view_pager);
                        // The pager shows the data that ParseOutcomesTask stores in
                        // stateMachine.listener before it switches to Disambiguation.
                        DisambiguationPagerAdapter adapter = new DisambiguationPagerAdapter(activity, outcomes);

                        // Link view pager to adapter
                        viewPager.setAdapter(adapter);

                        // Indicator: Pick up page holder
                        ViewGroup pageIndicatorContainer = layout.findViewById(R.id.image_recognitor_disambiguation_page_indicator);
                        // This comes after setAdapter because PageIndicatorListener reads the
                        // pager's adapter count to inflate one indicator per page and marks the
                        // first one selected.
                        PageIndicatorListener listener = new PageIndicatorListener(pageIndicatorContainer, viewPager, R.layout.image_recognitor_page_indicator_element);

                        // Apply listener
                        viewPager.setOnPageChangeListener(listener);

                    }
                    break;
                }
                case NotFound: {

                    subviewId = R.layout.chk_overlay_subview_notfound;
                    layout = inflater.inflate(subviewId, rootView, false);
                    break;
                }
                default:
                    break;
            }
        }

        // Store current view
        currentOverlayView = layout;

        // Paint overlay if it exists
        if(layout != null) {
            // Add to overlay context
            rootView.addView(layout);
        }

        return layout;

    }
}
