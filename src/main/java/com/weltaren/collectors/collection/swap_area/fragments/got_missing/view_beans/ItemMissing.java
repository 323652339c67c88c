/*
 * List row that shows one Missings.Missing with the same binding as ItemGot: a cached holder of
 * two text views, filled from the shared collection with the sticker number when it is found, or
 * with the raw codice when it is not.
 */
package com.weltaren.collectors.collection.swap_area.fragments.got_missing.view_beans;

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

import m.a.c_2;

public class ItemMissing extends RelativeLayout implements View.OnClickListener {
	public class ViewHolder {
		public TextView code;
		public TextView description;
	}
	
	public ViewHolder holder;
	
	public ItemMissing(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public void init() {
	}
	
	/**
	 * The holder is built on the first call and reused for every later bind.
	 */
	public void setItem(final Missings.Missing missing) {
		if (holder == null) {
			this.holder = new ViewHolder();
			this.holder.code = (TextView) this.findViewById(R.id.item_code);
			this.holder.description = (TextView) this.findViewById(R.id.item_description);
		}
		if (this.holder.code != null && missing.codice != null) {
			String codice = missing.codice;
			// The view's context must be an Activity, because the cast is how the application, and
			// with it the collection, is reached.
			final MyApplication application = (MyApplication) ((Activity)this.getContext()).getApplication();
			final Collection    collection  = application.collection;
			if (collection != null) {
				c_2 sticker = collection.getSticker(missing.codice);
				if (sticker != null) {
					codice = collection.getStickerNumber(sticker);
				}
			}
			this.holder.code.setText(codice);
		}
		// A null descrizione leaves the earlier text in place; otherwise it is shown after " | ".
		if (this.holder.description != null && missing.descrizione != null) {
			this.holder.description.setText(" | " + missing.descrizione);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
