/*
 * Browses a catalog as a row of categories, a row of subcategories and a product list. Selections
 * set selectedCategoryId and selectedSubcategoryId, and loadContent turns them into a fetchItems
 * call. That call clears the affected lists, shows the loader and starts a two-step request
 * through ProductDownloadCallback and CategoryParseCallback. Those callbacks write into this
 * activity's public lists through the static parse methods and notify the adapters that onCreate
 * bound to the same lists. So onCreate must run before any fetch, and the list fields must not be
 * reassigned afterwards.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter;
import com.weltaren.collectors.missingStickers.TransactionHistory.MSTransactionHistory;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;

import app.stickers.adapter.CategoryAdapter;
import app.stickers.adapter.SubcategoryAdapter;
import app.network.ApiClient;
import app.country.Countries;
import app.toolbar.ViewExpander;
import app.stores.StoreAvailabilityCache;
import m.a.c_2;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;
import app.dialog.AlertDialogHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductListActivity extends BaseFragmentActivity implements CategoryAdapter.CategoryClickListener, SubcategoryAdapter.SubcategoryClickListener {
    public static final String TAG2 = ProductListActivity.class.getSimpleName();

    public CategoryAdapter  categoryAdapter;
    public RecyclerView categoryRecycler;

    public SubcategoryAdapter  subcategoryAdapter;
    public RecyclerView subcategoryRecycler;

    /**
     * Filled by parseCategories and shown by categoryAdapter; both refer to this same instance.
     */
    public List<Category> categories = new ArrayList<Category>();
    public List<Category> subcategories = new ArrayList<Category>();

    public ViewExpander loader;
    public LinearLayout subcategoryContainer;
    public TextView subcategoryTitle, productTitle;

    public String selectedCategoryId  = null;
    public String selectedSubcategoryId = null;

    /**
     * Shared with collectionAdapter; parseProducts rebuilds it in place so the adapter sees every
     * change.
     */
    public ArrayList<c_2> products;
    public ListView collectorSelectorList;
    public CollectionPagerAdapter collectionAdapter;
    public String catalogUrl = null;

    /**
     * Self reference that the callbacks reach as owner.activity.activity when showing dialogs.
     */
    public ProductListActivity activity = this;
    /**
     * Static, so the translated headers set in onCreate are shared by every instance of this
     * activity.
     */
    public static String categoriesHeader = null;
    public static String productsHeader = null;

    /**
     * Tracks whether the subcategory row is open, so loadContent expands it only on the change
     * from collapsed.
     */
    public boolean subcategoriesExpanded = false;

    /**
     * Chooses which lists fetchItems clears and which list CategoryParseCallback fills. CATEGORY
     * affects both rows, SUBCATEGORY only the subcategory row and PRODUCT neither row; products
     * are cleared and reparsed in every case.
     */
    public enum DOWNLOAD_TYPE{
        CATEGORY,
        SUBCATEGORY,
        PRODUCT
    }

    @Override
    public void onToolbarSearch(String query, ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE searchType) {
        // Applies the query to the product adapter and resets its filter mode to 0.
        this.collectionAdapter.setSearchQuery(query);
        this.collectionAdapter.setFilterMode(0);
    }

    /**
     * Clears the lists the request will refill, shows the loader and starts the configuration call
     * with catalogUrl. The item id travels inside the callback to the second request. The loader
     * is hidden later by a callback, or here if starting the request throws.
     */
    public final void fetchItems(String itemId, DOWNLOAD_TYPE type){
        final String finalItem = itemId;
        try {
            this.showCollectionLoader();
            if(type == DOWNLOAD_TYPE.CATEGORY) {
                this.categories.clear();
                subcategories.clear();
                this.categoryAdapter.dataSetNotifier.notifyChanged();
                this.subcategoryAdapter.dataSetNotifier.notifyChanged();
            }else if (type == DOWNLOAD_TYPE.SUBCATEGORY){
                subcategories.clear();
                this.subcategoryAdapter.dataSetNotifier.notifyChanged();
            }

            // Products are cleared for every type because CategoryParseCallback always reparses
            // them from the response.
            this.products.clear();
            this.collectionAdapter.notifyDataSetChanged();

            ApiClient.getInstance().loadConfig(catalogUrl, new ProductDownloadCallback(this, finalItem, type));
        }catch(Exception o){
            this.hideCollectionLoader();
        }
    }

    /**
     * Picks the fetch from the current selection. For example, with category "12" selected and no
     * subcategory it calls fetchItems("12", SUBCATEGORY). If subcategory "15" is also selected, it
     * calls fetchItems("15", PRODUCT). With no category, it requests the CATEGORY listing and
     * collapses the subcategory row.
     */
    public final void loadContent(){

        // A subcategory is only used together with a category, so an empty or null category drops
        // it.
        if(TextUtils.isEmpty(selectedCategoryId))
            selectedSubcategoryId = null;

        if(selectedCategoryId != null){

            // Expands only when the row was collapsed, so repeated selections do not re-run the
            // expansion.
            if(!subcategoriesExpanded) {
                this.loader.expand();
            }
            subcategoriesExpanded = true;
            if(TextUtils.isEmpty(selectedSubcategoryId))
                this.fetchItems(selectedCategoryId, DOWNLOAD_TYPE.SUBCATEGORY);
            else
                this.fetchItems(selectedSubcategoryId, DOWNLOAD_TYPE.PRODUCT);

        }else {
            this.fetchItems("4", DOWNLOAD_TYPE.CATEGORY);
            loader.collapse();
            subcategoriesExpanded = false;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clearing the subcategory means every category click restarts from that category's
        // subcategory list. If the adapter still reports a selected position after the toggle, the
        // clicked item's id becomes the category. Otherwise the category is cleared and
        // loadContent reloads the top level.
        if(this.categoryAdapter != null) {
            String selected = this.categoryAdapter.categories.get(position).entity_id;
            this.selectedSubcategoryId = null;

            this.categoryAdapter.toggleSelection(position);
            if(this.categoryAdapter.selectedPositions.size() > 0)
                this.selectedCategoryId = selected;
            else
                this.selectedCategoryId = null;
        }
        this.loadContent();
    }


    /**
     * Appends one Category for each complete set of label, entity_id and icon, matched
     * case-insensitively and in any order. For example,
     * <entity_id>7</entity_id><label>Cards</label><icon>c.png</icon> adds Category("7", "Cards",
     * "c.png") and resets the three values. A value from an item that lacks one field carries over
     * into the next item. On a parse or read error the stack trace is printed, and items already
     * added stay in the list.
     */
    public static void parseCategories(String xml, List<Category> list){
        String id = null, name= null, cover= null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader ( xml ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    // nextText leaves the parser on the matching END_TAG, so the next() at the
                    // loop's end moves past the element.
                    if(tag.equalsIgnoreCase("label")){
                        name = xpp.nextText();
                    }else if(tag.equalsIgnoreCase("entity_id")){
                        id = xpp.nextText();
                    }else if (tag.equalsIgnoreCase("icon")) {
                        cover = xpp.nextText();
                    }
                }

                // Checked after every event, so the Category is added as soon as the last of its
                // three fields is read.
                if(id != null && name != null && cover != null) {
                    list.add(new Category(id, name, cover));
                    id = name = cover = null;
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds activity.products from the response. Each product needs entity_id, name,
     * short_description, icon, full_image and price, yet only title, cover and entity_id are
     * stored, with full_image used as the cover. The values reset after each stored product. This
     * method hides the loader only when the whole document parses without error.
     */
    public static void parseProducts(ProductListActivity activity, String xml){
        String id = null, name = null, description = null, cover = null, price = null, list = null;
        try {
            activity.products.clear();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware( true );
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader ( xml ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if(tag.equalsIgnoreCase("entity_id")){
                        id = xpp.nextText();
                    }else if(tag.equalsIgnoreCase("name")){
                        name = xpp.nextText();
                    }else if (tag.equalsIgnoreCase("short_description")){
                        description = xpp.nextText();
                    }else if (tag.equalsIgnoreCase("icon")) {
                        list = xpp.nextText();
                    }else if (tag.equalsIgnoreCase("full_image")) {
                        cover = xpp.nextText();
                    }else if (tag.equalsIgnoreCase("price")) {
                        // Price comes from the first attribute of the price element, not its text,
                        // so a price element must carry at least one attribute.
                        price = xpp.getAttributeValue(0);
                    }
                }

                if(name != null && id != null && description != null && list != null && price != null && cover != null) {
                    try{
                        c_2 HashMap = new c_2();
                        HashMap.put("title", name);
                        HashMap.put("cover", cover);
                        HashMap.put("entity_id", id);

                        activity.products.add(HashMap);
                    }catch (Exception o){
                        o.getLocalizedMessage();
                    }
                    id = null;
                    name = null;
                    description = null;
                    list = null;
                    price = null;
                    cover = null;
                }
                eventType = xpp.next();
            }
            activity.hideCollectionLoader();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_category_list);


        categoriesHeader = LanguageManager.getInstance().translate("label.productlist.categories.header");
        productsHeader = LanguageManager.getInstance().translate("label.productlist.products.header");
        subcategoryTitle = (TextView)findViewById(R.id.subcategory_title);
        subcategoryTitle.setText(categoriesHeader);


        productTitle = (TextView)findViewById(R.id.product_title);
        productTitle.setText(productsHeader);

        // An optional requested_category extra preselects a category, so the first loadContent
        // fetches its subcategories instead of the top level.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.getString("requested_category")!= null){
                selectedCategoryId = bundle.getString("requested_category");
            }
        }


        this.active = false;
        // When loadOrdersFromPreferences returns true, MSTransactionHistory is opened on top with
        // request code 9992.
        if(loadOrdersFromPreferences())
        {
            final Intent intent = new Intent(getApplicationContext(), MSTransactionHistory.class);
            startActivityForResult(intent, 9992);
        }

        // Create an adapter to describe how the items are displayed.
        categoryAdapter = new CategoryAdapter(this, categories, this);

        categoryRecycler = (RecyclerView) findViewById(R.id.main_categoryList);

        // The orientation is then set to horizontal; RecyclerView.HORIZONTAL is 0, so
        // scrollToPosition starts the row at its first item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.scrollToPosition(RecyclerView.HORIZONTAL);

        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.dataSetNotifier.notifyChanged();

        // Reassigned before the subcategory adapter is built, so the adapter and the parse calls
        // share this instance; replacing it later would leave the adapter on a stale list.
        subcategories = new ArrayList<Category>();

        subcategoryRecycler = (RecyclerView) findViewById(R.id.main_subcategoryList);

        subcategoryAdapter = new SubcategoryAdapter(this, subcategories, this);

        LinearLayoutManager subcategorylayoutManager = new LinearLayoutManager(RecyclerView.VERTICAL, false);
        subcategorylayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        subcategorylayoutManager.scrollToPosition(RecyclerView.HORIZONTAL);

        subcategoryRecycler.setLayoutManager(subcategorylayoutManager);
        subcategoryRecycler.setHasFixedSize(true);
        subcategoryRecycler.setAdapter(subcategoryAdapter);
        subcategoryAdapter.dataSetNotifier.notifyChanged();

        subcategoryContainer = (LinearLayout)findViewById(R.id.subcategory_container);

        // Wraps the subcategory container; loadContent expands or collapses it through this
        // object.
        loader = new ViewExpander(subcategoryContainer);


        // Created before the adapter and before loadContent, because fetchItems and parseProducts
        // clear this list.
        products = new ArrayList<c_2>();
        this.collectorSelectorList = (ListView)this.findViewById(R.id.collector_selector_list);
        this.collectionAdapter = new CollectionPagerAdapter(
                products,
                this,
                false,
                CollectionPagerAdapter.ADAPTER_TYPE.MISSING_STICKER_BROWSER
        );
        this.collectorSelectorList.setAdapter(this.collectionAdapter);

        this.showCollectionLoader();

        // The catalog code depends on the selected country and current language. Without one, the
        // dialog below finishes the activity from either button.
        this.catalogUrl = StoreAvailabilityCache.getInstance().getAppCode(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
        if(this.catalogUrl == null) {
            AlertDialogHelper.showDialog(this.activity,
                    LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"),
                    getString(android.R.string.ok), "",
                    new Runnable() {
                @Override
                public void run() {
                    ProductListActivity.this.finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ProductListActivity.this.finish();
                }
            });
        }

        // Starts the first fetch, using any category preselected from the intent.
        this.loadContent();
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        //let's track the current screen
        AnalyticsTracker.trackScreen(this, "MSCategoryView");
        MyApplication.hideAds(this);

        this.hideSoftKeyboard();

    }

    @Override
    public void updateToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setTitle("button.missingstickerservice");
            this.toolbar.setBackButtonVisible(true);
            this.toolbar.setShareButtonVisible(true);
            this.toolbar.setSearchButtonVisible(true);
            this.toolbar.setSubsearchVisible(false);
        }
    }

    @Override
    public boolean shouldReloadCollection() {
        return  true;
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        // Returns an empty array, so this screen requests no floating button types.
        return  new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[]{
        };
    }
}
