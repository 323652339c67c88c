/*
 * Checks AlertDialogHelper's one-dialog-at-a-time rule and how its two actions fire, by reading
 * the static currentDialog after each request.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogHelperTest {

    /** One dialog at a time: a second request is dropped; cancel runs the negative action once; positive never runs it. */
    @Test
    public void oneDialogAtATimeAndEachActionOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] runs = new int[3];
        // currentDialog is static and survives between tests, so it is cleared before the first
        // request.
        AlertDialogHelper.currentDialog = null;
        AlertDialogHelper.showDialog(activity, "t", "m", "ok", "cancel", () -> runs[0]++, () -> runs[1]++);
        // This request arrives while the first dialog is still up, so it is dropped; its actions
        // feed runs[2], which must stay 0.
        AlertDialogHelper.showDialog(activity, "t2", "m2", "ok", null, () -> runs[2]++, () -> runs[2]++);
        ShadowLooper.idleMainLooper();
        AlertDialog first = AlertDialogHelper.currentDialog;
        assertTrue(first.isShowing());

        first.cancel();
        // The cancel and the later negative click on the dismissed dialog must together run the
        // negative action once, not twice.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, runs[0]);
        assertEquals(1, runs[1]);
        assertEquals(0, runs[2]);

        // With the first dialog gone, a new request shows again, and positive runs only the
        // positive action.
        AlertDialogHelper.showDialog(activity, "t3", "m3", "ok", "cancel", () -> runs[0]++, () -> runs[1]++);
        ShadowLooper.idleMainLooper();
        AlertDialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs[0]);
        assertEquals(1, runs[1]);
    }
}
