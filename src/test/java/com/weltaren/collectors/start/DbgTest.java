package com.weltaren.collectors.start;

import android.content.Intent;
import android.preference.PreferenceManager;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import app.dialog.AlertDialogHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        backend.Backend backend = App.start();
        backend.failWith("/options", 500);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferredLocation", "IT").commit();
        CollectionSelector s = Robolectric.buildActivity(CollectionSelector.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionSelector.class)).setup().get();
        App.waitFor(() -> false, 3000);
        System.out.println("DBG dialog=" + AlertDialogHelper.currentDialog + " latest=" + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " adapter=" + s.pagerAdapter+ " cur=" + app.analytics.AppHelper.currentActivity);
        backend.setCelomancaOnline(true);
        backend.clearFailures();
        CollectionSelector s2 = App.launch();
        System.out.println("DBG swap=" + com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices.getInstance(s2).swapViewList);
        backend.setCelomancaOnline(false);
    }
}
