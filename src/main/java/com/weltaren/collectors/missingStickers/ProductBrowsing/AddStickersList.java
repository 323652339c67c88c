/*
 * A non-scrolling list for picking sticker entries. Its state lives in the StickerCodeListAdapter
 * that setItems creates, and this view reads and writes that adapter's items, filteredItems,
 * filterString, listener and limit fields directly. Selection is the selected flag on each entry:
 * getSelectedItems collects the flagged entries, setFilter recomputes the filtered entries, and
 * setSelectedByCode flags entries by code up to the adapter's limit and reports through the
 * adapter's listener. SelectionListener, declared here, is also the callback type AddStickersGrid
 * uses.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.weltaren.collectors.cart.NonScrollListView;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import app.stickers.adapter.StickerCodeListAdapter;
import app.stickers.adapter.StickerListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddStickersList extends NonScrollListView implements StickerListView
{

    public StickerCodeListAdapter adapter;
    public Context context;

    public AddStickersList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public interface SelectionListener
    {
        void onSelectionChanged(Map<String, MSAddStickerActivity.StickerEntry> items, List<String> selectedItems);
        void onCodeNotFound(String code);
        void onLimitReached(int limit);
        /**
         * Receives the entry being deselected, along with a count and the list of codes.
         */
        void onItemDeselected(Map.Entry<String, MSAddStickerActivity.StickerEntry> item, int numItemsSelected, List<String> itemsSelected);
    }
@Override
    public void setItems(Map<String, MSAddStickerActivity.StickerEntry> items, SelectionListener listener, int limit)
    {
        adapter = new StickerCodeListAdapter(items, (Activity) context, null, listener, limit);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
@Override
    public Map<String, MSAddStickerActivity.StickerEntry> getSelectedItems()
    {
        // Before setItems there is no adapter, and an empty map is returned.
        if (adapter != null)
        {
            final Map<String, MSAddStickerActivity.StickerEntry> selected = new LinkedHashMap<>();
            final Map<String, MSAddStickerActivity.StickerEntry> items = adapter.items;
            if (items != null)
            {
                for (Map.Entry<String, MSAddStickerActivity.StickerEntry> entry : items.entrySet())
                {
                    if (entry.getValue().selected)
                    {
                        selected.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return selected;
        }
        else
        {
            return new LinkedHashMap<>();
        }
    }
@Override
    public void clearSelection()
    {
        // Only resets the filter to null; the entries' selected flags are left as they are.
        setFilter(null);
        adapter.notifyDataSetChanged();
    }
@Override
    public void setFilter(String filterString)
    {
        if (adapter != null)
        {
            adapter.filterString = filterString;
            // The filtered entries are always recomputed from the full items with the new
            // filterString.
            adapter.filteredItems = adapter.applyFilter(adapter.items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(SelectionListener listener)
    {
        if (adapter != null)
        {
            adapter.listener = listener;
        }
    }
@Override
    public void setSelectedByCode(List<String> codes)
    {
        if(adapter!=null)
        {
            if(codes!=null)
            {
                // The count starts from selections already made, so the limit covers them. For
                // example, with limit 5, 3 already selected and codes a, b, c: a and b each flag
                // one entry, reaching 5, then c reports onLimitReached and stops the loop.
                int currentNumSelectedItems = adapter.getSelectedCodes().size();
                boolean shouldNotifyDataSetChanged = false;

                for (String code: codes){
                    // The limit is checked once per code, before the entries are scanned.
                    if (currentNumSelectedItems < adapter.limit)
                    {
                        for (Map.Entry<String, MSAddStickerActivity.StickerEntry> item: adapter.items.entrySet())
                        {
                            // Matches entry.code ignoring case, not the map key; entries that are
                            // already selected are skipped and not counted.
                            if (item.getValue().code.equalsIgnoreCase(code) && item.getValue().selected==false)
                            {
                                item.getValue().selected = true;
                                currentNumSelectedItems++;
                                shouldNotifyDataSetChanged = true;
                            }
                        }

                        // The flag is never reset, so once one code matches, the adapter is
                        // notified after every later code as well.
                        if (shouldNotifyDataSetChanged)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        if (adapter.listener != null)
                        {
                            adapter.listener.onLimitReached(adapter.limit);
                        }
                        break;
                    }
                }
            }

            // Called whenever an adapter and listener exist, even if codes was null or nothing
            // changed.
            if (adapter.listener != null)
            {
                adapter.listener.onSelectionChanged(adapter.items, adapter.getSelectedCodes());
            }
        }
    }
}
