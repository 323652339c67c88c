/*
 * Runs the sticker checklist screen: a grid of the collection's stickers with four view modes,
 * section and group filters, counters, sharing, a zoom preview and a two-way sync with the server.
 * onResume builds a new ChecklistAdapter, then applies the mode through setFilter and the section
 * and group through setSectionFilters, and those two methods show or hide the option rows, move
 * the grid and sync button, and set the toolbar title. The fields filter, sectionFilter and
 * subSectionFilter are the shared state; they are mirrored into the fragment arguments, the saved
 * instance state, the adapter and the host activity. syncChecklist fetches the server checklist,
 * merges it into the local metadata, and then calls syncCollection, which sends the full local
 * state back.
 */
package app.checklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.missingStickers.ProductBrowsing.MSProductActivity;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.ui.collection.CollectionBaseFragment;
import app.i18n.LanguageManager;
import app.analytics.AppHelper;
import app.analytics.AnalyticsTracker;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import app.zalletia.ZalleTiaFragment;
import auth.AuthService;
import auth.gigya.GigyaAuthService;
import auth.passport.login.PassportLoginFragment;
import app.login.callbacks.CreateChecklist;
import app.login.callbacks.UpdateChecklistForce;
import m.a.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Check list handles the list of categories and status
 * by fetching the data collection
 */
public class ChecklistFragment extends CollectionBaseFragment implements
		View.OnClickListener, // View.onClick()
		SectionSelectorFragment.SectionSelectorListener,
		GroupSelectorFragment.GroupSelectorListener
{

	public static final int NO_VALUE = 0;
	/**
	 * View mode, used by onClick as 0 to 3. The title keys chosen in setFilter are all (0), got
	 * (1), missing (2) and swap (3). Any other value is handled like 1 in setFilter and shares
	 * nothing in onShare.
	 */
	public int filter = 0;
	/**
	 * "*all*" is the sentinel for no section restriction. Any other value is a category key, which
	 * setSectionFilters looks up with collection.getName and passes to adapter.sectionFilter.
	 */
	public String sectionFilter = "*all*";
	/**
	 * Group key within sectionFilter, using the same "*all*" sentinel. The adapter receives it as
	 * groupFilter, and the group selector receives it as selectedGroup.
	 */
	public String subSectionFilter = "*all*";
	public ChecklistAdapter adapter;
	/**
	 * Owned fraction from 0 to 1, computed in updateStats. For example, 150 owned out of 600
	 * stickers gives 0.25, which is shown as 25%.
	 */
	public double gotPercent = 0;

	// Zoom

	public Animator currentAnimator;
	/**
	 * Duration of both zoom directions, read from the platform's short animation time in
	 * onCreateView.
	 */
	public int shortAnimTime;
	/**
	 * Bounds of the touched thumbnail in fragment_container coordinates. The zoom-in widens or
	 * heightens them to match the expanded aspect ratio, and the next zoom-out animates back to
	 * them, so a release relies on the bounds left by the last press.
	 */
	public final Rect startBounds = new Rect();
	/**
	 * Start scale of the last zoom-in. The zoom-out shrinks the expanded copy back to this scale.
	 */
	public float expandScale;


	/**
	 * Listener the adapter reports to: it keeps this fragment for the adapter's refresh hooks and
	 * gets the touches on a cell's image (true on press, false on release)
	 */
	public abstract class CellListener implements ChecklistAdapter.CellActionListener {
		public final ChecklistFragment fragment = ChecklistFragment.this;

		public abstract void onImageTouch(ImageView imageView, c_2 sticker, boolean preview);
	}

	/**
	 * Called by the adapter after each refresh, so the statistics follow the changed counts
	 */
	public void onListRefreshed() {
		updateStats();
	}

	/**
	 * Handles the share button of the toolbar
	 */
	@Override
	public void onShareClicked() {
		// onShare acts only for filters 1 to 3. setFilter hides the share button in mode 0.
		onShare();
	}

	/**
	 * Function that handles toolbar events
	 *
	 * @param type - The type of event
	 */
	@Override
	public void handleToolbarEvent(ViewHeaderToolbar.TOOLBAR_EVENT_TYPE type) {

		// BACK finishes the whole host activity instead of popping this fragment. Every other
		// event type goes to the base class.
		if (type == ViewHeaderToolbar.TOOLBAR_EVENT_TYPE.BACK) {
			activity.finish();

		} else {
			super.handleToolbarEvent(type);
		}
	}

	/*
		Sub Function that handles layout of @grid on divider

		@below: define if the grid need to be to the below of the divider or not!
	 */
	public final void layoutGridBelowDivider(boolean below) {
		// getView() is not checked here, so this may only run while the view exists. Both callers,
		// hideOptionBar and setFilter, check for that first.
		View gridView = this.getView().findViewById(R.id.checklistGridVIew);
		if (gridView != null) {

			// The cast requires the grid's parent layout to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
			if (below) {

				// With below set, the grid sits under the divider of the visible option bar.
				// Otherwise it is anchored under stats_list, which closes the gap left when
				// hideOptionBar hides the bar and divider.
				layoutParams.removeRule(RelativeLayout.BELOW);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.divider);
			} else {
				layoutParams.removeRule(RelativeLayout.BELOW);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.stats_list);
			}
			gridView.setLayoutParams(layoutParams);
		}
	}

	/*
		Sub Function that handles layout of @sync_Button
		@above: define if the button need to be to the above of the main option Container or not!
	 */
	public final void layoutSyncButton(boolean above) {
		View syncButton = this.getView().findViewById(R.id.sync_button);
		if (syncButton != null) {

			// The cast requires the sync button's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) syncButton.getLayoutParams();
			if (above) {

				// Each branch removes the rule the other branch adds, so the button keeps a single
				// vertical anchor: either above the two-button container or at the parent's
				// bottom.
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.ABOVE, R.id.checklist_buttons_container);
			} else {
				layoutParams.removeRule(RelativeLayout.ABOVE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			}
			syncButton.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Function hideOptionBar
	 * handles the toggle to hide OptionBar && grid rule
	 */
	public final void hideOptionBar() {

		// Returns early when the view does not exist yet or is already destroyed, because the
		// views touched below belong to it.
		if (getView() == null) return;

		View optionBar = this.getView().findViewById(R.id.option_bar);
		if (optionBar != null) {
			optionBar.setVisibility(View.GONE);
			// The divider is hidden together with the bar, and the grid is moved up under
			// stats_list.
			this.getView().findViewById(R.id.divider).setVisibility(View.GONE);
			layoutGridBelowDivider(false);
		}
	}

	/**
	 * Function hideFilterOption
	 * handles the toggle of certain option item
	 */
	public final void hideFilterOption(int optionResourceID) {

		// Safe to call before the view exists or after it is gone; in both cases nothing changes.
		if (getView() == null) return;

		View optionItem = this.getView().findViewById(optionResourceID);
		if (optionItem != null)
			optionItem.setVisibility(View.GONE);

		// The container holding the missing-sticker and swap buttons is hidden once both are GONE,
		// and the sync button then drops to the bottom. These views are looked up through the
		// activity, not the fragment view. When a mode hides options in sequence, only the last
		// call's placement of the sync button counts.
		if (activity != null &&
				activity.findViewById(R.id.option_swap_area).getVisibility() == View.GONE &&
				activity.findViewById(R.id.option_missing_sticker).getVisibility() == View.GONE) {
			activity.findViewById(R.id.checklist_buttons_container).setVisibility(View.GONE);
			layoutSyncButton(false);
		} else {
			layoutSyncButton(true);
		}
	}

	/**
	 * Function showSectionList
	 * Handles the opening of the section selector
	 */
	public final void showSectionList() {

		// Switch to the section list fragment
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The selector is added on top of fragment_container rather than replacing it, with a
		// back-stack entry. Back therefore returns here, and the choice comes back through
		// SectionSelectorListener.
		SectionSelectorFragment list = new SectionSelectorFragment();
		list.selectedSection = sectionFilter;
		list.listener = this;
		list.collection = collection;
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.fragment_container, list);
		transaction.addToBackStack("SectionListFragment");
		// A plain commit is used, so this must run before the host saves its state. It is reached
		// from onClick and onResume.
		transaction.commit();
	}

	/**
	 * Select one of the filters to show
	 */
	public void setFilter(int value) {
		// Update the filter
		filter = value;
		// Kept in the arguments too, which onResume applies again
		if (getArguments() != null) getArguments().putInt("currentFilter", filter);

		// Update the adapter
		if (adapter != null) {
			// The adapter applies the new mode on refresh. Before onResume has created the
			// adapter, only the field and the arguments change.
			adapter.filterMode = filter;
			adapter.refresh();
		}

		// Update the checkbox
		View view = getView();
		if (view != null) {
			// Exactly one of the four check marks is visible for modes 0 to 3. Any other value
			// shows none of them.
			getView().findViewById(R.id.celo_manca_all_box_selectd).setVisibility(filter == 0 ? View.VISIBLE : View.GONE);
			getView().findViewById(R.id.celo_manca_celo_box_selectd).setVisibility(filter == 1 ? View.VISIBLE : View.GONE);
			getView().findViewById(R.id.celo_manca_manca_box_selectd).setVisibility(filter == 2 ? View.VISIBLE : View.GONE);
			getView().findViewById(R.id.celo_manca_scambio_box_selectd).setVisibility(filter == 3 ? View.VISIBLE : View.GONE);
		}


		// Update UI according to filter
		if (filter == 0) {

			// show filters
			showFilterOption(R.id.option_section_filter);

			// Show the sub section filter
			ArrayList<String> subSections = collection.getCategoryChildren(sectionFilter);
			if (subSections != null && subSections.size() != 0) { // section has subsection values -> show
				showFilterOption(R.id.option_subsection_filter);

			} else {
				showFilterOption(R.id.option_subsection_filter);
			}

			// hide option buttons
			hideFilterOption(R.id.option_missing_sticker);
			hideFilterOption(R.id.option_swap_area);

			// Restores the option bar, the divider and the grid anchor, undoing hideOptionBar from
			// the other modes.
			if (getView() != null) {
				View optionBar = getView().findViewById(R.id.option_bar);
				if (optionBar != null) {
					optionBar.setVisibility(View.VISIBLE);
					getView().findViewById(R.id.divider).setVisibility(View.VISIBLE);
					layoutGridBelowDivider(true);
				}
			}

			// Set title
			activity.toolbar.
					setTitle(
							LanguageManager.getInstance().translate("label.checklist.label.title")
									.concat(" - ")
									.concat(LanguageManager.getInstance().translate("checklist.filter.all"))
					);


			// hide share button
			if (activity != null) {

				// The cast requires the toolbar to be a LinearLayout. The share button is hidden
				// in mode 0 because onShare has nothing to share for filter 0.
				LinearLayout toolbar = (LinearLayout) activity.toolbar;

				if (toolbar != null) {

					View shareButton = toolbar.findViewById(R.id.btn_share);
					if (shareButton != null)
						shareButton.setVisibility(View.INVISIBLE);
				}
			}

		} else if (filter == 2) {

			// Look up the store app code and the product id
			String currentLang = LanguageManager.getInstance().currentLanguage;
			String currentCountry = Countries.getInstance().selectedCountry;
			StoreAvailabilityCache cache = StoreAvailabilityCache.getInstance();
			cache.getAppCode(currentCountry, currentLang);
			cache.hasUnusedAppCode(currentCountry, currentLang);

			if (getView() != null) {

				String paniniID = ((MyApplication) this.getActivity().getApplication()).collection.collection
						.t("panini_id");

				if (paniniID != null) {
					paniniID.trim().equalsIgnoreCase("");
				}
			}

			// Hide
			hideFilterOption(R.id.option_section_filter);
			// Missing mode hides every option row, then hideOptionBar moves the grid up under
			// stats_list.
			hideFilterOption(R.id.option_subsection_filter);
			hideFilterOption(R.id.option_missing_sticker);
			hideFilterOption(R.id.option_swap_area);
			hideOptionBar();

			// Set title
			activity.toolbar.
					setTitle(
							LanguageManager.getInstance().translate("label.checklist.label.title")
									.concat(" - ")
									.concat(LanguageManager.getInstance().translate("checklist.filter.missing"))
					);

			// show option
			showShareButton();

		} else if (filter == 3) {

			// check if the swap area should be shown
			boolean showZalleTia = false;
			// The swap option is shown only when the collection's "celomanca" entry holds
			// "attiva_scambio" with a value of 1. A missing collection, entry or key, or any other
			// value, keeps it hidden.
			if (this.collection != null) {

				c_2 dict_collection = this.collection.collection;
				if (dict_collection != null) {
					c_2 celomancadict = dict_collection.optJSONObject("celomanca");
					if (celomancadict != null && celomancadict.b.containsKey("attiva_scambio")) {

						int val = celomancadict.optInt("attiva_scambio", 0);
						showZalleTia = (val == 1);
					}
				}
			}

			// hide
			hideFilterOption(R.id.option_section_filter);
			hideFilterOption(R.id.option_subsection_filter);
			hideFilterOption(R.id.option_missing_sticker);

			// showFilterOption on the swap area also makes the button container visible and puts
			// the sync button above it.
			if (showZalleTia) {
				showFilterOption(R.id.option_swap_area);
			} else {
				hideFilterOption(R.id.option_swap_area);
			}


			hideOptionBar();

			// Set title
			activity.toolbar.
					setTitle(
							LanguageManager.getInstance().translate("label.checklist.label.title")
									.concat(" - ")
									.concat(LanguageManager.getInstance().translate("checklist.filter.swap"))
					);

			// show option
			showShareButton();

		} else {

			// hide all
			hideFilterOption(R.id.option_section_filter);
			hideFilterOption(R.id.option_subsection_filter);
			hideFilterOption(R.id.option_missing_sticker);
			hideFilterOption(R.id.option_swap_area);
			hideOptionBar();

			// show option
			showShareButton();

			// Set title
			activity.toolbar.
					setTitle(
							LanguageManager.getInstance().translate("label.checklist.label.title")
									.concat(" - ")
									.concat(LanguageManager.getInstance().translate("checklist.filter.got"))
					);


		}

		// Store the filter in the activity
		CollectionActivity collectionActivity = (CollectionActivity) this.getActivity();
		// Keeps the current mode on the host. The cast requires the host to be a
		// CollectionActivity; a null host skips the update.
		if (collectionActivity != null) collectionActivity.checklistFilter = filter;

	}

	/**
	 * Select one of the filters to show
	 */
	public void setSectionFilters(String category, String key) {

		// Null arguments become the "*all*" sentinel, so the equals calls below cannot fail and
		// the arguments never store null.
		if (category == null) category = "*all*";
		if (key == null) key = "*all*";

		sectionFilter = category;
		subSectionFilter = key;
		// Written to the arguments because onResume reads the filters back from there.
		if (getArguments() != null) {
			getArguments().putString("currentSectionFilter", category);
			getArguments().putString("currentSubSectionFilter", key);
		}

		// Update category UI
		if (getView() != null) {
			// The sentinel shows the translated "all" label; any other key shows its name from the
			// collection.
			TextView button = (TextView) getView().findViewById(R.id.section_button);
			if (category.equals("*all*")) {
				button.setText(LanguageManager.getInstance().translate("checklist.section.button.all"));

			} else {
				button.setText(collection.getName(category));
			}

			// Update key UI
			button = (TextView) getView().findViewById(R.id.subsection_button);
			if (key.equals("*all*")) {
				button.setText(LanguageManager.getInstance().translate("checklist.section.button.all"));

			} else {
				button.setText(collection.getName(key));
			}

			// Show key filter UI if the category contains sub-filters
			ArrayList<String> groups = collection.getCategoryChildren(category);
			// Only shows the subsection row, never hides it. It is hidden by the setFilter
			// branches of the other modes.
			if (groups != null && groups.size() != 0) {
				showFilterOption(R.id.option_subsection_filter);
			}
		}

		// Update list
		if (adapter != null) {
			// Both keys are pushed together and a single refresh re-filters the grid. Before
			// onResume creates the adapter, only the fields and arguments change.
			adapter.sectionFilter = category;
			adapter.groupFilter = key;
			adapter.refresh();
		}

	}

	/**
	 * Sub Function showFilterOption
	 */
	public final void showFilterOption(int optionResourceID) {

		if (getView() == null) return;

		View optionItem = this.getView().findViewById(optionResourceID);
		if (optionItem != null)
			optionItem.setVisibility(View.VISIBLE);

		// The swap area always shows the container. The missing-sticker option shows it only when
		// an activity is attached. Any other option sends the sync button to the bottom.
		if (optionResourceID == R.id.option_swap_area || (optionResourceID == R.id.option_missing_sticker && activity != null)) {
			activity.findViewById(R.id.checklist_buttons_container).setVisibility(View.VISIBLE);
			layoutSyncButton(true);
		} else {
			layoutSyncButton(false);
		}
	}

	/**
	 * Sub Function showShareButton
	 */
	public final void showShareButton() {

		if (activity != null) {

			LinearLayout toolbar = (LinearLayout) activity.toolbar;

			if (toolbar != null) {

				View shareButton = toolbar.findViewById(R.id.btn_share);
				if (shareButton != null)
					shareButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sub Function showSyncButton
	 */
	public final void showSyncButton() {
		if (getView() != null) {
			// In this file, only setLoading(true) makes the sync button visible; setLoading(false)
			// hides it again.
			getView().findViewById(R.id.sync_button).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Animate the Rotate Sync loader
	 */
	public final void animateSyncButton(boolean v) {
		if (getView() != null) {
			View syncButton = getView().findViewById(R.id.sync_button);
			if (syncButton == null) return;
			if (v) {

				// One full turn around the button's centre every 1000 ms, repeated without end at
				// constant speed. clearAnimation in the else branch is what stops it.
				RotateAnimation rotateAnimation = new RotateAnimation(
						0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f
				);
				rotateAnimation.setDuration(1000);
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setRepeatMode(Animation.RESTART);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				rotateAnimation.setFillAfter(true);
				syncButton.startAnimation(rotateAnimation);
			} else {
				syncButton.clearAnimation();
			}
		}
	}

	/**
	 * Listener for the checklist synchronization
	 */

	public interface SyncListener {

		/**
		 * For one attempt, syncChecklist reports at most one of these. The early returns, and a
		 * login that never completes, report neither.
		 */
		void onSyncChecklistSuccess();

		void onSyncChecklistFailed();
	}


	/**
	 * Function that Synchronize the collection progress with the server
	 *
	 * @param createNewChecklist - whether to show the login when the user is not logged in
	 * @param listener           - the listener for the sync asynchronous actions
	 */
	public void syncChecklist(boolean createNewChecklist, final SyncListener listener) {

		// Does nothing at all, and never calls the listener, when the collection does not have the
		// celomanca feature active.
		if (!Collection.isCelomancaActive(this.collection.collection)) return;

		// Show the loading state
		this.setLoading(true);

		// Get current session if logged in
		AuthService authService = LoginFactory.getInstance().getLoginHandler();
		// Without a logged-in session, the loader is switched off again. With createNewChecklist
		// false the method stops silently; otherwise it opens a login and retries with false, so a
		// retry never opens a second login.
		if (authService == null || !authService.isLoggedIn()) {

			if (!createNewChecklist) {
				this.setLoading(false);
				return;
			}

			this.setLoading(false);

			// Show the login
			if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginGigya) {

				AnalyticsTracker.trackScreen(getActivity(), "GigyaLoginView");

				// The Gigya session id is used both as the screen-set name and as its "screenSet"
				// parameter.
				String session_id = GigyaAuthService.getInstance().sessionId;

				Map<String, Object> gigyaParams = new HashMap<String, Object>();
				gigyaParams.put("screenSet", session_id);
				gigyaParams.put("startScreen", "gigya-login-screen");
				gigyaParams.put("lang", LanguageManager.getInstance().currentLanguage);
				gigyaParams.put("deviceType", "mobile");
				Gigya<GigyaAccount> gigya = Gigya.getInstance(GigyaAccount.class);
				// A successful login retries the sync. Cancelling only calls the base
				// implementation, so the listener is never told.
				gigya.showScreenSet(session_id, false, true, gigyaParams, new GigyaPluginCallback<GigyaAccount>() {

					@Override
					public void onCanceled() {
						super.onCanceled();
					}

					@Override
					public void onLogin(GigyaAccount gigyaAccount) {
						super.onLogin(gigyaAccount);
						ChecklistFragment.this.syncChecklist(false, listener);
					}
				});


			}

			// Checked separately from the Gigya branch; a single login type matches at most one of
			// them.
			if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginPassport) {

				PassportLoginFragment authenticationFragment = new PassportLoginFragment();
				authenticationFragment.callback = new PassportLoginFragment.LoginListener() {

					@Override
					public void onLoginSuccess() {
						// As after the Gigya login: retry once, without showing the login again.
						ChecklistFragment.this.syncChecklist(false, listener);
					}
				};

				// Switch to the login page
				FragmentManager fm = this.getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.fragment_container, authenticationFragment);
				transaction.addToBackStack("login_frgment");
				// commitAllowingStateLoss lets the login open even if the host has already saved
				// its state.
				transaction.commitAllowingStateLoss();
			}

			// No collection to sync
			return;
		}

		// The SKU identifies this collection's checklist on the server for the fetch below.
		String sku = this.collection.getSku();

		CeloMancaServices.getInstance(this.getActivity().getApplicationContext())
				.fetchChecklist(sku, new CeloMancaServices.CallbackListener() {

					// On succes
					@Override
					public void onSuccess(Object response) {

						final c_2 checklist = (c_2) response;
						// A null or empty response means the server has no checklist yet. The code
						// creates one, then sends the local values through syncCollection, and
						// stops there without the merge below.
						if (checklist == null || checklist.length() <= 0) {

							// Create the checklist on the server
							CeloMancaServices services = CeloMancaServices.getInstance(ChecklistFragment.this.getActivity().getApplicationContext());
							services.enqueue(new CreateChecklist(
									services, sku,
									services,
									new CeloMancaServices.CallbackListener() {

										@Override
										public void onServiceUnavailable() {
											// On error
											LanguageManager lng_manager = LanguageManager.getInstance();
											AppHelper.showAlert(lng_manager.translate("alert.generic.error"),
													lng_manager.translate("error.label.service.maintenance"),
													"OK", null, null, null);

											// The service-unavailable case reports failure but,
											// unlike the other failure paths, does not call
											// setLoading(false).
											if (listener != null) listener.onSyncChecklistFailed();
										}

										@Override
										public void onError(String error) {

											// On error
											AppHelper.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, "OK", null, null, null);

											// Enable UI
											ChecklistFragment.this.setLoading(false);
											if (listener != null) listener.onSyncChecklistFailed();

										}

										// On success
										@Override
										public void onSuccess(Object response) {
											final c_2 checklist = (c_2) response;
											// Once the checklist has been created, the local state
											// is sent as its content. On success the
											// "checklist.message.sync" alert is shown.
											syncCollection(ChecklistFragment.this, checklist, new Runnable() {

												// On success
												public void run() {

													// Enable UI
													ChecklistFragment.this.setLoading(false);

													// Show message
													LanguageManager lang = LanguageManager.getInstance();
													AppHelper.showAlert(lang.translate("alert.generic.info"),
															lang.translate("checklist.message.sync"), "OK", null, null, null);

													if (listener != null) listener.onSyncChecklistSuccess();

												}


											}, new Runnable() {

												// On error
												public void run() {

													// Enable UI
													ChecklistFragment.this.setLoading(false);
													if (listener != null) listener.onSyncChecklistFailed();
												}
											});
										}
									}
							));
							// Done
							return;
						}

						// If here there is an existing checklist

						Collection col = ChecklistFragment.this.collection;

						// Index the server items by their uid
						m.a.a serverItems = checklist.optJSONArray("celomanca");
						// Server items are indexed by uid so that each local sticker needs only a
						// key lookup. When two items share a uid, the later one wins.
						c_2 server_dict = new c_2();
						for (int i = 0; i < serverItems.length(); i++) {
							c_2 item = serverItems.optJSONObject(i);
							String uid = item.t("uid");
							try {
								server_dict.put(uid, item);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// has_conflict records that a locally modified (dirty) sticker kept its
						// own value. did_change records that any server value was adopted.
						boolean has_conflict = false;
						boolean did_change = false;

						// Iterate over all stickers
						Iterator<String> iter = col.stickers.keys();
						while (iter.hasNext()) {

							String sticker_number = iter.next();

							// Get sticker
							c_2 sticker = col.stickers.optJSONObject(sticker_number);
							if (sticker == null) continue;

							// Get sticker values
							Collection.Metadata localMetadata = col.getMetadata(sticker);
							int userCount = localMetadata.count;
							Boolean userScanned = localMetadata.scanned;

							// Get sticker id from the dictionary
							String sticker_uid = col.getUid(sticker);
							// Stickers without a uid are skipped by the merge.
							if (sticker_uid == null || sticker_uid.length() <= 0) continue;

							// Get online checklist item for that ID
							int serverCount = 0;
							int isScanned = 0;

							c_2 data = server_dict.optJSONObject(sticker_uid);
							if (data != null) {
								serverCount = data.optInt("qty", -1);
								isScanned = data.optInt("flg_scan", 0);
							}

							// If no conflict use newer server values
							if (!localMetadata.dirty) {

								// Don't overwrite same values
								if (serverCount != -1 && serverCount != userCount) {

									// Store metadata
									localMetadata.count = serverCount;
									did_change = true;
								}

							} else {
								has_conflict = true;
							}

							// Check if it was already stored/scanned
							if (isScanned == 1 && !userScanned) {

								localMetadata.scanned = true;
								did_change = true;
							}

						}

						// Store changes
						col.saveMetadata();

						// The merge notice needs both flags. For example, one sticker adopted from
						// the server and another dirty sticker kept local shows
						// "checklist.message.sync_merged".
						final boolean _merged = did_change && has_conflict;

						// Update the local collection
						syncCollection(ChecklistFragment.this, checklist, new Runnable() {
							@Override
							public void run() {

								// Enable UI
								ChecklistFragment.this.setLoading(false);

								if (_merged) {

									// Show message
									LanguageManager lang = LanguageManager.getInstance();
									AppHelper.showAlert(lang.translate("alert.generic.info"),
											lang.translate("checklist.message.sync_merged"), "OK", null, null, null);

								}

								if (listener != null) listener.onSyncChecklistSuccess();

							}

						}, new Runnable() {

							// On error
							public void run() {

								LanguageManager lang = LanguageManager.getInstance();
								// The same generic error text is used as both title and message.
								AppHelper.showAlert(
										lang.translate("alert.generic.error"),
										lang.translate("alert.generic.error"), "OK", null, null, null);

								// Enable UI
								ChecklistFragment.this.setLoading(false);
								if (listener != null) listener.onSyncChecklistFailed();

							}
						});

					}

					// On failure
					@Override
					public void onError(String error) {

						// On error
						AppHelper.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, "OK", null, null, null);

						// Enable UI
						setLoading(false);
						if (listener != null) listener.onSyncChecklistFailed();
					}

					// On server error
					@Override
					public void onServiceUnavailable() {

						// On error
						LanguageManager lng_manager = LanguageManager.getInstance();
						AppHelper.showAlert(lng_manager.translate("alert.generic.error"),
								lng_manager.translate("error.label.service.maintenance"),
								"OK", null, null, null);

						// Enable UI
						setLoading(false);
						if (listener != null) listener.onSyncChecklistFailed();
					}

				}
		);

	}

	/**
	 * Sends the local sticker values to the server
	 */
	public static void syncCollection(ChecklistFragment fragment, c_2 dictionary, Runnable success, Runnable error) {

		// A detached fragment sends nothing and runs neither runnable.
		if (fragment.getActivity() != null) {
			Collection col = fragment.collection;

			// Collect the local values of every sticker
			c_2 checklist = new c_2();
			Iterator<String> iter = col.stickers.keys();
			while (iter.hasNext()) {
				String sticker_number = iter.next();
				c_2 sticker = col.stickers.optJSONObject(sticker_number);
				if (sticker != null) {
					Collection.Metadata metadata = col.getMetadata(sticker);
					int count = metadata.count;
					Boolean scanned = metadata.scanned;
					try {
						c_2 item = new c_2();
						item.put("count", count);
						item.put("scanned", scanned ? 1 : 0);
						item.put("codice", sticker_number);
						checklist.put(col.getUid(sticker), item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			CeloMancaServices services = CeloMancaServices.getInstance(fragment.getActivity().getApplicationContext());
			// Both runnables are handed to ServiceCallback together with the fragment; that class
			// decides which one runs.
			ServiceCallback callback = new ServiceCallback(fragment, success, error);
			services.enqueue(new UpdateChecklistForce(services, dictionary, checklist, services, callback));
		}

	}

	/**
	 * Joins sticker numbers with ", " and skips stickers whose number is null. For example,
	 * numbers "1", "5", null and "7" give "1, 5, 7". An empty list gives "".
	 */
	public final CharSequence joinStickerNames(ArrayList<c_2> stickers) {

		String text = "";
		boolean first = true;
		for (c_2 sticker : stickers) {

			// Get text
			String number = collection.getStickerNumber(sticker);
			if (number != null) {

				// If there is text add another
				if (!first) text = text + ", ";

				// Fill in text
				text = text + number;
				first = false;
			}
		}

		return text;
	}

	/**
	 * Same join as joinStickerNames, but it uses each sticker's description and also skips empty
	 * ones. onShare uses it when the collection's "show_progressive" flag is false.
	 */
	public final CharSequence joinStickerNamesSkipEmpty(ArrayList<c_2> stickers) {

		String text = "";
		boolean first = true;
		for (c_2 sticker : stickers) {

			// Get text
			String number = Collection.getDescription(sticker);

			// Skip empty placeholders
			if (number == null || number.isEmpty()) {
				continue;
			}

			// If there is text add another
			if (!first) text = text + ", ";

			// Fill in text
			text = text + number;
			first = false;
		}

		return text;
	}

	/**
	 * Updates the statistics fields
	 */
	public final void updateStats() {

		View root = getView();
		// Called after each adapter refresh and at the end of onResume. Without a view there are
		// no fields to fill.
		if (root == null) return;

		TextView percentGot = (TextView) root.findViewById(R.id.stat_percent_got);
		TextView numberGot = (TextView) root.findViewById(R.id.stat_number_got);
		TextView numberNeed = (TextView) root.findViewById(R.id.stat_number_need);
		TextView numberSwap = (TextView) root.findViewById(R.id.stat_number_swap);

		// need is the total minus the owned count, so it counts stickers not owned at all, not
		// missing copies.
		int total = collection.stickers.length();
		int got = collection.owned.size();
		int need = total - got;
		int swap = 0;


		// Each duplicate contributes its copies beyond the first. For example, counts of 3 and 2
		// give 2 + 1 = 3 spares.
		for (c_2 duplicate : collection.duplicates) {
			Collection.Metadata metadata = collection.getMetadata(duplicate);
			int count = metadata.count;
			swap += count - 1;
		}


		// A collection with no stickers gives 0.0/0.0 = NaN, which the int cast in the percentage
		// line turns into "0%".
		gotPercent = (double) got / (double) total;

		collection.getThresholdIndex(gotPercent);

		// The percentage is floored, so 199 of 200 (0.995) shows 99%, and 100% appears only when
		// every sticker is owned.
		percentGot.setText(String.format("%d%%", (int) Math.floor(gotPercent * 100)));
		numberGot.setText(String.format("%d", got));
		numberNeed.setText(String.format("%d", need));
		numberSwap.setText(String.format("%d", swap));

	}

	/**
	 * Locks the interface
	 */
	public final void setLoading(boolean value) {

		// Both showing and hiding are skipped when celomanca is inactive, and so is the adapter
		// refresh in the else branch.
		if (!Collection.isCelomancaActive(collection.collection)) return;

		if (value) {

			// The isAdded check covers sync callbacks that arrive after the fragment has left its
			// activity.
			if (this.getView() != null && this.isAdded()) {
				View v = ChecklistFragment.this.getView().findViewById(R.id.checklist_spinning_loader);
				if (v != null) v.setVisibility(View.VISIBLE);
			}

			this.showSyncButton();
			this.animateSyncButton(true);
		} else {
			if (this.getView() != null && this.isAdded()) {
				// hide loading
				View v = ChecklistFragment.this.getView().findViewById(R.id.checklist_spinning_loader);
				if (v != null) v.setVisibility(View.INVISIBLE);
			}

			// The sync button is hidden whenever loading ends, so in this file it is visible only
			// while a sync is running.
			if (this.getView() != null)
				this.getView().findViewById(R.id.sync_button).setVisibility(View.INVISIBLE);

			this.animateSyncButton(false);

			// Refresh the adapter
			if (adapter != null) {
				// The refresh lets the grid show the metadata changed by a merge; it runs on both
				// success and failure.
				adapter.refresh();
			}

		}

	}

	/**
	 * Handle button clicks
	 */
	@Override
	public void onClick(View v) {
		// The four mode containers map to filters 0 to 3, in the same order as the check marks in
		// setFilter.
		switch (v.getId()) {

			case R.id.celo_manca_all_container:
				this.setFilter(0);
				break;

			case R.id.celo_manca_celo_container:
				this.setFilter(1);
				break;

			case R.id.celo_manca_manca_container:
				this.setFilter(2);
				break;
			case R.id.celo_manca_scambio_container:
				this.setFilter(3);
				break;

			case R.id.section_button:
				showSectionList();
				break;

			case R.id.subsection_button: {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Opens the group selector over fragment_container, for the current section and
				// group, with a back-stack entry. The result returns through
				// GroupSelectorListener.
				GroupSelectorFragment list = new GroupSelectorFragment();
				list.sectionKey = sectionFilter;
				list.selectedGroup = subSectionFilter;
				list.listener = this;
				list.collection = collection;
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.fragment_container, list);
				transaction.addToBackStack("SubSectionListFragment");
				transaction.commit();
			}
			break;

			case R.id.sync_button:
				// The sync button may open a login and passes no listener, so it only gets the
				// alerts and loader updates.
				syncChecklist(true, null);
				break;

		}
	}

	/**
	 * Create the view and assign the view components
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Call super to set the storage manager
		super.onCreateView(inflater, container, savedInstanceState);

		// Create view
		View root = null;
		// Only click handlers and the animation time are set up here. The adapter and filters wait
		// for onResume, which needs the collection.
		root = inflater.inflate(R.layout.fragment_checklist, container, false);

		// Assign on clicks
		root.findViewById(R.id.celo_manca_all_container).setOnClickListener(this);
		root.findViewById(R.id.celo_manca_celo_container).setOnClickListener(this);
		root.findViewById(R.id.celo_manca_manca_container).setOnClickListener(this);
		root.findViewById(R.id.celo_manca_scambio_container).setOnClickListener(this);
		root.findViewById(R.id.section_button).setOnClickListener(this);
		root.findViewById(R.id.subsection_button).setOnClickListener(this);
		root.findViewById(R.id.sync_button).setOnClickListener(this);

		// Get selection filters
		if (savedInstanceState != null) {

			// Retrieve the current section filter
			filter = savedInstanceState.getInt("currentFilter");
			// Restores the values written in onSaveInstanceState. The arguments read in onResume
			// take precedence over them.
			sectionFilter = savedInstanceState.getString("currentSectionFilter");
			subSectionFilter = savedInstanceState.getString("currentSubSectionFilter");
			// Keys missing from the bundle come back as null and are reset to the "*all*"
			// sentinel.
			if (sectionFilter == null) sectionFilter = "*all*";
			if (subSectionFilter == null) subSectionFilter = "*all*";

		}

		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		return root;
	}

	/**
	 * view is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with onResume, which sets active back to true. The base-class activity field is
		// used without a null check.
		activity.active = false;
	}

	/**
	 * view is resumed
	 */
	@Override
	public void onResume() {
		super.onResume();

		activity.active = true;

		activity.toolbar.setHamburgerButtonVisible(true);

		activity.toolbar.setTitle(LanguageManager.getInstance().translate("label.checklist.label.title"));

		activity.hideSoftKeyboard();

		// The swap-area success callback sets this to false after opening ZalleTiaFragment, and
		// the next resume sets it back.
		activity.finishOnBack = true;

		// Check whether I have to build-up the layout
		if (this.isAdded() && this.getActivity() != null && this.collection != null) {

			// get arguments
			Bundle arguments = this.getArguments();
			// Arguments are reapplied on every resume, so they take precedence over the values
			// restored from savedInstanceState in onCreateView; setFilter and setSectionFilters
			// keep them up to date with the user's choice.
			if (arguments != null) {

				// get the filtering
				filter = arguments.getInt("currentFilter", 0);
				// Missing keys are normalised to "*all*", the same way as in onCreateView.
				sectionFilter = arguments.getString("currentSectionFilter");
				if (sectionFilter == null) sectionFilter = "*all*";
				subSectionFilter = arguments.getString("currentSubSectionFilter");
				if (subSectionFilter == null) subSectionFilter = "*all*";
			}

			// Track
			AnalyticsTracker.trackScreen(getActivity(), "Check List");

			// Assign adapter
			View root = this.getView();
			if (root != null) {
				// A new adapter is built on every resume, replacing the previous one, and its cell
				// listener drives the zoom preview.
				GridView grid = (GridView) root.findViewById(R.id.checklistGridVIew);
				grid.setAdapter(
						adapter = new ChecklistAdapter(this.getActivity(),
								collection,
								new CellListener() {

									@Override
									public void onImageTouch(final ImageView imageView, c_2 sticker, boolean preview) {

										// The expanded copy lives in the activity layout, not in
										// this fragment's view.
										ImageView expandedImageView = (ImageView) getActivity().findViewById(R.id.expanded_image);

										if (preview) {

											// Cancelling a running animation fires its cancel
											// listener, which clears currentAnimator.
											if (currentAnimator != null) {
												currentAnimator.cancel();
											}

											// The expanded view gets a new image only when the
											// sticker has a non-empty marker URL. Otherwise it
											// keeps whatever it showed before.
											String url = Collection.getMarker(sticker);
											if (!TextUtils.isEmpty(url)) {

												com.androidquery.AbstractAQuery<com.androidquery.AQuery> query = new com.androidquery.AQuery(expandedImageView);

												com.androidquery.callback.ImageOptions options = new com.androidquery.callback.ImageOptions();
												options.fileCache = true;
												options.memCache = true;
												options.animation = -1;

												query.image(url, options);

											}

											final Rect finalBounds = new Rect();
											final Point globalOffset = new Point();

											// Both rectangles are taken in screen coordinates,
											// then shifted by the container's offset so they share
											// fragment_container's coordinates.
											imageView.getGlobalVisibleRect(startBounds);
											getActivity().findViewById(R.id.fragment_container).getGlobalVisibleRect(finalBounds, globalOffset);
											startBounds.offset(-globalOffset.x, -globalOffset.y);
											finalBounds.offset(-globalOffset.x, -globalOffset.y);

											int width = (finalBounds.right - finalBounds.left);
											// The left 30% of the container is cut off, so the
											// enlarged image fills the right 70%. For example, a
											// width of 1000 gives left += 300 and an image width
											// of 700.
											int offset = (int) (width * 0.30);

											finalBounds.left += offset;

											ViewGroup.LayoutParams params = expandedImageView.getLayoutParams();
											params.width = finalBounds.right - finalBounds.left;
											expandedImageView.setLayoutParams(params);

											float startScale;
											// Matches the aspect ratio of the start bounds to the
											// final ones. For example, a 100x150 thumbnail against
											// 700x1400 takes the else branch: startScale =
											// 100/700, startHeight = 200, and deltaHeight = 25
											// grows startBounds to 100x200, a ratio of 0.5 like
											// the target.
											if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {

												startScale = (float) startBounds.height() / finalBounds.height();
												float startWidth = startScale * finalBounds.width();
												float deltaWidth = (startWidth - startBounds.width()) / 2;
												startBounds.left -= deltaWidth;
												startBounds.right += deltaWidth;
											} else {

												startScale = (float) startBounds.width() / finalBounds.width();
												float startHeight = startScale * finalBounds.height();
												float deltaHeight = (startHeight - startBounds.height()) / 2;
												startBounds.top -= deltaHeight;
												startBounds.bottom += deltaHeight;
											}

											// Remember the scale for the zoom out
											expandScale = startScale;

											// The thumbnail is hidden so only the enlarged copy
											// shows. Both end paths of the zoom-out set its alpha
											// back to 1.
											imageView.setAlpha(0f);
											expandedImageView.setVisibility(View.VISIBLE);

											// With the pivot at the top-left corner, scaling grows
											// the image from its X/Y position, so
											// startBounds.left/top are the right starting
											// coordinates.
											expandedImageView.setPivotX(0f);
											expandedImageView.setPivotY(0f);

											AnimatorSet set = new AnimatorSet();
											// Position and both scales animate together, from the
											// thumbnail's bounds to the final ones.
											set.play(ObjectAnimator.ofFloat(expandedImageView,
													View.X, startBounds.left, finalBounds.left))
													.with(ObjectAnimator.ofFloat(expandedImageView,
															View.Y, startBounds.top, finalBounds.top))
													.with(ObjectAnimator.ofFloat(expandedImageView,
															View.SCALE_X, startScale, 1f))
													.with(ObjectAnimator.ofFloat(expandedImageView,
															View.SCALE_Y, startScale, 1f));
											set.setDuration(shortAnimTime);
											set.setInterpolator(new DecelerateInterpolator());
											set.addListener(new AnimatorListenerAdapter() {
												@Override
												public void onAnimationEnd(Animator animation) {
													currentAnimator = null;
												}

												@Override
												public void onAnimationCancel(Animator animation) {
													currentAnimator = null;
												}
											});
											set.start();
											// Stored so that the next touch can cancel this
											// animation.
											currentAnimator = set;

										} else {

											// The zoom-out gives only end values, so it starts
											// from wherever the cancelled or finished zoom-in left
											// the image. It returns to the startBounds and
											// expandScale of the last press.
											final float startScaleFin = expandScale;
											if (currentAnimator != null) {
												currentAnimator.cancel();
											}

											AnimatorSet set = new AnimatorSet();
											set.play(ObjectAnimator
													.ofFloat(expandedImageView, View.X, startBounds.left))
													.with(ObjectAnimator
															.ofFloat(expandedImageView,
																	View.Y, startBounds.top))
													.with(ObjectAnimator
															.ofFloat(expandedImageView,
																	View.SCALE_X, startScaleFin))
													.with(ObjectAnimator
															.ofFloat(expandedImageView,
																	View.SCALE_Y, startScaleFin));
											set.setDuration(shortAnimTime);
											set.setInterpolator(new DecelerateInterpolator());
											set.addListener(new AnimatorListenerAdapter() {
												@Override
												public void onAnimationEnd(Animator animation) {
													// Both end and cancel hide the copy and restore the
													// thumbnail, so an interrupted zoom-out does not
													// leave the cell blank.
													expandedImageView.setVisibility(View.GONE);
													imageView.setAlpha(1f);
													currentAnimator = null;
												}

												@Override
												public void onAnimationCancel(Animator animation) {
													expandedImageView.setVisibility(View.GONE);
													imageView.setAlpha(1f);
													currentAnimator = null;
												}
											});

											set.start();
											currentAnimator = set;
										}

									}
								})
				);

				// Apply filters
				this.setFilter(filter);
				// Section filters are applied after the mode, so the subsection row can be shown
				// again by setSectionFilters.
				this.setSectionFilters(sectionFilter, subSectionFilter);
				// In "all" mode with no section chosen, the section selector opens by itself on
				// every resume.
				if (this.filter == 0 && this.sectionFilter.equals("*all*")) {
					showSectionList();
				}

				// Setup missing sticker button
				View Button = getView().findViewById(R.id.option_missing_sticker);
				// Opens MSProductActivity with the application-wide collection's "panini_id" value
				// as "product_id". Nothing happens when that value is null.
				if (Button != null) {

					Button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String paniniID = ((MyApplication) ChecklistFragment.this.getActivity().getApplication())
									.collection.collection.t("panini_id");
							if (paniniID != null) {

								// Switch to the need page
								Intent intent = new Intent(ChecklistFragment.this.getActivity(),
										MSProductActivity.class);
								intent.putExtra("product_id", paniniID);
								ChecklistFragment.this.startActivity(intent);
							}
						}
					});
				}
				// Setup swap area button
				Button = this.getView().findViewById(R.id.option_swap_area);
				// The swap area opens only after a successful sync, which may first require a
				// login; a failed sync does nothing more. With celomanca inactive, the click has
				// no effect.
				if (Button != null) {
					Button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {


							// Sync before accessing the swap area
							if (Collection.isCelomancaActive(ChecklistFragment.this.collection.collection)) {


								ChecklistFragment.this.syncChecklist(true, new SyncListener() {


									@Override
									public void onSyncChecklistSuccess() {


										// Create the swap area fragment and switch to the fragment
										Fragment zalleTiaFragment = new ZalleTiaFragment();
										FragmentManager fm = ChecklistFragment.this.getActivity().getSupportFragmentManager();
										FragmentTransaction transaction = fm.beginTransaction();
										transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
										transaction.replace(R.id.fragment_container, zalleTiaFragment, "SWAP_AREA_FARGMENT");
										transaction.addToBackStack("SWAP_AREA_FARGMENT");
										// commitAllowingStateLoss is used because this runs in a
										// sync callback that may arrive after the host has saved
										// its state.
										transaction.commitAllowingStateLoss();

										// Allow adding another activities
										if (ChecklistFragment.this.activity != null)
											ChecklistFragment.this.activity.finishOnBack = false;
									}

									@Override
									public void onSyncChecklistFailed() {


									}

								});


							}
						}
					});
				}

				// The scan button is shown only when the collection supports image recognition.
				if (Collection.hasImageRecognition(collection.collection))
					this.activity.toolbar.setScanButtonVisible(true);
				else
					this.activity.toolbar.setScanButtonVisible(false);

				this.updateStats();
			}
		}

	}

	/**
	 * Handle save state
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Store filter
		savedInstanceState.putString("currentSectionFilter", sectionFilter);
		// Uses the same keys as the arguments, and onCreateView reads them back.
		savedInstanceState.putString("currentSubSectionFilter", subSectionFilter);
		savedInstanceState.putInt("currentFilter", filter);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Handles the header share
	 */
	@Override
	public void onShare() {

		String collectionID;
		String message;

		// "show_progressive" defaults to true when absent. Progressive collections share sticker
		// numbers; others share non-empty descriptions.
		boolean isProgressive = collection.collection.optBoolean("show_progressive", true);

		// Switch according to filter
		switch (filter) {

			// Each share case sends two analytics events, then fills [COLLECTIONTITLE] and the
			// list placeholder of its translated template. Filter 0 matches no case, so nothing is
			// shared.
			case 1:

				collectionID = this.collection.getCollectionIdValue();
				AnalyticsTracker.trackCustomEvent("social", "share", "checklist_got", 0, "Check List");
				AnalyticsTracker.trackEvent("social", "checklist_got", collectionID);

				// Switch message according to if progressive
				message = LanguageManager.getInstance().translate("share.message.got")
						.replace("[COLLECTIONTITLE]", this.collection.getTitle());
				if (isProgressive)
					message = message.replace("[GOTSTICKERS]", joinStickerNames(this.collection.owned));

				else
					message = message.replace("[GOTSTICKERS]", joinStickerNamesSkipEmpty(this.collection.owned));

				AppHelper.shareContent(getActivity(), message, null);
				return;

			// Shares the missing list (collection.missing) through [NEEDSTICKERS].
			case 2:

				collectionID = this.collection.getCollectionIdValue();
				AnalyticsTracker.trackCustomEvent("social", "share", "checklist_need", 0, "Check List");
				AnalyticsTracker.trackEvent("social", "checklist_need", collectionID);

				// Switch message according to if progressive
				message = LanguageManager.getInstance().translate("share.message.need")
						.replace("[COLLECTIONTITLE]", this.collection.getTitle());
				if (isProgressive)
					message = message.replace("[NEEDSTICKERS]", joinStickerNames(this.collection.missing));

				else
					message = message.replace("[NEEDSTICKERS]", joinStickerNamesSkipEmpty(this.collection.missing));

				AppHelper.shareContent(getActivity(), message, null);
				return;

			// Shares the duplicates through [SWAPSTICKERS]. The names are joined per sticker, not
			// per spare copy.
			case 3:

				collectionID = this.collection.getCollectionIdValue();
				AnalyticsTracker.trackCustomEvent("social", "share", "checklist_swap", 0, "Check List");
				AnalyticsTracker.trackEvent("social", "checklist_swap", collectionID);

				// Switch message according to if progressive
				message = LanguageManager.getInstance().translate("share.message.swap")
						.replace("[COLLECTIONTITLE]", this.collection.getTitle());
				if (isProgressive)
					message = message.replace("[SWAPSTICKERS]", joinStickerNames(this.collection.duplicates));

				else
					message = message.replace("[SWAPSTICKERS]", joinStickerNamesSkipEmpty(this.collection.duplicates));

				AppHelper.shareContent(getActivity(), message, null);
				return;

		}

	}

	/**
	 * Refresh the main view
	 */
	@Override
	public void refreshContent() {
		// The edit button is always hidden on this screen.
		if (this.activity != null && this.activity.toolbar != null)
			this.activity.toolbar.setEditButtonVisible(false);

	}

	/**
	 * onFilterChanged Handling the scan of the check list
	 */
	@Override
	public void onFilterChanged() {

		// Starting a checklist scan needs a logged-in session; without one, the host's login
		// screen is shown instead. Both casts require matching host activity types.
		final AuthService authService = LoginFactory.getInstance().getLoginHandler();
		if (authService != null && authService.isLoggedIn()) {

			((CollectionActivity) getActivity()).startScanChecklist();

		} else {

			((BaseFragmentActivity) getActivity()).showLoginScreen();
		}

	}

}
