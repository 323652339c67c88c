package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import auth.passport.login.PassportLoginFragment;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine.State;
import com.weltaren.common.data.Collection;

import m.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import support.App;
import support.Shop;

/** Scanning from the collection's dashboard: start, recognition against the stand-in, and what follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Frames.ShadowYuvEncoder.class)
public class ScanTest {

    private CollectionActivity collection;

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
        Frames.backCamera();
        collection = App.openCollection("it25");
        App.waitFor(() -> collection.getSupportFragmentManager().I("BadgesFragment") != null, 1000);
    }

    private void tapScan() {
        collection.getSupportFragmentManager().I("BadgesFragment").getView().findViewById(R.id.btn_scan).performClick();
        App.waitFor(() -> false, 50);
    }

    private void logInThroughForm() {
        assertTrue("login form", App.waitFor(() -> collection.getSupportFragmentManager().H(R.id.fragment_container) instanceof PassportLoginFragment, 5000));
        ((EditText) collection.findViewById(R.id.name)).setText("mario.rossi@example.com");
        ((EditText) collection.findViewById(R.id.password)).setText("Password1");
        collection.findViewById(R.id.send).performClick();
        assertTrue(App.waitFor(() -> "Accesso eseguito.".equals(Shop.dialog()), 10000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Logged out the scan button asks for login; logged in, for the camera, and the grant opens the scanner. */
    @Test
    public void scanButtonAsksLoginThenCameraThenOpensScanner() {
        tapScan();
        logInThroughForm();
        System.out.println("SCANTEST after login: " + collection.getSupportFragmentManager().H(R.id.fragment_container) + " " + App.screenTexts(collection));
        tapScan();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(collection).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(collection).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        shadowOf(collection.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        collection.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(collection).getNextStartedActivity();
        assertEquals(ScanCheckListActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(65, scan.getIntExtra("scoreThreshold", 0));
    }

    /** Logged in with the camera allowed: the scanner the scan button opens, its states quick. */
    private ScanCheckListActivity scanner() {
        shadowOf(collection.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapScan();
        logInThroughForm();
        tapScan();
        ScanCheckListActivity s = (ScanCheckListActivity) App.started(collection);
        assertNotNull("camera opened", s.camera);
        s.stateMachine.retryDelay = 300;
        s.stateMachine.notFoundDelay = 3000;
        return s;
    }

    /** Taps the overlay, waits the second between uploads and shows the camera this frame. */
    private static void search(ScanCheckListActivity s, byte[] frame) {
        s.cameraFragment.getView().performClick();
        assertEquals(State.Searching, s.stateMachine.state);
        App.waitFor(() -> false, 1100);
        shadowOf(s.camera).invokePreviewCallback(frame);
    }

    private static Collection collectionOf(ScanCheckListActivity s) {
        return ((MyApplication) s.getApplication()).collection;
    }

    /** A sticker in view is recognised and scanned; the found state goes back to start. */
    @Test
    public void stickerInViewIsScanned() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        c_2 sticker = c.missing.get(3);
        System.out.println("SCANTEST marker " + Collection.getMarker(sticker));
        search(s, Frames.of(Collection.getMarker(sticker)));
        assertTrue("found", App.waitFor(() -> s.stateMachine.state == State.Found, 5000));
        System.out.println("SCANTEST found: " + App.screenTexts(s));
        assertEquals(1, (int) c.getMetadata(sticker).count);
        assertTrue(c.getMetadata(sticker).scanned);
        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));
    }

    /** Nothing recognisable -> "not found"; a server error -> the network error state; both back to start. */
    @Test
    public void nothingFoundAndServerErrorReturnToStart() throws Exception {
        ScanCheckListActivity s = scanner();
        search(s, Frames.solid(0, 0, 0));
        assertTrue("not found", App.waitFor(() -> s.stateMachine.state == State.NotFound, 5000));
        System.out.println("SCANTEST notfound: " + App.screenTexts(s));
        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));

        App.backend().failWith("/recognition", 500);
        search(s, Frames.solid(0, 0, 0));
        assertTrue("net error", App.waitFor(() -> s.stateMachine.state == State.NetError, 5000));
        System.out.println("SCANTEST neterror: " + App.screenTexts(s));
        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));
    }
}
