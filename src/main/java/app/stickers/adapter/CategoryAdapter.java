/*
 * Binds Category labels into a RecyclerView and highlights at most one row. toggleSelection
 * replaces selectedPositions and redraws every row, and onBindViewHolder swaps the two divider
 * views and the title colour based on it. Row taps go through CategoryViewHolder to the static
 * clickListener, which receives the view and its current adapter position.
 */
package app.stickers.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Static, so it is shared by all instances: building another adapter replaces the listener
     * used by rows of every earlier one.
     */
    public static CategoryClickListener clickListener;
    public SparseBooleanArray selectedPositions;
    public List<Category> categories;

    public CategoryAdapter(Context context, List<Category> items, CategoryClickListener listener) {
        // A null list is rejected at once, since getItemCount and onBindViewHolder read it without
        // checks.
        if (items == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        this.context = context;
        clickListener = listener;
        categories = items;
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        Category category = categories.get(position);
        holder.titleView.setText(category.getLabel());
        // Positions not in selectedPositions read as false. For example, after toggleSelection(2)
        // only row 2 shows the selected divider and red title.
        if (selectedPositions.get(position, false)) {
            holder.selectedDividerView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.red_panini_color));
        } else {
            holder.selectedDividerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_panini_color));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_element_list, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public void toggleSelection(int pos) {
        // Tapping the selected position clears the selection; any other position becomes the only
        // selected one, so toggleSelection(3) after 1 leaves just 3. A new array is made either
        // way, and notifyDataSetChanged rebinds every row so the old highlight is removed too.
        if(selectedPositions != null && selectedPositions.get(pos, false)) {
            selectedPositions = new SparseBooleanArray();
        } else {
            selectedPositions = new SparseBooleanArray();
            selectedPositions.put(pos, true);
        }
        notifyDataSetChanged();
    }

    public interface CategoryClickListener {
        void onItemClick(View v, int position);
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public View dividerView;
        public View selectedDividerView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.category_element_list_title);
            this.dividerView = itemView.findViewById(R.id.category_element_list_divider);
            this.selectedDividerView = itemView.findViewById(R.id.category_element_list_divider_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than captured at bind time, so it reflects
            // inserts and moves since the row was bound.
            int position = getAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                // getAdapterPosition() can be NO_POSITION (-1) while a layout is pending; that
                // click is dropped.
                clickListener.onItemClick(v, position);
            }
        }
    }
}
