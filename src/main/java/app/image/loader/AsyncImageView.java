/*
 * A plain ImageView subclass that adds no behaviour; its only constructor is the two-argument one
 * that layout inflation calls.
 */
package app.image.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that layouts declare as the base of the project's image views (StretchyImageView);
 * it shows its drawable as an ImageView does.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
