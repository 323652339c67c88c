/*
 * Watches the toolbar's search text and, on every change, stores the new text and broadcasts it
 * together with the current filter type.
 */
package app.toolbar;

import android.text.Editable;
import android.text.TextWatcher;

import com.weltaren.common.ViewHeaderToolbar;

public class SearchTextWatcher implements TextWatcher
{
	public final ViewHeaderToolbar toolbar;
	
	public SearchTextWatcher(ViewHeaderToolbar toolbar)
	{
		this.toolbar = toolbar;
	}
	
	
	@Override
	public void afterTextChanged(Editable s) 
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Runs on each keystroke, so every intermediate text is broadcast, including an empty
		// string after the field is cleared.
		this.toolbar.searchText = s.toString();
		this.toolbar.broadcastSearch(this.toolbar.searchText, this.toolbar.currentFilterType);
	}

	
	
}
