/*
 * Drives the collection dashboard: completion stats with a counting animation, up to four earned
 * medals, and entry buttons for the checklist, image scan, media scanner, gaming stickers and
 * Muretto game. onCreateView inflates the view and attaches the fixed button handlers. onResume
 * does most of the work on every resume: it stores the host activity, wires listeners, hides
 * features the collection's config lacks, recomputes got, missing and swap counts and unlocks
 * medals. Camera actions check login and permission first; when permission must be requested,
 * swapPending or scanPending records the action so onRequestPermissionsResult or a later onResume
 * can start it. onPause stops the animators.
 */
package app.badges.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.customText.ResizableMediumTextView;
import com.weltaren.collectors.gamingstickers.GamingStickersActivity;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.utils.CustomButton;
import com.weltaren.common.data.Collection;
import com.squareup.picasso.Picasso;

import app.ui.collection.CollectionBaseFragment;
import app.sidemenu.CameraPermissions;
import auth.AuthService;
import app.country.Countries;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import m.a.c_2;

import it.norrelin.common.utils.CheckableImageView;

import org.json.JSONException;

public class BadgesFragment extends CollectionBaseFragment {

	public static final int defaultIndex = 0;

	/**
	 * Owned stickers divided by total, recomputed on each onResume; earnedBadges is derived from
	 * it through the collection's thresholds.
	 */
	public double completionRatio = 0d;

	public int earnedBadges = 0;

	/**
	 * Counts a number up from 0 to count over 3 seconds in 100 ms steps, optionally writing the
	 * percentage of total alongside. It reposts itself on the handler until its final frame, so 31
	 * frames run (elapsed 0 through 3000); removing it from the handler stops it.
	 */
	public static class CountAnimator implements Runnable {

		public final int count, total;

		public final TextView gotView;
		public final TextView secondaryView;
		public Handler handler;

		public double elapsedMillis = 0;

		public CountAnimator (Handler handler, TextView gotView, TextView secondaryView, int count, int total) {
			this.handler = handler;
			this.gotView = gotView;
			this.secondaryView = secondaryView;
			this.count = count;
			this.total = total;
		}

		@Override
		public void run () {

			String secondaryText = null;
			String gotText = null;

			// From 3000 ms on, the exact values are shown, so the last frame is the true count
			// rather than a floored interpolation; count 50 with total 200 ends as 50 and 25%.
			if (elapsedMillis >= 3000) {
				secondaryText = String.format("%d%%", (int) Math.floor((double) count / total * 100d));
				gotText = String.format("%d", count);
			} else {
				// Linear interpolation: count 50 at 1500 ms gives 25, shown as 25 and, with total
				// 200, as 12% since 12.5 is floored.
				double value = (count * elapsedMillis) / 3000d;
				secondaryText = String.format("%d%%", (int) Math.floor(value / total * 100d));
				gotText = String.format("%d", (int) Math.floor(value));
			}

			// set got view
			if (gotView != null && gotText != null) {
				gotView.setText(gotText);
			}

			// set secondary view
			if (secondaryView != null && secondaryText != null) {
				secondaryView.setText(secondaryText);
			}

			// keep running until 3s expired
			if (handler != null && elapsedMillis < 3000) {
				handler.postDelayed(this, 100);
			}

			elapsedMillis += 100;

		}
	}

	/**
	 * Created with the fragment on the creating thread's looper; all three animators post to it,
	 * so removeCallbacks can cancel them before new ones start or on pause.
	 */
	public Handler handler = new Handler();
	/**
	 * Kept so that their scheduled runs can be removed; onPause sets them to null and onResume
	 * replaces them.
	 */
	public BadgesFragment.CountAnimator gotAnimator = null;
	public BadgesFragment.CountAnimator missingAnimator = null;
	public BadgesFragment.CountAnimator swapAnimator = null;

	// badges animation
	public boolean animateStats = true;
	/**
	 * Set when the checklist scan asked for camera permission; cleared once the scan is started
	 * from onRequestPermissionsResult, the scan click or onResume.
	 */
	public boolean swapPending = false;
	/**
	 * The media scanner's counterpart: set by toggleMediaScanner when it requests permission,
	 * consumed only in onResume once permission is granted.
	 */
	public boolean scanPending = false;

		public ConstraintLayout mediaScannerLayout;
		public CustomButton mediaScannerButton;
		public CustomButton gamingStickersButton;
		public CustomButton murettoButton;

		/**
		 * Host activity, assigned in onResume only when it is a BaseFragmentActivity; until then
		 * refreshContent does nothing and onPause skips the active flag.
		 */
		public BaseFragmentActivity activity2;


	@Override
	public void onExtraAction () {
		this.onShare();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state means the screen was already shown, so onResume writes the stats directly
		// instead of counting up again.
		if (savedInstanceState != null) {
			animateStats = false;
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_badges, container, false);

		mediaScannerLayout = (ConstraintLayout) view.findViewById(R.id.lyt_media_scanner_button);
		mediaScannerButton = (CustomButton) view.findViewById(R.id.btn_mediascanner);
		mediaScannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// we open the camera if either:
				// 1) the media scanner extra doesn't require login (requires_login: false)
				// 2) the user is logged in
				c_2 collectionInfo = collection.collection;
				// Login is required by default: only an explicit requires_login set to false in
				// the media_scanner section of a collection with an id lifts it, and a missing
				// collection or section keeps it.
				boolean requiresLogin = true;
				if (collectionInfo != null && Collection.hasId(collectionInfo)) {
					c_2 mediaScannerInfo = collectionInfo.optJSONObject("media_scanner");
					if (mediaScannerInfo != null) {
						requiresLogin = mediaScannerInfo.optBoolean("requires_login", true);
					}
				}
				
				boolean openMediaScanner = true;
				if (requiresLogin) {
					final AuthService authService = LoginFactory.getInstance().getLoginHandler();
					boolean loggedIn = authService != null && authService.isLoggedIn();
					
					if (!loggedIn) {
						// the user is not logged in
						openMediaScanner = false;
					}
				}
				
				if (openMediaScanner) {
					toggleMediaScanner();
				}
				else {
					activity2.showLoginScreen();
				}
			}
		});
		gamingStickersButton = (CustomButton) view.findViewById(R.id.btn_gaming_stickers);
		gamingStickersButton.setText(LanguageManager.getInstance().translate("label.collection.badge.button.gamingcards.text"));
		gamingStickersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
				// Reads the collection from the application, shadowing the inherited collection
				// field; nothing happens when none is loaded.
				Collection collection = ((MyApplication) activity.getApplication()).collection;
				if (collection != null) {
					//fallback for config url
					String config_url = null;
					//generate the stickers data
					c_2 stickersJsonObj = new c_2();
					// Adds one entry per sorted sticker, keyed by its progressive value, holding
					// number, title, icon, mid banner and the scanned flag, which is false when
					// the sticker has no metadata.
					for (c_2 i : collection.sortedStickers) {
						
						Collection.Metadata metadata = collection.getMetadata(i);
						String progressive = metadata != null ? metadata.progressive : null;
						String sticker_number = collection.getStickerNumber(i);
						String title = Collection.getDescription(i);
						String icon = collection.getBannerIcon(i);
						String bannerUrl = null;

						if (i != null) {
							c_2 norrelin = i.optJSONObject("norrelin");
							if (norrelin != null) {
								bannerUrl = norrelin.t("banner_mid");
							}
						}

						//get sticker scan flag if it was scanned
						Boolean sticker_scan_flag = false;
						Collection.Metadata metadataScan = collection.getMetadata(i);
						if(metadataScan != null){
							sticker_scan_flag = metadataScan.scanned;
						}

						//create json object to pass
						c_2 stickerJsonObj = new c_2();
						// A failing put skips this sticker's remaining fields and its entry in the
						// map, and the loop carries on with the next sticker.
						try {
							stickerJsonObj.put("progressive", progressive);
							stickerJsonObj.put("sticker_number", sticker_number);
							stickerJsonObj.put("title", title);
							stickerJsonObj.put("icon", icon);
							stickerJsonObj.put("banner_mid", bannerUrl);
							stickerJsonObj.put("scanFlag", sticker_scan_flag);
							stickersJsonObj.put(progressive, stickerJsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// generate config data
					c_2 config = new c_2();
					// config_url stays null unless the collection has an id and a gaming_stickers
					// section holding a config value.
					try {
						
						String cardCoverImage = collection.collection.t("cover");
						c_2 collectionInfo = collection.collection;
						if (collectionInfo != null && Collection.hasId(collectionInfo)) {
							c_2 gamingStickersInfo = collectionInfo.optJSONObject("gaming_stickers");
							if (gamingStickersInfo != null) {
								Object gameConfig = gamingStickersInfo.n("config");
								if (gameConfig != null) {
									config_url = gameConfig.toString();
								}
							}
						}
						config.put("collectionId", collection.getCollectionIdValue());
						config.put("collectionName", collection.getTitle());
						config.put("collectionCoverImage", cardCoverImage);
						config.put("country", Countries.getInstance().selectedCountry);
						config.put("config_url", config_url);
						config.put("stickers", stickersJsonObj);
					} catch (JSONException e) {
						// After an exception, config keeps only the keys put before the failing
						// call, and the game is still launched with it.
						e.printStackTrace();
					}

					String stickersJSON = config.toString();

					// The whole config travels as one string extra together with the analytics
					// dimensions; the request code 10001 is used on the activity, so the result
					// reaches the activity rather than this fragment.
					Intent i = new Intent(activity, GamingStickersActivity.class);
					i.putExtra("GAMINGSTICKERS_GAME_CONFIG", stickersJSON);
					i.putExtra("dimensionCollection", AnalyticsTracker.getExtraParam("dimensionCollection"));
					i.putExtra("dimensionMarket", AnalyticsTracker.getExtraParam("dimensionMarket"));
					i.putExtra("dimensionLanguage", AnalyticsTracker.getExtraParam("dimensionLanguage"));
					activity.startActivityForResult(i, 10001);
				}
			}
		});
		murettoButton = (CustomButton) view.findViewById(R.id.btn_muretto);
		murettoButton.setText(LanguageManager.getInstance().translate("sidemenu.label.muretto"));
		murettoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
				activity.openMurettoGame();
			}
		});

			// return the inflated view
			return view;
		}

		/**
		 * Cancels every scheduled animation frame and drops the references, so no frame writes to
		 * the views while paused; onResume builds fresh animators.
		 */
		@Override
		public void onPause () {
			super.onPause();

			// remove badge callbacks if any
			if (gotAnimator != null) {
				handler.removeCallbacks(gotAnimator);
			}
			if (missingAnimator != null) {
				handler.removeCallbacks(missingAnimator);
			}
			if (swapAnimator != null) {
				handler.removeCallbacks(swapAnimator);
			}

			// clear eventual reference
			gotAnimator = null;
			missingAnimator = null;
			swapAnimator = null;

			// active status
			if (activity2 != null) {
				// Mirrors the assignment in onResume, so the flag is lowered whenever this
				// fragment pauses.
				activity2.active = false;
			}
		}

		@Override
		public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
			// Only the first grant result is checked, and only the checklist scan that asked starts.
			if (requestCode == 1 && swapPending) {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// swapPending is cleared only on a grant, so after a denial it stays set and
					// onResume starts the scan if permission was granted in the meantime.
					CollectionActivity activity = (CollectionActivity) getActivity();
					activity.startScanChecklist();
					swapPending = false;
				}
			}
		}

		@Override
		public void onResume () {
			super.onResume();

			// check for fragment attached
			if (isAdded() && getActivity() != null) {

				// check for collection loaded
				if (collection != null) {

					// track screen
					AnalyticsTracker.trackScreen(getActivity(), "Badges");

					// set active status
					if (getActivity() instanceof BaseFragmentActivity) {
						activity2 = (BaseFragmentActivity) getActivity();
						activity2.active = true;

						// hide soft keyboard
						activity2.hideSoftKeyboard();
					}

					// retrieve view
					View view = getView();
					if (view != null) {

						// scan
						View scanButton = view.findViewById(R.id.btn_scan);
						// The tick button and the three gauges each open the checklist with a
						// different filter key; these listeners are set again on every resume,
						// replacing the earlier ones.
						View tickButton = view.findViewById(R.id.btn_tick);
						if (tickButton != null) {
							tickButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick (View v) {
									CollectionActivity activity = (CollectionActivity) getActivity();
									activity.navigateTo("open.checklist.all");
								}
							});
						}

						View gaugeGot = view.findViewById(R.id.celo_manca_celo_container);
						if (gaugeGot != null) {
							gaugeGot.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick (View v) {
									CollectionActivity activity = (CollectionActivity) getActivity();
									activity.navigateTo("open.checklist.got");
								}
							});
						}

						View gaugeMissing = view.findViewById(R.id.celo_manca_manca_container);
						if (gaugeMissing != null) {
							gaugeMissing.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick (View v) {
									CollectionActivity activity = (CollectionActivity) getActivity();
									activity.navigateTo("open.checklist.missing");
								}
							});
						}

						View gaugeSwap = view.findViewById(R.id.celo_manca_scambio_container);
						if (gaugeSwap != null) {
							gaugeSwap.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick (View v) {
									CollectionActivity activity = (CollectionActivity) getActivity();
									activity.navigateTo("open.checklist.swap");
								}
							});
						}

						//helper for camera permissions
						CameraPermissions cameraPermissionsHelper =  ((CollectionActivity) getActivity()).helper;

						// show scan button
						if (Collection.hasImageRecognition(collection.collection)) {
							if (scanButton != null) {
								scanButton.setEnabled(true);
								scanButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick (View v) {

										final AuthService authService = LoginFactory.getInstance().getLoginHandler();

										//get login helper and check if user is logged in
										boolean loggedIn = authService != null && authService.isLoggedIn();
										if (loggedIn){
											//handle camera permissions (if needed)
											if(cameraPermissionsHelper != null ){

												//check if camera permissions are granted
												if(cameraPermissionsHelper.hasCameraPermission(getActivity())){
													//user has permissions, start scan
													CollectionActivity activity = (CollectionActivity) getActivity();
													activity.startScanChecklist();
													swapPending = false;
												}else{
													//request camera permission and set as pending
													cameraPermissionsHelper.requestCameraPermission(getActivity());
													swapPending = true;
												}

											}else{
												//without a helper, just start scan
												CollectionActivity activity = (CollectionActivity) getActivity();
												activity.startScanChecklist();
											}


										}else{
											activity2.showLoginScreen();
										}									

									}
								});
							}
						} else {
							if (scanButton != null) {
								scanButton.setVisibility(View.GONE);
							}
						}

						// pending swap start detection
						if (swapPending && cameraPermissionsHelper.hasCameraPermission(getActivity())) {
							swapPending = false;
							CollectionActivity activity = (CollectionActivity) getActivity();
							activity.startScanChecklist();
						}

						// pending scan start detection
						if (scanPending && cameraPermissionsHelper.hasCameraPermission(getActivity())) {
							scanPending = false;
							toggleMediaScanner();
						}

							//check if collection should display media scanner
							if (!Collection.hasMediaScanner(collection.collection)) {
								//hide scanner button if empty
								if (mediaScannerLayout != null) {
									mediaScannerLayout.setVisibility(View.GONE);
								}
							} else {

								// With no cta URL the button keeps its layout drawable; with one,
								// Picasso shows btn_media_scanner until the remote image loads
								// into the button.
								String mediaScannerCtaUrl = null;

								//get media scanner cta from config
								c_2 collectionInfo = collection.collection;
								if (collectionInfo != null && Collection.hasId(collectionInfo)) {
									c_2 mediaScannerInfo = collectionInfo.optJSONObject("media_scanner");
									if (mediaScannerInfo != null) {
										Object ctaObject = mediaScannerInfo.n("cta");
										if (ctaObject != null) {
											mediaScannerCtaUrl = ctaObject.toString();
										}
									}
								}

								//load cta image
								if (mediaScannerCtaUrl != null) {
									Picasso.with(getActivity())
											.load(mediaScannerCtaUrl)
											.placeholder(R.drawable.btn_media_scanner)
											.into(mediaScannerButton);
								}

								//get visibility status media scanner cta textr from config
								boolean showCallToActionText = true;
								// The label defaults to visible and is hidden only when the
								// section explicitly sets show_call_to_action_text to false.
								if (collectionInfo != null && Collection.hasId(collectionInfo)) {
									c_2 mediaScannerInfo = collectionInfo.optJSONObject("media_scanner");
									if (mediaScannerInfo != null) {
										showCallToActionText = mediaScannerInfo.optBoolean("show_call_to_action_text", true);
									}
								}

								//show/hide the view that contains the label text view
								View mediaScannerTextView = view.findViewById(R.id.media_scanner_text);
								if (mediaScannerTextView != null) {
									mediaScannerTextView.setVisibility(
											showCallToActionText ? View.VISIBLE : View.GONE
									);
								}
							}

						// hide gaming stickers button if not available in config
						c_2 collectionInfo = collection.collection;
						// The button is kept only when the collection has an id and a
						// gaming_stickers section, the same section its click handler reads the
						// config value from.
						boolean gamingStickersConfigured = collectionInfo != null && Collection.hasId(collectionInfo) && collectionInfo.optJSONObject("gaming_stickers") != null;
						if (!gamingStickersConfigured) {
							if (gamingStickersButton != null) {
								gamingStickersButton.setVisibility(View.GONE);
							}
						}

						// hide Muretto button
						if (!collection.isMurettoGameAvailable()) {
							if (murettoButton != null) {
								murettoButton.setVisibility(View.GONE);
							}
						}
					}

					// refresh toolbar content
					refreshContent();

					// animate badges stats
					boolean animated = animateStats;

					// retrieve stats view
					view = getView();
					if (view != null) {

						// get stats view references
						TextView statPercentGot = (TextView) view.findViewById(R.id.stat_percent_got);
						TextView statNumberGot = (TextView) view.findViewById(R.id.stat_number_got);
						TextView statNumberNeed = (TextView) view.findViewById(R.id.stat_number_need);
						TextView statNumberSwap = (TextView) view.findViewById(R.id.stat_number_swap);

						// calculate stickers got
						int total = collection.stickers.length();
						int got = collection.owned.size();
						int missing = total - got;

						// duplicate stickers
						int swap = 0;
						// Each duplicate adds its copies beyond the first, so a sticker held 3
						// times adds 2 to swap.
						for (c_2 i : collection.duplicates) {
							Collection.Metadata metadata = collection.getMetadata(i);
							swap += metadata.count - 1;
						}

						// calculate badges
						completionRatio = (double) got / (double) total;
						earnedBadges = collection.getThresholdIndex(completionRatio);

						// remove badge callbacks if any
						if (gotAnimator != null) {
							handler.removeCallbacks(gotAnimator);
						}
						if (missingAnimator != null) {
							handler.removeCallbacks(missingAnimator);
						}
						if (swapAnimator != null) {
							handler.removeCallbacks(swapAnimator);
						}

						// set information
						if (animated) {

							// create stats runnables, only the got animator updates the percentage view
							gotAnimator = new CountAnimator(handler, statNumberGot, statPercentGot, got, total);
							missingAnimator = new CountAnimator(handler, statNumberNeed, null, missing, total);
							// All three counters use the same 3 second timing, so got, missing and
							// swap finish together.
							swapAnimator = new CountAnimator(handler, statNumberSwap, null, swap, total);

							// run stats animation
							handler.post(gotAnimator);
							handler.post(missingAnimator);
							handler.post(swapAnimator);
						} else {

							// clear runnables
							gotAnimator = null;
							missingAnimator = null;
							swapAnimator = null;

							// set text values
							statPercentGot.setText(String.format("%d%%", (int) Math.floor(100d * completionRatio)));
							statNumberGot.setText(String.format("%d", got));
							statNumberNeed.setText(String.format("%d", missing));
							statNumberSwap.setText(String.format("%d", swap));
						}

						// unlock the right number of badges
						if (earnedBadges > 0 && isAdded() && getActivity() != null) {

							// retrieve main view
							view = getView();
							if (view != null) {

								// get image view references
								LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.badge_row);
								CheckableImageView badge = null;
								ResizableMediumTextView titleBadge = null;
								// unlock badges starting from highest medal
								for (int i = earnedBadges - 1; i >= 0; --i) {

									// retrieve badge view reference
									badge = null;
									titleBadge = null;
									switch (i) {
										case 3:
											badge = (CheckableImageView) view.findViewById(R.id.badge_medal_3);
											titleBadge = (ResizableMediumTextView) view.findViewById(R.id.badge_medal_title_3);
											break;
										case 2:
											badge = (CheckableImageView) view.findViewById(R.id.badge_medal_2);
											titleBadge = (ResizableMediumTextView) view.findViewById(R.id.badge_medal_title_2);
											break;
										case 1:
											badge = (CheckableImageView) view.findViewById(R.id.badge_medal_1);
											titleBadge = (ResizableMediumTextView) view.findViewById(R.id.badge_medal_title_1);
											break;
										case 0:
											badge = (CheckableImageView) view.findViewById(R.id.badge_medal_0);
											titleBadge = (ResizableMediumTextView) view.findViewById(R.id.badge_medal_title_0);
											break;
									}

									// set badge reference as checked
									if (badge != null) {
										badge.setChecked(true);
										// Only checked medals get this listener; its index i is
										// the same 0 to 3 order that BadgeDetailFragment's arrays
										// use.
										badge.setOnClickListener(new MedalClickListener(this, i));
									}

									//set texts color
									if (titleBadge != null) {
										titleBadge.setTextColor(getResources().getColor(R.color.red_panini_color));
									}
								}
							}
						}
					}
				}
			}
		}


		@Override
		public void onSaveInstanceState (Bundle outState) {
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onViewStateRestored (Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
		}

		/**
		 * Shares a generic translated message with no image and logs both a custom event and a
		 * plain event for the dashboard share.
		 */
		@Override
		public void onShare () {

			// track card share
			AnalyticsTracker.trackCustomEvent("social", "share", "dashboard", 0l, "Badges");

			AnalyticsTracker.trackEvent("social", "dashboard", null);

			// get share message
			String shareMessage = LanguageManager.getInstance().translate("share.message.generic");

			// invoke share
			AppHelper.shareContent(getActivity(), shareMessage, null);
		}

		@Override
		public void refreshContent () {

			// Depends on activity2, so the toolbar is only set up once onResume has stored the
			// host.
			if(activity2 != null && activity2.toolbar != null) {
				activity2.toolbar.setTitle("label.collection.selected.badge.title.text");
				activity2.toolbar.setHamburgerButtonVisible(true);
				activity2.toolbar.setShareButtonVisible(true);
				activity2.toolbar.setEditButtonVisible(false);
			}
		}

		/**
		 * Opens the media scanner at once when there is no helper or permission is already
		 * granted; otherwise it requests permission and leaves scanPending set for onResume to
		 * finish.
		 */
		public final void toggleMediaScanner () {

			// check helper reference
			CameraPermissions helper = ((CollectionActivity) getActivity()).helper;
			if (helper != null) {

				// check for camera permission
				if (helper.hasCameraPermission(getActivity())) {

					// start media scanner
					CollectionActivity activity = (CollectionActivity) getActivity();
					activity.openMediaScanner();

					// clear media scanner pending
					scanPending = false;
				} else {

					// request camera permission and set scan pending
					helper.requestCameraPermission(getActivity());
					scanPending = true;
				}
			} else {

				// without a helper, just open the media scanner
				CollectionActivity activity = (CollectionActivity) getActivity();
				activity.openMediaScanner();

				// clear media scanner pending
				scanPending = false;
			}
		}
	}
