// Stand-in for androidx FragmentPagerAdapter under its obfuscated name (c.o.b.e0): pages are fragments
// from n(position), placed into the pager by the same fragment-page handling as FragmentStatePagerAdapter.
package c.o.b;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public abstract class e0 extends PagerAdapter {

    private final FragmentStatePagerAdapter mPages;

    public e0(FragmentManager fm) {
        mPages = new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return n(position);
            }

            @Override
            public int getCount() {
                return e0.this.getCount();
            }
        };
    }

    /** getItem */
    public abstract Fragment n(int position);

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
