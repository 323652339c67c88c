/*
 * Contract for a bitmap transformation, paired with a string key naming it.
 */
package app.picasso;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap transform(Bitmap source);

    String key();
}
