/*
 * Holds one image request's settings: target size, memory policy, cache skip, error drawable, key
 * and tag, plus completed and cancelled flags. Subclasses supply complete and error. The target is
 * held weakly through ActionReference, registered with the queue picasso.m, so an entry from that
 * queue still leads back to its action.
 */
package app.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class RequestAction<T> {

    /**
     * Weak reference to a target that remembers the action it belongs to.
     */
    public static class ActionReference<M> extends WeakReference<M> {

        /**
         * Set once in the constructor, so an entry polled from the queue after its target is
         * collected still yields the action.
         */
        public final RequestAction action;

        public ActionReference(RequestAction action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }

    public final Picasso picasso;
    public final ImageRequest request;
    public final WeakReference<T> target;
    public final boolean skipMemoryCache;
    public final int memoryPolicy;
    public final int targetHeight;
    public final int targetWidth;
    public final Drawable errorDrawable;
    public final String key;
    public final Object tag;

    public boolean completed;
    public boolean cancelled;

    public RequestAction(Picasso picasso, T target, ImageRequest data, int targetWidth, int targetHeight,
            int memoryPolicy, Drawable errorDrawable, String key, Object tag, boolean skipMemoryCache) {
        this.picasso = picasso;
        this.request = data;
        // A null target leaves no reference at all, and getTarget then returns null.
        this.target = target == null ? null : new ActionReference<T>(this, target, picasso.m);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.skipMemoryCache = skipMemoryCache;
        this.memoryPolicy = memoryPolicy;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // A null tag falls back to the action itself, so tag is never null.
        this.tag = (tag == null ? this : tag);
    }

    public abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    public abstract void error(Exception e);

    public void cancel() {
        // Only sets the flag; completed and the target are left as they are.
        cancelled = true;
    }

    public T getTarget() {
        // Returns null both when no target was given and when the weakly held target has been
        // collected.
        return target == null ? null : target.get();
    }
}
