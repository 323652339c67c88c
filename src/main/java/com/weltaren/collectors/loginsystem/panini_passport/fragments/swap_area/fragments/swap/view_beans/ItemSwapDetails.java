/*
 * Shows the label of one SwapDetail in a single text view. That view is looked up from this view's
 * children on the first setItem call and cached in holder. onClick does nothing.
 */
package com.weltaren.collectors.loginsystem.panini_passport.fragments.swap_area.fragments.swap.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapDetail;

/**
 * Classe che fornisce una vista e associa il layout per rappresentare un item
 */
public class ItemSwapDetails extends RelativeLayout implements View.OnClickListener {
    // ****** UI variables
    public ViewHolder holder;
    public class ViewHolder{
        public TextView name;
    }

    // *********** Constructors
    public ItemSwapDetails(Context context) {
        super(context);
    }
    public ItemSwapDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemSwapDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // *********** Overrides


    @Override
    public void onClick(View view) {
    }

    // *********** Public Methods
    public void setItem(SwapDetail swapDetail){
        // item_name must be among this view's children before setItem runs; otherwise findViewById
        // returns null and the setText below throws NullPointerException. Later calls reuse the
        // cached view.
        if(holder == null){
            holder = new ViewHolder();
            holder.name = (TextView) findViewById(R.id.item_name);
        }
        holder.name.setText(swapDetail.label);

    }
}
