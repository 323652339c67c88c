// Stand-in for the old support-v4 FragmentManager name. It is the root of androidx.fragment.app.FragmentManager,
// so the manager an activity hands out can be held under either name; the work is done there.
package android.support.v4.app;

public abstract class FragmentManager {

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    public abstract androidx.fragment.app.FragmentTransaction beginTransaction();

    public abstract void popBackStack();

    public abstract int getBackStackEntryCount();

    public abstract void addOnBackStackChangedListener(OnBackStackChangedListener listener);

    public abstract void removeOnBackStackChangedListener(OnBackStackChangedListener listener);
}
