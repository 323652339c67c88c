/*
 * Renders one friend row for the swap flow: setItem finds the row's child views once, caches them
 * in a ViewHolder, then fills in the friend's feedback percentage, nickname, completed swap count
 * and matching sticker count. Callers must inflate the row's layout with these view ids before
 * calling setItem.
 */
package com.weltaren.collectors.loginsystem.panini_passport.fragments.swap_area.fragments.swap_flow.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.panini_passport.widgets.smartimage.StretchyImageView;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import framework.base.app.localization.LocalizationManager;

public class ItemFriend extends RelativeLayout implements View.OnClickListener {

    /**
     * Stays null until the first setItem call, then holds the same child view references for every
     * later call.
     */
    public ViewHolder viewHolder;

    public ItemFriend(Context context) {
        super(context);
    }

    public ItemFriend(Context context, AttributeSet attrs) { super(context, attrs); }

    public ItemFriend(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setItem(Friends friend) {
        // The lookups run only once per view, so recycled rows skip repeated findViewById
        // searches; friend, its userDetails, userNeed and forMe must all be non-null because each
        // is dereferenced below.
        if (null == viewHolder) {
            viewHolder = new ViewHolder();
            viewHolder.icon = (StretchyImageView) findViewById(R.id.feedback_icon);
            viewHolder.feedbackPercentage   = (TextView) findViewById(R.id.feedback_percentuage);
            viewHolder.userName             = (TextView) findViewById(R.id.name_user);
            viewHolder.concludedSwaps       = (TextView) findViewById(R.id.concluded_swaps);
            viewHolder.stickersToExchange   = (TextView) findViewById(R.id.stickers_to_exchange);
        }

        viewHolder.icon.setImageResource(R.drawable.img_feedback_positive_light);

        // Rounds the percentage to a whole number, so 87.6 shows as "88%".
        viewHolder.feedbackPercentage.setText(Math.round(friend.userDetails.positive_feedbacks_perc) + "%");
        viewHolder.userName.setText(friend.userDetails.nickname);
        // Builds the text as "label: value", with the label from LocalizationManager.
        viewHolder.concludedSwaps.setText(String.format("%s: %s", LocalizationManager.getInstance().getString("zalletia.swapdetails.successfull_swaps"), friend.userDetails.exchanges_count));
        // The matching count adds both lists, so 3 needed plus 2 offered shows 5.
        viewHolder.stickersToExchange.setText(String.format("%s: %s", LocalizationManager.getInstance().getString("zalletia.swapdetails.matching_stickers"), friend.userNeed.size() + friend.forMe.size()));
    }

    @Override
    public void onClick(View v) {
    }

    public class ViewHolder {
        public StretchyImageView icon;
        public TextView feedbackPercentage, userName, concludedSwaps, stickersToExchange;
    }
}
