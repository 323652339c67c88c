/*
 * Declares the single callback that receives a recognised sticker and whether it was already
 * scanned.
 */
package app.camera.preview;

import m.a.c_2;

/**
 * What ImageRecognitionActivity hands a recognised sticker to: ScanCheckListActivity implements it
 * and sets itself as the activity's listener.
 */
public interface ActivityCallbacks {

    void onStickerScanned(c_2 product, boolean duplicate);
}
