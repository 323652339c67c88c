/*
 * Overlay fragment that shows one sub-view per scan state of a ChkStateMachine and fades itself in
 * or out. The state machine must be attached through attachToStateMachine before
 * onActivityCreated. That method then registers this fragment as the machine's GUI, starts it in
 * Start and turns any tap on the overlay into eventTapped. Each enteringState call swaps the
 * sub-view inside the root layout, fades the overlay in when a sub-view exists and out when none
 * does, and reports the state name to the hosting ARCodeSDKActivity. onDetach unregisters the GUI.
 */
package com.weltaren.collectors.scanChecklist.states;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.weltaren.collectors.R;

import it.norrelin.arcodesdk.ARCodeSDKActivity;
import it.norrelin.arcodesdkInternal.ARCodeApplication;
import it.norrelin.arcodesdkInternal.ARStateMachine;
import it.norrelin.arcodesdkInternal.ARStateMachineGUI;

public class ChkScanOverlay extends Fragment implements ARStateMachineGUI, Animation.AnimationListener{
	
	/**
	 * Set in onActivityCreated; while it is still null, enteringState ignores every state change.
	 */
	ARCodeApplication app = null;
	
	AlphaAnimation _fadeinAnimation = new AlphaAnimation(0.0f,1.0f);
	AlphaAnimation _fadeoutAnimation = new AlphaAnimation(1.0f,0.0f);;
	
	/**
	 * The only sub-view currently added to the root; rebuildSubViewForState removes it before
	 * adding the next one.
	 */
	View _currentSubView = null;
	
	private ChkStateMachine _stateMachine = null;
	
    public ChkScanOverlay() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chk_scan_overlay, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	ARCodeSDKActivity sdkActivity = (ARCodeSDKActivity) getActivity();
    	app = sdkActivity.getARCodeApplication();
    	
    	_fadeinAnimation.setAnimationListener(this);
		_fadeoutAnimation.setAnimationListener(this);
		
		// Both fades last 300 ms.
		_fadeinAnimation.setDuration(300);
		_fadeoutAnimation.setDuration(300);
		
		// Without an attached state machine, no GUI is registered and taps do nothing.
		if (_stateMachine != null) {
			_stateMachine.setGui(this);
			_stateMachine.setState(ARStateMachine.State.Start);
			View v = getView();
			if (v != null) v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_stateMachine.eventTapped(null);
				}
			});
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Inflates the current state's sub-view again so its layout matches the new configuration;
        // overlay visibility is left as it is.
        if (_stateMachine != null) 
        	rebuildSubViewForState(_stateMachine.getState());
        
    };
    
    private View rebuildSubViewForState(ARStateMachine.State state) {
    	ViewGroup v = (ViewGroup)getView();
    	
    	// The old sub-view is detached from whatever parent holds it, so the root never keeps two
    	// state views at once.
    	if (_currentSubView != null) {
    		ViewGroup parent = (ViewGroup)_currentSubView.getParent();
    		if (parent != null) parent.removeView(_currentSubView);
    	}
    	
    	View sv = subViewForState(state);
    	_currentSubView = sv;
    	
    	
    	// A null sub-view (no layout for the state, or the fragment not added) leaves the root
    	// empty; enteringState then fades the overlay out.
    	if (sv != null) {    		
    		v.addView(sv);
    	}
    	
    	return sv;
    	
    }
    
	@Override
    public void onDetach() {
		// Unregistering keeps the state machine from calling back into a fragment that has no
		// activity.
		if (_stateMachine != null) {
			_stateMachine.setGui(null);
		}
		super.onDetach();
    	
    }
	
	private View subViewForState(ARStateMachine.State s) {
		// Returns null when detached, so callers treat the state as having no view.
		if (getActivity() == null) return null;
		if (isAdded() == false) return null;
		
		View v = null;	
		ViewGroup root = (ViewGroup)getView();
		ARCodeSDKActivity sdkActivity = (ARCodeSDKActivity)getActivity();
		
		LayoutInflater li = LayoutInflater.from(sdkActivity);
		
		switch (s) {
		case Start: {
			v = li.inflate(R.layout.chk_overlay_subview_start,root, false);
		}break;
		// Found and Tracking share one layout whose lower label shows the state machine's positive
		// message.
		case Found: 
		case Tracking:
		{
			v = li.inflate(R.layout.chk_overlay_subview_found,root, false);
			
			if (v != null) {
				TextView stick = (TextView)v.findViewById(R.id.lowerLabel);
				if (stick != null) {
					stick.setText(_stateMachine.getPositiveMessage());
				}
			}			
		}break;
		case NotFound: {			
			v = li.inflate(R.layout.chk_overlay_subview_notfound,root, false);
		}break;
		
		case NetError: {
			v = li.inflate(R.layout.chk_overlay_subview_neterror,root, false);
		}break;
			
		
		// The disambiguation view is built by the hosting activity from the campaigns the state
		// machine lists.
		case Disambiguation: {
			v = createDisambiguator(root);
		}break;
		}
		
		return v;
	}
	
	private View createDisambiguator (ViewGroup parent) {
		if (getActivity() == null || _stateMachine == null) return null;
		
		ARCodeSDKActivity sdkActivity = (ARCodeSDKActivity)getActivity();
		return sdkActivity.createDisambiguationView(parent, _stateMachine.getCampaignsToDisambiguate());
	}
	
	protected void fadeInIfNeeded() {
		ViewGroup v = (ViewGroup)getView();
		// This only fades when hidden or fading out, so a repeated state does not restart the animation.
		if (v.getVisibility() != View.VISIBLE
				|| (v.getAnimation() == _fadeoutAnimation && !_fadeoutAnimation.hasEnded())) {
			fadeIn();
		}
	}
	
	protected void fadeOutIfNeeded() {
		ViewGroup v = (ViewGroup)getView();
		if (v.getVisibility() == View.VISIBLE) {
			fadeOut();
		}		
	}
	
	private void fadeIn() {
		View v = getView();
		// Resetting first lets the same animation object start again from its beginning; the view
		// is made visible before starting so the fade is drawn.
		_fadeinAnimation.reset();
		v.clearAnimation();
		v.setVisibility(View.VISIBLE);
		v.startAnimation(_fadeinAnimation);
	}
	
	private void fadeOut() {
		View v = getView();
		// Unlike fadeIn, this does not change visibility; onAnimationEnd hides the view once the
		// fade-out finishes.
		_fadeoutAnimation.reset();
		v.clearAnimation();
		v.startAnimation(_fadeoutAnimation);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		View v = getView();
		// The animation is matched by identity, so only the fade-out hides the view; a fade-out
		// cut short by fadeIn reports its end later and must not hide the view again.
		if (_fadeoutAnimation == animation && v.getAnimation() != _fadeinAnimation) {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		View v = getView();
		if (_fadeinAnimation == animation) {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void enteringState(ARStateMachine.State state) {
		// Each guard returns before any view is touched when the fragment is not yet set up or not
		// attached.
		if (app == null) return;
		if (getActivity() == null) return;
		if (isAdded() == false) return;
		
		View v = rebuildSubViewForState(state);		
		
		/* MANAGE OVERLAY VISIBILITY */
		if (v != null) fadeInIfNeeded();
		else fadeOutIfNeeded();
		
		if (state == ARStateMachine.State.Found) {
			updateProgress(0);
		}
		
		ARCodeSDKActivity sdkActivity = (ARCodeSDKActivity)getActivity();
		// The name reported is the state machine's current state, read again here rather than
		// taken from the argument.
		if (sdkActivity != null && _stateMachine != null) {
			
			
			sdkActivity.overlayStateChanged(_stateMachine.getState().name());
			
		}
		
	}
				
	@Override
	public void attachToStateMachine(ARStateMachine stateMachine) {
		// The cast means only a ChkStateMachine can be attached; getPositiveMessage and
		// getCampaignsToDisambiguate depend on that type.
		_stateMachine = (ChkStateMachine)stateMachine;		
	}
	
	@Override
	public void resetProgress() {
	}
	
	@Override
	public void updateProgress(double percentage) {		
		
	}
	
	@Override
	public void runOnUiThread(Runnable r) {
		// When the fragment is not attached, the runnable is dropped rather than queued.
		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(r);
		}
		
	}

	@Override
	public void showModeSelector() {		
	}
	
	@Override
	public void hideModeSelector() {		
	}
	
	@Override
	public void hideBanner() {		
	}
	
	

}
