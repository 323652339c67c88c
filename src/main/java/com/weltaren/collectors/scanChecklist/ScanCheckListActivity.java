/*
 * Runs the sticker-scanning camera screen for the collection held by the application. onCreate
 * builds a ChkStateMachine and a ChkOverlayFragment that share it, and places the fragment in the
 * central container. onStickerScanned takes a recognized product and updates its metadata, may
 * send a ranking entry for logged-in users, moves the state machine to Found or Tracking and logs
 * analytics. It then shows at most one follow-up dialog. A toolbar broadcast, listened for only
 * between onResume and onPause, ends the screen through onBackPressed. filterByScore trims a
 * recognition result list to entries close to the best score.
 */
package com.weltaren.collectors.scanChecklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.common.data.Collection;

import app.network.PerRequestContextHttpClient;

import m.a.c_2;

import auth.AuthService;
import app.sidemenu.CameraPermissions;
import app.scan.tasks.ChainedTask;
import app.scan.tasks.FinishWithBadgesTask;
import app.scan.tasks.FinishWithPromocodesTask;
import app.scan.tasks.NoopTask;
import app.scan.tasks.RefreshOverlayTask;
import app.scan.tasks.RestartStateTask;
import app.scan.tasks.ScanResponseHandler;
import app.scan.tasks.ScanResultCallback;
import app.scan.overlay.ChkOverlayFragment;
import app.country.Countries;
import app.domains.DomainConfig;
import app.stores.StoreAvailabilityCache;
import app.camera.preview.ActivityCallbacks;
import app.camera.preview.ImageRecognitionActivity;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import org.json.JSONException;

public class ScanCheckListActivity extends ImageRecognitionActivity implements ActivityCallbacks  {

    /**
     * Fraction of the top result's score used by filterByScore as the base cut-off.
     */
    public double minScoreRatio = 0.35;
    /**
     * Floor for filterByScore's cut-off; onCreate replaces it with the scoreThreshold extra when
     * one is given.
     */
    public int minScore = 65;

    public Collection collection = null;
    public CameraPermissions cameraPermissionHelper = new CameraPermissions();

    public ChkStateMachine stateMachine = null;
    public ChkOverlayFragment cameraFragment = null;

    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whatever event type arrives, the receiver always ends in onBackPressed.
            ViewHeaderToolbar.TOOLBAR_EVENT_TYPE eventType = (ViewHeaderToolbar.TOOLBAR_EVENT_TYPE) intent.getSerializableExtra("TOOLBAR_EVENT_TYPE_TAG");
            String message = "Got message: " + eventType;
            ScanCheckListActivity.this.onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get scoreThreshold from activity extras
        Bundle b = getIntent().getExtras();
        // Without extras, minScore keeps its default of 65; with extras but no scoreThreshold key,
        // getInt also yields 65.
        if (b != null) {
            minScore = b.getInt("scoreThreshold", 65);
        }

        ViewHeaderToolbar toolbar = findViewById(R.id.image_recognitor_headerToolbar);
        if (toolbar != null) {
            toolbar.setTitleSearchVisible(false);
            toolbar.setBackButtonVisible(true);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Assigns this activity, which implements ActivityCallbacks, to the inherited listener
        // field.
        this.listener = this;
        this.stateMachine = new ChkStateMachine(this);
        {
            // The delay is set right after construction, before the overlay fragment receives the
            // machine.
            this.stateMachine.notFoundDelay = 7000L;
        }
        this.cameraFragment = new ChkOverlayFragment();
        // The fragment and the activity hold one shared state machine, so states set in
        // onStickerScanned act on the same instance the overlay uses.
        this.cameraFragment.stateMachine = this.stateMachine;

        FragmentManager fragmentManager = getSupportFragmentManager();

        BackStackRecord f = new BackStackRecord(fragmentManager);
        f.replace(R.id.central_fragment, this.cameraFragment , null);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        f.commitAllowingStateLoss();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false keeps the options menu from being shown.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* invoked every time user resume to this activity from other ones
     * needed to load collection
     */
    @Override
    public void onResume() {
        super.onResume();

        // Unregistering before registering keeps a single registration of the receiver across
        // repeated resumes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, new IntentFilter("TOOLBAR_EVENT_INTENT_FILTER"));

        AppHelper.currentActivity = this;
        // The collection is refreshed on each resume; onStickerScanned reads it without a null
        // check.
        collection = ((MyApplication) this.getApplication()).collection;

        AnalyticsTracker.trackScreen(this, "Scan Stickers");

        // Scan button resumes the search, or asks for the camera permission
        View btnscanFooter = findViewById(R.id.btn_scan_footer);
        if (btnscanFooter != null) {

            btnscanFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With camera permission the search resumes; otherwise a request is made, and
                    // its result reaches onRequestPermissionsResult, which only passes it to the
                    // superclass.
                    if (cameraPermissionHelper.hasCameraPermission(ScanCheckListActivity.this)) {
                        stateMachine.resumeSearch();
                    }
                    else {
                        cameraPermissionHelper.requestCameraPermission(ScanCheckListActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // ActivityCallbacks

    public void onStickerScanned(c_2 product, boolean duplicate) {
        Collection.Metadata data = collection.getMetadata(product);
        // count is read before markScanned runs, so 0 here means the sticker had no recorded scans
        // before this one.
        int count = data.count;

        // Flagged duplicates and first scans take the full path. A sticker with a count above zero
        // that is not flagged goes to the else branch; for example, count 2 with duplicate false
        // asks the user to confirm a duplicate.
        if (duplicate || count == 0) {

            String countryCode = Countries.getInstance().selectedCountry;
            String languageCode = LanguageManager.getInstance().currentLanguage;

            if (StoreAvailabilityCache.getInstance().hasRanking(countryCode, languageCode) && product != null) {

                try {
                    String country = Countries.getInstance().selectedCountry;
                    Object name = product.getJSONObject("norrelin").n("name");
                    String productName = name != null ? name.toString() : null;

                    // Collection parameter
                    String collectionId = null;
                    Collection myCollection = ((MyApplication) getApplication()).collection;
                    if (myCollection != null){
                        collectionId = myCollection.getCollectionIdValue();
                    }
                    AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
                    if (loginHandler != null && loginHandler.isLoggedIn()) {
                        // The account fetch callback receives the product name, the optional
                        // collection id and the country.
                        loginHandler.fetchAccount(new ScanResultCallback(this, productName, collectionId, country));
                    }

                } catch (JSONException e) {
                    // A JSON failure here drops only the ranking entry, and scan handling
                    // continues below.
                    e.getLocalizedMessage();
                }
            }

            // Scan type (new/dup)
            if (!duplicate) {
                // Only non-duplicate scans are logged, and they are logged as new scans.
                logScan(product, true);
            }

            data.scanned = true;
            // These single-element arrays act as out-parameters that markScanned fills with the
            // badge count and the completion flags.
            int[] numberOfBadges = {0};
            boolean[] completedGroup = {false};
            boolean[] completedAll = {false};

            this.collection.markScanned(product, numberOfBadges, completedGroup, completedAll);

            // These are Boolean objects, and promoEnabled is checked for null before it is used in
            // the hint chain.
            Boolean promoEnabled = Collection.hasPromoCodes(this.collection.collection);
            Boolean mediaEnabled = Collection.hasMediaScanner(this.collection.collection);
            Boolean contentAvaialbe = false;

            // Parse content
            c_2 content = null;
            c_2 norrelin = Collection.getNorrelin(product);

            if ((norrelin) != null) {
                c_2 json = collection.parseDescription(norrelin);
                if (json != null) {

                    try {
                        content = json.getJSONObject("media");
                    } catch (JSONException e) {
                        content = null;
                    }
                }
                // Media content counts as available only when the norrelin data exists, its
                // description parses, and it holds a "media" object.
                contentAvaialbe = content != null;
            }

            // Show sticker info panel

            boolean showProgressive = collection.collection.optBoolean("show_progressive", true);
            String scanCode = this.collection.getStickerNumber(product);
            if (!showProgressive) {
                    scanCode = Collection.getDescription(product);
            }

            // The machine moves to Found only from Searching, Disambiguation or Tracking; in any
            // other state, neither scanCode nor the state is changed.
            if (this.stateMachine.state == ChkStateMachine.State.Searching ||
                    this.stateMachine.state == ChkStateMachine.State.Disambiguation ||
                    this.stateMachine.state == ChkStateMachine.State.Tracking) {

                this.stateMachine.scanCode = scanCode;
                this.stateMachine.setState(ChkStateMachine.State.Found);
            }

            // Save products and show hints
            collection.saveMetadata();

            // New badges acquired
            if (numberOfBadges[0] > 0 && count == 0) {
                String screen = AnalyticsTracker.currentScreen;
                AnalyticsTracker.trackCustomEvent("badge", "gained", String.format("badge_%d", numberOfBadges[0]), 0, "Scan Stickers");
                AnalyticsTracker.trackEvent("badge", String.format("badge_%d", numberOfBadges[0]), null);
            }

            if (completedGroup[0]) {
                String group = collection.getGroup(product);
                if (group != null) {
                    String screen = AnalyticsTracker.currentScreen;
                    AnalyticsTracker.trackCustomEvent("group", "completed", group, 0, "Scan Stickers");
                    AnalyticsTracker.trackEvent("group", group, null);
                }
            }

            // Handle hints
            if (completedGroup[0] && promoEnabled != null && promoEnabled) { // Groups completed

                String group = collection.getGroup(product);
                if (group != null) {

                    // A promo id from the collection data takes precedence, and the collection's
                    // own id is used only when it is absent.
                    String collectionId = Collection.getPromoId(collection.collection);
                    if (collectionId == null) {
                        collectionId = this.collection.getCollectionIdValue();
                    }

                    // handle next step when msg is accept
                    Runnable onAccept = new Runnable() {
                        @Override
                        public void run() {
                            showGroupCompletedDialog(ScanCheckListActivity.this);
                        }
                    };

                    // handle next step when msg is cancel
                    Runnable onCancel = new Runnable() {
                        @Override
                        public void run() {
                            showGroupCompletedDialog(ScanCheckListActivity.this);
                        }
                    };

                    String url = DomainConfig.getInstance().getDomain("admin") + "/it/promo_code?collection=" + collectionId;

                    // The promo-code request goes to the admin domain, and ScanResponseHandler
                    // receives the group plus both follow-up runnables.
                    new PerRequestContextHttpClient().get(url, new ScanResponseHandler(this, group, onAccept, onCancel));
                }
            } else if (mediaEnabled && contentAvaialbe) { // media content available

                AppHelper.showAlert("", LanguageManager.getInstance().translate("label.mediascanner.content_available"), LanguageManager.getInstance().translate("alert.button.ok"), null, null, null);
            } else if (numberOfBadges[0] > 0 && count == 0) { // Badge hints

                AppHelper.showAlert("", LanguageManager.getInstance().translate("message.badge.gained"), LanguageManager.getInstance().translate("button.yes"), LanguageManager.getInstance().translate("button.no"), new FinishWithBadgesTask(this, null), new ChainedTask(this, null));
            } else if (completedAll[0]) {

                // show alert dialog with the buy stickers message
                int missingCount = collection.missing.size();
                String message = LanguageManager.getInstance().translate("message.buystickers");
                String title = collection.getTitle();
                message = message.replace("[MISSING_STICKERS]", Integer.toString(missingCount));
                AlertDialogHelper.showDialog(ScanCheckListActivity.this, "", message, LanguageManager.getInstance().translate("button.yes"), LanguageManager.getInstance().translate("button.no"), new Runnable() {
                    @Override
                    public void run() {
                        // The buy URL is read when the user confirms, and nothing opens if the
                        // collection lacks it.
                        String url = collection.collection.t("buy_stickers_url");
                        if (url != null) {
                            AppHelper.openUrl(AppHelper.currentActivity, url);
                        }
                    }
                }, null);
            }
        }else {
            // Already scanned sticker: ask to confirm the duplicate
            if (!data.scanned) {
                data.scanned = true;
                collection.saveMetadata();
            }

            boolean showProgressive = collection.collection.optBoolean("show_progressive", true);
            String stickerNumber = this.collection.getStickerNumber(product);
            String scanCode = !showProgressive ? Collection.getDescription(product) : stickerNumber;

            this.stateMachine.scanCode = scanCode;
            // scanCode is set before the switch to Tracking and cleared right after it, and the
            // product is kept on the machine.
            this.stateMachine.setState(ChkStateMachine.State.Tracking);

            this.stateMachine.scanCode = "";
            this.stateMachine.product = product;

            // Yes runs RefreshOverlayTask and no runs RestartStateTask.
            AppHelper.showAlert("", LanguageManager.getInstance().translate("message.confirm.duplicate"), LanguageManager.getInstance().translate("button.yes"), LanguageManager.getInstance().translate("button.no"), new RefreshOverlayTask(this), new RestartStateTask(this));
        }
    }

    public final void logScan(c_2 product, boolean newScan) {
        // A null product or one without norrelin data logs nothing; otherwise the name is sent
        // with the label "new_scan" or "dup_scan".
        if (product == null) {
            return;
        }
        c_2 norrelin = Collection.getNorrelin(product);
        if (norrelin != null) {
            String productName = norrelin.t("name");
            String screen = AnalyticsTracker.currentScreen;
            AnalyticsTracker.trackCustomEvent("sticker", newScan ? "new_scan" : "dup_scan", productName, 0, "Scan Stickers");
            AnalyticsTracker.trackEvent("sticker", newScan ? "new_scan" : "dup_scan", productName);
        }
    }

    public static void showGroupCompletedDialog(final ScanCheckListActivity activity) {
        // Yes runs FinishWithPromocodesTask and no runs NoopTask.
        AppHelper.showAlert("", LanguageManager.getInstance().translate("message.group.completed"), LanguageManager.getInstance().translate("button.yes"), LanguageManager.getInstance().translate("button.no"), new FinishWithPromocodesTask(activity), new NoopTask(activity));
    }

    // Keeps only results scoring at least minScoreRatio of the best one, and never below minScore
    public static m.a.a filterByScore(ScanCheckListActivity activity2, m.a.a product) {
        // Lists with zero or one entry are returned unchanged as the same object.
        if (product.length() > 1) {
            m.a.a filteredProduct = new m.a.a();
            // The first entry's score serves as the reference, and a missing score counts as 0.
            int top = product.optJSONObject(0).optInt("score", 0);
            // With a top score of 300 and a ratio of 0.35, round(105.0) gives 105; with a top of
            // 100 it gives 35, which the next check raises to minScore, 65 by default.
            int threshold = (int) Math.round(top * activity2.minScoreRatio);
            if (threshold < activity2.minScore) {
                threshold = activity2.minScore;
            }
            for (int i = 0; i < product.length(); i++) {
                c_2 p = product.optJSONObject(i);
                // Entries scoring at or above the cut-off are kept in their original order, and
                // the first entry is always kept unless its own score is below minScore.
                if (p.optInt("score", 0) >= threshold) {
                    filteredProduct.a.add(p);
                }
            }
            return filteredProduct;
        } else {
            return product;
        }
    }
}
