/*
 * A header toolbar view that inflates its layout, wires a set of image buttons whose clicks become
 * local broadcasts of TOOLBAR_EVENT_TYPE, and hosts an expandable search area with a text field, a
 * clear button and ALL/DOWNLOADED filter buttons. Search text and filter changes go out on the
 * same broadcast action as SEARCH_CHANGES events, carrying the query text and filter type. The
 * search button toggles the search area and swaps the title text between the page title and the
 * search title. saveState copies the current title and most button visibilities into a
 * ToolbarState, so a screen can change the toolbar and later call restoreState to put it back.
 */
package com.weltaren.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HLightEditText;
import com.weltaren.collectors.customText.HMediumTextView;

import app.i18n.LanguageManager;
import app.toolbar.ViewExpander;
import app.toolbar.ClearTextListener;
import app.toolbar.FilterAllListener;
import app.toolbar.FilterDownloadedListener;
import app.toolbar.SearchTextWatcher;

public class ViewHeaderToolbar extends LinearLayout {
	
	public static final String TAG = ViewHeaderToolbar.class.getSimpleName();
	/*
	 * 
	 * Dichiarazioni
	 * 
	 */
    public enum TOOLBAR_EVENT_TYPE {
        BACK,
        HAMBURGER,
        SHARE,
        SEARCH,
        CART,
        SCAN,
        EDIT,
        SETTINGS,
        SEARCH_CHANGES,
        LOGOUT,
        MURETTO_HIGHTSCORE,
        INFO;
    }
    
    public enum TOOLBAR_SEARCH_TYPE {
    	ALL,
    	DOWNLOADED;
    }
	
	/**
	 * Holds a snapshot of visibilities as View constants, all GONE by default; cart and search
	 * buttons are not captured, and saveState never fills currentFilter.
	 */
	public class ToolbarState {  	
		public String title = null;
		public TOOLBAR_SEARCH_TYPE currentFilter = TOOLBAR_SEARCH_TYPE.ALL;
		public int backVisibility = View.GONE;
		public int hamburgerVisibility = View.GONE;
		public int shareVisibility = View.GONE;
		public int murettoVisibility = View.GONE;
		public int infoVisibility = View.GONE;
		public int scanVisibility = View.GONE;
		public int editVisibility = View.GONE;
		public int titleContainerVisibility = View.GONE;
	}
	/*
	 * 
	 * Proprieta'
	 * 
	 */
    public String title = null;
    public String searchTitle = null;
    /**
     * setFilterType broadcasts whatever text is stored here, so it starts as an empty string
     * rather than null.
     */
    public String searchText = "";
    public boolean searchActive = false;
    /**
     * Read once in the constructor to set the sub-search container's visibility, and updated by
     * setSubsearchVisible.
     */
    public boolean subsearchVisible = true;
    public TOOLBAR_SEARCH_TYPE currentFilterType = TOOLBAR_SEARCH_TYPE.ALL;

    /**
     * Stays null until saveState runs; restoreState does nothing while it is null.
     */
    public ToolbarState savedState = null;

	/*
	 * 
	 * Controlli interfaccia
	 * 
	 */
    public Context context;
    public View rootView;
    public TextView titleView = null;
    public LinearLayout titleSearchContainer;
    
    public ImageView backButton;
    public ImageView cartButton;
    public ImageView hamburgerButton;
    public ImageView searchButton;
    public ImageView shareButton;
    public ImageView murettoHighscoreButton;
    public ImageView infoButton;
    public ImageView scanButton;
    public ImageView editButton;
    
    public LinearLayout searchContainer;
    public ViewExpander searchContainerController;
    
    public RelativeLayout subsearchContainer;
    public EditText searchEditText;
    public ImageView searchDeleteButton;
    
    public HMediumTextView allFilterButton;
    public HMediumTextView downloadedFilterButton;
	/*
	 * 
	 * Metodi pubblici
	 * 
	 */
    public ViewHeaderToolbar(Context context, AttributeSet attrs) {
    	super(context, attrs);
    
        this.context = context;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view, so rootView.findViewById and plain
        // findViewById search the same tree.
        rootView = inflater.inflate(R.layout.header_toolbar, this, true);
        
        titleSearchContainer = (LinearLayout)this.findViewById(R.id.toolbar_title_search_container);
        
        this.titleView = (TextView)rootView.findViewById(R.id.toolbar_title);
        
        backButton = (ImageView)rootView.findViewById(R.id.btn_back);
        setButtonClickListener(backButton, TOOLBAR_EVENT_TYPE.BACK);
        
        cartButton = (ImageView)rootView.findViewById(R.id.btn_cart);
        setButtonClickListener(cartButton, TOOLBAR_EVENT_TYPE.CART);
        
        hamburgerButton = (ImageView)rootView.findViewById(R.id.btn_sidemenu);
        setButtonClickListener(hamburgerButton, TOOLBAR_EVENT_TYPE.HAMBURGER);
        
        searchButton = (ImageView)rootView.findViewById(R.id.btn_search);
        setButtonClickListener(searchButton, TOOLBAR_EVENT_TYPE.SEARCH);
        
        shareButton = (ImageView)rootView.findViewById(R.id.btn_share);
        setButtonClickListener(shareButton, TOOLBAR_EVENT_TYPE.SHARE);
        
        murettoHighscoreButton = (ImageView)rootView.findViewById(R.id.btn_muretto_highscore);
        setButtonClickListener(murettoHighscoreButton, TOOLBAR_EVENT_TYPE.MURETTO_HIGHTSCORE);
        
        infoButton = (ImageView)rootView.findViewById(R.id.btn_info);
        setButtonClickListener(infoButton, TOOLBAR_EVENT_TYPE.INFO);
        
        scanButton = (ImageView)rootView.findViewById(R.id.btn_scan);
        setButtonClickListener(scanButton, TOOLBAR_EVENT_TYPE.SCAN);
        
        editButton = (ImageView)rootView.findViewById(R.id.btn_edit);
        setButtonClickListener(editButton, TOOLBAR_EVENT_TYPE.EDIT);
        
        searchContainer = (LinearLayout)rootView.findViewById(R.id.toolbar_search_container);
        subsearchContainer = (RelativeLayout)rootView.findViewById(R.id.toolbar_subsearch_container);
        // Applies the field's initial value of true, so the filter row starts visible.
        subsearchContainer.setVisibility(this.subsearchVisible ? VISIBLE : GONE);
        searchEditText = (EditText)findViewById(R.id.toolbar_search_text);
        // The watcher and the clear and filter listeners below get a reference to this toolbar.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        // In layout-editor preview the language lookup and custom typeface are skipped, and the
        // raw key is shown as the hint instead.
        if (isInEditMode()) {
        	searchEditText.setHint("label.collection.selector.search.hint");
		} else {
			searchEditText.setHint(LanguageManager.getInstance().translate("label.collection.selector.search.hint"));
		}    
        if (!isInEditMode()) {
        	searchEditText.setTypeface(HLightEditText.getCustomTypeface());
        }
        searchDeleteButton = (ImageView)findViewById(R.id.toolbar_search_delete);
        searchDeleteButton.setOnClickListener(new ClearTextListener(this));
        
        // searchTitle is resolved once here, so a later language change does not update it.
        if (isInEditMode()) {
        	this.searchTitle = "label.collection.selector.search.title";
		} else {
			this.searchTitle = LanguageManager.getInstance().translate("label.collection.selector.search.title");
		}        
        
        allFilterButton = (HMediumTextView)findViewById(R.id.album_filter_all);
        allFilterButton.setOnClickListener(new FilterAllListener(this));
        downloadedFilterButton = (HMediumTextView)findViewById(R.id.album_filter_downloaded);
        downloadedFilterButton.setOnClickListener(new FilterDownloadedListener(this));
        
        // Created last, after searchContainer has been looked up; toggleSearch uses it.
        this.searchContainerController = new ViewExpander(searchContainer); 
    }

    /*
     * 
     * Eventi (click)
     * 
     */
    public final void setButtonClickListener(View button, final TOOLBAR_EVENT_TYPE eventType) {
        // Null button or event type means no listener is attached and clicks do nothing.
        if (button == null || eventType == null) return;
        	
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // SEARCH toggles before broadcasting, so receivers see searchActive and the title
                // already switched.
                if (eventType == TOOLBAR_EVENT_TYPE.SEARCH) {
                	toggleSearch();                	
                }
				broadcastEvent(eventType);				
			}
        });
    }

    /*
     * 
     * Metodi di supporto UI
     * 
     */
    public void restoreState() {
    	// Order matters: back and hamburger each hide the other when made visible, so the saved
    	// pair is replayed in sequence. For example, saved back VISIBLE and hamburger GONE gives
    	// setBack(true), which hides the hamburger, then setHamburger(false), which keeps it
    	// hidden. setTitle runs last and updates both the title field and the text view.
    	if (this.savedState == null) return;
    	
    	this.setBackButtonVisible(this.savedState.backVisibility == View.VISIBLE);
    	this.setHamburgerButtonVisible(this.savedState.hamburgerVisibility == View.VISIBLE);    	
    	this.setTitleSearchVisible(this.savedState.titleContainerVisibility == View.VISIBLE);
    	this.setScanButtonVisible(this.savedState.scanVisibility == View.VISIBLE);
    	this.setEditButtonVisible(this.savedState.editVisibility == View.VISIBLE);
    	this.setShareButtonVisible(this.savedState.shareVisibility == View.VISIBLE);
    	this.setMurettoButtonVisible(this.savedState.murettoVisibility == View.VISIBLE);
    	this.setInfoButtonVisible(this.savedState.infoVisibility == View.VISIBLE);
    	this.setTitle(this.savedState.title);    
    }
    
    /**
     * Reads visibilities straight from the views without null checks, so it must run after
     * construction, once every button was found; the title comes from the field, not the text
     * view.
     */
    public void saveState() {
    	this.savedState = new ToolbarState();
    	this.savedState.backVisibility = this.backButton.getVisibility();
    	this.savedState.title = this.title;
    	this.savedState.hamburgerVisibility = this.hamburgerButton.getVisibility();
    	this.savedState.scanVisibility = this.scanButton.getVisibility();
    	this.savedState.editVisibility = this.editButton.getVisibility();
    	this.savedState.shareVisibility = this.shareButton.getVisibility();
    	this.savedState.murettoVisibility = this.murettoHighscoreButton.getVisibility();
    	this.savedState.infoVisibility = this.infoButton.getVisibility();
    	this.savedState.titleContainerVisibility = this.titleSearchContainer.getVisibility();
    }
    
	private void broadcastEvent(TOOLBAR_EVENT_TYPE eventType) {
        Intent intent= new Intent("TOOLBAR_EVENT_INTENT_FILTER");
        intent.putExtra("TOOLBAR_EVENT_TYPE_TAG", eventType);        
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Uses the same action as button events, so receivers tell search changes apart by the
	 * SEARCH_CHANGES value under TOOLBAR_EVENT_TYPE_TAG.
	 */
	public final void broadcastSearch(String text, TOOLBAR_SEARCH_TYPE type) {
        Intent intent= new Intent("TOOLBAR_EVENT_INTENT_FILTER");
        intent.putExtra("TOOLBAR_EVENT_TYPE_TAG", ViewHeaderToolbar.TOOLBAR_EVENT_TYPE.SEARCH_CHANGES);    
        intent.putExtra("TOOLBAR_SEARCH_CONTENT_TAG", text);
        intent.putExtra("TOOLBAR_SEARCH_TYPE_TAG", type);     
        
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);    	
    }
	
	/**
	 * Showing back forces the hamburger to GONE, but hiding back does not bring the hamburger
	 * back.
	 */
	public void setBackButtonVisible(boolean visible) {
		if (this.backButton != null) {
			this.backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			
			if(visible && this.hamburgerButton != null)
				this.hamburgerButton.setVisibility(View.GONE);
		}
	}
	
	public void setEditButtonVisible(boolean visible) {
		if (this.editButton != null) {
			this.editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * This mirrors setBackButtonVisible: showing the hamburger hides back, and hiding it leaves
	 * back unchanged.
	 */
	public void setHamburgerButtonVisible(boolean visible) {
		if (this.hamburgerButton != null) {
			this.hamburgerButton.setVisibility(visible ? View.VISIBLE : View.GONE);			
			if (visible && this.backButton != null)
				this.backButton.setVisibility(View.GONE);
		}
	}
	
	public TOOLBAR_SEARCH_TYPE getCurrentFilterType() {
		return this.currentFilterType;
	}
	
	public void setInfoButtonVisible(boolean visible) {
		if (this.infoButton != null) {
			this.infoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setMurettoButtonVisible(boolean visible) {
		if (this.murettoHighscoreButton != null) {
			this.murettoHighscoreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setScanButtonVisible(boolean visible) {
		if (this.scanButton != null) {
			this.scanButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setSearchButtonVisible(boolean visible) {
		if (this.searchButton != null) {
			this.searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setShareButtonVisible(boolean visible) {
		if (this.shareButton != null) {
			this.shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Enables or disables the action buttons (all but back and hamburger).
	 */
	public void setActionsEnabled(boolean enabled) {
		// Changes only enabled state, not visibility; hidden buttons stay hidden and null entries
		// are skipped.
		for (View button : new View[]{cartButton, searchButton, shareButton, murettoHighscoreButton, infoButton, scanButton, editButton}) {
			if (button != null) {
				button.setEnabled(enabled);
			}
		}
	}
	
	public void setSubsearchVisible(boolean visible) {
		// The flag is stored even when the container is null, so it still reflects the requested
		// state.
		this.subsearchVisible = visible;
		if (this.subsearchContainer != null)
			this.subsearchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleSearchVisible(boolean visible) {
		if (this.titleSearchContainer != null) {
			this.titleSearchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);			
		}
	}

	/**
	 * The page title field is left untouched while search is active, so collapsing restores it; a
	 * setTitle call during search puts the page title back on screen while searchActive stays
	 * true.
	 */
	public void toggleSearch() {
		if (this.searchActive) {
			this.searchContainerController.collapse();
			this.searchActive = false;
			this.titleView.setText(this.title);
		}
		else {
			this.searchContainerController.expand();
			this.searchActive = true;
			this.titleView.setText(this.searchTitle);			
		}
	}
	
	public void setCurrentFilterType(TOOLBAR_SEARCH_TYPE filterType) {
		// The field is stored first because setFilterType reads currentFilterType, not its
		// argument, to choose which button is selected.
		this.currentFilterType = filterType;
		this.setFilterType(filterType);
	}		
	
	public void setFilterType(TOOLBAR_SEARCH_TYPE filterType) {    	
		// Looks the filter buttons up by id on every call; exactly one of the two is selected for
		// either enum value.
		this.findViewById(R.id.album_filter_all).setSelected(this.currentFilterType == TOOLBAR_SEARCH_TYPE.ALL);
		this.findViewById(R.id.album_filter_downloaded).setSelected(this.currentFilterType == TOOLBAR_SEARCH_TYPE.DOWNLOADED);

		// Every filter change re-sends the stored searchText with the new type, even when the text
		// has not changed.
		this.broadcastSearch(this.searchText, filterType);
	}
	
	public void setTitle(String pageTitle) {
		// Stored so that toggleSearch and saveState can use the page title later.
		this.title = pageTitle;
		this.titleView.setText(pageTitle);
	}
}
