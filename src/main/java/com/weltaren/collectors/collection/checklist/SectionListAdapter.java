/*
 * Lists the current collection's sections for a single-choice picker, with an "All" row placed
 * before the group names. getItem maps row positions to section keys and indexForSection maps keys
 * back to rows, so SectionListFragment can check the current section and read the one the user
 * picks.
 */
package com.weltaren.collectors.collection.checklist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HMediumTextView;

import it.norrelin.common.localization.Localization;

import java.util.ArrayList;

import org.json.JSONObject;

public class SectionListAdapter extends BaseAdapter
    {
    private final Context context;
    private final JSONObject groupsMetadata;
    private ArrayList<String> data;
    private int selectedIndex = 0;


    /**
     * Group names and metadata come from MyApplication's current collection, so the activity's
     * application must be a MyApplication.
     */
    SectionListAdapter(Activity context)
        {
        MyApplication app = (MyApplication)context.getApplication();
        data = app.getCurrentCollection().getGroupNames();
        groupsMetadata = app.getCurrentCollection().getGroupMetadata();
        this.context = context;
        }


    public int selectedIndex()
        {
        return selectedIndex;
        }

    public void setSelectedIndex(int selectedIndex)
        {
        this.selectedIndex = selectedIndex;
        }

    @Override
    public int getCount()
        {
        // Position 0 is the "*all*" marker and the rest shift by one: groups "a" and "b" give a
        // count of 3, and getItem(2) returns "b".
        return data.size()+1; // +1 for "All"
        }

    @Override
    public String getItem(int position)
        {
        if(position == 0)
            return "*all*";
        return data.get(position-1);
        }

    @Override
    public long getItemId(int position)
        {
        return position;
        }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
        {
        CheckedTextView view;
        if(convertView == null)
            {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // If it's not recycled, initialize some attributes
            view = (CheckedTextView) inflater.inflate(R.layout.panini_checkable_cell, parent, false);

            view.setTypeface(HMediumTextView.getCustomTypeface());
            }
        else
            {
            view = (CheckedTextView) convertView;
            }

        String rawLabel = getItem(position);
        String translatedLabel = rawLabel;
        // The label is the localized "all" text or the group metadata's "title"; a group with no
        // metadata entry shows its raw key.
        if(rawLabel.equals("*all*"))
            {
            translatedLabel = Localization.get().localize("checklist.section.button.all");
            }
        else
            {
            JSONObject groupMeta = groupsMetadata.optJSONObject(rawLabel);
            if(groupMeta != null)
               translatedLabel = groupMeta.optString("title");
            }
        view.setText(translatedLabel);

        return view;
        }

    String sectionForIndex(int index)
        {
        String sec = getItem(index);
        return sec;
        }

    /**
     * Scans every row; a key that is not found, null included, falls back to 0, the All row.
     */
    public int indexForSection(String currentSection)
        {
        for(int i=0; i < getCount(); i++)
            {
            if(getItem(i).equals(currentSection))
                return i;
            }
        return 0;
        }
    }
