/*
 * Fills one row of sent swaps from a SwapsSent.SwapSent bean, reading the fields that end in
 * _ricevente. On the first setItem call, seven child views are looked up and cached in holder.
 * Each call then sets a fixed icon, a rounded percentage, the status label, the nickname, the
 * product name, and two translated labels with a swap count and the summed sizes of the richieste
 * and proposte lists. onClick does nothing.
 */
package com.weltaren.collectors.loginsystem.panini_passport.fragments.swap_area.fragments.swap.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.panini_passport.widgets.smartimage.StretchyImageView;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import app.localization.text.strings.Translations;

/**
 * Classe che fornisce una vista e associa il layout per rappresentare un item
 */
public class ItemSwapSent extends RelativeLayout implements View.OnClickListener {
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
    public ItemSwapSent(Context context) {
        super(context);
    }
    public ItemSwapSent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemSwapSent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // *********** Overrides


    @Override
    public void onClick(View view) {
    }

    // *********** Public Methods
    public void setItem(SwapsSent.SwapSent swapSent){
        if(holder == null){
            holder = new ViewHolder();
            // Each id must exist among this view's children; a missing one leaves a null field and
            // the setters below throw NullPointerException.
            holder.icon = (StretchyImageView) findViewById(R.id.feedback_icon);
            holder.percentage= (TextView) findViewById(R.id.feedback_percentuage);
            holder.status    = (TextView) findViewById(R.id.sent_status);
            holder.nameUser  = (TextView) findViewById(R.id.name_user);
            holder.season    = (TextView) findViewById(R.id.season);
            holder.concludedSwaps = (TextView) findViewById(R.id.concluded_swaps);
            holder.stickersToExchange = (TextView) findViewById(R.id.stickers_to_exchange);
        }
        // Every call sets the same drawable, regardless of the percentage value.
        holder.icon.setImageResource(R.drawable.img_feedback_positive_light);
        // The value is rounded to the nearest whole number before the percent sign is appended, so
        // 42.4 shows as 42%.
        holder.percentage.setText(Math.round(swapSent.positive_feedbacks_perc_ricevente) + "%");
        holder.status.setText(swapSent.getResLabelByStatus());
        holder.nameUser.setText(swapSent.nickname_ricevente);
        holder.season.setText(swapSent.product_name);

        holder.concludedSwaps.setText(String.format("%s %s", Translations.getInstance().translate("zalletia.swapdetails.successfull_swaps"), swapSent.exchanges_count_ricevente));
        // Both lists must be non-null; with 4 richieste and 1 proposta the row shows the label, a
        // space, then 5.
        holder.stickersToExchange.setText(String.format("%s %s", Translations.getInstance().translate("zalletia.swapdetails.matching_stickers"), swapSent.richieste.size() + swapSent.proposte.size()));
    }
}
