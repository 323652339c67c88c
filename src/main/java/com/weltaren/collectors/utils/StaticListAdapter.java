/*
 * A flat list adapter over SideItem entries, filled by chaining add calls. Each row shows the
 * item's image in element_image and its label in element_text. Item ids are the row positions.
 * Subclasses can override checkViewType to change which recycled views getView may reuse.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.weltaren.collectors.R;

import app.sidemenu.SideItem;

import java.util.Vector;

public class StaticListAdapter extends BaseAdapter {

    protected Vector<SideItem> data = new Vector<SideItem>();
    protected int child_layout;
    
    public StaticListAdapter(int _child_layout) {
        this.child_layout = _child_layout;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Vector.get throws ArrayIndexOutOfBoundsException for a position outside 0 to size-1.
        return this.data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    
    /**
     * A recycled row is reused only when this returns true. The default accepts RelativeLayout,
     * which matches a child_layout with a RelativeLayout root.
     */
    protected boolean checkViewType(View v) {
    	return v instanceof RelativeLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View v = null;
        if (convertView != null && checkViewType(convertView)) {
        	v = convertView;
        }
        // Runs when there is no recycled view or it failed checkViewType, so a new row is inflated
        // from child_layout.
        if(v == null) {
	        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.child_layout, parent, false);
        }
        
        AQuery aq = new AQuery(v);
        // Visibility is set back to VISIBLE on every bind, so a recycled row that was hidden shows
        // again.
        v.setVisibility(View.VISIBLE);
        final TextView tv = (TextView)v.findViewById(R.id.element_text);
        final ImageView iv = (ImageView)v.findViewById(R.id.element_image);
        
		SideItem item = this.data.elementAt(position);
        
        aq.id(iv).image(item.image);
        aq.id(tv).text(item.label);
        
        return v;
    }

	public StaticListAdapter add(SideItem item) {
		this.data.add(item);
		return this;
	}
	
	public SideItem elementAt(int location) {
		return this.data.elementAt(location);
	}
	
	public int size() {
		return this.data.size();
	}
}
