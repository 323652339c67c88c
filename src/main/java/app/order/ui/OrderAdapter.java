/*
 * Binds a list of Order objects to the platform's two-line list row, building each line with join
 * so that empty fields leave no stray separator. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged for the rows to follow.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.util.List;

/**
 * Rows of the order history: order number and date on the first line, total and status on the
 * second. getItem gives the Order, which the history hands to OrderReviewFragment.
 */
public class OrderAdapter extends BaseAdapter {

    public final Context context;
    public final List<Order> orders;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an order when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; recycled rows are fully
        // rebound below because both texts are always set.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Order order = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(join(order.getOrder_id(), order.getDate()));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(join(order.getGrandTotal(), order.getOrder_status()));
        return convertView;
    }

    /** The non-empty parts, separated by " - ". */
    public static String join(String first, String second) {
        // Example: join("1001", "pending") gives "1001 - pending", join("1001", "") gives "1001",
        // and two nulls give an empty string.
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{first, second}) {
            if (part != null && part.length() != 0) {
                if (text.length() != 0) {
                    text.append(" - ");
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
