/*
 * Validates the AddStickersFragment purchase form when its submit view is clicked, then builds the
 * post parameters and hands them to submitCart. Checks run in order: stickers, album code, birth
 * date, gender. They are nested, so at most one error dialog appears and later checks are skipped.
 * Each enabled product option adds its own key of the form postParams[options][code]. The spinning
 * loader is shown first and is hidden again only when validation fails.
 */
package app.checkout.ui;

import android.view.View;

import com.weltaren.collectors.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import org.json.JSONException;

public class SubmitFormListener implements View.OnClickListener {

    /**
     * Supplies the product rules, the input views and the values set by the date and gender
     * dialogs.
     */
    public final AddStickersFragment fragment;

    public SubmitFormListener(final AddStickersFragment fragmentParam) {
        fragment = fragmentParam;
    }

    @Override
    public void onClick(final View v) {
        Boolean formFilled = true;
        // Shown before validation; it is hidden only in the failure branch at the end, and left
        // visible when the form is submitted.
        final View view = fragment.getActivity().findViewById(R.id.collection_spinning_loader);
        view.setVisibility(View.VISIBLE);
//verifico che siano state aggiunte figurine
        final boolean stickersReqd = fragment.product.getGriglia_figurine_require() == 1;
        // A missing sticker selection counts only when the product's require flag equals 1; every
        // other flag value skips this check.
        if (stickersReqd && fragment.requestedStickers.isEmpty()) {
            AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.no_sticker_added"), fragment.getString(android.R.string.ok), "", null, null);
            formFilled = false;
//verifico che sia stato inserito il codice album se occorre
        } else {
            final boolean albumCodeReqd = fragment.product.getCodice_album_option_require() == 1;
            boolean fillStatus;
            // The album code skips the detailed checks when it is blank but not
            // length-zero-and-required. Whitespace-only text always skips them. Empty text skips
            // them only when not required. Any other text goes to the printable check.
            if ((fragment.views.albumCodeInput.getText().length() == 0 || String.valueOf(fragment.views.albumCodeInput.getText()).trim().equalsIgnoreCase("")) && !(albumCodeReqd && fragment.views.albumCodeInput.getText().length() == 0)) {
                fillStatus = true;
            } else {
                // With required but empty input this is also reached, so the printable check alone
                // decides the result for an empty string.
                fillStatus = fragment.views.albumCodeInput.getText() != null && AddStickersFragment.isPrintableInput(String.valueOf(fragment.views.albumCodeInput.getText()));
                if (!fillStatus) {
                    AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.wrong_album_code"), fragment.getString(android.R.string.ok), "", null, null);
                    formFilled = false;
                } else {
                    // Maximum allowed length. For example, with a limit of 8, a 10-character code
                    // shows the same wrong-album-code error as unprintable input.
                    final int albumCodeLength = fragment.product.getPnn_richiedi_codicealbum();
                    if (fragment.views.albumCodeInput.getText().length() > albumCodeLength) {
                        AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.wrong_album_code"), fragment.getString(android.R.string.ok), "", null, null);
                        fillStatus = false;
                        formFilled = false;
                    }
                }
            }
            // The later checks run only when the album code passed, so a failure there stops them.
            if (fillStatus) {
//controllo che ci sia stata l'interazione con il select date se occorre
                final boolean dobRequired = fragment.product.getData_nacsita_require() == 1;
                // An empty placeholder means the date dialog was never used. A future date is
                // rejected next with the same empty-birth-date message, tested by comparing now
                // with dateOfBirth.
                if (dobRequired && fragment.views.dobPlaceholder.getText().length() == 0) {
                    AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.empty_birth_date"), fragment.getString(android.R.string.ok), "", null, null);
                    formFilled = false;
                } else if (fragment.views.dobPlaceholder.getText().length() != 0 && Calendar.getInstance().before(fragment.dateOfBirth)) {
                    AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.empty_birth_date"), fragment.getString(android.R.string.ok), "", null, null);
                    formFilled = false;
                } else {
//se occorre controllo che ci sia stata l'interazione con il select
                    final boolean genderRequired = fragment.product.getGender_require() == 1;
                    // As with the date, the check relies on the placeholder text having been
                    // filled by the gender dialog.
                    if (genderRequired && fragment.views.genderPlaceholder.getText().length() == 0) {
                        AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.empty_gender"), fragment.getString(android.R.string.ok), "", null, null);
                        formFilled = false;
                    }
                }
            }
        }
        // formFilled is true only when every check that applied passed.
        if (formFilled) {
            try {
                final ArrayList<String> selectedStickers = new ArrayList<>();
                // Collects all post parameters passed to submitCart.
                final m.a.c_2 post = new m.a.c_2();
//se ci sono figurine da scegliere
                if (fragment.product.getPnn_desc_figurine_disp() == null || fragment.product.getPnn_desc_figurine_disp().trim().equals("")) {
                    selectedStickers.addAll(fragment.requestedStickers);
                } else if (fragment.product.getFigurine_codice_opzioni() != null && fragment.product.getFigurine_codice_opzioni().size() != 0) {
                    // Maps each requested label to the option code at the same position in
                    // figurineList, ignoring case. For example, with figurineList ["A","B"], codes
                    // ["10","20"] and requested ["b"], the result is ["20"]. Labels with no match
                    // are dropped. With a description present but no codes, the list stays empty.
                    for (int s = 0; s < fragment.requestedStickers.size(); s++) {
                        for (int i = 0; i < fragment.figurineList.size(); i++) {
                            if (fragment.figurineList.get(i).equalsIgnoreCase(fragment.requestedStickers.get(s))) {
                                final String selectedCode = fragment.product.getFigurine_codice_opzioni().get(i);
                                selectedStickers.add(selectedCode);
                            }
                        }
                    }
                }

//se disponibile il codice dell'option delle figurine
                if (fragment.product.getGriglia_figurine_option_code() != null) {
                    // Every sticker is wrapped in its own object under this same key. The objects
                    // are collected in order and put under "stickers".
                    final String formattedName = String.format("postParams[options][%s][]", fragment.product.getGriglia_figurine_option_code());
                    final m.a.a stickersArray = new m.a.a();
                    for (int i = 0; i < selectedStickers.size(); i++) {
                        final m.a.c_2 optionObject = new m.a.c_2();
                        optionObject.put(formattedName, selectedStickers.get(i));
                        stickersArray.a.add(optionObject);
                    }
                    // The product keeps the mapped codes, not the labels the user picked.
                    fragment.product.setRequestedStickers(selectedStickers);
                    post.put("stickers", stickersArray);
                }
//CODICE ALBUM OPTION
                if (fragment.product.getCodice_album_option_code() != null) {
                    // Sent as-is, untrimmed, so surrounding spaces in the input reach the server.
                    final String formattedName = String.format("postParams[options][%s]", fragment.product.getCodice_album_option_code());
                    post.put(formattedName, fragment.views.albumCodeInput.getText());
                }
//DATA DI NASCITA
                if (fragment.product.getData_nacsita_option_code() != null) {
                    // Two-digit padding: day 5 becomes "05". RoundingMode has no effect on these
                    // whole numbers.
                    final DecimalFormat decimalFormat = new DecimalFormat("00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    final String formattedName = fragment.product.getData_nacsita_option_code();
                    final String nameDay = String.format("postParams[options][%s][day]", formattedName);
                    final String valueDay = decimalFormat.format(fragment.dobDay);
                    post.put(nameDay, valueDay);
                    final String nameMonth = String.format("postParams[options][%s][month]", formattedName);
                    // The stored month is offset by one before sending. For example, a stored 0
                    // goes out as "01" and 11 as "12".
                    final String valueMonth = decimalFormat.format(fragment.dobMonth + 1);
                    post.put(nameMonth, valueMonth);
                    final String nameYear = String.format("postParams[options][%s][year]", formattedName);
                    // The year is sent as a number, not a padded string.
                    final int valueYear = fragment.dobYear;
                    post.put(nameYear, valueYear);
                }
//GENDER
                if (fragment.product.getGender_option_code() != null) {
                    final String formattedName = String.format("postParams[options][%s]", fragment.product.getGender_option_code());
                    String finalGender = null;
                    // isMale 1 picks the male code. Otherwise genderSelected 1 picks the female
                    // code. If neither flag is 1, null is put under the key.
                    if (fragment.isMale == 1)
                        finalGender = fragment.product.getSesso_m_option_code();
                    else if (fragment.genderSelected == 1)
                        finalGender = fragment.product.getSesso_f_option_code();
                    post.put(formattedName, finalGender);
                }
                // Called only after every option key has been added.
                fragment.submitCart(post);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Looked up again by id and hidden, so a failed validation leaves the form usable
            // without a visible loader.
            fragment.getActivity().findViewById(R.id.collection_spinning_loader).setVisibility(View.INVISIBLE);
        }
    }
}
