/*
 * Supplies the download base class with its server and URL templates. Every country maps to the
 * "base" URL that ServerChooser resolves. Two format strings with %s slots build the filtered-list
 * request and the groups request.
 */
package com.weltaren.collectors.data;

import android.content.Context;

import com.weltaren.collectors.serverChooser.ServerChooser;
import com.weltaren.common.data.CollectionDownloaderBase;

public class CollectionDownloader extends CollectionDownloaderBase {
	
	public CollectionDownloader(Context context) {
		super(context);
	}
	
	@Override
	protected String getHostByCountry(String isoCountry) {
		
	
		return ServerChooser.get().getUrlOfType("base");
	}
	
	@Override
	protected String getURLFormat() {
		return "%s/api/v1/paninicollectors/%s/adv_list_filtered?ac=PaniniCollectors&country=%s&language=%s&filter=%s";
	}
	
	@Override
	protected String getGroupsURLFormat() {
		return "%s/api/v1/paninicollectors/%s/get_groups?ac=PaniniCollectors&language=%s";
	}
	
	
}
