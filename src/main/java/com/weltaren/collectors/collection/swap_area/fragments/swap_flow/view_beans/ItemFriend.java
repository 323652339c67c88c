/*
 * Shows one friend row in a swap list. On the first setItem call it looks up three text views and
 * caches them in a ViewHolder. Each call then writes the friend's nickname, a translated label
 * with the concluded-swap count, and a translated label with the size of the receive list.
 */
package com.weltaren.collectors.collection.swap_area.fragments.swap_flow.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import app.i18n.LanguageManager;

public class ItemFriend extends RelativeLayout implements View.OnClickListener {

    // Attributes
    public ViewHolder holder;

    /**
     * Class constructor
     */
    public ItemFriend(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The init body is empty, so construction adds no state beyond the superclass.
        init();
    }

    /**
     * Set Item data and show
     */
    public void setItem(Friends item) {

        // Create the ViewHolder and cache child components
        if (this.holder == null) {
            // The child views are looked up only once, so they must already be inflated under this
            // layout before the first setItem call.
            this.holder = new ViewHolder();
            this.holder.name = (TextView) this.findViewById(R.id.name_user);
            this.holder.concludedSwaps = (TextView) this.findViewById(R.id.concluded_swaps);
            this.holder.stickersToExchange = (TextView) this.findViewById(R.id.stickers_to_exchange);
        }

        // Set friend name
        this.holder.name.setText(item.friend_user_details.nickname);

        // Set concluded swaps amount
        this.holder.concludedSwaps.setText(String.format("%s: %s",
                LanguageManager.getInstance().translate("zalletia.swapdetails.successfull_swaps"),
                item.friend_user_details.exchanges_count));

        // Set stickers to exchange amount
        this.holder.stickersToExchange.setText(String.format("%s: %s",
                LanguageManager.getInstance().translate("zalletia.swapdetails.matching_stickers"),
                item.sticker_receive_list.size()));
    }

    /**
     * Click event handler
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Init function
     */
    public void init() {

    }

    /**
     * View cache
     */
    public class ViewHolder {
        public TextView name;
        public TextView concludedSwaps;
        /**
         * Holds "label: n", where n is the size of the sticker receive list; three entries give
         * "<label>: 3".
         */
        public TextView stickersToExchange;
    }

}
