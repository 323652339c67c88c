/*
 * Dashboard for the current collection. On each resume it wires the scan, checklist and
 * statistics-row buttons to CollectionActivity, makes each badge icon open its detail, and
 * recomputes the owned, missing and swap counts. The counts either count up from zero through
 * TextUpdateRunnable instances posted on a Handler, or are written at once when the fragment is
 * recreated from saved state. The owned fraction decides how many badge icons get checked, and
 * only checked icons open a BadgeDetailFragment added on top with the back stack. Pending
 * animation runnables are removed before each recompute and in onPause, so stale frames stop
 * updating the views.
 */
package com.weltaren.collectors.collection.badges;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.BaseCollectionFragment;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.data.Collection;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;
import it.norrelin.common.utils.CheckableImageView;

import org.json.JSONObject;

public class BadgesFragment extends BaseCollectionFragment {
    private static final String TAG = "BadgesFragment";
    /**
     * Owned fraction from 0 to 1, recomputed by updateStatistics.
     */
    private double progress = 0;                    // Percentuale di album completato.
    /**
     * Number of badge icons to check, taken from collection.getThresholdIndex(progress).
     */
    private int nBadges = 0;                        // Numero di badge attivi.
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted runnables touch
     * the views on that thread.
     */
    private Handler handler = new Handler();        // Handler per il post sul thread main.
    /**
     * Index of the badge detail on screen, or -1; stored in saved state and kept current by the
     * back-stack listener in showBadgeDetail.
     */
    private int currentDetail = -1;                 // Stato di visualizzazione del dettaglio.
    /**
     * Only cleared in onCreate on recreation, so otherwise every resume restarts the counters from
     * zero.
     */
    private boolean animateStats = true;            // Flag per animare animazione contatori.
    /**
     * Kept so that updateStatistics and onPause can cancel the frames still pending.
     */
    private TextUpdateRunnable updateGotRunnable = null;
    private TextUpdateRunnable updateNeedRunnable = null;
    private TextUpdateRunnable updateSwapRunnable = null;

    public BadgesFragment() {
    }


    /* Ripristino stato */

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // A missing key leaves currentDetail at -1.
        if (savedInstanceState != null) {
            // Ripristina stato del dettaglio badge.
            if (savedInstanceState.containsKey("currentDetail")) {
                currentDetail = savedInstanceState.getInt("currentDetail");
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written even when it is -1, so the restore step finds the key after every save.
        outState.putInt("currentDetail", currentDetail);
        super.onSaveInstanceState(outState);
    }


    /* Metodi di ciclo di vita (lifecycle) */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Se lo stato è rigenerato, disabilita l'animazione.
        if (savedInstanceState != null) {
            // A restored fragment shows the final numbers at once instead of replaying the
            // three-second count-up.
            this.animateStats = false;
        }
    }

    /** Carica la struttura del fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Carica la struttura del Fragment.
        View v = inflater.inflate(R.layout.fragment_badges, container, false);
        return v;
    }

    /** Attiva le icone dei badges. */
    private void activateBadgeIcons(int number) {
        // Icons are only ever checked here, never unchecked, and a count of zero or less does
        // nothing.
        if(number > 0 && isAdded() && getActivity() != null) {
            View v = getView();
            if(v != null) {
                final LinearLayout row = (LinearLayout) v.findViewById(R.id.badge_row);
                // Requires at least number children: with 4 icons, number 2 checks children 1 and
                // 0, but number 5 checks none at all.
                if(row != null && row.getChildCount() > number-1) {
                    for(int i=number-1; i>=0; --i) {
                        CheckableImageView icon = (CheckableImageView) row.getChildAt(i);
                        if(icon != null) {
                            icon.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void clickedShare() {
        // Shares the generic localized message without an image, unlike the badge detail share.
        MultiGAIApplication.sendEvent("social", "share", "dashboard", 0L);
        BaseApplication.shareContent(getActivity(), Localization.get().localize("share.message.generic"));
    }

    /** Imposta i click e aggiorna le statistiche. */
    @Override
    public void onResume() {
        super.onResume();
        // With no current collection, no listeners are attached and the statistics keep the values
        // from the layout.
        if (isAdded() && getActivity() != null && collection != null) {
            MultiGAIApplication.sendScreen("Badges");
            View v = getView();
            if (v != null) {
                // Per aprire la fotocamera con lo scanner delle figurine.
                View bntScan = v.findViewById(R.id.btn_scan);
                if (bntScan != null) {
                    bntScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CollectionActivity) getActivity()).startScanChecklist();
                        }
                    });
                }
                // Each checklist entry point passes a navigation key that
                // CollectionActivity.navigateTo interprets.
                View btnTick = v.findViewById(R.id.btn_tick);
                if (btnTick != null) {
                    btnTick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CollectionActivity) getActivity()).navigateTo("open.checklist.all");
                        }
                    });
                }
                View rowGot = v.findViewById(R.id.stat_row_got);
                if (rowGot != null) {
                    rowGot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CollectionActivity) getActivity()).navigateTo("open.checklist.got");
                        }
                    });
                }
                View rowNeed = v.findViewById(R.id.stat_row_need);
                if (rowNeed != null) {
                    rowNeed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CollectionActivity) getActivity()).navigateTo("open.checklist.missing");
                        }
                    });
                }
                View rowSwap = v.findViewById(R.id.stat_row_swaplist);
                if (rowSwap != null) {
                    rowSwap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CollectionActivity) getActivity()).navigateTo("open.checklist.swap");
                        }
                    });
                }
                // A child's position in badge_row is used as the badge index, which matches the
                // order of BadgeDetailFragment's arrays.
                LinearLayout badgesRow = (LinearLayout) v.findViewById(R.id.badge_row);
                if(badgesRow != null) {
                    for (int i = 0; i < badgesRow.getChildCount(); i++) {
                        attachBadgeClick(i, badgesRow.getChildAt(i));
                    }
                }
            }
            // Recomputed on every resume, so the counts follow the collection that
            // super.onResume() has just reloaded.
            updateStatistics(animateStats);
        }
    }

    /** Aggancia il click per mostrare il dettaglio del badge. */
    private void attachBadgeClick(final int badgeIndex, View badgePreview) {
        badgePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes every badge_row child is a CheckableImageView; unchecked icons ignore
                // taps.
                CheckableImageView civ = (CheckableImageView) v;
                if (civ.isChecked()) {
                    showBadgeDetail(badgeIndex);
                }
            }
        });
    }

    /** Mostra il detaglio del badge. */
    private void showBadgeDetail(final int badgeIndex) {
        if(isAdded() && getActivity() != null) {
            // The index is set before the commit so that the detail's onCreateView can read it.
            BadgeDetailFragment bdf = new BadgeDetailFragment();
            bdf.setBadgeIndex(badgeIndex);
            Log.d(TAG, "Showing badge number " + badgeIndex);
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.badges_fragment, bdf)
                    .addToBackStack("badgeDetail")
                    .commit();
            // A new listener is registered each time a detail opens; it sets currentDetail while
            // entries remain and unregisters itself once the stack is empty again.
            fragmentManager.addOnBackStackChangedListener(
                    new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            final int entryCount = fragmentManager.getBackStackEntryCount();
                            Log.d(TAG, "Entry count " + entryCount);
                            if(entryCount == 0) {
                                fragmentManager.removeOnBackStackChangedListener(this);
                                currentDetail = -1;
                            } else {
                                currentDetail = badgeIndex;
                            }
                        }
                    }
            );
        }
    }

    /** Aggiorna le statistiche relative alla collezione. */
    private void updateStatistics(boolean animate) {
        // Needs a created view and a non-null collection; onResume checks the collection before
        // calling.
        final View v = getView();
        final TextView gotPerc = (TextView) v.findViewById(R.id.stat_percent_got);
        final TextView gotNumber = (TextView) v.findViewById(R.id.stat_number_got);
        final TextView needNumber = (TextView) v.findViewById(R.id.stat_number_need);
        final TextView swapNumber = (TextView) v.findViewById(R.id.stat_number_swap);

        // Numero di elementi totali, numero di elementi acquisiti, numero di elementi da acquisire.
        final int cTot = collection.sortedStickers.size();
        final int cGot = collection.owned.size();
        final int cNeed = cTot - cGot;
        final int cSwa = countSwapItems();
        // Example: 200 stickers with 50 owned give progress 0.25 and 150 needed, and
        // getThresholdIndex(0.25) sets the badge count.
        progress = (double) cGot / (double) cTot;
        nBadges = collection.getThresholdIndex(progress);
        // Aggiorna i campi di testo.
        // Rimuovi i runnable ancora attivi.
        if (updateGotRunnable != null) {
            handler.removeCallbacks(updateGotRunnable);
        }
        if (updateNeedRunnable != null) {
            handler.removeCallbacks(updateNeedRunnable);
        }
        if (updateSwapRunnable != null) {
            handler.removeCallbacks(updateSwapRunnable);
        }
        // Se l'animazione è abilitata, crea i runnable per animare i contatori, altrimenti
        // aggiorna subito i contatori.
        if (animate) {
            // Only the owned counter also drives the percent view; the need and swap counters pass
            // null and update just their number.
            updateGotRunnable = new TextUpdateRunnable(handler, gotNumber, gotPerc, cGot, cTot);
            updateNeedRunnable = new TextUpdateRunnable(handler, needNumber, null, cNeed, cTot);
            updateSwapRunnable = new TextUpdateRunnable(handler, swapNumber, null, cSwa, cTot);
            handler.post(updateGotRunnable);
            handler.post(updateNeedRunnable);
            handler.post(updateSwapRunnable);
        } else {
            updateGotRunnable = null;
            updateNeedRunnable = null;
            updateSwapRunnable = null;
            // Example: progress 0.256 floors to "25%".
            gotPerc.setText(String.format("%d%%", (int) Math.floor(progress * 100)));
            gotNumber.setText(String.format("%d", cGot));
            needNumber.setText(String.format("%d", cNeed));
            swapNumber.setText(String.format("%d", cSwa));
        }
        // Runs immediately even when the counters animate, so the badges are checked before the
        // numbers finish.
        activateBadgeIcons(nBadges);
    }

    /** Calcola il numero di elementi doppi. */
    private int countSwapItems() {
        // Each duplicate entry adds its metadata count minus one, so a sticker held three times
        // adds 2.
        int tot = 0;
        for(m.a.c_2 item : collection.duplicates) {
            Collection.Metadata m = collection.getMetadata(item);
            tot += (m.count - 1);
        }
        return tot;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Rimuovi i runnable ancora attivi.
        if (updateGotRunnable != null) {
            handler.removeCallbacks(updateGotRunnable);
        }
        if (updateNeedRunnable != null) {
            handler.removeCallbacks(updateNeedRunnable);
        }
        if (updateSwapRunnable != null) {
            handler.removeCallbacks(updateSwapRunnable);
        }
        // Cleared so the next updateStatistics has nothing stale to cancel.
        updateGotRunnable = null;
        updateNeedRunnable = null;
        updateSwapRunnable = null;
    }

    /** Classe per animare il caricamento dei campi di testo. */
    private static class TextUpdateRunnable implements Runnable {
        private static final int LIMIT = 5;
        /** Durata dell'animazione in ms. */
        private static final int DURATION = 3000;
        /** Intervallo tra due aggiornamenti in ms. */
        private static final int FRAME = 100;
        private final TextView textViewNumber;
        private final TextView textViewPercent;
        private final int number;
        private final int total;
        /**
         * When null, reposting stops after the current frame.
         */
        private Handler handler;
        /**
         * Elapsed animation time in ms, advanced by FRAME after each run and never reset, so each
         * instance animates once.
         */
        private double t = 0;


        public TextUpdateRunnable(Handler handler, TextView textViewNumber, TextView textViewPercent, int number, int total) {
            this.handler = handler;
            this.textViewNumber = textViewNumber;
            this.textViewPercent = textViewPercent;
            this.number = number;
            this.total = total;
        }

        /**
         * Each run writes one frame and reposts itself FRAME ms later until t reaches 3000
         * (DURATION's value written out). A count-up therefore takes 31 runs over about three
         * seconds, and the last run writes the exact values.
         */
        @Override
        public void run() {
            String percentText;
            String numberText;
            // Final frame: exact values, for example 50 of 200 shows "50" and "25%".
            if (t >= 3000) {
                double animPercent = ((double) number / (double) total) * 100.0;
                percentText = String.format("%d%%", (int) Math.floor(animPercent));
                numberText = String.format("%d", number);
            } else {
                // Calcolo l'incremento per l'animazione.
                double animNum = (((double) number) * t) / 3000;
                // Linear interpolation: at t 1500 with number 50 and total 200, animNum is 25,
                // shown as "25" and "12%" (12.5 floored).
                double animPercent = (animNum / ((double) total)) * 100.0;
                percentText = String.format("%d%%", (int) Math.floor(animPercent));
                numberText = String.format("%d", (int) Math.floor(animNum));
            }
            // The need and swap runnables carry a null percent view, so only their number is
            // written.
            if (textViewNumber != null && numberText != null) {
                textViewNumber.setText(numberText);
            }
            if (textViewPercent != null && percentText != null) {
                textViewPercent.setText(percentText);
            }

            // Reposting before incrementing t means the run at t 2900 schedules the final run at t
            // 3000, which writes exact values and stops.
            if (handler != null && t < 3000) {
                handler.postDelayed(this, FRAME);
            }
            t += FRAME;
        }
    }
}
