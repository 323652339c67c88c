/*
 * Shows one badge chosen by badgeIndex: its image, a localized title with the collection's
 * threshold for that badge as a whole percentage, and a share button. The share button sends an
 * analytics event and shares the localized text together with the image. The index selects the
 * same position in four parallel arrays, so it must be between 0 and 3; the creator sets it before
 * display, and it survives recreation through the saved state. Tapping anywhere on the root view
 * pops the back stack to close the detail. The analytics screen name switches between detail and
 * list as the fragment resumes and is destroyed.
 */
package com.weltaren.collectors.collection.badges;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;

/**
 * Un fragment per la visualizzazione dei dati relativi ad un badge. Si tratta di una immagine ed
 * un messaggio.
 */
public class BadgeDetailFragment extends Fragment {
    private static final String TAG = "BadgeDetailFragment";
    /**
     * Parallel arrays: entry i of images, titles, texts and analyticsId all describe badge i, so
     * their orders must stay aligned.
     */
    private static final int[] images = {
            R.drawable.img_bronze_share_res,
            R.drawable.img_silver_share_res,
            R.drawable.img_gold_share_res,
            R.drawable.img_platinum_share_res,
    };
    private static final String[] titles = {
            "badge.name.bronze",
            "badge.name.silver",
            "badge.name.gold",
            "badge.name.platinum",
    };
    private static final String[] texts = {
            "badge.share.bronze",
            "badge.share.silver",
            "badge.share.gold",
            "badge.share.platinum",
    };
    private static final String[] analyticsId = {
            "badge-bronze", "badge-silver", "badge-gold", "badge-platinum"
    };
    /**
     * -1 means no badge was chosen; in that case only the close-on-tap listener is attached to the
     * view.
     */
    private int badgeIndex = -1;

    public BadgeDetailFragment() {
    }

    public void setBadgeIndex(int badgeIndex) {
        this.badgeIndex = badgeIndex;
    }

    /* Ciclo di vita */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so the index survives recreation, when the setter is not called again.
        outState.putInt("badgeIndex", badgeIndex);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // The recreated fragment starts back at -1, so the saved value takes over here.
            badgeIndex = savedInstanceState.getInt("badgeIndex");
        }
        View v = inflater.inflate(R.layout.fragment_badge_detail, container, false);
        if(v != null) {
            if (badgeIndex >= 0) {
                final String title = titles[badgeIndex];
                final String text = texts[badgeIndex];
                final int drawableRes = images[badgeIndex];
                TextView titleView = (TextView) v.findViewById(R.id.title);
                ImageView image = (ImageView) v.findViewById(R.id.badge_image);
                image.setImageResource(drawableRes);

                Localization l = Localization.get();
                Collection coll = ((MyApplication) getActivity().getApplication()).getCurrentCollection();
                int badgeProgress = 0;
                if (coll != null) {
                    // Example: a threshold of 0.75 floors to 75 and the title reads "<localized
                    // name> (75%)"; with no current collection the percentage stays 0.
                    double thresh = coll.thresholds[badgeIndex];
                    badgeProgress = (int) Math.floor(thresh * 100.0);
                }
                titleView.setText(String.format("%s (%d%%)", l.localize(title), badgeProgress));

                // Mostra il badge e condividi.
                View btnShare = v.findViewById(R.id.btn_share);
                if (btnShare != null) {
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the text key and drawable picked when the view was built, while
                            // shareBadge reads badgeIndex again for the analytics id.
                            shareBadge(text, drawableRes);
                        }
                    });
                }
            }

            // Torna alla visualizzazione per tutti i badge se il fragment viene toccato.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chiudi il Fragment.
                    if(isAdded() && getActivity() != null) {
                        // BadgesFragment adds this fragment with addToBackStack, so popping
                        // removes it and uncovers the badge list.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MultiGAIApplication.sendScreen("Badge Detail");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the list screen again, because this fragment was added on top of BadgesFragment
        // and popping it does not rerun that fragment's onResume, where the list screen is
        // otherwise reported.
        MultiGAIApplication.sendScreen("Badges");
    }

    /** Mostra dialog di condivisione badge. */
    private void shareBadge(String shareText, int drawableRes) {
        MultiGAIApplication.sendEvent("social", "share", analyticsId[badgeIndex], 0L);
        // The share key is localized at tap time, not when the view is built.
        String st = Localization.get().localize(shareText);
        BaseApplication.shareContent(getActivity(), st, drawableRes);
    }
}
