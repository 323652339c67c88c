/*
 * Feeds a list view with the user's sent swaps and holds the row layout that the received list
 * shares. getView reuses a recycled row or builds a new one, adds its texts through addTexts and
 * binds the swap. setSwapsSent replaces the list and notifies the view, so it rereads getCount.
 * addTexts chains TextViews one below another through addText, each call returning its id as the
 * anchor for the next, then pins the status text to the right.
 */
package swap.area.swap.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans.ItemSwapSent;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import java.util.ArrayList;

/**
 * Rows of the swaps the user proposed, one ItemSwapSent each.
 */
public class SwapSentListAdapter extends BaseAdapter {

    public final Activity activity;
    public ArrayList<SwapsSent.SwapSent> swapsSent;

    public SwapSentListAdapter(Activity activity, ArrayList<SwapsSent.SwapSent> swapsSent) {
        this.activity = activity;
        this.swapsSent = swapsSent != null ? swapsSent : new ArrayList<SwapsSent.SwapSent>();
    }

    public void setSwapsSent(ArrayList<SwapsSent.SwapSent> swapsSent) {
        // Null becomes an empty list. notifyDataSetChanged must follow the swap of the list, or
        // the view keeps showing the old rows.
        this.swapsSent = swapsSent != null ? swapsSent : new ArrayList<SwapsSent.SwapSent>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return swapsSent.size();
    }

    @Override
    public Object getItem(int position) {
        return swapsSent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSwapSent row = (ItemSwapSent) convertView;
        if (row == null) {
            // The row's children carry the ids ItemSwapSent looks up.
            row = new ItemSwapSent(activity, null);
            addTexts(row, R.id.sent_status, R.id.name_user, R.id.season, R.id.concluded_swaps, R.id.stickers_to_exchange);
        }
        row.setItem(swapsSent.get(position));
        return row;
    }

    /**
     * The texts of a swap row (sent or received): the stacked ones in order, the status on the right.
     */
    public static void addTexts(RelativeLayout row, int statusId, int... stackedIds) {
        // 8dp converted to pixels, so at density 2.0 the padding is 16px on each side.
        int padding = (int) (8 * row.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // 0 means no anchor, so the first stacked text sits at the top. With ids a, b, c, b goes
        // below a and c goes below b.
        int above = 0;
        for (int id : stackedIds) {
            above = addText(row, id, above);
        }
        TextView status = new TextView(row.getContext());
        status.setId(statusId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The status has no BELOW rule, so it shares the top line with the first stacked text, at
        // the right edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        row.addView(status, params);
    }

    public static int addText(RelativeLayout row, int id, int below) {
        TextView text = new TextView(row.getContext());
        text.setId(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (below != 0) {
            params.addRule(RelativeLayout.BELOW, below);
        }
        row.addView(text, params);
        return id;
    }
}
