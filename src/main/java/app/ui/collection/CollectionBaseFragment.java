/*
 * Base for collection screens that connects shared header controls to per-screen hooks. Once the
 * activity is created, it wires the side-menu and share buttons found in the fragment's view.
 * While resumed, it reloads the shared collection held by MyApplication and listens for local
 * toolbar broadcasts, mapping each event type onto a hook such as onShareClicked, onReset or
 * onSearchChanged. Subclasses must implement onShare and refreshContent; the other hooks do
 * nothing by default. The toolbar's state is saved when a view is created and restored when the
 * fragment is destroyed.
 */
package app.ui.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.common.data.Collection;

public abstract class CollectionBaseFragment extends Fragment {

    /**
     * Assigned only in onActivityCreated, so it is still null in any code that runs earlier during
     * the fragment's first pass through its lifecycle.
     */
    public BaseFragmentActivity activity;

    /**
     * Read from the application on each resume, so every screen built on this class works on the
     * same Collection instance.
     */
    public Collection collection = null;

    public CollectionBaseFragment() {
        // Floating button events are read but not acted upon
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FloatingButtons.FLOATING_BUTTON_EVENT_TYPE eventType = (FloatingButtons.FLOATING_BUTTON_EVENT_TYPE) intent.getSerializableExtra("FLOATING_BUTTON_EVENT_TYPE_TAG");
                String message = "Got message: " + eventType;
                eventType.ordinal();
            }
        };
    }

    public abstract void onShare();

    /**
     * Called at the start of every onResume, before the attachment check, so implementations must
     * cope with running when getActivity() is null.
     */
    public abstract void refreshContent();

    public void onExtraAction() {
    }

    /**
     * The share button (btn_share) was tapped; by default it shares the screen's content.
     */
    public void onShareClicked() {
        this.onShare();
    }

    /**
     * Reached from the EDIT toolbar event.
     */
    public void onReset() {
    }

    /**
     * Reached from the SCAN toolbar event.
     */
    public void onFilterChanged() {
    }

    /**
     * Reached when the toolbar broadcasts SEARCH_CHANGES.
     */
    public void onSearchChanged() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an attached activity and an inflated view there are no buttons to wire, so setup
        // is skipped.
        if (!this.isAdded() || this.getActivity() == null || this.getView() == null) {
            return;
        }

        if (this.getActivity() != null) {
            this.activity = (BaseFragmentActivity) this.getActivity();
        }
        View view = this.getView();

        // The side-menu handler casts the host to CollectionActivity, so this button works only
        // inside that activity.
        final View sideMenu = view.findViewById(R.id.btn_sidemenu);
        if (sideMenu != null) {
            sideMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((CollectionActivity) CollectionBaseFragment.this.getActivity()).navigationDrawer.toggleDrawer();
                }
            });
        }

        View share = view.findViewById(R.id.btn_share);
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CollectionBaseFragment.this.onShareClicked();
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);


        // Because activity is set in onActivityCreated, this save happens only if that method has
        // already run, for example when the view is recreated. It pairs with restoreState in
        // onDestroy.
        if (this.activity != null && this.activity.toolbar != null) {
           this.activity.toolbar.saveState();
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.activity != null && this.activity.toolbar != null) {
            this.activity.toolbar.restoreState();
        }

        // The receiver is registered in onResume and removed in onPause, so it hears toolbar
        // events only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(toolbarReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(toolbarReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.refreshContent();

        if (!this.isAdded() || this.getActivity() == null) {
            return;
        }

        // The cast requires the application class to be MyApplication; a null collection is simply
        // not reloaded.
        this.collection = ((MyApplication) this.getActivity().getApplication()).collection;
        if (this.collection != null) {
            this.collection.reload();
        }

        // Only local broadcasts whose action is TOOLBAR_EVENT_INTENT_FILTER reach toolbarReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(toolbarReceiver, new IntentFilter("TOOLBAR_EVENT_INTENT_FILTER"));
    }

    /**
     * Maps toolbar events to hooks: HAMBURGER toggles the host's navigation drawer when both
     * exist, SHARE goes through onShareClicked, SCAN calls onFilterChanged and EDIT calls onReset.
     * Any other type is ignored.
     */
    public void handleToolbarEvent(ViewHeaderToolbar.TOOLBAR_EVENT_TYPE eventType) {
        switch (eventType) {
            case HAMBURGER:
                if (this.activity != null && this.activity.getNavigationDrawer() != null) {
                    this.activity.getNavigationDrawer().toggleDrawer();
                }

                break;
            case SHARE:
                this.onShareClicked();
                break;
            case SCAN:
                this.onFilterChanged();
                break;
            case EDIT:
                this.onReset();
                break;
            default:
                break;
        }
    }

    public BroadcastReceiver toolbarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            ViewHeaderToolbar.TOOLBAR_EVENT_TYPE eventType = (ViewHeaderToolbar.TOOLBAR_EVENT_TYPE) intent.getSerializableExtra("TOOLBAR_EVENT_TYPE_TAG");
            String message = "Got message: " + eventType;

            // Search changes take a separate path, so handleToolbarEvent never receives
            // SEARCH_CHANGES. The search text and type are read from the extras before
            // onSearchChanged is called.
            if (eventType != ViewHeaderToolbar.TOOLBAR_EVENT_TYPE.SEARCH_CHANGES) {
                CollectionBaseFragment.this.handleToolbarEvent(eventType);
            } else {
                String text = intent.getStringExtra("TOOLBAR_SEARCH_CONTENT_TAG");
                ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE type = (ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE) intent.getSerializableExtra("TOOLBAR_SEARCH_TYPE_TAG");

                CollectionBaseFragment.this.onSearchChanged();
            }
        }
    };

}
