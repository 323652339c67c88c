/*
 * Moves the scan line sideways as the animator runs, mapping each value from 0 to 1 to a sine
 * offset of at most half the overlay width.
 */
package app.scan.overlay;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

public class ScanLineAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ImageView scanline;
    public final View overlayView;

    public ScanLineAnimatorListener(ChkOverlayFragment fragment, ImageView scanIcon, View overlayView){
        this.scanline =scanIcon;
        this.overlayView = overlayView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float v = (float)animation.getAnimatedValue();
        // Example: on a 400 px overlay, v = 0.25 gives +200 px and v = 0.75 gives -200 px.
        scanline.setTranslationX( (float)(overlayView.getWidth() * 0.5 * Math.sin(v * Math.PI * 2)));
        scanline.setTranslationY(0);
    }
}
