/*
 * Feeds a list view with received swaps. The constructor keeps the list, getCount and getItem read
 * it by position, and getView either reuses a recycled row or builds one through newRow before
 * handing it its swap. newRow borrows SwapSentListAdapter.addTexts, so both swap lists lay out
 * their texts the same way but with the received-swap ids.
 */
package swap.area.swap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans.ItemSwapRecived;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;

import java.util.ArrayList;

/**
 * Rows of the swaps other users proposed to the user, one ItemSwapRecived each.
 */
public class SwapRecivedListAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<SwapsRecived.SwapRecived> swapsRecived;

    public SwapRecivedListAdapter(Context context, ArrayList<SwapsRecived.SwapRecived> swapsRecived) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.swapsRecived = swapsRecived != null ? swapsRecived : new ArrayList<SwapsRecived.SwapRecived>();
    }

    /**
     * A received-swap row whose children carry the ids ItemSwapRecived looks up.
     */
    public static ItemSwapRecived newRow(Context context) {
        ItemSwapRecived row = new ItemSwapRecived(context, null);
        SwapSentListAdapter.addTexts(row, R.id.swap_received_status, R.id.swap_received_name_user, R.id.swap_received_season, R.id.swap_received_concluded_swaps, R.id.swap_received_stickers_to_exchange);
        return row;
    }

    @Override
    public int getCount() {
        return swapsRecived.size();
    }

    @Override
    public Object getItem(int position) {
        return swapsRecived.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be a row that newRow built, because the cast takes it as
        // ItemSwapRecived.
        ItemSwapRecived row = convertView != null ? (ItemSwapRecived) convertView : newRow(context);
        row.setItem(swapsRecived.get(position));
        return row;
    }
}
