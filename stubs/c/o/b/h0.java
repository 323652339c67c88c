// Stand-in for androidx FragmentStatePagerAdapter under its obfuscated name (c.o.b.h0): pages are fragments
// from n(position), placed into the pager by the same fragment-page handling as c.o.b.e0 (no saved page state).
package c.o.b;

import androidx.fragment.app.FragmentManager;

public abstract class h0 extends e0 {

    public h0(FragmentManager fm) {
        super(fm);
    }
}
