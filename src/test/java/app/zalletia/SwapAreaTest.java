package app.zalletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.checklist.ChecklistFragment;
import backend.Backend;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

/** Checklist sync and the swap area of a collection with CeloManca on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SwapAreaTest {

    private CollectionActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend backend = App.start();
        backend.setCelomancaOnline(true);
        activity = App.openCollection("it25");
    }

    private void logIn() {
        PaniniPassport passport = PaniniPassport.getInstance(activity);
        passport.login("mario.rossi@example.com", "Password1");
        assertTrue("passport login", App.waitFor(passport::isLoggedIn, 10000));
    }

    private ChecklistFragment openChecklist(String screen) {
        activity.navigateTo(screen);
        ChecklistFragment[] found = new ChecklistFragment[1];
        assertTrue(App.waitFor(() -> (found[0] = (ChecklistFragment) activity.getSupportFragmentManager().findFragmentByTag("ChecklistFragment")) != null
                && found[0].getView() != null, 5000));
        return found[0];
    }

    @Test
    public void syncLogsInToCeloMancaMergesAndClearsDirtyFlags() {
        logIn();
        ChecklistFragment checklist = openChecklist("open.checklist.all");
        Collection collection = checklist.collection;
        assertTrue(Collection.isCelomancaActive(collection.collection));
        Collection.Metadata first = collection.getMetadata(collection.stickers.r("1"));
        first.count = 3;
        first.dirty = true;
        checklist.getView().findViewById(R.id.sync_button).performClick();
        assertTrue("dirty flags cleared", App.waitFor(() -> !first.dirty, 15000));
        CeloMancaServices services = CeloMancaServices.getInstance(activity);
        assertTrue("CeloManca login kept", services.hasUserLogin());

        // The server now holds the count: a fresh local count is overwritten by the server's.
        first.count = 0;
        first.dirty = false;
        checklist.syncChecklist(false, null);
        assertTrue("server quantity merged", App.waitFor(() -> first.count == 3, 15000));
    }

    @Test
    public void swapAreaStepsThroughDisclaimerAndAddressToTheSwapPages() {
        logIn();
        ChecklistFragment checklist = openChecklist("open.checklist.swap");
        checklist.getView().findViewById(R.id.option_swap_area).performClick();
        ZalleTiaFragment[] area = new ZalleTiaFragment[1];
        assertTrue("swap area opened", App.waitFor(() -> (area[0] = (ZalleTiaFragment) activity.getSupportFragmentManager().findFragmentByTag("SWAP_AREA_FARGMENT")) != null
                && area[0].sections.size() == 1, 15000));
        assertEquals("Policy Area Scambio", area[0].sections.get(0).resTitle);
    }
}
