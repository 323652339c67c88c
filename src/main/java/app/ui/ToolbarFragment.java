/*
 * Base fragment that keeps a reference to its hosting activity and that activity's header toolbar
 * so subclasses can reach both. onAttachFragment, onCreate and onCreateView each repeat the same
 * lookup: they cast getActivity() to BaseFragmentActivity and copy its toolbar field, so whichever
 * ran last wins. The cast requires the host to be a BaseFragmentActivity. While detached,
 * getActivity() returns null, so activity becomes null but toolbar keeps its earlier value.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.common.ViewHeaderToolbar;

public abstract class ToolbarFragment extends Fragment {

    public ViewHeaderToolbar toolbar;
    public BaseFragmentActivity activity = null;

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        this.activity = (BaseFragmentActivity) this.getActivity();
        if (this.activity != null) {
            this.toolbar = this.activity.toolbar;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (BaseFragmentActivity) this.getActivity();
        if (this.activity != null) {
            this.toolbar = this.activity.toolbar;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.activity = (BaseFragmentActivity) this.getActivity();
        if (this.activity != null) {
            this.toolbar = this.activity.toolbar;
        }

        return view;
    }
}
