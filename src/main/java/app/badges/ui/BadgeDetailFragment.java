/*
 * Shows one earned medal as an overlay with its share image, its translated name plus the
 * collection's threshold percentage, and a share button, and closes itself when tapped anywhere.
 * The medal is chosen by badgeIndex, which must be set before the view is built
 * (MedalClickListener sets it) and indexes four parallel arrays of images, locale keys and
 * tracking names. The index survives recreation through the saved-state bundle. Tapping pops the
 * back stack entry the overlay was added with.
 */
package app.badges.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

public class BadgeDetailFragment extends Fragment {

	/**
	 * -1 means no medal was chosen; the view then gets only the tap-to-close handler, with no
	 * title, image or share wiring.
	 */
	public int badgeIndex = -1;

	/**
	 * Entries 0 to 3 run bronze to platinum, and every array below is read with the same
	 * badgeIndex, so all four must keep the same order and length.
	 */
	public static final int[] badgeShareImages = { R.drawable.img_bronze_share, R.drawable.img_silver_share, R.drawable.img_gold_share, R.drawable.img_platinum_share, };

	// locales keys
	public static final String[] badgeNames = { "badge.name.bronze", "badge.name.silver", "badge.name.gold",
			"badge.name.platinum", };

	public static final String[] badgeShareKeys = { "badge.share.bronze", "badge.share.silver", "badge.share.gold",
			"badge.share.platinum", };


	// analytics tracking
	public static final String[] badgeTrackingNames = { "badge-bronze", "badge-silver", "badge-gold",
			"badge-platinum" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A recreated instance starts again at -1, so the index comes back from the bundle key
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			//restore badge index form saved instance state
			badgeIndex = savedInstanceState.getInt("badgeIndex");
		}

		View view = inflater.inflate(R.layout.fragment_badge_detail, container, false);
		if (view != null) {

			if (badgeIndex >= 0) {

				final String badgeName = badgeNames[badgeIndex];
				final String shareKey = badgeShareKeys[badgeIndex];
				final int shareImage = badgeShareImages[badgeIndex];

				// get badge medal title
				TextView title = (TextView) view.findViewById(R.id.title);

				// get badge medal image view
				ImageView medalImageView = (ImageView) view.findViewById(R.id.badge_image);

				// set image resource
				medalImageView.setImageResource(shareImage);

				// get language manager instance
				LanguageManager lm = LanguageManager.getInstance();


				// get threshold value
				Collection collection = ((MyApplication) getActivity().getApplication()).collection;
				// The threshold fraction is scaled and floored to a whole percent, so 0.5 becomes
				// 50 and the title reads the translated name followed by (50%); with no loaded
				// collection the title shows 0%.
				int decade = collection != null ? (int) Math.floor(100d * collection.thresholds[badgeIndex]) : 0;

				// build percentage text and show it in the title
				String label = String.format("%s (%d%%)", lm.translate(badgeName), decade);
				title.setText(label);

				// setup share button
				View shareButton = view.findViewById(R.id.btn_share);
				if (shareButton != null) {
					shareButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// track share button
							AnalyticsTracker.trackCustomEvent("social", "share", badgeTrackingNames[badgeIndex], 0l, "Badge Detail");

							// track with parameter
							try {
								// The collection is read again at click time rather than captured,
								// so the label uses whatever is loaded then; any exception in this
								// block is caught so the share below still runs.
								Collection collection = ((MyApplication) getActivity().getApplication()).collection;
								if (collection != null) {
									String action = badgeTrackingNames[badgeIndex];
									String label = collection.getCollectionIdValue();
									AnalyticsTracker.trackEvent("social", action, label);
								}
							} catch (Exception e) {
								e.getLocalizedMessage();
							}

							// get share text
							String shareText = LanguageManager.getInstance().translate(shareKey);

							// get share image if available
							Bitmap bitmap = null;
							// The bitmap is decoded only when the app context is available;
							// otherwise null is handed to shareContent along with the text.
							if (shareImage >= 0) {								
								Context appContext = AppHelper.appContext;
								if(appContext != null){
									Resources res = appContext.getResources();
									bitmap = BitmapFactory.decodeResource(res, shareImage);
								}
							}
							
							// invoke share function
							AppHelper.shareContent(getActivity(), shareText, bitmap);
						}
					});
				}
			}

			// Tapping anywhere on the overlay pops the back stack entry that MedalClickListener
			// added, which removes this fragment.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// close this fragment on click
					if (BadgeDetailFragment.this.isAdded() && BadgeDetailFragment.this.getActivity() != null) {
						//remove latest from fragment manager
						BadgeDetailFragment.this.getActivity().getSupportFragmentManager().popBackStack();
					}

				}
			});
		}

		return view;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Once the detail is gone, the badges screen it was added over is visible again, so that
		// screen is reported.
		AnalyticsTracker.trackScreen(getActivity(), "Badges");
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.trackScreen(getActivity(), "Badge Detail");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// save badge index in bundle
		outState.putInt("badgeIndex", badgeIndex);
		super.onSaveInstanceState(outState);
	}
}
