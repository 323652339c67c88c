/*
 * Fills one row of a sticker list from a Missings.Missing record, using a code view and a
 * description view that are looked up once and cached in holder. The code is shown in the
 * collection's own format when the application's collection finds it, and as received otherwise.
 * The description gets a separator prefix. onClick does nothing.
 */
package com.weltaren.collectors.loginsystem.panini_passport.fragments.swap_area.fragments.got_missing.view_beans;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;

import collection.items.CollectionItem;

/**
 * Classe che fornisce una vista e associa il layout per rappresentare un item
 */
public class ItemGot extends RelativeLayout implements View.OnClickListener {
    // ****** UI variables
    public ViewHolder holder;
    public class ViewHolder{
        public TextView code;
        public TextView description;
    }

    // *********** Constructors
    public ItemGot(Context context) {
        super(context);
    }
    public ItemGot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemGot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // *********** Overrides


    @Override
    public void onClick(View view) {
    }

    // *********** Public Methods
    public void setItem(Missings.Missing missing){
        // The lookups run only on the first call. Either view may be absent from the layout, and
        // the null checks below allow for that.
        if(holder == null){
            holder = new ViewHolder();
            holder.code = (TextView) findViewById(R.id.item_code);
            holder.description     = (TextView) findViewById(R.id.item_description);
        }

        if (holder.code != null) {
            if (missing.codice != null) {
                String text = missing.codice;
                // getContext() must be an Activity whose Application is a MyApplication, or these
                // casts throw ClassCastException.
                Collection collection = ((MyApplication) ((Activity) getContext()).getApplication()).collection;
                if (collection != null) {
                    // If the collection is null or has no item for this code, text stays the raw
                    // codice.
                    CollectionItem item = collection.getItemByCode(text);
                    if (item != null) {
                            text=collection.formatCode(item);
                    }
                }
                // When codice is null, this view keeps whatever text it already had.
                holder.code.setText(text);
            }
        }
        if(holder.description != null && missing.descrizione != null){
            // Prefixes a separator, so a descrizione of "abc" shows as " | abc".
            String text = " | " + missing.descrizione;
            holder.description.setText(text);
        }
    }

}
