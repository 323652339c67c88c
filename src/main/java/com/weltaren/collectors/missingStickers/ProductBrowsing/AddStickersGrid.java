/*
 * A layout with a code input, an add button and an expanding grid, for picking stickers by typing
 * codes. setItems stores the caller's map of entries. The view changes that map in place by
 * flipping each entry's selected flag, and after every change it rebuilds the grid with a fresh
 * adapter that shows only the selected entries. addSticker and setSelectedByCode select by exact
 * key within selectionLimit, and onItemDeselected clears a flag. Results go back through the
 * SelectionListener given to setItems.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import app.stickers.adapter.SearchClickListener;
import app.stickers.adapter.StickerCodeGridAdapter;
import app.stickers.adapter.StickerListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddStickersGrid extends LinearLayout implements StickerListView, AddStickersList.SelectionListener {

    public static final String TAG = AddStickersGrid.class.getSimpleName();
    public EditText valueInput;
    public ImageView addButton;
    public ExpandableHeightGridView gridView;
    public View rootView;
    public Context context;
    /**
     * Holds all candidate entries keyed by code, not only selected ones; the selected flag marks
     * the choice. It is the caller's map, shared and changed here.
     */
    public Map<String, MSAddStickerActivity.StickerEntry> selectedItems;
    public StickerCodeGridAdapter adapter;
    public AddStickersList.SelectionListener itemListener;
    /**
     * Stays 0 until setItems; with 0, getSelectedItems is empty and 0 < 0 fails, so addSticker
     * returns MAX_NUM_CARD.
     */
    public int selectionLimit = 0;

    public AddStickersGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = this.context = context;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.add_sticker_grid, this, true);

        addButton = (ImageView) rootView.findViewById(R.id.add_sticker_grid_add_button);
        addButton.setOnClickListener(new SearchClickListener(this));
        gridView = (ExpandableHeightGridView) findViewById(R.id.add_sticker_grid_list);
        gridView.setExpanded(true);
        valueInput=(EditText) rootView.findViewById(R.id.add_sticker_grid_value);

    }
@Override
    public Map<String, MSAddStickerActivity.StickerEntry> getSelectedItems()
    {
        // A new LinkedHashMap in the iteration order of selectedItems, holding the same entry
        // objects; empty when no items are set.
        final Map<String, MSAddStickerActivity.StickerEntry> selected = new LinkedHashMap<>();

        if (selectedItems != null && !selectedItems.isEmpty())
        {
            for (Map.Entry<String, MSAddStickerActivity.StickerEntry> entry : selectedItems.entrySet())
            {
                if (entry.getValue().selected)
                {
                    selected.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return selected;
    }
@Override
    public void clearSelection() {

    }

    public enum CARD_FAILED_ERROR {
        NO_VALID_CARD,
        MAX_NUM_CARD,
        NO_ERROR
    }

    /**
     * Needs setItems first, since selectedItems is read without a null check. Adding proceeds
     * while the selected count is below selectionLimit. A code missing from selectedItems is
     * reported through onCodeNotFound. notify=false suppresses every listener call.
     */
    public final CARD_FAILED_ERROR addSticker(String inputValue, boolean notify){

        CARD_FAILED_ERROR failedError = CARD_FAILED_ERROR.NO_ERROR;
        // The limit is checked before the code is looked up, so with limit 3 and 3 selected even
        // an unknown code yields MAX_NUM_CARD.
        int size = getSelectedItems().size();

        if(size<selectionLimit)
        {
            // Exact, case-sensitive key match. Re-adding a code that is already selected still
            // succeeds: the count is unchanged, but the grid is rebuilt and listeners are
            // notified.
            if(selectedItems.containsKey(inputValue)){
                selectedItems.get(inputValue).selected = true;
                // A fresh adapter over the selected entries replaces the old one rather than
                // updating it.
                adapter = new StickerCodeGridAdapter(getSelectedItems(), (Activity) context, this, selectionLimit);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (itemListener != null&&notify)
                {
                    notifySelectionChanged(getSelectedItems());
                }
                // The input is cleared only on success, so a rejected code stays in the field.
                valueInput.setText("");

            }
            else
            {
                failedError = CARD_FAILED_ERROR.NO_VALID_CARD;
                if (itemListener != null&&notify)
                {
                    itemListener.onCodeNotFound(inputValue);
                }
            }
        }
        else
        {
            failedError = CARD_FAILED_ERROR.MAX_NUM_CARD;
            if (itemListener != null&&notify)
            {
                itemListener.onLimitReached(selectionLimit);
            }
        }
        return failedError;
    }
@Override
    public void setItems(Map<String, MSAddStickerActivity.StickerEntry> items, AddStickersList.SelectionListener listener, int limit)
    {
        this.selectedItems = items;
        this.itemListener = listener;
        this.selectionLimit = limit;

        // The grid starts with entries already flagged as selected in items.
        adapter = new StickerCodeGridAdapter(getSelectedItems(), (Activity) context, this, limit);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field: the ids come from the passed map, but the listener receives
     * the full selectedItems field.
     */
    public final void notifySelectionChanged(Map<String, MSAddStickerActivity.StickerEntry> selectedItems)
    {
        if (itemListener != null)
        {
            List<String> selectedIds = new ArrayList<>();
            selectedIds.addAll(selectedItems.keySet());
            itemListener.onSelectionChanged(this.selectedItems, selectedIds);
        }
    }
@Override
    public void onCodeNotFound(String code) { }
@Override
    public void onItemDeselected(Map.Entry<String, MSAddStickerActivity.StickerEntry> item, int numItemsSelected, List<String> itemsSelected)
    {
        if (this.selectedItems != null)
        {
            // The key must be present in selectedItems; the flag is cleared, then the grid is
            // rebuilt and the listener told.
            this.selectedItems.get(item.getKey()).selected = false;
            Map<String, MSAddStickerActivity.StickerEntry> selectedItems = getSelectedItems();
            adapter = new StickerCodeGridAdapter(selectedItems, (Activity) context, this, selectionLimit);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            notifySelectionChanged(selectedItems);
        }
    }
@Override
    public void setFilter(String filterString) { }

    /**
     * Affects only the adapter currently set; addSticker, setItems and onItemDeselected each
     * replace the adapter.
     */
    public void setItemClickListener(AddStickersList.SelectionListener listener)
    {
        if (adapter != null)
        {
            adapter.listener = listener;
        }
    }
@Override
    public void setSelectedByCode(List<String> codes)
    {
        CARD_FAILED_ERROR failedError = CARD_FAILED_ERROR.NO_ERROR;

        if(codes!=null)
        for(String code: codes){
            // With notify false, per-code callbacks are silenced; unknown codes are skipped and
            // the loop goes on, stopping only at the limit.
            failedError=addSticker(code, false);
            if(failedError==CARD_FAILED_ERROR.MAX_NUM_CARD)
                break;
        }

        // failedError holds only the last result, so the limit is reported once, after the loop.
        if(failedError==CARD_FAILED_ERROR.MAX_NUM_CARD){
            if (itemListener!=null) {
                itemListener.onLimitReached(selectionLimit);
            }
        }

        // Codes added before a missing code or the limit still change the selection.
        if (itemListener!=null) {
            notifySelectionChanged(getSelectedItems());
        }
    }
@Override
    public void onSelectionChanged(Map<String, MSAddStickerActivity.StickerEntry> items, List<String> selectedCodes) { }
@Override
    public void onLimitReached(int limit) { }
}
