/*
 * Shows a single-choice list of countries and returns the chosen one to the caller. The caller
 * passes a preselected value in the "country" extra, and onResume builds the list, its adapter and
 * that first highlight. Row clicks store the position in the adapter. doneClicked reads that
 * position back, turns it into a country value and finishes with RESULT_OK under the same
 * "country" key.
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

public class CountrySelectorActivity extends Activity {
	
    /**
     * Stays null until the first onResume, and being non-null is what marks the list as set up.
     */
    private CountryArrayAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.setTopActivity(this);
		MultiGAIApplication.sendScreen("Location");
		if (adapter != null) {
			return;
		}
		
		// This runs on the first resume only, so the adapter and the highlighted row are built from the
		// "country" extra once and the user's pick survives later resumes.
		adapter = new CountryArrayAdapter(this);
		ListView listView = (ListView) findViewById(R.id.countrySelectorListView);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mMessageClickedHandler);
		
		String defCountry = getIntent().getStringExtra("country");
		if (defCountry != null) {
			// The adapter maps the country string to a row, and the same index drives the
			// adapter's selection, the scroll position and the ListView's checked row so the three
			// agree.
			int defCountryIdx = adapter.indexForCountry(defCountry);
			adapter.setSelectedIndex(defCountryIdx);
			listView.setSelection(defCountryIdx);
			listView.setItemChecked(defCountryIdx, true);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be in place here because onResume looks up the list view by id.
        setContentView(R.layout.activity_country_selector);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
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
    		// The adapter keeps its own selected index, which doneClicked reads, and
    		// notifyDataSetChanged redraws the rows so the highlight follows the click.
    		adapter.setSelectedIndex(position);
    		adapter.notifyDataSetChanged();
    	}
    };
    
    public void doneClicked(View view) {
		Log.v("CountrySelectorActivity", "countrySelectorClicked");
        Intent result = new Intent();
        // The result comes from the adapter's index, so it is the last row clicked or else the
        // preselected row.
        result.putExtra("country", adapter.countryForIndex(adapter.selectedIndex()));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
