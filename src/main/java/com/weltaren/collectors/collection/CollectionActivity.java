/*
 * Hosts the collection screen. onCreate parses the "collectionInfo" extra, loads the shared
 * Collection into the application object once if it is not there yet, sets up the navigation
 * drawer with it, and on a fresh start opens "open.badges" after a short delay. Results from child
 * screens either close this screen or switch its section, and the finishRequested flag set on
 * close keeps onResume from doing its work. The current screen name survives recreation under
 * "lastAction".
 */
package com.weltaren.collectors.collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.data.Collection;

import app.analytics.AppHelper;
import app.country.Countries;
import app.i18n.LanguageManager;
import app.sidemenu.CameraPermissions;

import m.a.c_2;

import org.json.JSONException;

public class CollectionActivity extends BaseFragmentActivity {

    public static final int NONE = 0;
    /**
     * Result code a child returns with an "action" extra naming the section to open here.
     */
    public static final int SWITCH_TAB_RESULT = 8880;

    /**
     * Stays null when the intent has no extras, and becomes an empty c_2 when the extra cannot be
     * parsed.
     */
    public c_2 collectionInfo = null;
    /**
     * Set only when a child returns 8881; onResume then returns early, so a finishing activity is
     * not registered as AppHelper.currentActivity.
     */
    public boolean finishRequested = false;

    public CameraPermissions helper;

    public CollectionActivity() {
        super();

        this.helper =new CameraPermissions();
    }

    @Override
    public void applyModuleAvailability(MODULE_AVAILABLE ma) {
        super.applyModuleAvailability(ma);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the screen name travels in the same bundle that
        // onRestoreInstanceState reads back.
        outState.putString("lastAction", currentScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // When the key is absent, currentScreen keeps whatever value it already had.
        if (savedInstanceState != null && savedInstanceState.containsKey("lastAction")) {
            currentScreen = savedInstanceState.getString("lastAction");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public boolean shouldReloadCollection() {
        return true;
    }

    @Override
    public NavigationDrawerFragment getNavigationDrawer() {
        return this.navigationDrawer;
    }

    @Override
    public void updateToolbar() {

    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
    }

    public void startScanChecklist() {
        // Default of 65, also used as the fallback inside getInt; for example, info that has an id
        // but no "scan_score_threshold" still yields 65.
        int scoreThreshold = 65;

        if (this.collectionInfo != null && Collection.hasId(this.collectionInfo)) {
            scoreThreshold = this.collectionInfo.getInt("scan_score_threshold", 65);
        }

        Intent scancheckList = new Intent(this, ScanCheckListActivity.class);
        scancheckList.putExtra("scoreThreshold", scoreThreshold);
        // A checklist that returns 8881 through onActivityResult also closes this screen.
        startActivityForResult(scancheckList, 9990);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            try {
                this.collectionInfo = new c_2(extras.getString("collectionInfo"));
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the stack trace is printed and an empty c_2 replaces the bad
                // data, so later calls such as Collection.hasId get a non-null object.
                this.collectionInfo = new c_2();
            }
        }

        MyApplication application = (MyApplication) this.getApplication();

        Collection collection = null;

        if (application != null) {
            collection = application.collection;

            // Loaded only once per application, using the current language and the selected
            // country; later activities reuse the stored instance.
            if (collection == null) {
                LanguageManager lm = LanguageManager.getInstance();
                String lang = lm.currentLanguage;

                Countries cm = Countries.getInstance();
                String country = cm.selectedCountry;

                collection = Collection.load(this.collectionInfo, country, lang);
                application.collection = collection;
            }
        }

        // The drawer receives a null collection when no application object is available.
        this.navigationDrawer.setup(R.id.navigation_drawer, (DrawerLayout) this.findViewById(R.id.drawer_layout), collection, false);

        View testSideMenu = this.findViewById(R.id.btn_sidemenu);

        // The side menu button may be missing from the layout, so the listener is attached only
        // when it exists.
        if(testSideMenu != null) {
            testSideMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationDrawer.toggleDrawer();
                }
            });
        }

        // Runs only on first creation; after recreation the restored currentScreen is kept instead
        // of being forced back to badges.
        if (savedInstanceState == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo("open.badges");
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MyApplication application = (MyApplication) this.getApplication();

        Collection collection = null;

        if (application != null) {
            collection = application.collection;

            if (collection != null) {
                collection.getAdvBannerType();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(this.finishRequested) {
            return;
        }

        AppHelper.currentActivity = this;

        MyApplication application = (MyApplication) this.getApplication();

        Collection collection;

        if (application != null) {
            collection = application.collection;

            // Ads are hidden only once a collection has been loaded.
            if (collection != null) {
                collection.getAdvBannerType();

                MyApplication.hideAds(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // a child screen asked to close this screen as well
        if (resultCode == 8881) {
            this.finishRequested = true;
            // Passing 8881 on as this screen's own result lets the screen that started it close
            // too, so the whole chain unwinds.
            this.setResult(8881);
            this.finish();
        }

        // a child screen asked to open another section here
        if (resultCode == SWITCH_TAB_RESULT && data != null) {
            // A SWITCH_TAB_RESULT result without an "action" extra is ignored.
            String action = data.getStringExtra("action");

            // A SWITCH_TAB_RESULT that has data but no "action" extra changes nothing.
            if (action != null) {
                navigateTo(action);
            }
        }

        // super still receives every result, including ones already handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
