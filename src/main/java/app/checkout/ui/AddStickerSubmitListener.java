/*
 * Handles the submit tap on the add-sticker screen. It runs four checks in a fixed order against
 * the activity's product and form fields: selected stickers, album code, birth date and gender. It
 * shows the translated message for the first check that fails. Only when every check passes does
 * it show the loader, build the request with CartHelper.buildSubmitParams and pass it to
 * CartHelper.submitCart with an AddStickerCallback. When the activity has no product, the checks
 * are skipped and submission is attempted.
 */
package app.checkout.ui;

import android.text.TextUtils;
import android.view.View;

import app.i18n.LanguageManager;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddStickerSubmitListener implements View.OnClickListener {

    public final MSAddStickerActivity activity;

    public AddStickerSubmitListener(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // valid starts false and the catch below leaves it unchanged, so an exception thrown by
        // any check means nothing is submitted.
        boolean valid = false;
        try {
            Product product = activity.product;
            if (product != null) {
                // stepValid gates each later check, so the user sees only the first failing rule.
                // For example, an empty sticker list hides a wrong album code message.
                boolean stepValid = true;
                if (!validateStickerList(product)) {
                    activity.showError(LanguageManager.getInstance().translate("label.productpurchase.validation.no_sticker_added"), true);
                    stepValid = false;
                }
                if (stepValid) {
                    if (!validateAlbumCode(activity.product, activity.albumCodeField.getText().toString())) {
                        activity.showError(LanguageManager.getInstance().translate("label.productpurchase.validation.wrong_album_code"), true);
                        stepValid = false;
                    }
                }
                if (stepValid) {
                    if (!validateBirthDate(activity.product, activity.dateOfBirthField.getText().toString(), activity.birthDate)) {
                        activity.showError(LanguageManager.getInstance().translate("label.productpurchase.validation.empty_birth_date"), true);
                        stepValid = false;
                    }
                }
                if (stepValid) {
                    if (!validateGender(activity.product, activity.genderCode)) {
                        activity.showError(LanguageManager.getInstance().translate("label.productpurchase.validation.empty_gender"), true);
                        stepValid = false;
                    }
                }
                valid = stepValid;
            } else {
                // With no product there are no requirement flags to test, so the form counts as
                // valid.
                valid = true;
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }

        if (valid) {
            try {
                activity.showCollectionLoader();
                // The request is built from the same field values the checks just read; a null
                // request means nothing is sent.
                m.a.c_2 cartRequest = CartHelper.buildSubmitParams(activity.product, activity.stickerView.getSelectedItems(),
                        activity.albumCodeField.getText().toString(), activity.genderCode, activity.birthDate);
                if (cartRequest != null) {
                    CartHelper.submitCart(cartRequest, activity.productId, null, new AddStickerCallback(activity));
                }
            } catch (Exception ex) {
                ex.getLocalizedMessage();
                // A failure while building or sending hides the loader again.
                activity.hideCollectionLoader();
            }
        }
    }

    /**
     * Fails only when getGriglia_figurine_require is 1 and the activity's sticker view has no
     * selected item; an exception also counts as a failure.
     */
    private boolean validateStickerList(Product product) {
        try {
            return product.getGriglia_figurine_require() != 1 || !activity.stickerView.getSelectedItems().isEmpty();
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            return false;
        }
    }

    /**
     * A code that is non-blank after trimming must hold only allowed characters and be no longer
     * than getPnn_richiedi_codicealbum. For example, with a limit of 8, "AB12CD34" passes and a
     * nine-character code fails. Any exception returns false.
     */
    private static boolean validateAlbumCode(Product product, String albumCode) {
        try {
            if (!TextUtils.isEmpty(albumCode) && !String.valueOf(albumCode).trim().equalsIgnoreCase("")
                    || product.getCodice_album_option_require() == 1 && TextUtils.isEmpty(albumCode)) {
                if (!hasOnlyAllowedChars(albumCode)) {
                    return false;
                }
                return albumCode.length() <= product.getPnn_richiedi_codicealbum();
            }
            return true;
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            return false;
        }
    }

    // allows only characters from ' ' up to, but not including, '\u00ff'
    private static boolean hasOnlyAllowedChars(String text) {
        // A null text fails; an empty string passes because the loop never runs.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!(ch >= ' ' && ch < '\u00ff')) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text must be non-empty only when getData_nacsita_require is 1. Once text is present, the
     * activity's parsed birthDate must be set and must not lie after the current moment.
     */
    private static boolean validateBirthDate(Product product, String birthDateText, GregorianCalendar birthDate) {
        try {
            if (product.getData_nacsita_require() == 1 && TextUtils.isEmpty(birthDateText)) {
                return false;
            }
            if (!TextUtils.isEmpty(birthDateText)) {
                Calendar now = Calendar.getInstance();
                if (birthDate == null) {
                    return false;
                }
                // A date equal to now passes, since now.before is true only for a strictly later
                // birth date.
                return !now.before(birthDate);
            }
            return true;
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            return false;
        }
    }

    private static boolean validateGender(Product product, String gender) {
        try {
            // Passes unless getGender_require is 1 and the gender code is null or empty.
            return product.getGender_require() != 1 || !TextUtils.isEmpty(gender);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            return false;
        }
    }
}
