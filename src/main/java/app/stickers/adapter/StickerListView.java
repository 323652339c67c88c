/*
 * The common surface that the add-stickers screen drives without knowing whether a list or a grid
 * is shown: it loads items with a selection limit, reads or clears the selection, filters, and
 * preselects by code.
 */
package app.stickers.adapter;

import com.weltaren.collectors.missingStickers.ProductBrowsing.AddStickersList;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import java.util.List;
import java.util.Map;

/**
 * A sticker picker of the add-stickers screen, shown as a list (AddStickersList) or a grid
 * (AddStickersGrid). Items are keyed by display name; each entry carries its code and a selected
 * flag.
 */
public interface StickerListView {

    void setItems(Map<String, MSAddStickerActivity.StickerEntry> items, AddStickersList.SelectionListener listener, int limit);

    Map<String, MSAddStickerActivity.StickerEntry> getSelectedItems();

    void clearSelection();

    void setFilter(String filterString);

    void setSelectedByCode(List<String> codes);
}
