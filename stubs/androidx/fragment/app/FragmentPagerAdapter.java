// Stand-in for androidx.fragment.app.FragmentPagerAdapter: pages are fragments
// from getItem(position), placed into the pager by the same fragment-page handling as FragmentStatePagerAdapter.
package androidx.fragment.app;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentStatePagerAdapter mPages;

    public FragmentPagerAdapter(FragmentManager fm) {
        // Every page is added when shown and removed when dropped through this delegate, unlike
        // androidx FragmentPagerAdapter, which only detaches and reattaches its fragments and
        // finds them again by a tag built from getItemId.
        mPages = new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return FragmentPagerAdapter.this.getItem(position);
            }

            @Override
            public int getCount() {
                return FragmentPagerAdapter.this.getCount();
            }
        };
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        mPages.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mPages.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mPages.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mPages.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mPages.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return mPages.saveState();
    }
}
