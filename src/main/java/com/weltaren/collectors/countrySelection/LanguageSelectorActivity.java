/*
 * Lets the user pick one language from a single-choice list and returns it to the caller under the
 * "language" key. Unlike the country screen, setup runs in onCreate, so every new instance
 * rebuilds the adapter and applies the "language" extra again. Clicks store the row in the
 * adapter, and doneClicked turns that row back into a language value and finishes with RESULT_OK.
 */
package com.weltaren.collectors.countrySelection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.weltaren.collectors.R;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;

public class LanguageSelectorActivity extends Activity {

    private LanguageArrayAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.setTopActivity(this);
		MultiGAIApplication.sendScreen("Language Selector");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_language_selector);
        
		// The adapter holds both the language list and the selected index that doneClicked later
		// reads.
		adapter = new LanguageArrayAdapter(this);
		ListView listView = (ListView) findViewById(R.id.languageSelectorListView);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mMessageClickedHandler);
		
		// With no extra, no row is preselected and the adapter keeps its initial index.
		String defLang = getIntent().getStringExtra("language");
		if (defLang != null) {
			int defLangIdx = adapter.indexForLanguage(defLang);
			adapter.setSelectedIndex(defLangIdx);
			listView.setSelection(defLangIdx);
			listView.setItemChecked(defLangIdx, true);
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private OnItemClickListener mMessageClickedHandler = new OnItemClickListener() {
    	public void onItemClick(AdapterView parent, View v, int position, long id){
    		// Recording the position in the adapter and redrawing keeps the visible highlight and
    		// the returned value in step.
    		adapter.setSelectedIndex(position);
    		adapter.notifyDataSetChanged();
    	}
    };
    
    public void doneClicked(View view) {
		Log.v("LanguageSelectorActivity", "countrySelectorClicked");
        Intent result = new Intent();
        // The value is looked up from the adapter's current index at the moment Done is pressed.
        result.putExtra("language", adapter.languageForIndex(adapter.selectedIndex()));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
