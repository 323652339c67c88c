package app.swap.friends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap_flow.view_beans.ItemFriend;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import java.util.ArrayList;

/**
 * Rows of the swap partners found, one ItemFriend each.
 */
public class FriendListAdapter extends BaseAdapter {

    public final Activity activity;
    public ArrayList<Friends> friends;

    public FriendListAdapter(Activity activity, ArrayList<Friends> friends) {
        this.activity = activity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemFriend row = (ItemFriend) convertView;
        if (row == null) {
            // The row's children carry the ids ItemFriend looks up.
            row = new ItemFriend(activity, null);
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            int above = addText(row, R.id.name_user, 0);
            above = addText(row, R.id.concluded_swaps, above);
            addText(row, R.id.stickers_to_exchange, above);
        }
        row.setItem(friends.get(position));
        return row;
    }

    public static int addText(RelativeLayout row, int id, int below) {
        TextView text = new TextView(row.getContext());
        text.setId(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (below != 0) {
            params.addRule(RelativeLayout.BELOW, below);
        }
        row.addView(text, params);
        return id;
    }
}
