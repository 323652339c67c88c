/*
 * Acts as Picasso's Target, so the button's background changes as a load progresses: the
 * placeholder before the load starts, the bitmap when it arrives, and the error drawable when it
 * fails.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Button that shows a text over an image. The image is the button's background, so Picasso can
 * load a remote picture into it: the placeholder is shown while loading, and a failed load keeps
 * the background there was.
 */
public class CustomButton extends Button implements Target {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is wrapped with the view's resources, which sets its density to the screen's,
        // and is stretched to the button's bounds.
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // With no error drawable, the current background stays.
        if (errorDrawable != null) {
            setBackground(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // With no placeholder, the current background stays until the bitmap arrives.
        if (placeHolderDrawable != null) {
            setBackground(placeHolderDrawable);
        }
    }
}
