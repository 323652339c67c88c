/*
 * Supplies the checklist grid cells and rebuilds its item list whenever the ownership filter, the
 * section filter or an item count changes. reloadFilteredData takes a source list from the
 * Collection (all data, got, need or swap items) and drops entries with empty titles. Under
 * FilterAll with a section, it also keeps only that group. getView binds each cell from the item
 * JSON and its per-item metadata. The cell's plus and minus buttons change the count on the
 * Collection, save the metadata and reload, so an item can leave a got, need or swap view;
 * increments can also open threshold or badge dialogs.
 */
package com.weltaren.collectors.collection.checklist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.data.Collection;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;
import it.norrelin.common.utils.Messages;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChecklistStickersAdapter extends BaseAdapter
    {
    /**
     * Filtered list behind getCount and getItem; each reload replaces it with a new list.
     */
    private ArrayList<JSONObject> data;
    /**
     * Used for inflating cells and showing dialogs; onBadgeGained casts it to CollectionActivity.
     */
    Activity context;
    private Collection collection;

    /**
     * Filter codes shared with ChecklistFragment and CollectionActivity; the fragment's default of
     * 0 is FilterAll.
     */
    public final static int FilterAll = 0;
    public final static int FilterGot = 1;
    public final static int FilterNeed = 2;
    public final static int FilterSwap = 3;

    private int currentFilter;

    /**
     * Same "*all*" marker as ChecklistFragment, read only under FilterAll.
     */
    private String currentSectionFilter = "*all*";

    ChecklistStickersAdapter(Activity context, Collection collection)
        {
        this.context = context;
        this.collection = collection;
        // Builds the initial list for FilterAll and all sections, so getCount works before any
        // setter is called.
        reloadFilteredData();
        }

    @Override
    public int getCount()
        {
        return data.size();
        }

    @Override
    public JSONObject getItem(int position)
        {
        return data.get(position);
        }

    @Override
    public long getItemId(int position)
        {
        // Uses the position as the ID; IDs change meaning after each reload because the list is
        // rebuilt.
        return position;
        }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
        {
        // A recycled cell still carries the last item's state, so each branch below sets every
        // visibility and image again.
        RelativeLayout view;
        if(convertView == null)
            {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // If it's not recycled, initialize some attributes
            view = (RelativeLayout) inflater.inflate(R.layout.panini_checklist_cell, parent, false);
        }
        else
            {
            view = (RelativeLayout) convertView;
            }

        final JSONObject stickerData = getItem(position);
        final Collection.Metadata metadata = collection.getMetadataForCampaign(stickerData);

        boolean scanned = metadata.scanned;
        final int counts = metadata.count;

        // Set title
        TextView title = (TextView) view.findViewById(R.id.checklist_cell_title);
        if(title != null)
            {
            boolean showProgressive = collection.getCollectionInfo().optBoolean("show_progressive", true);

            if(showProgressive)
                {
                // For example, progressive "12a" with title "Goal" shows as "12A | Goal".
                title.setText(metadata.progressive.toUpperCase() + " | " + stickerData.optString("title"));
                }
            else
                {
                title.setText(stickerData.optString("title"));
                }
            }

        // Set counter
        TextView counter = (TextView) view.findViewById(R.id.checklist_counter);
        counter.setText(counts + "");


        // Set the tick for normal stickers or the pico icon if it has been scanned
        ImageView checked = (ImageView) view.findViewById(R.id.checklist_image_tick);
        ImageView scanIcon = (ImageView) view.findViewById(R.id.checklist_image_placeholder);
        ImageView bg = (ImageView) view.findViewById(R.id.checklist_image_background);

        // Count above 0 and not scanned shows the tick; above 0 and scanned shows the scanned
        // icon; count 0 shows the background placeholder.
        if(counts > 0 && ! scanned)
            {
            checked.setVisibility(View.VISIBLE);
            scanIcon.setVisibility(View.INVISIBLE);
            bg.setVisibility(View.INVISIBLE);
            }
        else if(counts > 0 && scanned)
            {
            checked.setVisibility(View.INVISIBLE);
            scanIcon.setVisibility(View.VISIBLE);
            bg.setVisibility(View.INVISIBLE);

            String url = stickerData.optString("banner_icon");
            // optString returns "" for a missing key, so this covers absent icons. The drawable is
            // cleared then, because a recycled cell may still show another item's image.
            if(! url.isEmpty())
                {
                // AQuery loads the URL into the icon with file and memory caching turned on.
                AQuery imageloader = new AQuery(scanIcon);
                ImageOptions opts = new ImageOptions();
                opts.fileCache = true;
                opts.memCache = true;
                opts.animation = -1;  // Disable fade animation
                imageloader.image(url, opts);
                }
            else
                {
                scanIcon.setImageDrawable(null);
                }
            }
        else
            {
            checked.setVisibility(View.INVISIBLE);
            scanIcon.setVisibility(View.INVISIBLE);
            bg.setVisibility(View.VISIBLE);
            }

        // Add handlers for the +/- buttons
        view.findViewById(R.id.checklist_minus_button).setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
                {
                // The listener is attached again on each bind and captures this position's
                // stickerData.
                if(collection != null)
                    {
                    // count > 1?
                    if(stickerData != null)
                        {
                        // The count is read before decrementing; above 1 means a duplicate copy is
                        // being removed, which is logged as a swap.
                        String name = stickerData.optString("name");
                        Collection.Metadata meta = collection.getMetadataForCampaign(stickerData);
                        int counts = meta.count;
                        if(!name.isEmpty() && counts > 1)
                            {
                            MultiGAIApplication.sendEvent("sticker", "swap_checklist", name, 0);
                            }
                        }

                    // Saves after each change so the new count persists; the reload then rebuilds
                    // the list and notifies the grid.
                    collection.decrementCountForItem(stickerData);
                    collection.saveMetadata();
                    }
                reloadFilteredData();
                }
            });

        view.findViewById(R.id.checklist_plus_button).setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
                {
                if(collection != null)
                    {


                    if(stickerData != null)
                        {
                        // Read before incrementing: 0 logs a new sticker, more than 0 logs a
                        // duplicate.
                        String name = stickerData.optString("name");
                        Collection.Metadata meta = collection.getMetadataForCampaign(stickerData);
                        int counts = meta.count;
                        if (!name.isEmpty() && counts == 0)
                            {
                            MultiGAIApplication.sendEvent("sticker", "new_checklist", name, 0);
                            }

                        if (!name.isEmpty() && counts > 0)
                            {
                            MultiGAIApplication.sendEvent("sticker", "dup_checklist", name, 0);
                            }
                        }

                    // Single-element arrays act as out-parameters that incrementCountForItem fills
                    // with the badge number and the threshold flag.
                    int[] hasBadge = {0};
                    boolean[] hasReachedThreshold = {false};
                    collection.incrementCountForItem(stickerData, hasBadge, hasReachedThreshold);
                    collection.saveMetadata();


                    // When the threshold is reached with no badge, a dialog offers to buy stickers
                    // and shows how many items are still needed; yes opens buy_stickers_url only
                    // when it is set.
                    if(hasReachedThreshold[0])
                        {
                        if(hasBadge[0] == 0)
                            {
                            int missing = collection.getNeedItems().size();
                            String msg = Localization.get().localize("message.buystickers");
                            collection.getCollectionTitle();
                            msg = msg.replace("[MISSING_STICKERS]", Integer.toString(missing));

                            Messages.showMessage(context, "", msg, Localization.get().localize("button.yes"),
                                                 Localization.get().localize("button.no"), new Runnable()
                                {
                                @Override
                                public void run()
                                    {
                                    String buy_stickers_url = collection.getCollectionInfo().optString("buy_stickers_url");
                                    if(buy_stickers_url != null && ! buy_stickers_url.isEmpty())
                                        BaseApplication.openExternalUrl(BaseApplication.getTopActivity(), buy_stickers_url);
                                    }
                                }, null);
                            }
                        }

                    // The count is read again after incrementing. The badge is announced only when
                    // this tap took the item from 0 to 1, so adding duplicates does not repeat the
                    // dialog.
                    Collection.Metadata meta = collection.getMetadataForCampaign(stickerData);
                    int counts = meta.count;

                    if(hasBadge[0] > 0 && counts == 1)
                        {
                        MultiGAIApplication.sendEvent("badge", "gained", "badge_"+hasBadge[0], 0);
                        onBadgeGained(null);
                        }
                    }
                reloadFilteredData();
                }
            });

        return view;
        }

    /**
     * Yes goes to the badges screen through the activity's side menu; both buttons then run
     * whenDismissed if one is given. Here it is always called with null.
     */
    private void onBadgeGained(final Runnable whenDismissed)
        {
        Messages.showMessage(context, "", Localization.get().localize("message.badge.gained"),
                             Localization.get().localize("button.yes"), Localization.get().localize("button.no"),
                             new Runnable()
            {
            @Override
            public void run()
                {
                ((CollectionActivity)context).executeSideMenuAction("open.badges"); // Navigate to completed badges

                if(whenDismissed != null)
                    whenDismissed.run();
                }
            }, new Runnable()
                                 {
                                 @Override
                                 public void run()
                                     {
                                     if(whenDismissed != null)
                                         whenDismissed.run();
                                     }
                                 });
        }

    /**
     * Rebuilds data for the current filters and notifies the grid. The section filter applies only
     * under FilterAll; got, need and swap lists are shown whole.
     */
    private void reloadFilteredData()
        {
        switch(currentFilter)
            {
            case FilterAll:
                {
                if(currentSectionFilter.equals("*all*"))
                    {
                    data = filterEmptyTitles(collection.getDataArray());
                    }
                else
                    {
                    // Only options in this section
                    data = new ArrayList<JSONObject>();
                    // Items without a group are skipped here, so they show only when all sections
                    // are selected.
                    ArrayList<JSONObject> capaigns = filterEmptyTitles(collection.getDataArray());
                    for(JSONObject camp : capaigns)
                        {
                        String group = camp.optString("group");
                        if(group == null || group.isEmpty())
                            continue;

                        if(group.equals(currentSectionFilter))
                            data.add(camp);
                        }
                    }
                break;
                }
            case FilterGot:
                {
                data = filterEmptyTitles(collection.getGotItems());
                break;
                }
            case FilterNeed:
                {
                data = filterEmptyTitles(collection.getNeedItems());
                break;
                }
            case FilterSwap:
                {
                data = filterEmptyTitles(collection.getSwapItems());
                break;
                }
            }

        notifyDataSetChanged();
        }

    /**
     * Returns a new list of the items whose "title" is non-empty; the input list is not changed.
     */
    private ArrayList<JSONObject> filterEmptyTitles(ArrayList<JSONObject> inputArray)
        {
        ArrayList<JSONObject> outputArray = new ArrayList<JSONObject>();
        for(JSONObject camp: inputArray)
            {
            // Keep only items with a non-empty title
            String title = camp.optString("title");
            if(title != null && ! title.isEmpty())
                outputArray.add(camp);
            }

        return outputArray;
        }

    public int getCurrentFilter()
        {
        return currentFilter;
        }

    /**
     * Both setters reload at once, so setting filter and section in a row rebuilds the list twice.
     */
    public void setCurrentFilter(int currentFilter)
        {
        this.currentFilter = currentFilter;
        reloadFilteredData();
        }

    public String getCurrentSectionFilter()
        {
        return currentSectionFilter;
        }

    public void setCurrentSectionFilter(String filter)
        {
        this.currentSectionFilter = filter;
        reloadFilteredData();
        }

    }
