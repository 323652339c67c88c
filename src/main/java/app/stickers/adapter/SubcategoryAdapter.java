/*
 * Shows Category entries as rows with a label and an icon loaded through ApiClient.loadImage, and
 * colours the selected row's title red. A row tap toggles a single selection on the
 * ProductListActivity's subcategoryAdapter, sets or clears selectedSubcategoryId from the tapped
 * entry's entity_id, and then calls loadContent. The listener interface declares no methods; the
 * click code casts the static clickListener to ProductListActivity, so any other listener type
 * fails with a ClassCastException on tap.
 */
package app.stickers.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;
import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Category;
import com.weltaren.collectors.missingStickers.ProductBrowsing.ProductListActivity;
import com.weltaren.common.netcache.PaniniCDNImageView;

import java.util.List;

public class SubcategoryAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Static and shared by all instances, so the most recently built adapter sets the listener for
     * every row.
     */
    public static SubcategoryClickListener clickListener;
    public SparseBooleanArray selectedPositions;
    public List<Category> subcategories;

    public SubcategoryAdapter(Context context, List<Category> items, SubcategoryClickListener listener) {
        // A null list is rejected at once, since getItemCount and onBindViewHolder read it without
        // checks.
        if (items == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        this.context = context;
        clickListener = listener;
        subcategories = items;
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return subcategories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SubcategoryViewHolder holder = (SubcategoryViewHolder) viewHolder;
        Category category = subcategories.get(position);
        holder.titleView.setText(category.getLabel());
        // The icon is requested on every bind, including the rebind of all rows after each
        // selection change.
        ApiClient.loadImage(context, category.getIcon(), holder.imageView);
        // Only the title colour marks selection here; the row has no divider views to swap.
        if (selectedPositions.get(position, false)) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.red_panini_color));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_panini_color));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_element_list, parent, false);
        return new SubcategoryViewHolder(itemView);
    }

    public interface SubcategoryClickListener {}

    public static final class SubcategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public PaniniCDNImageView imageView;

        public SubcategoryViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.subcategory_element_list_title);
            this.imageView = (PaniniCDNImageView) itemView.findViewById(R.id.subcategoty_element_list_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Taps while a layout is pending report NO_POSITION and are ignored before any
                // state changes.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ProductListActivity activity = (ProductListActivity) clickListener;
                // With no subcategory adapter on the activity, selection is skipped but
                // loadContent still runs.
                if (activity.subcategoryAdapter != null) {
                    String subcategory = activity.subcategoryAdapter.subcategories.get(position).entity_id;
                    SubcategoryAdapter adapter = activity.subcategoryAdapter;
                    // Tapping the selected row clears the selection, and any other row becomes the
                    // only selected one. For example, tapping row 4 twice leaves nothing selected.
                    if (adapter.selectedPositions != null && adapter.selectedPositions.get(position, false)) {
                        adapter.selectedPositions = new SparseBooleanArray();
                    } else {
                        adapter.selectedPositions = new SparseBooleanArray();
                        adapter.selectedPositions.put(position, true);
                    }
                    adapter.notifyDataSetChanged();
                    // The entity_id is read before the toggle but kept only if the row ended up
                    // selected; otherwise selectedSubcategoryId becomes null.
                    if (activity.subcategoryAdapter.selectedPositions.size() > 0) {
                        activity.selectedSubcategoryId = subcategory;
                    } else {
                        activity.selectedSubcategoryId = null;
                    }
                }
                // loadContent runs on every valid tap, whether it selected a row or cleared the
                // selection.
                activity.loadContent();
            }
        }
    }
}
