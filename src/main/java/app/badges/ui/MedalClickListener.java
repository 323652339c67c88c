/*
 * Opens the detail overlay for a medal when its view is tapped, but only for a medal that
 * BadgesFragment checked as earned and while the owner is attached. The detail is added over the
 * badges container and put on the back stack as "badgeDetail", so tapping the detail pops it.
 */
package app.badges.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltaren.collectors.R;

import it.norrelin.common.utils.CheckableImageView;

public class MedalClickListener implements View.OnClickListener {

	public final int medalIndex;
	public final BadgesFragment owner;

	public MedalClickListener(BadgesFragment owner, int index){
		this.owner = owner;
		this.medalIndex = index;
	}

	@Override
	public void onClick(View v) {
		
		// The clicked view must be a CheckableImageView; taps on unchecked medals do nothing.
		if(((CheckableImageView) v).isChecked()){
			//open detail
			if (owner.isAdded() && owner.getActivity() != null) {
				// create badge detail fragment
				BadgeDetailFragment fragment = new BadgeDetailFragment();

				// setup badge index
				fragment.badgeIndex = medalIndex;

				// retrieve fm
				FragmentManager fm = owner.getActivity().getSupportFragmentManager();

				// start transaction
				FragmentTransaction transaction = fm.beginTransaction();

				// add new fragment
				transaction.add(R.id.badges_detail_container, fragment);

				// save transaction to backstack
				transaction.addToBackStack("badgeDetail");
				// badgeIndex is set before commit, so it is in place when the detail builds its
				// view.
				transaction.commit();
			}
		}
	
	}

}
