/*
 * Base for the collection screens. Once the activity exists, it wires the optional side-menu and
 * share buttons found in the fragment's view. On every resume it reloads the application's current
 * collection into a protected field that subclasses share, so subclasses call super.onResume()
 * first and then read collection, which may be null. The side-menu handler casts the host activity
 * to CollectionActivity, so these fragments must be hosted there. The share button delegates to
 * each subclass's clickedShare().
 */
package com.weltaren.collectors.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

abstract public class BaseCollectionFragment extends Fragment {
    private static final String TAG = "BaseCollectionFragment";
    /**
     * Null until the first resume, and null again whenever the application reports no current
     * collection.
     */
    protected Collection collection = null;         // Collezione

    public BaseCollectionFragment() {
    }

    /* Metodi di ciclo di vita (lifecycle) */

    /** Aggancia i click ai bottoni della view corrente. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view from onCreateView exists by this point, and a layout that lacks one of the
        // buttons simply skips that listener.
        if(isAdded() && getActivity() != null) {
            View v = getView();
            if(v != null) {
                // Determina la view del Fragment.
                View btnSide = v.findViewById(R.id.btn_sidemenu);
                if (btnSide != null) {
                    btnSide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CollectionActivity) getActivity()).getNavigationDrawer().toggleDrawer();
                        }
                    });
                }
                View btnShare = v.findViewById(R.id.btn_share);
                if (btnShare != null) {
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedShare();
                        }
                    });
                }
            }
        }
    }

    /** Estrae la collezione attuale. */
    @Override
    public void onResume() {
        super.onResume();
        if(isAdded() && getActivity() != null) {
            MyApplication app = (MyApplication) getActivity().getApplication();
            collection = app.getCurrentCollection();
            if (collection != null) {
                Log.d(TAG, "Collection is long " + collection.sortedStickers.size());
            }
        }
    }

    /** Invia l'evento per la condivisione della pagina corrente. */
    abstract protected void clickedShare();
}
