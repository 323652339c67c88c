/*
 * Moves a scan screen between the states of the nested enum and keeps the overlay fragment and the
 * camera controller in step with each change. setState ignores repeats, drops any pending timed
 * transition, posts a fade of the fragment's view to the UI thread and switches scanning on or
 * off. It then schedules a fallback transition for states that should end on their own. Those
 * timer tasks call setState again from the timer's thread. resumeSearch is the entry back into
 * Searching from the idle and result states; nothing changes until a controller is set, while the
 * fragment is optional.
 */
package com.weltaren.collectors.scanChecklist.states;

import android.view.View;
import android.view.ViewGroup;

import app.camera.preview.ImageRecognitionActivity;
import m.a.a;
import m.a.c_2;
import app.scan.overlay.ChkOverlayFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ChkStateMachine {
	public ChkOverlayFragment fragment;
	public ImageRecognitionActivity controller;
	public String scanCode = null;
	public c_2 product = null;
	public a listener;
	/**
	 * Starts as Invalid so that the first call with any real state passes the inequality check in
	 * setState.
	 */
	public State state = State.Invalid;
	/**
	 * A new Timer is created on every transition, because a cancelled java.util.Timer cannot
	 * schedule further tasks.
	 */
	public Timer timer = new Timer();
	
	public ChkStateMachine(ImageRecognitionActivity controller) {
		super();
		this.controller = controller;
	}

	/**
	 * Delays are in milliseconds, as Timer.schedule expects. retryDelay sends NetError, Found and
	 * NotFound back to Start, notFoundDelay ends Searching and CloudSearching in NotFound, and
	 * startDelay ends Launch in Start.
	 */
	public long retryDelay = 5000;
	public long notFoundDelay = 7000;
	public long startDelay = 10000;
	
	public void setState(final State nstate) {
		// Asking for the current state does nothing, so a pending timer keeps its original
		// deadline; calling setState(Searching) while already Searching does not restart the 7000
		// ms countdown.
		if(nstate != state) {
			if(controller == null)
				return;
		
			// Cancelling first stops a fallback scheduled by the previous state from firing after
			// this change.
			timer.cancel();
			timer = new Timer();
			
			if(fragment != null) {
				// The fade runs on the UI thread because setState can be called from a Timer
				// thread.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if(fragment != null && fragment.isAdded()) {
							// A non-null result means this state has its own view: fade the
							// overlay in if hidden or fading out. Otherwise fade it out if it is showing.
							if(fragment.showStateView(nstate) != null) {
								if(((ViewGroup)fragment.getView()).getVisibility() != View.VISIBLE
										|| (fragment.getView().getAnimation() == fragment.fadeOutAnimation && !fragment.fadeOutAnimation.hasEnded())) {
									final View view = fragment.getView();
									fragment.fadeInAnimation.reset();
									view.clearAnimation();
									view.setVisibility(View.VISIBLE);
									view.startAnimation(fragment.fadeInAnimation);
								}
							} else {
								if(((ViewGroup)fragment.getView()).getVisibility() == View.VISIBLE) {
									final View view = fragment.getView();
									fragment.fadeOutAnimation.reset();
									view.clearAnimation();	
									view.startAnimation(fragment.fadeOutAnimation);
								}
							}
						}
					}
				};
				// Posting is skipped when the fragment is detached, and the runnable checks again
				// because the fragment may detach before it runs.
				if(fragment.getActivity() != null && fragment.isAdded()) {
					fragment.getActivity().runOnUiThread(runnable);
				}
			}
			
			// Only Searching turns scanning on; every other listed state turns it off, and Invalid
			// falls to default and leaves it as it was.
			switch (nstate) {
				case Start:
					controller.setScanning(false);
					break;
				case Launch:
					controller.setScanning(false);
					timer.schedule(new TimerTask() {@Override
						public void run() {
							setState(State.Start);
						}}, startDelay);
					break;
				case CloudSearching:
					controller.setScanning(false);
					// Chained with NotFound, an unanswered cloud search returns to Start without
					// further calls after 7000 + 5000 = 12000 ms by default.
					timer.schedule(new TimerTask() {@Override
						public void run() {
							setState(State.NotFound);
						}}, notFoundDelay);
					break;
				case Tracking:
					controller.setScanning(false);
					break;
				case Searching:
					controller.setScanning(true);
					timer.schedule(new TimerTask() {@Override
						public void run() {
							setState(State.NotFound);
						}}, notFoundDelay);
					break;
				case NetError:
					controller.setScanning(false);
					timer.schedule(new TimerTask() {@Override
						public void run() {
							setState(State.Start);
						}}, retryDelay);
					break;
				case Found:
					controller.setScanning(false);
					timer.schedule(new TimerTask() {@Override
						public void run() {
							setState(State.Start);
						}}, retryDelay);
					break;
				case NotFound:
					controller.setScanning(false);
					timer.schedule(new TimerTask() {@Override
						public void run() {
							setState(State.Start);
						}}, retryDelay);
					break;
				case Disambiguation:
					controller.setScanning(false);
					break;
				default:
					break;
			}
			
			// The new state is recorded only after the switch, so during the switch state still
			// holds the previous value.
			state = nstate;
		}
	}
	
	/**
	 * Start, Found, NotFound, NetError and Disambiguation move to Searching; Launch, Tracking,
	 * Searching, CloudSearching and Invalid are left unchanged.
	 */
	public void resumeSearch() {
		switch (state) {
		case Start:
			setState(State.Searching);
			break;
		case Found:
			setState(State.Searching);
			break;
		case NotFound:
			setState(State.Searching);
			break;
		case NetError:
			setState(State.Searching);
			break;
		case Disambiguation:
			setState(State.Searching);
			break;

		default:
			break;
		}
	}
	
	public static enum State {
		Invalid, Start, Launch, Tracking, Searching, Found, NotFound, NetError, Disambiguation, CloudSearching;
	}
}
