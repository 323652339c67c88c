/*
 * Abstract base for file downloads that holds a context, a client with a 90000 timeout, a list of
 * DownloadEntry url and path pairs, and progress and step values that ProgressResponseHandler
 * raises by 1/step for each file it writes.
 */
package app.collection;

import android.content.Context;

import app.network.PerRequestContextHttpClient;

import java.util.ArrayList;

public abstract class CollectionDownloader {

	public ArrayList<DownloadEntry> pending = new ArrayList<DownloadEntry>(2);
	
	public final Context context;
	
	public PerRequestContextHttpClient client = new PerRequestContextHttpClient();
	
	public double progress = 0;
	
	public double step = 0;

	public abstract static class ViewHolder {
	}

	public static class DownloadEntry {

		public String url;
		public String path;
	}
	
	public CollectionDownloader(Context context) {
		this.context = context;
		client.setTimeout(90000);
	}

}
