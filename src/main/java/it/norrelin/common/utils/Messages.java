/*
 * Shows at most one alert dialog at a time, held in a shared static field, with a positive action
 * and an optional negative button. showMessage builds, shows and stores the dialog, and each close
 * path clears the field so the next call can show a new one; dismiss() closes it from outside.
 */
package it.norrelin.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Messages
{
    private static AlertDialog mDialog = null;

    public static void showMessage(final Activity ctx, String title, String message, String positive, String negative, final Runnable onPositive, final Runnable onDismiss)
    {
        // A call made while a dialog is showing is dropped, and its callbacks never run.
        if (mDialog != null && mDialog.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);

        // makes sure onDismiss runs at most once, whether cancelled or closed with the negative button
        final boolean[] dismissed = {false};
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                mDialog = null;
                if (!dismissed[0]) {
                    dismissed[0] = true;
                    if (onDismiss != null)
                        onDismiss.run();
                }
            }
        });
        if (negative != null)
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    mDialog = null;
                    if (!dismissed[0]) {
                        dismissed[0] = true;
                        if (onDismiss != null)
                            onDismiss.run();
                    }
                }
            });
        // The positive path runs only onPositive, never onDismiss.
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
                dialog.dismiss();
                mDialog = null;
                if (onPositive != null)
                    onPositive.run();
            }
        });

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Closing here is neither a cancel nor a button click, so neither callback runs.
     */
    public static void dismiss()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
