package app.scan.tasks.disambiguation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Keeps one indicator child per page in container and marks the one at the selected page.
 */
public class PageIndicatorListener implements ViewPager.OnPageChangeListener {

    public ViewGroup container = null;
    public PagerAdapter adapter = null;

    /**
     * Constructor for the listener. You need to call this in order to make your indicator paint
     * @param container Container where your row of views resides
     * @param data view pager whose pages are indicated
     * @param itemLayout layout inflated for each item on the before mentioned container
     */
    public PageIndicatorListener(ViewGroup container, ViewPager data, int itemLayout){

        this.container = container;
        // The pager must already have an adapter. The page count is read once, so indicators are
        // not rebuilt if the count later changes.
        adapter = data.getAdapter();
        int counter = adapter.getCount();
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate layouts inside container
        for(int i = 0; i < counter; i++) {
            View inflated = inflater.inflate(itemLayout, container, false);
            // Children are appended to whatever container already holds.
            container.addView(inflated);
            // The first indicator starts selected, matching the pager's first page.
            inflated.setSelected(i == 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        if(container != null) {

            // Clear old selection
            int counter = container.getChildCount();
            // Child index must equal page index, so container should hold only these indicators.
            for(int i = 0; i < counter; i++){

                // Set selected
                if(i != position){
                    container.getChildAt(i).setSelected(false);
                }else{
                    container.getChildAt(i).setSelected(true);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
