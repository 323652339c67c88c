/*
 * Gives the update base class the same server lookup as the downloader: the host is the "base" URL
 * from ServerChooser whatever the country. Both request templates carry an extra md5 slot compared
 * with the downloader's.
 */
package com.weltaren.collectors.data;

import android.content.Context;

import com.weltaren.collectors.serverChooser.ServerChooser;
import com.weltaren.common.data.CollectionUpdaterBase;

public class CollectionUpdater extends CollectionUpdaterBase {
	
	public CollectionUpdater(Context context) {
		super(context);
	}
	
	@Override
	protected String getHostByCountry(String isoCountry) {	 
		return ServerChooser.get().getUrlOfType("base");
		
	}
	
	@Override
	protected String getURLFormat() {
		return "%s/api/v1/paninicollectors/%s/adv_list_filtered?ac=PaniniCollectors&country=%s&language=%s&md5=%s&filter=%s";
	}
	
	@Override
	protected String getGroupsURLFormat() {
		return "%s/api/v1/paninicollectors/%s/get_groups?ac=PaniniCollectors&language=%s&md5=%s";
	}
	
}
