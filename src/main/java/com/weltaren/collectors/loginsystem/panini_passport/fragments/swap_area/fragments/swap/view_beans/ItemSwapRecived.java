/*
 * Fills one row of received swaps from a SwapsRecived.SwapRecived bean, reading the fields that
 * end in _proponente. The first setItem call looks up seven child views and caches them in holder.
 * Each call then sets a fixed icon, a rounded percentage, the status label, the nickname, the
 * product name, and two translated labels carrying a swap count and the combined size of the
 * proposte and richieste lists. onClick does nothing.
 */
package com.weltaren.collectors.loginsystem.panini_passport.fragments.swap_area.fragments.swap.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.panini_passport.widgets.smartimage.StretchyImageView;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;

import app.localization.text.strings.Translations;

/**
 * Classe che fornisce una vista e associa il layout per rappresentare un item
 */
public class ItemSwapRecived extends RelativeLayout implements View.OnClickListener {
    // ****** UI variables
    public ViewHolder holder;
    public class ViewHolder{
        public StretchyImageView icon;
        public TextView          percentage;
        public TextView          status; //Status

        public TextView  nameUser;
        public TextView  season;
        public TextView  concludedSwaps; //guadagnate
        public TextView  stickersToExchange;
    }

    // *********** Constructors
    public ItemSwapRecived(Context context) {
        super(context);
    }
    public ItemSwapRecived(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemSwapRecived(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // *********** Overrides


    @Override
    public void onClick(View view) {
    }

    // *********** Public Methods
    public void setItem(SwapsRecived.SwapRecived swapRecived){
        if(holder == null){
            holder = new ViewHolder();
            // All seven ids must be among this view's children, since a null lookup would make the
            // setters below throw NullPointerException.
            holder.icon = (StretchyImageView) findViewById(R.id.swap_received_icon);
            holder.percentage= (TextView) findViewById(R.id.swap_received_percentuage);
            holder.status    = (TextView) findViewById(R.id.swap_received_status);
            holder.nameUser  = (TextView) findViewById(R.id.swap_received_name_user);
            holder.season    = (TextView) findViewById(R.id.swap_received_season);
            holder.concludedSwaps = (TextView) findViewById(R.id.swap_received_concluded_swaps);
            holder.stickersToExchange = (TextView) findViewById(R.id.swap_received_stickers_to_exchange);
        }
        // The icon drawable is the same on every call, whatever the percentage.
        holder.icon.setImageResource(R.drawable.img_feedback_positive_light);
        // Math.round gives the nearest whole number, so 87.5 shows as 88%.
        holder.percentage.setText(Math.round(swapRecived.positive_feedbacks_perc_proponente) + "%");
        holder.status.setText(swapRecived.getResLabelByStatus());
        holder.nameUser.setText(swapRecived.nickname_proponente);
        holder.season.setText(swapRecived.product_name);

        // The label and the count are joined by a single space.
        holder.concludedSwaps.setText(String.format("%s %s", Translations.getInstance().translate("zalletia.swapdetails.successfull_swaps"), swapRecived.exchanges_count_proponente));
        // proposte and richieste must be non-null lists; with 3 and 2 entries the row shows the
        // label followed by 5.
        holder.stickersToExchange.setText(String.format("%s %s", Translations.getInstance().translate("zalletia.swapdetails.matching_stickers"), swapRecived.proposte.size() + swapRecived.richieste.size()));
    }
}
