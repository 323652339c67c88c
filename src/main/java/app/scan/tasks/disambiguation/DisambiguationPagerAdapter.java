/*
 * Builds one ViewPager page per outcome entry, showing the entry's description, its marker image
 * loaded through AQuery, and a translated select button. Each page object is the inflated view
 * itself, so isViewFromObject compares by identity and destroyItem removes the object as a view.
 * The adapter keeps the activity so that each page's click listener can report the chosen outcome
 * back to it.
 */
package app.scan.tasks.disambiguation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.common.data.Collection;

import com.androidquery.callback.ImageOptions;

public class DisambiguationPagerAdapter extends PagerAdapter {


    /**
     * DisambiguationClickListener reads this when a button is clicked, so if it is null the clicks
     * do nothing.
     */
    public ScanCheckListActivity activity = null;
    public m.a.a outcomes = null;


    /**
     * Constructor for this PagerAdapter
     * @param activity activity that uses this pager
     * @param outcomes data to display
     */
    public DisambiguationPagerAdapter(ScanCheckListActivity activity, m.a.a outcomes){

        this.activity = activity;
        this.outcomes = outcomes;
    }

    @Override
    public int getCount(){
        // A null outcomes gives zero pages instead of an exception.
        return outcomes == null ? 0 : outcomes.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When the entry at this position comes back null, no page is inflated or added and null
        // is returned.
        m.a.c_2 outcome = outcomes.optJSONObject(position);

        if (outcome != null) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // attachToRoot is false because the page is added to the container explicitly below.
            View layout = inflater.inflate(R.layout.image_recognitor_overlay_subview_disambiguation_page, container, false);


            if(layout != null) {

                // Fill view
                String camp = Collection.getDescription(outcome);
                String marker = Collection.getMarker(outcome);
                TextView descView = (TextView) layout.findViewById(R.id.image_recognitor_amb_camp_title);
                ImageView  markerView = (ImageView) layout.findViewById(R.id.image_recognitor_amb_camp_marker);
                Button btnSelect = (Button) layout.findViewById(R.id.image_recognitor_amb_camp_button);

                // Load marker
                com.androidquery.AbstractAQuery<com.androidquery.AQuery> holder = new com.androidquery.AQuery(layout);

                // fileCache and memCache let AQuery reuse a marker it has already loaded when a
                // page is rebuilt after destroyItem.
                if(marker != null) {
                    ImageOptions opts = new ImageOptions();
                    opts.fileCache = true;
                    opts.memCache = true;
                    opts.animation = -1;
                    // id selects markerView, so the image call on the next line loads into it.
                    holder.id(markerView);
                    holder.image(marker, opts);
                }

                // Set text
                if(camp != null) {
                    descView.setText(camp);
                }

                // Finish ambiguation on click
                if(btnSelect != null) {
                    // The button text comes from the LanguageManager key button.select, and the
                    // listener holds this page's outcome.
                    btnSelect.setText(LanguageManager.getInstance().translate("button.select"));
                    btnSelect.setOnClickListener(new DisambiguationClickListener(this, outcome));
                }
            }

            // ViewPager expects instantiateItem to add the page itself when the returned object is
            // the view.
            container.addView(layout);
            return layout;
        }

        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the same View it added to the container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the views returned by instantiateItem, so the object is cast back to View and
        // removed.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object){
        outcomes.optJSONObject(position);
    }

}
