// Stand-in for the AR-code SDK's ARCodeSDKActivity (a camera/AR device SDK, not served by any
// registry): the base activity that holds the SDK's application object and hosts its overlay fragment
// (so a support FragmentActivity, itself an android.app.Activity). No camera or recognition runs here.
package it.norrelin.arcodesdk;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.norrelin.arcodesdkInternal.ARCodeApplication;

import java.util.List;

public class ARCodeSDKActivity extends FragmentActivity {

    private ARCodeApplication arCodeApplication;
    private String overlayState;

    public ARCodeApplication getARCodeApplication() {
        if (arCodeApplication == null) arCodeApplication = new ARCodeApplication(getApplicationContext());
        return arCodeApplication;
    }

    /** A list with one row per campaign to choose from, made for parent but not added to it. */
    public View createDisambiguationView(ViewGroup parent, List<?> campaigns) {
        LinearLayout list = new LinearLayout(parent != null ? parent.getContext() : this);
        list.setOrientation(LinearLayout.VERTICAL);
        if (campaigns != null) {
            for (Object campaign : campaigns) {
                TextView row = new TextView(list.getContext());
                row.setText(String.valueOf(campaign));
                list.addView(row);
            }
        }
        return list;
    }

    /** Told by the overlay which state it now shows; subclasses may override. */
    public void overlayStateChanged(String stateName) {
        overlayState = stateName;
    }

    public String getOverlayState() {
        return overlayState;
    }
}
