/*
 * Serves images bundled in the app's assets. canHandle accepts only file URIs whose first path
 * segment is android_asset. load fetches the AssetManager from the context once, under assetLock,
 * then strips the URI prefix and opens the asset, reporting it as loaded from disk.
 */
package app.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class AssetRequestHandler extends RequestHandler {
    public final Object assetLock = new Object();
    public AssetManager assetManager;
    public final Context context;

    public AssetRequestHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean canHandle(ImageRequest data) {
        Uri uri = data.uri;
        return ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset"
                .equals(uri.getPathSegments().get(0)));
    }

    @Override
    public Result load(ImageRequest data, int networkPolicy) throws IOException {
        // The second null check inside the lock keeps two threads that both saw null from each
        // fetching the manager.
        if (assetManager == null) {
            synchronized (assetLock) {
                if (assetManager == null) {
                    assetManager = context.getAssets();
                }
            }
        }

        // Strip the "file:///android_asset/" prefix (22 characters)
        String path = data.uri.toString().substring(22);
        l.w source = l.n.f(assetManager.open(path));
        return new Result(source, Picasso.LoadedFrom.DISK);
    }
}
