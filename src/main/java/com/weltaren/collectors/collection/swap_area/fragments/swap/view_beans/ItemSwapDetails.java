/*
 * List row that shows the label of one SwapDetail in a single text view, which is looked up on the
 * first setItem and cached in holder.
 */
package com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapDetail;

public class ItemSwapDetails extends RelativeLayout implements View.OnClickListener {
	public class ViewHolder {
		public TextView name;
	}
	
	public ViewHolder holder;
	public ItemSwapDetails(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public void init() {
	}
	
	/**
	 * The item_name view must be present in the inflated layout, since its text is set with no
	 * null check.
	 */
	public void setItem(final SwapDetail detail) {
		if (holder == null) {
			this.holder = new ViewHolder();
			this.holder.name = (TextView) this.findViewById(R.id.item_name);
		}
		this.holder.name.setText(detail.label);
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
