/*
 * Reuses GotListAdapter's list handling and row texts. It overrides only newRow and bind,
 * together, so the row that gets built is the ItemMissing that bind casts to.
 */
package zalletia.gotmissing.adapters;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.weltaren.collectors.collection.swap_area.fragments.got_missing.view_beans.ItemMissing;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;

import java.util.ArrayList;

/**
 * Rows of the stickers the user misses: code, then description, one ItemMissing each.
 */
public class MissingListAdapter extends GotListAdapter {

    public MissingListAdapter(Activity activity, ArrayList<Missings.Missing> items) {
        // The null-to-empty handling of the list comes from the parent constructor.
        super(activity, items);
    }

    @Override
    protected RelativeLayout newRow() {
        return new ItemMissing(activity, null);
    }

    @Override
    protected void bind(RelativeLayout row, Missings.Missing item) {
        ((ItemMissing) row).setItem(item);
    }
}
