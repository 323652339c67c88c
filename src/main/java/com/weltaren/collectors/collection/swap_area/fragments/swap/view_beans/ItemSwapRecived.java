/*
 * List row that shows one received swap: its status label, nickname_proponente, product_name, and
 * two lines that join a translated label to a number. Its five views are looked up on the first
 * setItem and cached in holder.
 */
package com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;

import app.i18n.LanguageManager;

public class ItemSwapRecived extends RelativeLayout implements View.OnClickListener {
	public class ViewHolder {
		public TextView status;
		public TextView userName;
		public TextView season;
		public TextView concludedSwaps;
		public TextView stickersToExchange;
	}
	public ViewHolder holder;
	
	public ItemSwapRecived(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public void init() {
	}
	
	/**
	 * Every field is bound on every call, so a reused row keeps nothing from its previous item.
	 */
	public void setItem(SwapsRecived.SwapRecived item) {
		if (holder == null) {
			this.holder = new ViewHolder();
			this.holder.status = findViewById(R.id.swap_received_status);
			this.holder.userName = findViewById(R.id.swap_received_name_user);
			this.holder.season = findViewById(R.id.swap_received_season);
			this.holder.concludedSwaps = findViewById(R.id.swap_received_concluded_swaps);
			this.holder.stickersToExchange = findViewById(R.id.swap_received_stickers_to_exchange);
		}
		
		this.holder.status.setText(item.getResLabelByStatus());
		this.holder.userName.setText(item.nickname_proponente);
		this.holder.season.setText(item.product_name);
		// "%s %s" puts the translated label first, followed by exchanges_count_proponente; a count
		// of 3 gives the label, a space, then "3".
		this.holder.concludedSwaps.setText(String.format("%s %s",LanguageManager.getInstance().translate("zalletia.swapdetails.successfull_swaps"), item.exchanges_count_proponente));
		// The number shown is the size of the proposte list, so proposte must not be null.
		this.holder.stickersToExchange.setText(String.format("%s %s",LanguageManager.getInstance().translate("zalletia.swapdetails.matching_stickers"), item.proposte.size()));
	}
	
	@Override
	public void onClick(View v) {
	
	}
}
