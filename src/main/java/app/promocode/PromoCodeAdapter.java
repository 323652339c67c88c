/*
 * Lists the promo codes stored in a Collection's codes map, newest first, for an Android list
 * view. The constructor calls reloadEntries, which copies the map values into a new list, sorts it
 * by descending timestamp, stores it and notifies observers. getView then shows each entry's code
 * and the name of its group, looked up in the Collection. The adapter keeps its own list, so
 * callers must call reloadEntries again after the Collection's codes change.
 */
package app.promocode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import m.a.c_2;

public class PromoCodeAdapter extends BaseAdapter {

    public final Activity activity;
    public final Collection collection;

    /**
     * Holds the sorted copy of collection.codes. Each reload replaces it as a whole, and getCount,
     * getItem, getEntry and getView all index into it. The constructor sets it through
     * reloadEntries.
     */
    public ArrayList<Collection.CodeEntry> entries;

    public PromoCodeAdapter(Activity activity, Collection collection) {
        this.activity = activity;
        this.collection = collection;

        reloadEntries();
    }

    public Collection.CodeEntry getEntry(int position) {
        return entries.get(position);
    }

    public void reloadEntries() {
        ArrayList<Collection.CodeEntry> entries = new ArrayList<Collection.CodeEntry>(collection.codes.values());
        // newest entries first
        Collections.sort(entries, new Comparator<Collection.CodeEntry>() {
            @Override
            public int compare(Collection.CodeEntry lhs, Collection.CodeEntry rhs) {
                // Compares with explicit checks rather than subtraction. For example,
                // lhs.timestamp 200 and rhs.timestamp 100 give -1, so the newer lhs sorts first.
                // Equal timestamps give 0, and because Collections.sort is stable they keep their
                // map order.
                return (lhs.timestamp > rhs.timestamp) ? -1 : ((lhs.timestamp < rhs.timestamp) ? 1 : 0);
            }
        });
        this.entries = entries;
        c_2 translations = collection.names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever a reload reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LinearLayout cell;
        // A new row is inflated only when the list passes no recycled view. Inflating with attach
        // set to false uses parent only for layout params.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            cell = (LinearLayout) inflater.inflate(R.layout.panini_promocodes_cell, parent, false);
        } else {
            cell = (LinearLayout) view;
        }

        TextView codeLabel = (TextView) cell.findViewById(R.id.promocodes_code_label);
        TextView groupLabel = (TextView) cell.findViewById(R.id.promocodes_group_label);

        Collection.CodeEntry entry = entries.get(position);

        // An entry with an empty code shows the translated label.missingcode text instead of a
        // blank row.
        if (entry.code.isEmpty()) {
            LanguageManager manager = LanguageManager.getInstance();
            String translation = manager.translate("label.missingcode");
            codeLabel.setText(translation);
        } else {
            codeLabel.setText(entry.code);
        }

        String group = entry.group;
        // The group name is looked up in the Collection each time a row is bound, so name changes
        // show on the next redraw without a reload.
        String groupName = collection.getName(group);
        groupLabel.setText(groupName);

        return cell;
    }

}
