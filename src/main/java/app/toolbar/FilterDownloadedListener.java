/*
 * Click handler that switches the toolbar's filter to downloaded items; later search broadcasts
 * also use this stored type.
 */
package app.toolbar;

import android.view.View;

import com.weltaren.common.ViewHeaderToolbar;

public class FilterDownloadedListener implements View.OnClickListener
{
	public final ViewHeaderToolbar toolbar;
	
	public FilterDownloadedListener(ViewHeaderToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v)
	{
		this.toolbar.currentFilterType = ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE.DOWNLOADED;
		this.toolbar.setFilterType(this.toolbar.currentFilterType);
	}

}
