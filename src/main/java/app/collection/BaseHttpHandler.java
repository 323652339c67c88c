package app.collection;

import android.content.Context;

import d.g.a.a.d_2;

/**
 * Holds a context and a client. client.i gets 10000 here and 90000 in CollectionDownloader.
 */
public abstract class BaseHttpHandler {

	public static abstract class HttpCallback {
	}

    public final Context context;
    public d_2 client = new d_2();

    public BaseHttpHandler(Context context) {
        this.context = context;
        client.i(10000);
    }
}
