/*
 * Maps the two gender radio buttons to marker strings passed to the add-sticker screen's
 * setGender: radioM gives the M marker and radioF the F marker. Any other checked id, including a
 * cleared group, changes nothing.
 */
package app.checkout.ui;

import android.widget.RadioGroup;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

/**
 * Listens for gender radio button changes
 */
public class GenderSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final MSAddStickerActivity activity;

    public GenderSelectionListener(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int selectedId) {

        switch(selectedId) {
            case R.id.radioM:
                MSAddStickerActivity.setGender(activity, "###SESSO_M###");
                break;
            case R.id.radioF:
                MSAddStickerActivity.setGender(activity,"###SESSO_F###");
                break;
        }
    }
}
