/*
 * A floating action menu view: it inflates its own layout, finds a main toggle button and four
 * action buttons, and sends each button click as a local broadcast carrying a
 * FLOATING_BUTTON_EVENT_TYPE. The main button also opens or closes the button container: it opens
 * by showing the container directly and closes through a ViewExpander, and menuOpen records which
 * state applies. Screens control whether each action button is visible through the set...Enabled
 * methods, and they listen for the broadcast to react to clicks.
 */
package com.weltaren.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltaren.collectors.R;

import app.toolbar.ViewExpander;

public class FloatingButtons extends RelativeLayout {

    public static final String TAG = FloatingButtons.class.getSimpleName();
    
    /**
     * The enum value is put into the broadcast Intent as a Serializable extra, so receivers read
     * it back by casting to this enum.
     */
    public enum FLOATING_BUTTON_EVENT_TYPE {
        MAIN,
        PROFILE,
        SEARCH,
        CART,
        ORDERS_HISTORY;
    }
    
    public LinearLayout buttonContainer;
    public ViewExpander menuAnimator;
    public ImageView cartButton;
    public ImageView mainButton;
    public ImageView ordersHistoryButton;
    public ImageView profileButton;
    public ImageView searchButton;
    
    public Context context;
    public View rootView;
    
    /**
     * These flags only mirror the last value passed to their setters; the shown code never reads
     * them to decide anything.
     */
    public boolean checklistEnabled;
    public boolean menuOpen;
    public boolean missingStickersButtonEnabled;
    public boolean profileButtonEnabled;
    public boolean storeOnlineButtonEnabled;
    
    /**
     * The constructor leaves menuOpen false, so the first main-button click takes the opening
     * branch.
     */
    public FloatingButtons(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.menuOpen = false;
        this.checklistEnabled = false;
        this.context = context;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the parent with attachToRoot true adds the layout under this view, and
        // the returned root is this view itself.
        this.rootView = inflater.inflate(R.layout.floating_button, this, true);
        
        this.buttonContainer = (LinearLayout)rootView.findViewById(R.id.floating_button_button_container);
        
        this.mainButton = (ImageView) rootView.findViewById(R.id.floating_button_main_button);
        this.searchButton = (ImageView) rootView.findViewById(R.id.floating_button_search);
        this.ordersHistoryButton = (ImageView)rootView.findViewById(R.id.floating_button_orders_history);
        this.cartButton = (ImageView)rootView.findViewById(R.id.floating_button_cart);
        this.profileButton = (ImageView)rootView.findViewById(R.id.floating_button_profile);
        
        // Every button, main included, gets the same listener wiring; a null view from a missing
        // id is skipped by the null check in setButtonClickListener.
        this.setButtonClickListener(this.mainButton, FLOATING_BUTTON_EVENT_TYPE.MAIN);
        this.setButtonClickListener(this.searchButton, FLOATING_BUTTON_EVENT_TYPE.SEARCH);
        this.setButtonClickListener(this.ordersHistoryButton, FLOATING_BUTTON_EVENT_TYPE.ORDERS_HISTORY);
        this.setButtonClickListener(this.cartButton, FLOATING_BUTTON_EVENT_TYPE.CART);
        this.setButtonClickListener(this.profileButton, FLOATING_BUTTON_EVENT_TYPE.PROFILE);
        
        // The expander wraps the container found above, so it must be created after that lookup;
        // closeMenu relies on it.
        this.menuAnimator = new ViewExpander(this.buttonContainer);
    }
    
    /**
     * Clicks on a null button or with a null event type are ignored, because no listener is
     * attached.
     */
    public final void setButtonClickListener(View button, final FLOATING_BUTTON_EVENT_TYPE eventType) {
        if (button != null && eventType != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only MAIN changes menu state, and it does so before broadcasting, so
                    // receivers see the menu state after the toggle.
                    if(eventType == FLOATING_BUTTON_EVENT_TYPE.MAIN) {
                        if (FloatingButtons.this.menuOpen) {
                        	FloatingButtons.this.closeMenu();
                        } else {
                            // Opening shows the container without going through menuAnimator,
                            // while closing calls menuAnimator.collapse.
                            FloatingButtons.this.buttonContainer.setVisibility(View.VISIBLE);
                            FloatingButtons.this.mainButton.setImageDrawable(FloatingButtons.this.context.getResources().getDrawable(R.drawable.icon_menu_open));
                            // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the
                            // container sizes to fit its buttons; the new height only takes effect
                            // on the next layout pass.
                            FloatingButtons.this.buttonContainer.getLayoutParams().height = -2;
                            FloatingButtons.this.menuOpen = true;
                        }
                    }
                    
                    // Every click is broadcast, including main-button clicks that only open or
                    // close the menu.
                    FloatingButtons.this.broadcastEvent(eventType);
                }
            });
        }
    }
    
    /**
     * LocalBroadcastManager delivers only within this app process, to receivers registered for
     * this exact action string.
     */
    private void broadcastEvent(FLOATING_BUTTON_EVENT_TYPE eventType) {
        Intent intent= new Intent("FLOATING_BUTTON_EVENT_INTENT_FILTER");
        intent.putExtra("FLOATING_BUTTON_EVENT_TYPE_TAG", eventType);    
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Closing can be triggered from outside as well as by the main button, and it always resets
     * menuOpen, so the next main click opens again.
     */
    public void closeMenu() {
        this.menuAnimator.collapse();
        this.mainButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_menu_chiuso));
        this.menuOpen = false;
    }
    
    /**
     * The checklist flag controls the orders-history button; GONE removes that button from the
     * container's layout instead of leaving a blank slot.
     */
    public void setChecklistEnabled(boolean checklistEnabled) {
        this.checklistEnabled = checklistEnabled;
        this.ordersHistoryButton.setVisibility(checklistEnabled ? View.VISIBLE : View.GONE);
    }
    
    public void setMissingStickersButtonEnabled(boolean missingStickersButtonEnabled) {
        this.missingStickersButtonEnabled = missingStickersButtonEnabled;
        // The missing-stickers flag shows or hides the search button.
        this.searchButton.setVisibility(missingStickersButtonEnabled ? View.VISIBLE : View.GONE);
    }
    
    public void setProfileButtonEnabled(boolean profileButtonEnabled) {
        this.profileButtonEnabled = profileButtonEnabled;
        this.profileButton.setVisibility(profileButtonEnabled ? View.VISIBLE : View.GONE);
    }
    
    public void setStoreOnlineButtonEnabled(boolean storeOnlineButtonEnabled) {
        this.storeOnlineButtonEnabled = storeOnlineButtonEnabled;
        // The online-store flag shows or hides the cart button.
        this.cartButton.setVisibility(storeOnlineButtonEnabled ? View.VISIBLE : View.GONE);
    }
}
