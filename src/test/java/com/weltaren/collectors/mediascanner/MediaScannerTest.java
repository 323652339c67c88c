/*
 * Tests the media-scanner button on the collection dashboard under Robolectric, covering the
 * camera permission, the login rule and the web-content overlay. The camera is granted in setUp,
 * so any test that wants the first-use path must deny it again itself. The scanner's side is
 * played with UnityPlayer.sendGameCallback, and its messages are read back with Games.lastSent.
 * Which screen opens depends on the collection: uk25 opens the scanner directly, while it25 sends
 * a guest to login.
 */
package com.weltaren.collectors.mediascanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import app.mediascanner.MediaScannerFragment;
import auth.passport.login.PassportLoginFragment;

import com.unity3d.player.UnityPlayer;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;

import m.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;
import support.Games;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        // Granted here so the dashboard button starts the scanner without a permission request;
        // grantingTheCameraOpensTheMediaScannerAlone denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * uk25's scanner needs no login: the dashboard button opens it with the collection's media; web
     * content the scanner sends opens over it; back closes that, then clears the game and closes.
     */
    @Test
    public void scannerShowsWebContentAndClosesOnBack() throws Exception {
        CollectionActivity a = Games.open("uk25");
        Games.badgesButton(a, R.id.btn_mediascanner).performClick();
        MediaScannerActivity s = (MediaScannerActivity) App.started(a);
        // Up to 3000 ms are allowed for the setup message, which gives null from lastSent until it
        // has been sent.
        assertTrue(App.waitFor(() -> Games.lastSent("SCANNER_SetupScene") != null, 3000));
        c_2 config = new c_2(Games.lastSent("SCANNER_SetupScene"));
        assertEquals("uk25", config.t("collectionId"));
        // The media dictionary is keyed by entry name: extra_uk25 must have a media object.
        assertNotNull(config.optJSONObject("mediaDict").optJSONObject("extra_uk25").optJSONObject("media"));

        String url = App.backend().start() + "/base/img/extra_uk25.png";
        UnityPlayer.sendGameCallback("SCANNER_onShowWebContent", url);
        assertTrue(App.waitFor(() -> s.getSupportFragmentManager().findFragmentByTag("MS_WEB_CONTENT_TAG") != null, 1000));
        MediaScannerFragment page = (MediaScannerFragment) s.getSupportFragmentManager().findFragmentByTag("MS_WEB_CONTENT_TAG");
        // Here the fragment's root view is itself the WebView, so its shadow reports the last URL
        // loaded.
        assertEquals(url, shadowOf((WebView) page.getView()).getLastLoadedUrl());

        // The first back only removes the web-content fragment; the activity must not be finishing
        // yet.
        s.toolbar.backButton.performClick();
        assertTrue(App.waitFor(() -> s.getSupportFragmentManager().findFragmentByTag("MS_WEB_CONTENT_TAG") == null, 1000));
        assertFalse(s.isFinishing());
        // The second back finishes the activity, and clearGame must have been sent by then.
        s.toolbar.backButton.performClick();
        assertTrue(App.waitFor(s::isFinishing, 1000));
        assertNotNull(Games.lastSent("clearGame"));
    }

    /** First use: the button asks for the camera; the grant opens the media scanner alone, not the checklist scanner. */
    @Test
    public void grantingTheCameraOpensTheMediaScannerAlone() {
        // Overrides the grant from setUp, so the button has to ask for the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CollectionActivity a = Games.open("uk25");
        Games.badgesButton(a, R.id.btn_mediascanner).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with the
        // request-permissions action, which is consumed here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());

        // The system's dialog grants it, hands the result on and resumes the screen under it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is handed over directly with request code 1 and the camera granted.
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Resumes the badges fragment as the closing system dialog would; the scanner opens from
        // this resume.
        a.getSupportFragmentManager().findFragmentByTag("BadgesFragment").onResume();
        assertEquals(MediaScannerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity starts after the grant: the checklist scanner must not follow the
        // media scanner.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** it25's scanner requires login: a guest gets the login screen instead. */
    @Test
    public void guestIsAskedToLogInWhereTheCollectionRequiresIt() {
        CollectionActivity a = Games.open("it25");
        Games.badgesButton(a, R.id.btn_mediascanner).performClick();
        // The login fragment replaces the dashboard content within the same activity, so no
        // activity is started.
        assertTrue(App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PassportLoginFragment, 1000));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
