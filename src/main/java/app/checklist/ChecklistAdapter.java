/*
 * Supplies the checklist list view with sticker cells taken from a Collection and binds each
 * cell's title, count, image and buttons. refresh() chooses the source list from filterMode and
 * the section and group filters, drops cells with an empty description, notifies the list, and
 * then reports to the owning ChecklistFragment. That fragment is reached by casting the listener
 * to ChecklistFragment.CellListener, so the listener must be one. The plus and minus buttons
 * change the cell's metadata, save it, and call refresh() again, so the visible list always
 * follows the new counts.
 */
package app.checklist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import java.util.ArrayList;

public class ChecklistAdapter extends BaseAdapter {

    public interface CellActionListener {
    }

    public Activity activity;
    public Collection collection;
    /**
     * Current filtered cells, rebuilt by each refresh(); getCount, getItem and getView all read
     * this list.
     */
    public ArrayList<m.a.c_2> cells;

    public final CellActionListener listener;

    /**
     * 1 shows owned stickers, 2 missing, 3 duplicates, and 0 the category view driven by the two
     * filters below; any other value keeps the previous list.
     */
    public int filterMode;
    /**
     * "*all*" means no filter; groupFilter is only consulted when sectionFilter names a section.
     */
    public String sectionFilter = "*all*";
    public String groupFilter = "*all*";

    public ChecklistAdapter(Activity activity, Collection collection, CellActionListener listener) {
        super();
        this.activity = activity;
        this.collection = collection;
        this.listener = listener;
        // Calling refresh() here fills cells before the list view asks for a count, and it already
        // runs the fragment callbacks at the end of refresh().
        refresh();
    }

    /**
     * Always returns a new list, and a null input yields an empty list rather than null.
     */
    public final ArrayList<m.a.c_2> filterCells(ArrayList<m.a.c_2> arr) {
        ArrayList<m.a.c_2> ret = new ArrayList<m.a.c_2>();

        // Skip cells whose description is empty.
        if (arr != null) {
            for (m.a.c_2 cell : arr) {
                String desc = Collection.getDescription(cell);
                // A null description is kept (getView then shows only the sticker number); only an
                // empty string drops the cell.
                if (desc == null || !desc.isEmpty()) {
                    ret.add(cell);
                }
            }
        }

        return ret;
    }

    public void refresh() {

        // Update the data.
        switch (filterMode) {
            case 1:
                cells = filterCells(collection.owned);
                break;
            case 0:
                if (sectionFilter.equals("*all*")) {
                    // With no section selected, all five category levels are passed as null, which
                    // this code uses as the full sticker list.
                    cells = filterCells(collection.getCategoryStickers(null, null, null, null, null));
                } else {
                    if (groupFilter.equals("*all*")) {
                        // A key built from the section alone selects every sticker in that
                        // section; a missing index entry returns null, which filterCells turns
                        // into an empty list.
                        String key = collection.buildCategoryKey(sectionFilter, null, null, null, null);
                        cells = filterCells(collection.categoryIndex.get(key));
                    } else {
                        // Section plus group narrows the key one level further, and the same null
                        // handling applies.
                        String key = collection.buildCategoryKey(sectionFilter, groupFilter, null, null, null);
                        cells = filterCells(collection.categoryIndex.get(key));
                    }
                }
                break;
            case 2:
                cells = filterCells(collection.missing);
                break;
            case 3:
                cells = filterCells(collection.duplicates);
                break;
        }

        // Trigger a view refresh.
        notifyDataSetChanged();

        // The fragment is reached through the listener, so a listener that is not a
        // ChecklistFragment.CellListener fails here.
        ChecklistFragment fragment = ((ChecklistFragment.CellListener) listener).fragment;

        // The sync button is shown only when the Celomanca service is active for this collection
        // and some metadata is still marked dirty, for example after the minus button below.
        if (Collection.isCelomancaActive(fragment.collection.collection) && fragment.collection.hasDirtyMetadata()) {
            fragment.showSyncButton();
        }
        
        // Runs after every refresh, including the one made by the constructor.
        fragment.onListRefreshed();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes that change the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RelativeLayout layout;

        // A recycled convertView keeps whatever the previous cell set, so every branch below sets
        // visibility and image explicitly.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout)inflater.inflate(R.layout.panini_checklist_cell, parent, false);
        }
        else {
            layout = (RelativeLayout)convertView;
        }

        final m.a.c_2 cell = cells.get(position);
        // Metadata is read once for display; the click handlers read it again at click time
        // because the count may have changed since binding.
        final Collection.Metadata metadata = collection.getMetadata(cell);

        final boolean isScanned = metadata.scanned;
        final int thisCount = metadata.count;

        TextView title = (TextView)layout.findViewById(R.id.checklist_cell_title);
        if (title != null) {

            // The progressive sticker number is shown unless the collection turns it off.
            boolean showProgressive = collection.collection.getBoolean("show_progressive", true);
            String description = Collection.getDescription(cell);
            String stickerNumber = collection.getStickerNumber(cell);
            stickerNumber = (stickerNumber != null) ? stickerNumber : "";
            String titleText;
            // Without a description there is no "|" separating the number from the title
            if (showProgressive) {
                // For example, number "12a" with description "Goalkeeper" gives "12A |
                // Goalkeeper".
                if (description != null) {
                    titleText = new StringBuilder("")
                            .append(stickerNumber.toUpperCase())
                            .append(" | ")
                            .append(description).toString();
                } else {
                    titleText = stickerNumber.toUpperCase();
                }
            } else {
                // Without the progressive number the description stands alone, with the
                // upper-cased number used only when there is no description.
                titleText = (description == null) ? stickerNumber.toUpperCase() : description;
            }

            // Check if the language is Hebrew
            String currentLanguage = LanguageManager.getInstance().currentLanguage;
            // The language code is lower-cased first, so "HE" also counts as Hebrew.
            boolean isHebrew = currentLanguage.toLowerCase().equals("he");
            
            if (isHebrew) {
                // Use RLE-PDF
                title.setText("\u202B" + titleText + "\u202C");
                // TEXT_ALIGNMENT_GRAVITY makes the text alignment follow this gravity, so Hebrew
                // titles sit on the right and others on the left.
                title.setGravity(Gravity.RIGHT);
                title.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            } else {
                // Use LRE-PDF
                title.setText("\u202A" + titleText + "\u202C");
                title.setGravity(Gravity.LEFT);
                title.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }

        }

        // Thumbnails for manually checked stickers are off unless the collection enables them.
        boolean thumbs = collection.collection.getBoolean("has_thumbs_on_manual_check", false);

        // Update the counter and image.
        TextView counter = (TextView)layout.findViewById(R.id.checklist_counter);
        counter.setText("" + thisCount);

        final ImageView placeholder = (ImageView)layout.findViewById(R.id.checklist_image_placeholder);

        if (thisCount > 0) {
            // If there are any stickers, show the placeholder when scanned or thumbs are enabled.
            if (isScanned || thumbs) {

                placeholder.setVisibility(View.VISIBLE);

                String banner = collection.getBannerIcon(cell);
                // Clearing the drawable when there is no banner stops a recycled row from showing
                // another sticker's image.
                if (!TextUtils.isEmpty(banner)) {

                    // Loads the banner into the placeholder with both file and memory caching
                    // enabled.
                    com.androidquery.AbstractAQuery<com.androidquery.AQuery> imageLoader = new com.androidquery.AQuery(placeholder);

                    com.androidquery.callback.ImageOptions imageOptions = new com.androidquery.callback.ImageOptions();
                    imageOptions.fileCache = true;
                    imageOptions.memCache = true;
                    imageOptions.animation = -1;

                    imageLoader.image(banner, imageOptions);
                } else {
                    placeholder.setImageDrawable(null);
                }

            } else {
                placeholder.setVisibility(View.GONE);
            }

        } else {
            // Be sure to hide the placeholder.
            placeholder.setVisibility(View.GONE);
        }

        // Touching the image placeholder notifies the listener.
        if (placeholder != null) {
            // A press reports true to the listener, and a release, cancel or outside touch reports
            // false; returning true on ACTION_DOWN claims the gesture so the later events arrive
            // here, while other actions such as moves return false.
            placeholder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        if (listener != null) {
                            ((ChecklistFragment.CellListener) listener).onImageTouch(placeholder, cell, true);
                        }

                        return true;

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {

                        if (listener != null) {
                            ((ChecklistFragment.CellListener) listener).onImageTouch(placeholder, cell, false);
                        }

                        return true;

                    }

                    return false;
                }
            });
        }

        // Tapping the minus button removes a sticker.
        layout.findViewById(R.id.checklist_minus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (collection != null) {
                    // Analytics
                    if (cell != null) {
                        // getUid must not return null, because isEmpty() is called on the result.
                        final String stickerId = collection.getUid(cell);
                        int stickerCount = collection.getMetadata(cell).count;
                        // The swap event fires only when more than one copy was held before this
                        // tap, that is when a duplicate is removed.
                        if (!stickerId.isEmpty() && stickerCount > 1) {
                            AnalyticsTracker.trackCustomEvent("sticker", "swap_checklist", stickerId, 0, "Check List");
                            AnalyticsTracker.trackEvent("sticker", "swap_checklist", stickerId);
                        }
                    }
                    if (cell != null) {
                        Collection.Metadata cellMetadata = collection.getMetadata(cell);
                        // The count never goes below zero: 3 becomes 2, and 0 stays 0.
                        cellMetadata.count = Math.max(0, cellMetadata.count - 1);
                        // Marking the metadata dirty is what later makes refresh() offer the sync
                        // button.
                        cellMetadata.dirty = Boolean.TRUE;
                    }
                    collection.saveMetadata();
                }
                // The refresh runs even when collection is null, so the list and the fragment
                // callbacks always follow a tap.
                refresh();
            }
        });

        // Tapping the plus button adds a sticker.
        layout.findViewById(R.id.checklist_plus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (collection != null) {
                    // Analytics
                    if (cell != null) {
                        final String stickerId = collection.getUid(cell);
                        int stickerCount = collection.getMetadata(cell).count;
                        // The count is read before markScanned, so 0 means this tap adds a new
                        // sticker and any higher value means a duplicate.
                        if (!stickerId.isEmpty() && stickerCount == 0) {
                            AnalyticsTracker.trackCustomEvent("sticker", "new_checklist", stickerId, 0, "Check List");
                            AnalyticsTracker.trackEvent("sticker", "new_checklist", stickerId);
                        }

                        if (!stickerId.isEmpty() && stickerCount > 0) {
                            AnalyticsTracker.trackCustomEvent("sticker", "dup_checklist", stickerId, 0, "Check List");
                            AnalyticsTracker.trackEvent("sticker", "dup_checklist", stickerId);
                        }
                    }

                    // One-element arrays act as out-parameters that markScanned fills: the number
                    // of a gained badge, and an error flag.
                    int[] gained = new int[1];
                    gained[0] = 0;
                    boolean[] error = new boolean[1];
                    error[0] = false;
                    collection.markScanned(cell, gained, null, error);
                    collection.saveMetadata();

                    // On error without a gained badge, offer to buy more stickers.
                    if (error[0] && (gained[0] == 0)) {
                        // The missing count is read after markScanned, so it already reflects the
                        // sticker just added.
                        int missingCount = collection.missing.size();
                        String text = LanguageManager.getInstance().translate("message.buystickers");
                        collection.getTitle();
                        // For example, with 37 stickers missing, "[MISSING_STICKERS]" becomes "37".
                        text = text.replace("[MISSING_STICKERS]", Integer.toString(missingCount));
                        AlertDialogHelper.showDialog(activity, "", text,
                                LanguageManager.getInstance().translate("button.yes"),
                                LanguageManager.getInstance().translate("button.no"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The yes action does nothing unless the collection
                                        // defines buy_stickers_url, and it opens the URL from
                                        // AppHelper.currentActivity.
                                        String buyUrl = collection.collection.getString("buy_stickers_url");
                                        if (buyUrl != null) {
                                            AppHelper.openUrl(AppHelper.currentActivity, buyUrl);
                                        }
                                    }
                                }, null);
                    }

                    int thisCount = collection.getMetadata(cell).count;
                    // The badge dialog appears only when a badge was gained and this was the first
                    // copy; for example, gained[0] = 3 produces the label "badge_3".
                    if ((gained[0] > 0) && (thisCount == 1)) {
                        AnalyticsTracker.trackCustomEvent("badge", "gained", new StringBuilder("badge_").append(gained[0]).toString(), 0, "Check List");
                        AnalyticsTracker.trackEvent("badge", new StringBuilder("badge_").append(gained[0]).toString(), null);
                        String text = LanguageManager.getInstance().translate("message.badge.gained");

                        // Yes opens the badges screen through OpenBadgesRunnable; no runs a
                        // CallbackRunnable with a null callback, which does nothing.
                        AlertDialogHelper.showDialog(activity, "", text,
                                LanguageManager.getInstance().translate("button.yes"),
                                LanguageManager.getInstance().translate("button.no"),
                                new OpenBadgesRunnable(ChecklistAdapter.this, null),
                                new CallbackRunnable(ChecklistAdapter.this, null));
                    }
                }

                // The refresh moves the cell between the owned, missing and duplicates lists when
                // one of those modes is active.
                refresh();
            }
        });

        return layout;
    }

}
