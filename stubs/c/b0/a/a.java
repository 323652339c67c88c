// Stand-in for androidx PagerAdapter under its obfuscated name (c.b0.a.a): the same adapter, with the short
// names its subclasses override (c count, e title, f page width, d item position) and i() to notify changes.
package c.b0.a;

import androidx.viewpager.widget.PagerAdapter;

public abstract class a extends PagerAdapter {

    /** getCount */
    public abstract int c();

    /** getItemPosition */
    public int d(Object object) {
        return POSITION_UNCHANGED;
    }

    /** getPageTitle */
    public CharSequence e(int position) {
        return null;
    }

    /** getPageWidth */
    public float f(int position) {
        return 1.f;
    }

    /** notifyDataSetChanged */
    public void i() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return c();
    }

    @Override
    public int getItemPosition(Object object) {
        return d(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return e(position);
    }

    @Override
    public float getPageWidth(int position) {
        return f(position);
    }
}
