/*
 * Backs a checkable sticker list over two maps: items holds every entry and its selection state,
 * and filteredItems is the subset shown. The filter is applied only in the constructor, so a later
 * change to filterString shows nothing until filteredItems is recomputed with applyFilter. toggle
 * changes the shared entries in place, refreshes the rows and then reports to the listener with
 * counts taken from items, so entries hidden by the filter still count toward limit.
 */
package app.stickers.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.AddStickersList;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of AddStickersList: one checkable row per sticker of filteredItems. Tapping a row toggles
 * its entry's selected flag in items, up to limit selected entries.
 */
public class StickerCodeListAdapter extends BaseAdapter {

    public Map<String, MSAddStickerActivity.StickerEntry> items;
    public Map<String, MSAddStickerActivity.StickerEntry> filteredItems;
    public String filterString;
    public AddStickersList.SelectionListener listener;
    /**
     * The maximum number of selected entries across all of items; a limit of 0 or less blocks
     * every selection.
     */
    public int limit;
    public Activity activity;

    public StickerCodeListAdapter(Map<String, MSAddStickerActivity.StickerEntry> items, Activity activity, String filterString,
            AddStickersList.SelectionListener listener, int limit) {
        this.items = items;
        this.activity = activity;
        this.filterString = filterString;
        this.listener = listener;
        this.limit = limit;
        // filterString must already be set here, because applyFilter reads it.
        this.filteredItems = applyFilter(items);
    }

    /**
     * Entries whose name or code contains filterString, ignoring case, in the map's order. A null
     * or empty filter keeps every entry.
     */
    public Map<String, MSAddStickerActivity.StickerEntry> applyFilter(Map<String, MSAddStickerActivity.StickerEntry> source) {
        Map<String, MSAddStickerActivity.StickerEntry> filtered = new LinkedHashMap<>();
        if (source == null) {
            return filtered;
        }
        // Example: the filter " ab " becomes "ab" and keeps a key "Abc" or an entry whose code is
        // "X-AB1".
        String filter = filterString != null ? filterString.trim().toLowerCase() : "";
        for (Map.Entry<String, MSAddStickerActivity.StickerEntry> entry : source.entrySet()) {
            // A null code only fails the code test; the key can still match.
            String code = entry.getValue().code;
            if (filter.length() == 0 || entry.getKey().toLowerCase().contains(filter)
                    || (code != null && code.toLowerCase().contains(filter))) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered;
    }

    /** Codes of the selected entries of items, in the map's order. */
    public List<String> getSelectedCodes() {
        List<String> codes = new ArrayList<>();
        if (items != null) {
            // Iterates items, not filteredItems, so selections hidden by the filter are counted
            // too.
            for (MSAddStickerActivity.StickerEntry entry : items.values()) {
                if (entry.selected) {
                    codes.add(entry.code);
                }
            }
        }
        return codes;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Map.Entry<String, MSAddStickerActivity.StickerEntry> getItem(int position) {
        // Positions index filteredItems, matching getCount; each call copies the entry set.
        return new ArrayList<>(filteredItems.entrySet()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.panini_checkable_cell, parent, false);
        }
        final Map.Entry<String, MSAddStickerActivity.StickerEntry> item = getItem(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(item.getKey());
        // The check state comes from the entry, so a recycled row shows the state of its new
        // entry.
        row.setChecked(item.getValue().selected);
        // The listener is set on every bind so it holds this row's entry, not a recycled one.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });
        return convertView;
    }

    /**
     * Deselecting reports onItemDeselected; selecting reports onSelectionChanged, or
     * onLimitReached when limit entries are already selected.
     */
    public void toggle(Map.Entry<String, MSAddStickerActivity.StickerEntry> item) {
        if (item.getValue().selected) {
            item.getValue().selected = false;
            // The flag changes before the notify, so the redrawn rows already show the new state.
            notifyDataSetChanged();
            if (listener != null) {
                List<String> selected = getSelectedCodes();
                // The reported list and count leave out the entry that was just cleared.
                listener.onItemDeselected(item, selected.size(), selected);
            }
        } else if (getSelectedCodes().size() < limit) {
            item.getValue().selected = true;
            notifyDataSetChanged();
            if (listener != null) {
                // Passes the full items map, not the filtered one, together with the updated list
                // of codes.
                listener.onSelectionChanged(items, getSelectedCodes());
            }
        } else if (listener != null) {
            listener.onLimitReached(limit);
        }
    }
}
