/*
 * List adapter that shows sticker strings. It uses one of two cell layouts, chosen by showCode.
 * Only the id-cell layout has a delete button, which removes that entry from the shared list,
 * refreshes the view and passes the new size to the owner.
 */
package app.checkout.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;

import java.util.List;

public class StickerIdAdapter extends BaseAdapter {
    public Context context;
    public List<String> items;
    /**
     * Lets the anonymous delete listener call notifyDataSetChanged on this adapter.
     */
    public StickerIdAdapter selfRef;
    public AddStickersFragment owner;
    public boolean showCode;

    public class ViewHolder {
        public TextView label;
        public ImageView deleteButton;
    }

    /**
     * showCode is unboxed on assignment, so a null Boolean throws.
     */
    public StickerIdAdapter(Context context, List<String> items, AddStickersFragment owner, Boolean showCode) {
        this.selfRef = this;
        this.context = context;
        this.items = items;
        this.owner = owner;
        this.showCode = showCode;
    }


    @Override
    public int getCount() {
        // The count comes straight from the shared list, so removals elsewhere show up at the next
        // refresh.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflates only when there is no recycled view and keeps the holder in the view's tag for
        // reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();

            // The code cell gets no delete button, so holder.deleteButton stays null and no delete
            // listener is attached.
            if (showCode) {
                convertView = inflater.inflate(R.layout.sticker_code_cell, parent, false);
                RelativeLayout rl = (RelativeLayout) convertView;


            }
            else {
                convertView = inflater.inflate(R.layout.sticker_id_cell, parent, false);
                LinearLayout ll = (LinearLayout) convertView;
                holder.deleteButton = (ImageView) ll.findViewById(R.id.delete_stickerid_button);
            }

            convertView.findViewById(R.id.icon_image_background);
            holder.label = (TextView) convertView.findViewById(R.id.sticker_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            convertView.findViewById(R.id.icon_image_background);

            // Looked up again on every reuse; it gives null for a code cell, which keeps the check
            // below correct.
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_stickerid_button);

        }

        holder.label.setText(items.get(position));

        // The listener is replaced on every bind so it captures this bind's position.
        if (holder.deleteButton != null)
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sticker = items.get(position);

                    // Removing by position shifts later items down; the notify that follows
                    // rebinds cells so their listeners get the new positions.
                    items.remove(position);

                    selfRef.notifyDataSetChanged();
                    // The owner receives the list size after the removal.
                    owner.updateRemainingCount(items.size());

                }
            });


        return convertView;
    }
}
