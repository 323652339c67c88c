/*
 * An adapter for an expandable side menu built from SideGroup entries with SideItem children,
 * filled by chaining add calls. Drawing a group row also expands it, so every group stays open. A
 * group with an empty title is drawn with a separate empty layout. setSelected records a single
 * group and child pair, and that child's row shows a checked image and disabled text. remove
 * deletes the first child whose name matches the given id, ignoring case.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.weltaren.collectors.R;

import it.norrelin.common.utils.CheckableImageView;

import app.sidemenu.SideGroup;
import app.sidemenu.SideItem;

import java.util.Vector;

public class StaticExpandableListAdapter extends BaseExpandableListAdapter {

    protected Vector<SideGroup> data = new Vector<SideGroup>();
    /**
     * -1 in both fields means nothing is selected, because no row position is -1.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    protected int group_layout, child_layout;
    
    public StaticExpandableListAdapter(int _group_layout, int _child_layout) {
        this.group_layout = _group_layout;
        this.child_layout = _child_layout;
    }

    public void setSelected(int group, int child) {
    	boolean reload = false;
    	// The list is redrawn only when the pair actually changes.
    	if(this.selectedChild != child || this.selectedGroup != group) reload = true;
    	selectedGroup = group;
    	selectedChild = child;
		if(reload) notifyDataSetChanged(); 
    }
    
    public StaticExpandableListAdapter add(SideGroup object) {
        data.add(object);
        return this;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for positions past the end instead of throwing. Negative positions are not
        // checked.
        return groupPosition < this.data.size() && childPosition < this.data.elementAt(groupPosition).children.size()?this.data.elementAt(groupPosition).children.elementAt(childPosition):null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View v;
        boolean selected = groupPosition == selectedGroup && childPosition == selectedChild;
        // A recycled view is reused only when it is a RelativeLayout that has children. Otherwise
        // a new row is inflated from child_layout.
        if (convertView != null && convertView instanceof RelativeLayout && ((RelativeLayout)convertView).getChildCount() > 0) {
        	v = convertView;
        } else {
	        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(child_layout, parent, false);
        }
        AQuery aq = new AQuery(v);
        final TextView tv = (TextView)v.findViewById(R.id.element_text);
        final CheckableImageView iv = (CheckableImageView)v.findViewById(R.id.element_image);
        
        SideItem child = (SideItem)getChild(groupPosition, childPosition);
        
        aq.id(iv).image(child.image);
        aq.id(tv).text(child.label);
        // The selected row shows a checked image and its label is disabled. Every other row is
        // reset to unchecked and enabled, which matters because rows are recycled.
        iv.setChecked(selected);
        tv.setEnabled(!selected);
        
        v.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition < this.data.size()?this.data.elementAt(groupPosition).children.size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition < this.data.size()?this.data.elementAt(groupPosition):null;
    }

    @Override
    public int getGroupCount() {
        return this.data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	// Expanding the group each time its row is drawn keeps all groups open. This cast requires
    	// the parent to be an ExpandableListView.
    	ExpandableListView eLV = (ExpandableListView)parent;
    	eLV.expandGroup(groupPosition);

    	SideGroup group = (SideGroup)getGroup(groupPosition);
        
        // Be sure to display also empty groups...
        if(group.title.length() == 0) {
            // A recycled empty-group view is reused only when it is a FrameLayout with no
            // children. Otherwise side_group_empty is inflated.
            if (convertView != null && convertView instanceof FrameLayout) {
            	FrameLayout fl = (FrameLayout)convertView;
            	if(fl.getChildCount() == 0)
                    return convertView;
            }
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.side_group_empty, parent, false);
        } else {
            final View v;
            // Titled groups reuse only TextView views, because the title is set directly on the
            // root view. group_layout therefore needs a TextView as its root.
            if (convertView != null && convertView instanceof TextView) {
            	v = convertView;
            } else {
	            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	        v = inflater.inflate(this.group_layout, parent, false);
            }
            AQuery aq = new AQuery(v);
            aq.id(v).text(group.title.toUpperCase());
            return v;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and these shift when remove deletes a child, so they are not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    public int size() {
    	return this.data.size();
    }

	/**
	 * Stops at the first match across all groups and notifies only in that case. The emptied group
	 * stays, so a group can end up with no children.
	 */
	public void remove(String id) {
		for(int j = 0; j < this.data.size(); j++) {
			SideGroup group = this.data.elementAt(j);
			for(int i = 0; i < group.children.size(); i++) {
				SideItem item = group.children.elementAt(i);
				if(item.name.equalsIgnoreCase(id)) {
					group.children.remove(i);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
}
