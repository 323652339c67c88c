/*
 * Online store screen that shows a horizontal strip of categories and a list of products for the
 * chosen category. onCreate resolves a store code from the selected country and language. With no
 * code it shows an error dialog; otherwise it takes the categories from the application cache or
 * requests them with ProductDetailCallback. bindCategories filters the categories, picks the
 * selection (intent extra first, else the first category), scrolls the strip once and requests
 * that category's products through StoreProductListCallback; onItemClick repeats the request for a
 * tapped category. parseProducts turns product XML into records, and the toolbar search narrows
 * the adapter by title or description.
 */
package com.weltaren.collectors.storeOnline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.checkout.ui.CartHelper;
import app.country.Countries;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import m.a.c_2;
import app.network.ApiClient;
import app.push.PushNotificationActivity;
import app.stickers.adapter.CategoryAdapter;
import app.store.listeners.ProductDetailCallback;
import app.store.listeners.StoreProductCallback;
import app.store.listeners.StoreProductListCallback;
import app.store.listeners.StoreProductListTask;
import app.store.listeners.StoreProductRefreshTask;
import app.stores.StoreAvailabilityCache;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Category;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.common.data.Collection;
import com.weltaren.common.netcache.PaniniCDNImageView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StoreOnlineProductListActivity extends PushNotificationActivity implements CategoryAdapter.CategoryClickListener {
    public static final String TAG3 = StoreOnlineProductListActivity.class.getSimpleName();

    /**
     * Comes from the "PRODUCT_ID_TAG" extra. When that is empty, bindCategories falls back to the
     * first category, and onItemClick replaces it on each tap.
     */
    public String selectedCategoryId = null;
    public String searchText = null;
    public ListView productList = null;
    public ArrayList<c_2> products = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public ProductAdapter productAdapter = null;
    public String storeUrl = null;
    /**
     * Lets bindCategories scroll the category strip only on its first run, so later rebinds keep
     * the user's scroll position.
     */
    public boolean initialScrollDone = false;

    @Override
    public void goToCart() {
        openCart();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_online);

        final Bundle bundle = getIntent().getExtras();
        // The key is checked first so that an intent without it leaves selectedCategoryId null.
        if(bundle != null && bundle.get("PRODUCT_ID_TAG") != null) {
            selectedCategoryId = bundle.getString("PRODUCT_ID_TAG");
        }

        productList = (ListView)findViewById(R.id.store_online_list);
        // The adapter starts with an empty product list, so nothing is shown until it is filled.
        productAdapter = new ProductAdapter(new ArrayList<c_2>(), this);
        productList.setAdapter(productAdapter);

        // Kept in a field because onItemClick reuses it for every category request.
        storeUrl = StoreAvailabilityCache.getInstance().getAppCode(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);

		// Categories
        categoryAdapter = new CategoryAdapter(this,categories, this);
        categoryList = (RecyclerView) findViewById(R.id.main_categoryList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(1, false);
        // Makes the category strip scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setHasFixedSize(true);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        try {
            final String storeUrl = StoreAvailabilityCache.getInstance().getAppCode(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
            // Without a store code for this country and language, no categories are loaded; the
            // dialog receives the two store tasks as its actions.
            if(storeUrl == null) {
                AlertDialogHelper.showDialog(this, LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"), getString(android.R.string.ok), "", new StoreProductListTask(this), new StoreProductRefreshTask(this));
            } else {
                // A cached category list skips the config request; otherwise ProductDetailCallback
                // gets the store code to continue with.
                List<Category> cachedCategories = MyApplication.getCachedCategories();
                if(cachedCategories == null) {
                    ApiClient.getInstance().loadConfig(storeUrl, new ProductDetailCallback(this, storeUrl));
                } else {
                    bindCategories(cachedCategories, storeUrl);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        active = false;
	}

    @Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, "StoreView");
	}

    @Override
    public void updateToolbar() {
        if(toolbar != null) {
            toolbar.setTitle(LanguageManager.getInstance().translate("label.online.store.list.title"));
            toolbar.setSearchButtonVisible(true);
            toolbar.setSubsearchVisible(false);
            toolbar.setBackButtonVisible(true);
            // Runs only when a toolbar exists, together with the title and button setup.
            syncCartSession();
        }
    }

    @Override
    public boolean shouldReloadCollection() {
        return true;
    }
    
    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
    	// An empty array means this screen shows no floating buttons.
    	return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[]{};
    }

    @Override
    public void onToolbarSearch(String query, ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE type) {
        // Filtering always starts again from allProducts, so both narrowing and widening the query
        // work, and an empty query brings back the full list.
        searchText = query;
        productAdapter.filterText = query;
        productAdapter.visibleProducts = productAdapter.filterProducts(productAdapter.allProducts);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing happens if the layout has no message view. With products the message is cleared and
     * hidden; otherwise the translated no-products text is shown.
     */
    public static void showEmptyMessage(StoreOnlineProductListActivity activity, boolean hasProducts) {
        TextView message = (TextView) activity.findViewById(R.id.store_online_message);
        if(message != null) {
            if(hasProducts) {
                message.setText("");
                message.setVisibility(View.GONE);
            } else {
                // No products available message
                message.setText(LanguageManager.getInstance().translate("label.store.no_product_available.title"));
                message.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Streams through the XML and fills the values of the current product tag by tag. After every
     * parser event, once all nine required values (name, id, description, image, price, years,
     * salable, stock, minimum quantity) are non-null, one record is built and the values are
     * reset. The list is cleared first, so if parsing fails part way it keeps only the products
     * added before the error.
     */
    public static void parseProducts(StoreOnlineProductListActivity activity, String xml, ArrayList<c_2> products) {
        try {
            products.clear();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();

            String name = null;
            String id = null;
            String img = null;
            String description = null;
            String price = null;
            String price_special = null;
            String in_stock = null;
            String is_salable = null;
            String years = null;
            String min_sale_qty = null;
            boolean is_option = false;
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // While inside an options element every start tag is ignored, so names or
                        // prices nested there cannot overwrite the product's own values.
                        if(!is_option) {
                            final String tagName = parser.getName();
                            if(tagName.equalsIgnoreCase("entity_id")) {
                                id = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("name")) {
                                name = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("short_description")) {
                                description = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("full_image")) {
                                img = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("price")) {
                                // The price prefers the formatted_value attribute and falls back
                                // to regular when that is missing or empty; the special price is
                                // read either way and stays optional.
                                price = parser.getAttributeValue(null, "formatted_value");
                                if(TextUtils.isEmpty(price)) {
                                    price = parser.getAttributeValue(null, "regular");
                                }
                                price_special = parser.getAttributeValue(null, "special");
                            // Years
                            } else if(tagName.equals("pnn_anno_pubblicazione")) {
                                years = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("in_stock")) {
                                in_stock = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("is_salable")) {
                                is_salable = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("min_sale_qty")) {
                                min_sale_qty = parser.nextText();
                            } else if(tagName.equalsIgnoreCase("options")) {
                                is_option = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("options")) {
                            is_option = false;
                        }
                        break;
                    default:
                        break;
                }
                // The check runs after every event, so a record is emitted as soon as its last
                // required value arrives, and tags that follow start the next product.
                if(name != null && id != null && description != null && img != null && price != null && years != null && is_salable != null && in_stock != null && min_sale_qty != null) {
                    try {
                        // A product is kept only when both values are positive integers. For
                        // example, is_salable "1" with in_stock "0" is dropped, and non-numeric
                        // text throws, is caught and is dropped too; either way the values are
                        // reset below.
                        if(Integer.valueOf(is_salable) > 0 && Integer.valueOf(in_stock) > 0) {
                            c_2 product = new c_2();
                            product.put("title", name);
                            product.put("cover", img);
                            product.put("entity_id", id);
                            product.put("price", price);
                            if(price_special != null) {
                                product.put("price_special", price_special);
                            }
                            product.put("year", years);
                            product.put("short_description", description);
                            product.put("min_sale_qty", min_sale_qty);
                            products.add(product);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    // Resetting here, including the optional special price, keeps one product's
                    // values from carrying into the next.
                    name = id = description = img = price = years = is_salable = in_stock = min_sale_qty = price_special = null;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
    /**
     * Holds the row's child views, looked up once when the row is inflated and reused when the row
     * is recycled.
     */
    public static class ProductViewHolder {
        public PaniniCDNImageView image;
        public ImageView detailButton;
        public Button addButton;
        public TextView title;
        public TextView price;
        public TextView fullPrice;
        public TextView years;
        public TextView description;
    }

    /**
     * allProducts is the source list and visibleProducts is what the list shows; getCount, getItem
     * and getView read only visibleProducts.
     */
    public class ProductAdapter extends BaseAdapter {

        public ArrayList<c_2> allProducts;
        public ArrayList<c_2> visibleProducts;
        public String filterText = null;

        /**
         * A null list gives a new empty list. An empty filter returns the same list passed in, so
         * visibleProducts then refers to allProducts. Otherwise the match is a case-insensitive
         * substring test on the title or short description, so the filter "gold" keeps a product
         * titled "Golden Album".
         */
        public final ArrayList<c_2> filterProducts(ArrayList<c_2> products) {
            if(products == null) {
                return new ArrayList<>();
            }
            ArrayList<c_2> filteredProducts = new ArrayList<>();

            if(TextUtils.isEmpty(filterText)) {
                return products;
            }

            for(c_2 product : products) {
                String title = Collection.getTitleOf(product).toLowerCase();
                String description = product != null && product.map.containsKey("short_description") ? product.getString("short_description") : "";
                description = description.toLowerCase();
                if(title.contains(filterText.toLowerCase()) || description.contains(filterText.toLowerCase()) ) {
                    filteredProducts.add(product);
                }
            }
            return filteredProducts;
        }

        @Override
        public int getCount() {
            return visibleProducts != null ? visibleProducts.size() : 0;
        }
        @Override
        public Object getItem(int i) {
            return visibleProducts != null ? visibleProducts.get(i) : null;
        }
        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids follow the current filtered order.
            return i;
        }

        public LayoutInflater	inflater = null;
        public ProductAdapter(ArrayList<c_2> products, Activity activity){
            allProducts = products;
            visibleProducts = filterProducts(products);
            inflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // Rows are inflated only when there is no recycled view; recycled rows take their
            // holder from the tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.store_oline_list_item, null);
                holder = new ProductViewHolder();
                holder.image = (PaniniCDNImageView) convertView.findViewById(R.id.store_online_element_list_image);
                holder.title = (TextView) convertView.findViewById(R.id.store_online_element_list_title);
                holder.price = (TextView) convertView.findViewById(R.id.store_online_element_list_price);
                holder.fullPrice = (TextView) convertView.findViewById(R.id.store_online_element_list_full_price);
                holder.years = (TextView) convertView.findViewById(R.id.store_online_element_list_years_data);
                holder.detailButton = (ImageView) convertView.findViewById(R.id.store_online_element_list_btn_detail);
                holder.addButton = (Button) convertView.findViewById(R.id.store_online_element_list_btn_add_to_cart);
                holder.description = (TextView) convertView.findViewById(R.id.store_online_element_list_description);
                convertView.setTag(holder);
            }
            else{
                holder = (ProductViewHolder) convertView.getTag();
            }

            final c_2 product = visibleProducts.get(position);
            if(product != null) {
                holder.title.setText(product.get("title") != null ? product.get("title").toString() : "");

                // With a special price, the regular price is shown struck through and the special
                // price becomes the main price; without one, the struck-through view is cleared
                // and hidden. Both branches set every field because a recycled row still holds the
                // previous product's values.
                if(product.map.containsKey("price_special")) {
                    holder.fullPrice.setVisibility(View.VISIBLE);
                    holder.fullPrice.setText(product.get("price") != null ? product.get("price").toString() : "");
                    holder.fullPrice.setPaintFlags(holder.fullPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.price.setText(product.get("price_special") != null ? product.get("price_special").toString() : "");
                } else {
                    holder.fullPrice.setText("");
                    holder.fullPrice.setVisibility(View.GONE);
                    holder.price.setText(product.get("price") != null ? product.get("price").toString() : "");
                }

                String imageUrl = product.get("cover") != null ? product.get("cover").toString() : null;
                // Plain http cover URLs are rebuilt as https on a fixed host, keeping the path and
                // query; other URLs are used as they are.
                if (imageUrl != null && imageUrl.startsWith("http://")){
                    Uri uri = Uri.parse(imageUrl);
                    imageUrl = uri.buildUpon()
                            .authority("cdn62.media.example")
                            .scheme("https")
                            .build().toString();
                }
                // Without a cover URL no image load is started.
                if(imageUrl != null) {
                    holder.image.setImageUrl(imageUrl);
                }
                holder.years.setText(product.get("year") != null ? product.get("year").toString() : "");
                holder.description.setText(product.get("short_description") != null ? product.get("short_description").toString() : "");

                // The id and minimum quantity are read once here for both button handlers; missing
                // values become empty strings.
                final String productId = product.get("entity_id") != null ? product.get("entity_id").toString() : "";
                final String quantity = product.get("min_sale_qty") != null ? product.get("min_sale_qty").toString() : "";

                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loader is shown before submitting. If the quantity is not an
                        // integer, for example the empty string, Integer.valueOf throws and the
                        // loader is hidden again.
                        showCollectionLoader();
                        final c_2 cart = new c_2();
                        try {
                            CartHelper.submitCart(cart, productId, Integer.valueOf(quantity), new StoreProductCallback(StoreOnlineProductListActivity.this));
                        } catch (Exception e) {
                            hideCollectionLoader();
                            e.getLocalizedMessage();
                        }
                    }
                });
                holder.detailButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        try{
                            // The detail screen receives the product's entity id under the
                            // "product_id" extra.
                            Intent intent = new Intent(StoreOnlineProductListActivity.this, GenericProductActivity.class);
                            intent.putExtra("product_id", productId);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Called with the categories from the cache or the loaded config. It filters them, resets and
     * sets the selection, scrolls once and then starts the product request for the selected
     * category.
     */
    public final void bindCategories(List<Category> categories, final String storeUrl) {
        // Leave out the category with id 4
        ArrayList<Category> filteredCategories = new ArrayList<>();
        try {
            for(Category category : categories) {
                // If reading an id throws, filtering stops and only the categories collected so
                // far are kept.
                if(!category.getEntity_id().equals("4")) {
                    filteredCategories.add(category);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        categories = filteredCategories;

        this.categories = categories;
        categoryAdapter.categories = categories;
        // A fresh SparseBooleanArray clears earlier selections, so after toggleSelection only one
        // category is marked.
        categoryAdapter.selectedPositions = new SparseBooleanArray();
        categoryAdapter.notifyDataSetChanged();

        String id = null;
        // A category passed in the intent takes precedence; otherwise the first remaining category
        // is selected, and an empty list leaves the id null.
        if(!TextUtils.isEmpty(selectedCategoryId)) {
            id = selectedCategoryId;
        } else if(categories !=null && !categories.isEmpty()){
            id = categories.get(0).getEntity_id();
        }

        selectedCategoryId = id;
        int position = 0;

        List<Category> cats = this.categories;
        // Finds the selected id's index in the strip; for ids "1", "5", "7" and selection "5" the
        // loop stops with position 1.
        if(!TextUtils.isEmpty(selectedCategoryId) && cats != null) {
            for(Category category : cats) {
                if(category.getEntity_id().equals(selectedCategoryId)) {
                    break;
                }
                position++;
            }
        }

        categoryAdapter.toggleSelection(position);
        if(!initialScrollDone) {
            categoryList.getLayoutManager().scrollToPosition(position);
        }
        initialScrollDone = true;

        String sId = selectedCategoryId;

        try {
            showCollectionLoader();
            // The loader is hidden here only if starting the request throws.
            ApiClient.getInstance().loadConfig(storeUrl, new StoreProductListCallback(this, sId));
        } catch (Exception e) {
            hideCollectionLoader();
        }
    }

    public CategoryAdapter categoryAdapter;
    public RecyclerView categoryList;

    /**
     * Tapping a category selects it and requests its products with the store code saved in
     * onCreate.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(categoryAdapter != null) {
            selectedCategoryId = categoryAdapter.categories.get(position).entity_id;
            categoryAdapter.toggleSelection(position);

            String sId = selectedCategoryId;
            String storeUrl = this.storeUrl;

            try {
                showCollectionLoader();
                ApiClient.getInstance().loadConfig(storeUrl, new StoreProductListCallback(this, sId));
            } catch (Exception e) {
                hideCollectionLoader();
            }

        }
    }
}
