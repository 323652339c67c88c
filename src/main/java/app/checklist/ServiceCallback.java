/*
 * Receives the result of a CeloManca service call made for a ChecklistFragment. On success it
 * clears the dirty flag on every metadata entry of the fragment's collection, saves, and then runs
 * onSuccess. A failure shows a maintenance alert before running onError, while a message error
 * runs onError without an alert and ignores the message.
 */
package app.checklist;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

public class ServiceCallback implements CeloMancaServices.CallbackListener {

    public final ChecklistFragment owner;
    public final Runnable onSuccess;
    public final Runnable onError;

    public ServiceCallback(ChecklistFragment owner, Runnable onSuccess, Runnable onError) {
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onMessageError(String message) {
        if (onError != null) {
            onError.run();
        }
    }

    @Override
    public void onFailure() {
        LanguageManager i18n = LanguageManager.getInstance();
        AppHelper.showAlert(i18n.translate("alert.generic.error"), i18n.translate("error.label.service.maintenance"), "OK", null, null, null);
        if (onError != null) {
            onError.run();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // Clear dirty flags
        Collection collection = owner.collection;
        // Undoes the dirty marks, such as those set by the adapter's minus button, so the saved
        // metadata no longer counts as unsynced.
        for (Collection.Metadata metadata : collection.metadata.values()) {
            metadata.dirty = Boolean.FALSE;
        }
        collection.saveMetadata();
        
        if (onSuccess != null) {
            onSuccess.run();
        }
    }
}
