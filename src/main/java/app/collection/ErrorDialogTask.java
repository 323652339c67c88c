/*
 * Runnable that tells its callback the collection load failed by passing null, then shows an error
 * dialog on the current activity with translated title and text and a single OK button.
 */
package app.collection;

import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.common.data.Collection;

public class ErrorDialogTask implements Runnable {

    public final CollectionDownloader downloader;
    public final Collection.Callback callback;

    public ErrorDialogTask(CollectionDownloader downloader, Collection.Callback callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    public void run() {
        // The callback is told first, so its state is updated before the dialog opens.
        this.callback.onResult(null);
        // The title and text come from the download.error.title and download.error.text
        // translation keys.
        AlertDialogHelper.showDialog(AppHelper.currentActivity, LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"), "OK", null, null, null);
    }
}
