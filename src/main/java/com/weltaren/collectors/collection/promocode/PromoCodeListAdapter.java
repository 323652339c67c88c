/*
 * Turns the code entries of the application's current collection into list rows. Each row shows
 * either the code or a localized missing-code label, plus the group's display name. reloadData
 * rebuilds the sorted list and the group-name metadata together and then notifies the list, so
 * construction and later reloads share one path.
 */
package com.weltaren.collectors.collection.promocode;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import it.norrelin.common.localization.Localization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class PromoCodeListAdapter extends BaseAdapter {
    private final Activity context;

    /**
     * A snapshot of the collection's codes, sorted newest first and replaced as a whole by
     * reloadData.
     */
    private ArrayList<Collection.CodeEntry> data;
    private JSONObject groupsMetadata;

    PromoCodeListAdapter(Activity ctx) {
        context = ctx;

        reloadData();
    }

    public void reloadData() {
        MyApplication myApplication = (MyApplication)context.getApplication();
        // The map values are copied into a new list, so sorting leaves the collection's own map
        // untouched.
        ArrayList<Collection.CodeEntry> coll = new ArrayList<Collection.CodeEntry>(myApplication.getCurrentCollection().codes.values());

        // Sort data by latest entered
        Collections.sort(coll, new Comparator<Collection.CodeEntry>() {
            @Override
            public int compare(Collection.CodeEntry promoCode, Collection.CodeEntry promoCode2) {
                // Sorts descending by timestamp: an entry stamped 200 comes before one stamped
                // 100. Equal stamps compare as 0 and, because Collections.sort is stable, keep
                // their iteration order.
                if (promoCode.timestamp > promoCode2.timestamp)
                    return -1;
                else if (promoCode.timestamp < promoCode2.timestamp)
                    return 1;
                else
                    return 0;
            }
        });

        data = coll;
        groupsMetadata = myApplication.getCurrentCollection().names;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Collection.CodeEntry getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;

        // Reuses a recycled row when the list offers one, and inflates a new cell only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = (LinearLayout) inflater.inflate(R.layout.panini_promocodes_cell, parent, false);
        }
        else {
            item = (LinearLayout) convertView;
        }

        TextView codeView = (TextView) item.findViewById(R.id.promocodes_code_label);
        TextView groupView = (TextView) item.findViewById(R.id.promocodes_group_label);

        Collection.CodeEntry  promoCode = getItem(position);

        // An empty code marks an entry whose code has not been downloaded yet.
        if (promoCode.code.isEmpty())
            codeView.setText(Localization.get().localize("label.missingcode"));
        else
            codeView.setText(promoCode.code);

        groupView.setText(localizedNameForGroupId(promoCode.group));

        return item;
    }

    /**
     * Falls back to the raw group id when there is no metadata or no entry for the group. An entry
     * without "name" gives "".
     */
    String localizedNameForGroupId(String groupId) {
        // Example: with metadata {"g1":{"name":"Stickers"}}, id g1 gives Stickers, while an id
        // absent from the metadata is returned as is.
        String localizedGroupName = groupId;

        if (groupsMetadata != null) {
            JSONObject groupInfo = groupsMetadata.optJSONObject(groupId);
            if (groupInfo != null)
                localizedGroupName = groupInfo.optString("name");
        }

        return localizedGroupName;
    }
}
