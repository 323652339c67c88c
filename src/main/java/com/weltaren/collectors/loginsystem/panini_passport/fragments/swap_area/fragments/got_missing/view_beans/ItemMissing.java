/*
 * Fills one sticker row from a Missings.Missing record, with a code view and a description view
 * that are cached in holder on the first setItem call. A code that the application's collection
 * knows is replaced by the collection's formatted form; an unknown code, or one seen while the
 * collection is null, is shown unchanged. The description is shown after a separator. onClick does
 * nothing.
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
public class ItemMissing extends RelativeLayout implements View.OnClickListener {
    // ****** UI variables
    public ViewHolder holder;
    public class ViewHolder{
        public TextView code;
        public TextView description;
    }

    // *********** Constructors
    public ItemMissing(Context context) {
        super(context);
    }
    public ItemMissing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemMissing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // *********** Overrides


    @Override
    public void onClick(View view) {
    }

    // *********** Public Methods
    public void setItem(Missings.Missing missing){
        // The two views are found only once. Either may be null if its id is missing from the
        // layout, which the checks below tolerate.
        if(holder == null){
            holder = new ViewHolder();
            holder.code = (TextView) findViewById(R.id.item_code);
            holder.description     = (TextView) findViewById(R.id.item_description);
        }

        if (holder.code != null) {
            if (missing.codice != null) {
                String text = missing.codice;
                // The view's Context has to be an Activity whose Application is a MyApplication;
                // any other context makes these casts throw ClassCastException.
                Collection collection = ((MyApplication) ((Activity) getContext()).getApplication()).collection;
                if (collection != null) {
                    CollectionItem item = collection.getItemByCode(text);
                    if (item != null) {
                            text=collection.formatCode(item);
                    }
                }
                // A null codice skips this call, so the view keeps its earlier text.
                holder.code.setText(text);
            }
        }
        if(holder.description != null && missing.descrizione != null){
            // For a descrizione "abc", the view shows " | abc".
            String text = " | " + missing.descrizione;
            holder.description.setText(text);
        }
    }

}
