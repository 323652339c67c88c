package app.collection;

import android.content.Context;

import d.g.a.a.d_2;

import java.util.ArrayList;

/**
 * Shared state for a batch of downloads. progress climbs from 0 toward 1 in steps of 1/step.
 */
public abstract class CollectionDownloader {

	public ArrayList<DownloadEntry> pending = new ArrayList<DownloadEntry>(2);
	
	public final Context context;
	
	public d_2 client = new d_2();
	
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
		// Longer than the 10000 that BaseHttpHandler passes.
		client.i(90000);
	}

}
