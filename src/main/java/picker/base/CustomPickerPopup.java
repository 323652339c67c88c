/*
 * Thin subclass of BaseHttpHandler that only passes the context on to its constructor.
 */
package picker.base;

import android.content.Context;

import app.collection.BaseHttpHandler;

public class CustomPickerPopup extends BaseHttpHandler {

    public CustomPickerPopup(Context context) {
        super(context);
    }

}
