/*
 * Feeds a list view with sticker entries and lets a subclass change the row type. getView builds a
 * row through newRow only when nothing is recycled, adds the code and description texts, and hands
 * the entry to bind. newRow and bind must agree on the row type, because bind casts the row that
 * newRow made; MissingListAdapter overrides both together. setItems replaces the list and notifies
 * the view.
 */
package zalletia.gotmissing.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.got_missing.view_beans.ItemGot;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;

import java.util.ArrayList;

/**
 * Rows of the stickers the user has to give: code, then description, one ItemGot each.
 */
public class GotListAdapter extends BaseAdapter {

    public final Activity activity;
    public ArrayList<Missings.Missing> items;

    public GotListAdapter(Activity activity, ArrayList<Missings.Missing> items) {
        this.activity = activity;
        // Null becomes an empty list, so getCount returns 0.
        this.items = items != null ? items : new ArrayList<Missings.Missing>();
    }

    public void setItems(ArrayList<Missings.Missing> items) {
        this.items = items != null ? items : new ArrayList<Missings.Missing>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has its texts, so only new rows get them. The cast expects a row
        // that newRow built.
        RelativeLayout row = (RelativeLayout) convertView;
        if (row == null) {
            // The row's children carry the ids the row bean looks up: the code, with the description
            // to its right.
            row = newRow();
            // 8dp in pixels, for example 24px at density 3.0.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView code = new TextView(activity);
            code.setId(R.id.item_code);
            row.addView(code, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView description = new TextView(activity);
            description.setId(R.id.item_description);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // RIGHT_OF refers to the code's id, so the code text must carry R.id.item_code for the
            // description to land beside it.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.item_code);
            row.addView(description, params);
        }
        bind(row, items.get(position));
        return row;
    }

    protected RelativeLayout newRow() {
        return new ItemGot(activity, null);
    }

    protected void bind(RelativeLayout row, Missings.Missing item) {
        ((ItemGot) row).setItem(item);
    }
}
