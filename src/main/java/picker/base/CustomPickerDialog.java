/*
 * Thin subclass of CollectionDownloader that only passes the context on to its constructor.
 */
package picker.base;

import android.content.Context;

import app.collection.CollectionDownloader;

public class CustomPickerDialog extends CollectionDownloader {

    public CustomPickerDialog(Context context) {
        super(context);
    }

}
