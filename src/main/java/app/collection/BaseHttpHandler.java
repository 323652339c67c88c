/*
 * Abstract base that holds a context and a PerRequestContextHttpClient whose timeout is set to
 * 10000 at construction; HttpCallback is an empty nested type that subclasses pass around.
 */
package app.collection;

import android.content.Context;

import app.network.PerRequestContextHttpClient;

public abstract class BaseHttpHandler {

	public static abstract class HttpCallback {
	}

    public final Context context;
    public PerRequestContextHttpClient client = new PerRequestContextHttpClient();

    public BaseHttpHandler(Context context) {
        this.context = context;
        client.setTimeout(10000);
    }
}
