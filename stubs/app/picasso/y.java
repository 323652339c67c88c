// Stands for Picasso's Target under its shrunk name (app.picasso.y): a com.squareup.picasso.Target
// (Picasso 2.5.2) whose callbacks hand on to a (prepare), b (failed) and c (loaded). Picasso 2.5.2
// reports no exception on failure, so b gets null for it. Picasso keeps targets weakly: whoever
// starts the load keeps the target referenced until it ends.
package app.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class y implements Target {

    /** onPrepareLoad */
    public abstract void a(Drawable placeHolderDrawable);

    /** onBitmapFailed */
    public abstract void b(Exception e, Drawable errorDrawable);

    /** onBitmapLoaded */
    public abstract void c(Bitmap bitmap, Picasso.LoadedFrom from);

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        a(placeHolderDrawable);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        b(null, errorDrawable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        c(bitmap, from);
    }
}
