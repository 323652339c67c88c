// Stand-in for androidx FragmentTransaction under its obfuscated name (c.o.b.j0): the same transaction with the
// short member names the project calls. Field f is the transition (e.g. 4099 = fade).
package c.o.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class j0 extends FragmentTransaction {

    /** Transition of this transaction. */
    public int f;

    /** add(containerViewId, fragment) */
    public j0 b(int containerViewId, Fragment fragment) {
        add(containerViewId, fragment);
        return this;
    }

    /** addToBackStack(name) */
    public j0 d(String name) {
        addToBackStack(name);
        return this;
    }

    /** commit() */
    public int e() {
        return commit();
    }

    /** commitAllowingStateLoss() */
    public int f() {
        return commitAllowingStateLoss();
    }

    /** doAddOp(containerViewId, fragment, tag, opcmd); opcmd 1 = add. */
    public void h(int containerViewId, Fragment fragment, String tag, int opcmd) {
        doAddOp(containerViewId, fragment, tag, opcmd);
    }

    /** remove(fragment) */
    public j0 i(Fragment fragment) {
        remove(fragment);
        return this;
    }

    /** replace(containerViewId, fragment, tag) */
    public j0 j(int containerViewId, Fragment fragment, String tag) {
        replace(containerViewId, fragment, tag);
        return this;
    }
}
