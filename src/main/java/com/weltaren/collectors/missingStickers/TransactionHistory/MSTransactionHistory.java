/*
 * Shows the orders saved in preferences as a list, and tapping a row opens that order's review on
 * top of it. onCreate reads the "backstack" extra, shows the loader, loads the orders, binds them
 * through an OrderAdapter and then hides the loader. Each tap adds an OrderReviewFragment and
 * pushes a fragment back-stack entry. onBackPressed checks that back stack so that backing out of
 * a review never relaunches CollectionSelector. onResume refreshes the adapter when one exists.
 */
package com.weltaren.collectors.missingStickers.TransactionHistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;
import com.weltaren.common.FloatingButtons;

import app.order.ui.OrderAdapter;
import app.checkout.ui.OrderReviewFragment;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose content is the transaction list layout, with a title and back button in the
 * toolbar.
 */
public class MSTransactionHistory extends BaseFragmentActivity {
    /**
     * Self-reference used as the Context for the keyboard service and for the CollectionSelector
     * intent.
     */
    public MSTransactionHistory activity = this;
    /**
     * Only onCreate clears this flag. If the intent has extras but no "backstack" key, getBoolean
     * returns false and the flag becomes false. If the intent has no extras at all, the flag stays
     * true.
     */
    public boolean fromBackStack = true;
    public ListView listView;
    public OrderAdapter adapter;

    public MSTransactionHistory() {
        new ArrayList<>();
    }

    @Override
    public void updateToolbar() {
        if (toolbar != null){
            toolbar.setBackButtonVisible(true);
            toolbar.setTitle(LanguageManager.getInstance().translate("label.sidemenu.transaction_history"));
        }
    }

    @Override
    public void showCollectionLoader() {
        View loader = findViewById(R.id.collection_spinning_loader);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCollectionLoader() {
        View loader = findViewById(R.id.collection_spinning_loader);
        if (loader != null) {
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard call is skipped.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        // An empty array means this screen requests no floating buttons.
        FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] newArray = new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
        return newArray;
    }


    @Override
    public boolean shouldReloadCollection(){
        return true;
    }

    /**
     * When the screen was not opened from the back stack and no order review is open, back first
     * relaunches CollectionSelector with CLEAR_TOP, then finishes this activity.
     */
    @Override
    public void onBackPressed() {
        // A back-stack count of zero means no order review is showing. With a review open, only
        // super.onBackPressed runs.
        if(!fromBackStack && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent intent = new Intent(activity, CollectionSelector.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        active = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transaction_history_list);
        hideSoftKeyboard();
        // The extras are read after setContentView, and their result only affects later back
        // handling.
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            if(!b.getBoolean("backstack")) {
                fromBackStack = false;
            }
        }
        // The loader is hidden after a non-empty list is bound, or right away when the order list
        // is null or empty.
        showCollectionLoader();
        try {
            orders = Order.getOrderListFromPreferences();
            // A null or empty list skips the adapter setup, so adapter and listView stay null and
            // onResume does nothing to them.
            if (orders!= null && orders.size() > 0){
            try {
                if (orders != null) {
                    listView = (ListView) findViewById(R.id.transaction_list);
                    adapter = new OrderAdapter(this, orders);
                    listView.setAdapter(adapter);
                    // The loader is hidden only after the adapter is attached. An exception thrown
                    // before this line leaves the loader visible.
                    hideCollectionLoader();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row's Order comes from the adapter at the tapped position.
                            Order order = (Order) listView.getItemAtPosition(position);
                            Fragment fragment = new OrderReviewFragment();
                            FragmentManager fm =  getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            Bundle bundle = new Bundle();
                            // The Order travels to the review fragment through the bundle under
                            // "order_details".
                            bundle.putSerializable("order_details", order);
                            fragment.setArguments(bundle);
                            // add keeps the list underneath the review. The back-stack entry lets
                            // back remove the review and makes onBackPressed see a non-zero count.
                            transaction.add(R.id.main_view_fragment,fragment);
                            transaction.addToBackStack("MSTransactionHistory");
                            transaction.commit();
                        }
                    });
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            } else {
                hideCollectionLoader();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this,"MSTransactionHistoryView");
        // This refresh runs on every resume, including the first one right after onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        MyApplication.hideAds(this);
    }

}
