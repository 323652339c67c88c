/*
 * List adapter that shows each shipping OptionData as a row containing its name and label plus a
 * checkbox. The checkbox is checked when the option's value is "true". Tapping a checkbox makes
 * that option the only true one in the list and refreshes all rows. Row views are recycled through
 * a ViewHolder kept in each view's tag.
 */
package app.checkout.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.util.ArrayList;
import java.util.List;

public class ShippingMethodAdapter extends BaseAdapter {
    public Context context;
    public Order order;

    /**
     * The constructor replaces this default with the caller's list, so selection changes are
     * written into the caller's OptionData objects.
     */
    public List<OptionData> list = new ArrayList<>();

    /**
     * Lets the anonymous click listener reach the adapter to call notifyDataSetChanged.
     */
    public ShippingMethodAdapter self = this;

    public ShippingMethodAdapter(Context context, List<OptionData> list) {
        this.context = context;
        order = Order.get();
        this.list = list;
    }

    public class ViewHolder {
        public TextView label;
        public CheckBox method;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated and their children looked up once; recycled rows reuse the holder
        // from the tag.
        if (view == null) {
            view = (LinearLayout) ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.panini_shipping_method_cell, parent, false);

            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.method_label);
            holder.method = (CheckBox) view.findViewById(R.id.method_checkbox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String txt;

        final OptionData option = list.get(position);

        // For example, name "Standard" and label "5.00" display as "Standard (5.00)".
        txt = String.format("%s (%s)", option.name, option.label);
        holder.label.setText(txt);
        // Recycled rows need the explicit false branch to clear a stale check; because the match
        // ignores case, "TRUE" also checks the box.
        if (option.value.equalsIgnoreCase("true"))
            holder.method.setChecked(true);
        else holder.method.setChecked(false);

        // Only one shipping method can be selected at a time
        holder.method.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing every option first leaves exactly one true value. The refresh
                        // then redraws all rows from the list, so each checkbox follows its
                        // option's value rather than the box's own toggle.
                        for(int i = 0; i < list.size(); i++)
                            list.get(i).value = "false";

                        option.value = "true";

                        self.notifyDataSetChanged();
                    }
                });

        return view;
    }


}
