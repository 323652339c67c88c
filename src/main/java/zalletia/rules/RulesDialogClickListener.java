/*
 * Button listener for the rules error dialog; it keeps no reference to the fragment, and its click
 * does nothing.
 */
package zalletia.rules;

import android.content.DialogInterface;

public class RulesDialogClickListener implements DialogInterface.OnClickListener {

    public RulesDialogClickListener(SwapRulesFragment swapRulesFragment) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
