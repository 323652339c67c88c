/*
 * Feeds a list view with one ItemFriend row per Friends entry. Rows are built in code the first
 * time and recycled after that. Each getView call binds the entry at its position, and setFriends
 * swaps the whole list and redraws.
 */
package app.swap.friends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap_flow.view_beans.ItemFriend;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import java.util.ArrayList;

import swap.area.swap.adapter.SwapSentListAdapter;

/**
 * Rows of the swap partners found, one ItemFriend each.
 */
public class FriendListAdapter extends BaseAdapter {

    public final Activity activity;
    public ArrayList<Friends> friends;

    public FriendListAdapter(Activity activity, ArrayList<Friends> friends) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.friends = friends != null ? friends : new ArrayList<Friends>();
    }

    public void setFriends(ArrayList<Friends> friends) {
        this.friends = friends != null ? friends : new ArrayList<Friends>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the order of the current list and change when it
        // is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast to ItemFriend, the only row type this adapter builds.
        ItemFriend row = (ItemFriend) convertView;
        if (row == null) {
            // The row's children carry the ids ItemFriend looks up.
            row = new ItemFriend(activity, null);
            // 8 dp in pixels: with a density of 2.0 the padding is 16 px on each side.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            // The value each addText call returns is handed to the next one, starting from 0,
            // which chains the name, concluded swaps and stickers texts.
            int above = SwapSentListAdapter.addText(row, R.id.name_user, 0);
            above = SwapSentListAdapter.addText(row, R.id.concluded_swaps, above);
            SwapSentListAdapter.addText(row, R.id.stickers_to_exchange, above);
        }
        // Bound on new and recycled rows alike, so a reused row never keeps the previous friend.
        row.setItem(friends.get(position));
        return row;
    }
}
