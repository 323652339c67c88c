/*
 * Feeds an ExpandableListView with side-menu groups and their items, inflating caller-supplied
 * layouts for group headers and rows. Callers fill the public groups vector, and the list then
 * asks for counts, items and views through the adapter methods, which check positions against that
 * vector. One selected row is tracked by group and child position, and changing it or removing an
 * item refreshes the list. A group with an empty title is forced open and drawn as an empty
 * placeholder, so its items look like top-level entries.
 */
package app.sidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import it.norrelin.common.utils.CheckableImageView;

import java.util.Vector;

public class SideMenuAdapter extends BaseExpandableListAdapter
{
    public static final String TAG = SideMenuAdapter.class.getSimpleName();
    public Vector<SideGroup>  groups          = new Vector<SideGroup>();
    public int                groupLayoutRes;
    public int                childLayoutRes;
    /**
     * Minus one in both fields means no row is selected; setSelectedPosition stores the selection
     * and getChildView compares each row against it.
     */
    public int                selectedGroup   = -1;
    public int                selectedChild   = -1;

    public SideMenuAdapter(int groupLayout, int childLayout)
    {
        groupLayoutRes = groupLayout;
        childLayoutRes = childLayout;
    }

    /**
     * Matches item names case-insensitively across all groups, removes only the first match and
     * refreshes the list; when nothing matches, the list is left untouched and not notified.
     */
    public void removeChild(String name)
    {
        for(int i = 0;i < groups.size(); i++)
        {
            SideGroup group = groups.elementAt(i);
            for(int j = 0;j < group.getChildCount(); j++)
            {
                SideItem  item = group.children.elementAt(j);
                if( item.name.equalsIgnoreCase(name))
                {
                    group.children.remove(j);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }
    public void setSelectedPosition(int groupPosition, int childPosition)
    {
        // Refreshes only on a real change: selecting (0, 2) twice redraws once.
        boolean notify = (selectedChild != childPosition) || (selectedGroup != groupPosition);
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        if( notify){
            this.notifyDataSetChanged();
        }
    }
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        SideItem side = null;
        // A position past the end gives null rather than an exception.
        if(groupPosition < groups.size() && childPosition < groups.elementAt(groupPosition).getChildCount())
        {
            side = groups.elementAt(groupPosition).children.elementAt(childPosition);
        }
        return side;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids repeat across groups because only the child index is used, e.g. the first item of
        // every group gets 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        try {
            // A row counts as selected only when both its group and child position equal the
            // stored selection.
            boolean isCurrentItemSelected = (groupPosition == selectedGroup && childPosition == selectedChild);
            /* only a non-empty RelativeLayout can be reused */
            if (convertView == null || !(convertView instanceof RelativeLayout) || ((RelativeLayout) convertView).getChildCount() <= 0) {
                convertView = null;
            }
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(childLayoutRes, parent, false);
            }
            // AQuery is pointed at each child view in turn, and its getView result is type-checked
            // before the image and label are set.
            AbstractAQuery row = new AQuery(convertView);
            TextView textView = (TextView) convertView.findViewById(R.id.element_text);
            CheckableImageView imageView = (CheckableImageView) convertView.findViewById(R.id.element_image);
            // If the position is out of range this is null, and the exception that follows is
            // caught below, which hides the row.
            SideItem side = (SideItem) getChild(groupPosition, childPosition);
            row.id(imageView);
            Drawable image = side.image;
            if (row.getView() instanceof ImageView) {
                ImageView image_view = (ImageView) row.getView();
                image_view.setTag(1090453505, null);
                image_view.setImageDrawable(image);
            }
            row.id(textView);
            String text = side.label;
            if (row.getView() instanceof TextView) {
                TextView text_view = (TextView) row.getView();
                text_view.setText(text);
            }
            // The selected row shows the checked image state and a disabled label.
            imageView.setChecked(isCurrentItemSelected);
            textView.setEnabled(!isCurrentItemSelected);
            convertView.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            String error = e.getLocalizedMessage();
            if(convertView != null) {
                // Any failure while binding leaves the row in the list but collapsed to GONE, and
                // the same view is still returned.
                convertView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        int count = 0;
        // An unknown group position reports zero children instead of throwing.
        if(groupPosition < groups.size())
        {
            count = groups.elementAt(groupPosition).getChildCount();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        SideGroup side = null;
        if(groupPosition < groups.size())
        {
            side = groups.elementAt(groupPosition);
        }
        return side;
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View child_view = null;
        ExpandableListView list = (ExpandableListView) parent;
        SideGroup side = (SideGroup) getGroup(groupPosition);
        // An empty title marks a headerless group whose items should always be visible.
        if( side.title.length() == 0)
        {
            /* group empty, expand always this group */
            list.expandGroup(groupPosition);
            /* hide it from interface creating a view with no children */
            child_view = convertView;
            // The placeholder can be reused only when it is a FrameLayout without children;
            // anything else, including a normal header, is replaced by a fresh placeholder.
            if( child_view == null || !(child_view instanceof FrameLayout) || ((FrameLayout) child_view).getChildCount() > 0)
            {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                child_view = inflater.inflate(R.layout.side_group_empty, parent, false);
            }
        }
        else
        {
            // A fresh header is inflated whenever the recycled view is missing or not a TextView;
            // icon, title and expanded-state image are set only at that point, with resource id 0
            // when the group has no icon.
            if (convertView == null || !(convertView instanceof TextView))
            {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(groupLayoutRes, parent, false);
                ImageView image_view = (ImageView) convertView.findViewById(R.id.element_image);
                image_view.setImageResource((side.iconRes != null ? side.iconRes : 0));
                TextView textView = (TextView) convertView.findViewById(R.id.element_text);
                textView.setText(side.title);
                CheckableImageView stateful = (CheckableImageView) convertView.findViewById(R.id.element_image_stateful);
                stateful.setChecked(isExpanded);
            }
            AbstractAQuery row = new AQuery(convertView);
            // The upper-case title is applied only when the header root itself is a TextView, e.g.
            // a group titled Settings shows SETTINGS.
            row.id(convertView);
            String text = side.title.toUpperCase();
            if (row.getView() instanceof TextView) {
                TextView text_view = (TextView) row.getView();
                text_view.setText(text);
            }
            child_view = convertView;
        }
        return child_view;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every row is selectable, so item clicks reach the list's child click listener.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);
    }
}
