/*
 * Click handler that empties the toolbar's search field, which also fires any text watcher
 * attached to that field.
 */
package app.toolbar;

import android.view.View;

import com.weltaren.common.ViewHeaderToolbar;

public class ClearTextListener implements View.OnClickListener
{
	public final ViewHeaderToolbar toolbar;
	
	public ClearTextListener(ViewHeaderToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v)
	{
		this.toolbar.searchEditText.setText("");
		
	}

}
