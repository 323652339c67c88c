/*
 * Click handler that switches the toolbar's filter to all items, storing the choice before passing
 * it to setFilterType.
 */
package app.toolbar;

import android.view.View;

import com.weltaren.common.ViewHeaderToolbar;

public class FilterAllListener implements View.OnClickListener
{
	public final ViewHeaderToolbar toolbar;
	
	public FilterAllListener(ViewHeaderToolbar toolbar)
	{
		this.toolbar =  toolbar;
	}

	@Override
	public void onClick(View v) 
	{
		this.toolbar.currentFilterType =  ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE.ALL;
		this.toolbar.setFilterType(this.toolbar.currentFilterType);
	}
}
