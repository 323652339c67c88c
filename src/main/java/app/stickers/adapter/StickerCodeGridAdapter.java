/*
 * Shows the keys of a shared sticker map as grid cells and leaves all removal to the listener,
 * since the adapter never changes items itself. A cell disappears only once the map has been
 * updated and notifyDataSetChanged has been called.
 */
package app.stickers.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.AddStickersList;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cells of AddStickersGrid: one per sticker already chosen, with a delete button that hands the
 * entry back to the listener through onItemDeselected.
 */
public class StickerCodeGridAdapter extends BaseAdapter {

    /**
     * Held by reference, and cell positions follow its iteration order, so a map without a stable
     * order could move cells between calls.
     */
    public Map<String, MSAddStickerActivity.StickerEntry> items;
    public Activity activity;
    public AddStickersList.SelectionListener listener;
    public int limit;

    public StickerCodeGridAdapter(Map<String, MSAddStickerActivity.StickerEntry> items, Activity activity,
            AddStickersList.SelectionListener listener, int limit) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
        this.limit = limit;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map.Entry<String, MSAddStickerActivity.StickerEntry> getItem(int position) {
        // Copies the entry set on every call, so each lookup takes time linear in the map size.
        return new ArrayList<>(items.entrySet()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sticker_id_cell, parent, false);
        }
        // Captured as final so the click handler reports this cell's entry even after the view is
        // recycled for another position.
        final Map.Entry<String, MSAddStickerActivity.StickerEntry> item = getItem(position);
        ((TextView) convertView.findViewById(R.id.sticker_id)).setText(item.getKey());
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_stickerid_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Example: with keys A, B and C, tapping B reports remaining [A, C] and count
                    // 2; these are display keys, not sticker codes as in the list adapter.
                    List<String> remaining = new ArrayList<>(items.keySet());
                    remaining.remove(item.getKey());
                    listener.onItemDeselected(item, remaining.size(), remaining);
                }
            }
        });
        return convertView;
    }
}
