// Stand-in for androidx FragmentManager under its obfuscated name (c.o.b.z). Every fragment manager the
// activities and fragments hand out is one of these, so it can be held as z or as FragmentManager; the
// short names below are the ones the project calls. The nested j_2 (back-stack entry) and m_2 (back-stack
// listener) and the fields d_4 and l come from FragmentManager.
package c.o.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class z extends FragmentManager {

    public z(androidx.fragment.app.FragmentActivity host, Fragment parent) {
        super(host, parent);
    }

    /** execPendingActions(allowStateLoss) */
    public boolean C(boolean allowStateLoss) {
        return executePendingTransactions();
    }

    /** findFragmentById */
    public Fragment H(int id) {
        return findFragmentById(id);
    }

    /** findFragmentByTag */
    public Fragment I(String tag) {
        return findFragmentByTag(tag);
    }

    /** executePendingTransactions */
    public boolean J() {
        return executePendingTransactions();
    }

    /** getBackStackEntryCount */
    public int K() {
        return getBackStackEntryCount();
    }

    /** getFragments */
    public List<Fragment> N() {
        return getFragments();
    }

    /** popBackStack */
    public void Z() {
        popBackStack();
    }

    /** popBackStackImmediate(name, id, flags); flags 1 = inclusive */
    public boolean b0(String name, int id, int flags) {
        return popBackStackImmediate(name, flags);
    }
}
