/*
 * Shows one modal alert at a time on the UI thread, with a title, a message, an optional negative
 * button and a positive button, each running a caller-supplied Runnable. The static currentDialog
 * is shared state. showDialog declines to build a new dialog while the stored one is still
 * showing, and the button and cancel handlers reset it to null so the next call can go ahead.
 * Cancelling and pressing the negative button both lead to negativeAction, and a shared flag lets
 * it run at most once per dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogHelper {

    public static final String TAG = "b";

    /**
     * Holds the dialog on screen, or null. It is read and written only inside the runnable posted
     * to the UI thread, so those checks and updates run one after another.
     */
    public static AlertDialog currentDialog;

    static public void showDialog(final Activity activity, String title, final String message, String positiveButton, final String negativeButton, final Runnable positiveAction, final Runnable negativeAction) {

        if (activity == null) {
            return;
        }

        // Dialogs must be built and shown on the UI thread, so the whole body is posted there.
        // showDialog may be called from any thread and returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A request made while a dialog is visible is dropped, not queued, and its
                    // actions never run.
                    if (AlertDialogHelper.currentDialog != null && AlertDialogHelper.currentDialog.isShowing()) {
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // Ensures the negative action runs only once, whether cancelled or dismissed via the button
                    final boolean[] handled = {false};
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            AlertDialogHelper.currentDialog = null;
                            if (handled[0]) {
                                return;
                            }
                            handled[0] = true;
                            if (negativeAction != null) {
                                negativeAction.run();
                            }
                        }
                    });
                    // With a null negativeButton label no negative button is added, but cancelling
                    // still runs negativeAction through the cancel listener above.
                    if (negativeButton != null) {
                        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AlertDialogHelper.currentDialog = null;
                                if (handled[0]) {
                                    return;
                                }
                                handled[0] = true;
                                if (negativeAction != null) {
                                    negativeAction.run();
                                }
                            }
                        });
                    }
                    // The positive path does not use the handled flag. It clears currentDialog and
                    // runs positiveAction when one was given.
                    builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AlertDialogHelper.currentDialog = null;
                            if (positiveAction != null) {
                                positiveAction.run();
                            }
                        }
                    });

                    // Stored so that later calls can see the dialog is showing, and so that the
                    // button and cancel handlers can clear it.
                    AlertDialogHelper.currentDialog = builder.create();
                    AlertDialogHelper.currentDialog.show();
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });


    }

}
