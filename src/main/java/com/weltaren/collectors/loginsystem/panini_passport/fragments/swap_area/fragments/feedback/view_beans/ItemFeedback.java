/*
 * Fills one feedback row, a RelativeLayout whose children must already be inflated with the ids
 * used below. The first setItem call looks the children up and caches them in holder. Each call
 * then sets the rating icon, the nickname, a translated label with the swap count, and a
 * translated label with the total size of two comma-separated sticker lists. onClick does nothing.
 */
package com.weltaren.collectors.loginsystem.panini_passport.fragments.swap_area.fragments.feedback.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.panini_passport.widgets.smartimage.StretchyImageView;
import com.weltaren.icalciatori.fragments.swap_area.fragments.feedback.beans.Feedbacks;

import app.localization.text.strings.Translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe che fornisce una vista e associa il layout per rappresentare un item
 */
public class ItemFeedback extends RelativeLayout implements View.OnClickListener {
    // ****** UI variables
    public ViewHolder holder;
    /**
     * Caches the child views so that findViewById runs only on the first setItem call, and later
     * calls reuse the same references.
     */
    public class ViewHolder{
        public StretchyImageView positiveIcon;
        public StretchyImageView negativeIcon;
        public StretchyImageView neutralIcon;

        public TextView  nameUser;
        public TextView  concludedSwaps; //guadagnate
        public TextView  stickersToExchange;
    }

    // *********** Constructors
    public ItemFeedback(Context context) {
        super(context);
    }
    public ItemFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemFeedback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // *********** Overrides


    @Override
    public void onClick(View view) {
    }

    // *********** Public Methods
    public void setItem(Feedbacks.Feedback feedback){
        if(holder == null){
            holder = new ViewHolder();
            // findViewById returns null for an id that is not among this view's children, so the
            // later setVisibility and setText calls would throw NullPointerException.
            holder.positiveIcon      = (StretchyImageView ) findViewById(R.id.feedback_icon_positive);
            holder.negativeIcon      = (StretchyImageView ) findViewById(R.id.feedback_icon_negative);
            holder.neutralIcon      = (StretchyImageView ) findViewById(R.id.feedback_icon_neutral);

            holder.nameUser          = (TextView )   findViewById(R.id.name_user);
            holder.concludedSwaps    = (TextView )   findViewById(R.id.concluded_swaps);
            holder.stickersToExchange= (TextView )   findViewById(R.id.stickers_to_exchange);
        }



        // feedback must hold an integer string, otherwise Integer.valueOf throws
        // NumberFormatException. 0, 1 and 2 show the negative, neutral and positive icon; any
        // other value shows no icon.
        holder.negativeIcon.setVisibility(View.GONE);
        holder.neutralIcon.setVisibility(View.GONE);
        holder.positiveIcon.setVisibility(View.GONE);
        // All three icons are hidden first, so a row that was bound earlier to another rating
        // shows at most one icon.
        switch (Integer.valueOf(feedback.feedback)){
            case 0:
                holder.negativeIcon.setVisibility(View.VISIBLE);
                break;

            case 1:
                holder.neutralIcon.setVisibility(View.VISIBLE);
                break;

            case 2:
                holder.positiveIcon.setVisibility(View.VISIBLE);
                break;
        }
        holder.nameUser.setText(feedback.nickname);
        // The label and the count are joined by one space, so a count of 12 shows as the label, a
        // space, then 12.
        holder.concludedSwaps.setText(String.format("%s %s", Translations.getInstance().translate("zalletia.swapdetails.successfull_swaps"), feedback.exchanges_count));

        // Both lists start empty so that a blank field counts as zero; splitting a blank string
        // would give one element and count 1.
        List<String> proposte  =new ArrayList<>();
        List<String> richieste =new ArrayList<>();
        // trim is called on proposte and richieste, so both must be non-null. The regex also
        // strips spaces around commas: "12, 15 ,20" gives three entries, and "12,15," gives two
        // because split drops trailing empty strings.
        if(!feedback.proposte.trim().equalsIgnoreCase(""))  proposte  = Arrays.asList(feedback.proposte.split("\\s*,\\s*"));
        if(!feedback.richieste.trim().equalsIgnoreCase("")) richieste = Arrays.asList(feedback.richieste.split("\\s*,\\s*"));
        holder.stickersToExchange.setText(String.format("%s %s", Translations.getInstance().translate("zalletia.swapdetails.matching_stickers"), proposte.size() + richieste.size()));
    }
}
