/*
 * List adapter over SwapDetail entries, mixing header rows and sticker rows. Each row is an
 * ItemSwapDetails that the adapter builds itself with a single name TextView, and setItem fills it
 * on every bind. Headers use their own view type, so a recycled view always matches the kind of
 * its row.
 */
package swap.area.swap.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans.ItemSwapDetails;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapDetail;

import java.util.ArrayList;

/**
 * Rows of a swap's detail: group headers (bold, not clickable) and the sticker rows under them,
 * one ItemSwapDetails each.
 */
public class SwapDetailAdapter extends BaseAdapter {

    public final Activity activity;
    public ArrayList<SwapDetail> swapDetails;

    public SwapDetailAdapter(Activity activity, ArrayList<SwapDetail> swapDetails) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount and the other lookups never meet null.
        this.swapDetails = swapDetails != null ? swapDetails : new ArrayList<SwapDetail>();
    }

    public void setSwapDetails(ArrayList<SwapDetail> swapDetails) {
        this.swapDetails = swapDetails != null ? swapDetails : new ArrayList<SwapDetail>();
        // Replacing the list and notifying makes the ListView request every visible row again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return swapDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return swapDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate types matter because bold text is set only when a row is created; a recycled
        // header always comes back as a header.
        return swapDetails.get(position).isHeader ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !swapDetails.get(position).isHeader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwapDetail detail = swapDetails.get(position);
        // The cast holds because every convertView passed back here was built by this method.
        ItemSwapDetails row = (ItemSwapDetails) convertView;
        if (row == null) {
            row = new ItemSwapDetails(activity, null);
            // Eight density-independent pixels; for example, a density of 2.0 gives 16 px, and the
            // cast drops any fraction.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(activity);
            // The name view is made only for a new row and carries R.id.item_name; recycled rows
            // keep the view they already have.
            name.setId(R.id.item_name);
            if (detail.isHeader) {
                name.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.addView(name, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // This runs for both new and recycled rows, so every row shows the detail at its own
        // position.
        row.setItem(detail);
        return row;
    }
}
