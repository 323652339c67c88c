/*
 * Shows a screen where the user picks missing stickers of one product to buy, or edits a cart line
 * already chosen, and collects the album code, birth date and gender that the product asks for.
 * onCreate reads the product id (or the serialized CartItem in edit mode), wires the form widgets
 * to listeners, and starts ProductLoader. ProductLoader fetches the product in the background:
 * from the catalog API when editing, otherwise as JSON from shared preferences. Its onPostExecute
 * lays out the form from the product and fills the StickerListView. The list view then reports
 * selections back through the SelectionListener callbacks, which keep the remaining-items counter
 * up to date.
 */
package com.weltaren.collectors.missingStickers.PurchaseProcess;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.AddStickersList;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.collectors.xmlmodel.CartItem;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.collection.CollectionRepository;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import app.stickers.adapter.StickerListView;
import app.checkout.ui.AddStickerSubmitListener;
import app.checkout.ui.AlbumCodeInfoClickListener;
import app.checkout.ui.AutofillPromptCallback;
import app.checkout.ui.BirthDateClickListener;
import app.checkout.ui.GenderSelectionListener;
import app.checkout.ui.PaymentResult;
import app.network.ApiClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as the SelectionListener of its StickerListView, so selection changes, limit hits and
 * unknown codes typed by the user come back here as callbacks.
 */
public class MSAddStickerActivity extends BaseFragmentActivity implements AddStickersList.SelectionListener {

    public static final String TAG = MSAddStickerActivity.class.getSimpleName();
    /**
     * Read from the intent extra "product_id", or taken from the cart item's entity id in edit
     * mode; ProductLoader receives it as its only parameter.
     */
    public String productId = null;
    /**
     * Null until ProductLoader has a product; setGender does nothing while it is null.
     */
    public Product product = null;
    /**
     * Sticker labels shown by the LIST layout; onPostExecute appends the product's display list to
     * it, and buildStickerMap uses it as the map keys.
     */
    public ArrayList<String> displayedStickers = new ArrayList();
    private List<String> selectedStickers = new ArrayList();
    /**
     * True only when the product's album-code option has require == 1; the hint then gets a " *"
     * suffix.
     */
    public boolean albumCodeRequired = false;

    public ImageView thumbnailImage;
    public ImageView albumCodeHelp;
    public TextView counterStickersLeft;
    public TextView stickerLabel;
    public TextView addInstruction;
    public EditText dateOfBirthField;
    public TextView genderPlaceholder;
    public RadioButton femaleRadio;
    public RadioButton maleRadio;
    public Button purchaseButton;

    /**
     * Sticker codes the product offers, in the same order as displayedStickers; buildStickerMap
     * pairs the two lists by position.
     */
    public List<String> availableStickers = new ArrayList();
    public RelativeLayout albumCodeLayout;
    public EditText albumCodeField;

    /**
     * Holds the product's option code for the chosen gender, not the gender placeholder itself; it
     * stays empty until setGender matches a known value.
     */
    public String genderCode = "";
    /**
     * Maximum number of stickers for this product, 0 until onPostExecute reads it; the counter and
     * limit messages are computed from it.
     */
    public int maxFigurines = 0;
    public boolean initialized;

    /**
     * Assigned only by setBirthDate, so it stays null until a date is picked or restored from the
     * cart item.
     */
    public GregorianCalendar birthDate;

    public ImageView birthDateButton;

    /**
     * Non-null only in edit mode, when the intent carried a serialized CartItem; onPostExecute
     * then restores its stickers, album code, gender and birth date.
     */
    public CartItem cartItem;

    /**
     * Points to either the list or the grid widget, chosen by the product's add style in
     * onPostExecute; it is null before that.
     */
    public StickerListView stickerView;

    /**
     * Takes a zero-based Calendar month and shows it one-based: day 5, month 0 displays "5-1-"
     * followed by the year. It also stores the same day as a GregorianCalendar.
     */
    public static void setBirthDate(MSAddStickerActivity baseActivity, int mDay, int mMonth, int mYear)
    {
        baseActivity.dateOfBirthField.setText("" + mDay + "-" + (mMonth + 1) + "-" + mYear);
        baseActivity.birthDate = new GregorianCalendar(mYear, mMonth, mDay);
    }

    /**
     * Maps a gender placeholder to the loaded product's option code. Any other value, or a product
     * not loaded yet, leaves genderCode unchanged. The argument must be non-null, because a switch
     * on a null String throws a NullPointerException.
     */
    public static void setGender(MSAddStickerActivity baseActivity, String gender)
    {
        if (baseActivity.product != null)
        {
            switch (gender){
                case "###SESSO_F###" :
                    baseActivity.genderCode = baseActivity.product.getSesso_f_option_code();
                    break;

                case "###SESSO_M###" :
                    baseActivity.genderCode = baseActivity.product.getSesso_m_option_code();
                    break;

                default:
                    break;

            }
        }
    }



    /**
     * A non-empty term filters the sticker view; clearing the search clears the view's selection.
     * It needs stickerView, which onPostExecute assigns.
     */
    @Override
    public void onToolbarSearch(String searchTerm, ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE type) {
        if (!TextUtils.isEmpty(searchTerm)) {
            stickerView.setFilter(searchTerm);
        } else {
            stickerView.clearSelection();
        }
    }


    /**
     * Builds an insertion-ordered map from each displayed label to an entry holding its position
     * and the code at the same position in availableItems. For example, displayed [A, B],
     * available [a1, b1] and selected [B] give A→(0, a1, false) and B→(1, b1, true). With
     * onlySelected set, every entry is marked selected. availableItems must be at least as long as
     * displayedStickers, or get(index) throws. A repeated label maps to the index of its first
     * occurrence and keeps one key. Either list being null yields an empty map.
     */
    public final Map<String, StickerEntry> buildStickerMap(List<String> displayedStickers,
                                                      List<String> selectedItems, List<String> availableItems, boolean onlySelected){

        Map<String, StickerEntry> map = new LinkedHashMap<>();

        if(displayedStickers!=null && availableItems!=null){
            for(String ds: displayedStickers){
                StickerEntry item = new StickerEntry();
                int index = displayedStickers.indexOf(ds);
                String ai = availableItems.get(index);
                item.index = index;
                item.code  = ai;

                if(!onlySelected && (selectedItems == null || !selectedItems.contains(ds)))
                {
                    item.selected = false;
                }
                else
                {
                    item.selected = true;
                }

                map.put(ds, item);
            }
        }
        return map;
    }

    /**
     * One row of the sticker map: position in the displayed list, sticker code and whether it
     * starts selected.
     */
    public class StickerEntry{

        public Integer index = null;
        public String code = null;
        public boolean selected = false;

    }

    /**
     * Shows the generic error dialog with the given body only when isAssociation is true;
     * otherwise nothing is shown.
     */
    public final void showError(String body, boolean isAssociation){
        {
            if(isAssociation)
            {
                AlertDialogHelper.showDialog(this,
                        LanguageManager.getInstance().translate("alert.generic.error"),
                        body,
                        getString(android.R.string.ok), "", null, null);
            }

        }
    }

    /**
     * Fills the [MAX_PURCHASE_ITEMS] placeholder of the translated label with the count; with a
     * limit of 10 and 3 stickers picked, it shows 7.
     */
    public final void updateCounter(int itemsLeft){
        String counterLabel = LanguageManager.getInstance().translate("label.product.maxpurchase").replace("[MAX_PURCHASE_ITEMS]", String.valueOf(itemsLeft));
        counterStickersLeft.setText(counterLabel);
    }

    /**
     * The message always quotes maxFigurines, the limit read from the product, and does not use
     * the max argument.
     */
    @Override
    public void onLimitReached(int max) {
        String message = LanguageManager.getInstance().translate("label.productpurchase.validation.maxitems").replace("[MAX_PURCHASE_ITEMS]", String.valueOf(maxFigurines));
        AlertDialogHelper.showDialog(this,
                LanguageManager.getInstance().translate("alert.generic.error"),
                message,
                getString(android.R.string.ok), "", null, null);
    }

    /**
     * Both selection callbacks recompute the remaining count from the size of the current
     * selection, so the counter follows adds and removals alike.
     */
    @Override
    public void onSelectionChanged(Map<String, StickerEntry> displayedStickers, List<String> selectedItems) {
        int itemsLeft = maxFigurines - selectedItems.size();
        updateCounter(itemsLeft);
    }

    @Override
    public void onItemDeselected(Map.Entry<String, StickerEntry> sticker, int index, List<String> selectedItems) {
        int itemsLeft = maxFigurines - selectedItems.size();
        updateCounter(itemsLeft);
    }

    /**
     * Called by the sticker view when a code the user typed is not among the product's stickers.
     */
    @Override
    public void onCodeNotFound(String code) {
        AlertDialogHelper.showDialog(this,
                LanguageManager.getInstance().translate("alert.generic.error"),
                LanguageManager.getInstance().translate("label.productpurchase.validation.notavailable"),
                getString(android.R.string.ok), "", null, null);
    }

    /**
     * Reads the intent first, so that productId and cartItem are set before ProductLoader and the
     * collection lookup use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_missing_stickers);

        Intent intent = getIntent();
        if (intent != null) {

            Bundle extra = intent.getExtras();
            if (extra != null) {
                this.productId = extra.getString("product_id");
                // In edit mode the cart item's entity id replaces any product_id extra.
                boolean bUpdate = extra.getBoolean("EDIT_MODE_TAG", false);
                if (bUpdate) {
                    this.cartItem = (CartItem) extra.getSerializable("CartItem");
                    if (cartItem != null) {
                        this.productId = String.valueOf(cartItem.getEntityId());
                    }
                }
            }
        }


        showCollectionLoader();

        active = false;

        purchaseButton = (Button) findViewById(R.id.purchaseStickerButton);
        // Submitting is handled by AddStickerSubmitListener, which gets this activity and so can
        // read the fields filled in here.
        purchaseButton.setOnClickListener(new AddStickerSubmitListener(this));

        stickerLabel = (TextView) findViewById(R.id.sticker_label);
        addInstruction = (TextView) findViewById(R.id.add_instruction);
        thumbnailImage = (ImageView) findViewById(R.id.sticker_thumbnaile_image);
        counterStickersLeft = (TextView) findViewById(R.id.counter_sticker_left);
        albumCodeField = (EditText) findViewById(R.id.album_code_title);
        albumCodeHelp = (ImageView) findViewById(R.id.album_code_help);
        albumCodeHelp.setOnClickListener(new AlbumCodeInfoClickListener(this));
        albumCodeLayout = (RelativeLayout) findViewById(R.id.ll_album_code);

        dateOfBirthField = (EditText) findViewById(R.id.date_of_birth_placeholder);

        genderPlaceholder = (TextView) findViewById(R.id.gender_placeholder);

        maleRadio = (RadioButton)findViewById(R.id.radioM);
        maleRadio.setText(LanguageManager.getInstance().translate("label.gender.male"));
        femaleRadio = (RadioButton)findViewById(R.id.radioF);
        femaleRadio.setText(LanguageManager.getInstance().translate("label.gender.female"));
        RadioGroup genderSelection = (RadioGroup) findViewById(R.id.radioGroupGender);
        // The gender radio group reports changes through GenderSelectionListener; restoring a cart
        // item instead calls setGender directly.
        genderSelection.setOnCheckedChangeListener(new GenderSelectionListener(this));

        birthDateButton = (ImageView) findViewById(R.id.button_birth_date);
        birthDateButton.setOnClickListener(new BirthDateClickListener(this));


        hideSoftKeyboard();
        showCollectionLoader();


        // The loader gets the cart item so it can choose between the edit path (catalog API) and
        // the stored-preferences path.
        ProductLoader asyncTask = new ProductLoader();
        asyncTask.cartItem = this.cartItem;
        asyncTask.execute(new String[]{this.productId});

        // The collection lookup with AutofillPromptCallback runs only for a new purchase, not when
        // editing an existing cart line.
        if (this.cartItem == null) {
            if (this.productId != null) {
                CollectionRepository.findCollection(productId, new AutofillPromptCallback(this));
            }
        }

    }





    /**
     * Loads the Product off the main thread and then builds the form on the main thread. An
     * exception thrown while loading is kept in error for onPostExecute.
     */
    public class ProductLoader extends AsyncTask {

        public CartItem cartItem = null;
        public Exception error = null;

        @Override
        public Object doInBackground(Object[] params) {

            String productId = ((String[]) params)[0];
            Product product = null;
            try
            {
                //Se stiamo editando uno sticker
                if (cartItem != null) {

                    // The app code used for the config request depends on the selected country and
                    // the current language.
                    String prefCountry = Countries.getInstance().selectedCountry;
                    String prefLang = LanguageManager.getInstance().currentLanguage;
                    String appcode = StoreAvailabilityCache.getInstance().getAppCode(prefCountry, prefLang);

                    // The product is requested only after a non-empty config response; an empty
                    // one leaves product null.
                    String response = ApiClient.getInstance().fetchConfigSync(appcode);
                    if(!TextUtils.isEmpty(response)){
                        ApiClient client = ApiClient.getInstance();
                        String url = String.format("%s?control=catalog&action=product&params[id]=%s", client.getBaseUrl(), productId);

                        HttpPost post = new HttpPost(url);
                        response = client.executeSync(post, null, 1);
                        if (!TextUtils.isEmpty(response)) {
                            List<String> stickersInOrder = new ArrayList<>();
                            List<String> codiciOpz = new ArrayList<>();
                            List<String> availableStickers= new ArrayList<>();
                            List<String> selectedStickers= new ArrayList<>();
                            Order currentOrder = Order.get();
                            PaymentResult paymentResult = null;
                            XmlPullParser parser = null;
                            // The response is first scanned for status and text elements. These
                            // two values survive across parser events, so once both have been seen
                            // a PaymentResult is built and the response is not read as a product.
                            try {
                                parser = XmlPullParserFactory.newInstance().newPullParser();

                                parser.setInput(new StringReader(response));

                                int event = parser.getEventType();
                                String text = null;

                                String status = null;
                                while (event != XmlPullParser.END_DOCUMENT) {
                                    String name = null;
                                    switch (event) {
                                        case XmlPullParser.START_TAG:
                                            name = parser.getName();

                                            if(name.equalsIgnoreCase("status")){
                                                status = parser.nextText();
                                            }
                                            else if(name.equalsIgnoreCase("text")){
                                                text = parser.nextText();
                                            }
                                            break;
                                    }

                                    if(status!=null && text != null)
                                    {
                                        paymentResult = new PaymentResult(status, text);
                                    }

                                    event = parser.next();
                                }

                            } catch (XmlPullParserException e1) {
                                e1.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if(paymentResult == null){
                                product = Product.parsXMLForSticker(response, productId);
                            }
                        }
                    }
                }


                else {
                    // Without a cart item, the product comes from JSON stored under the "product"
                    // key in the default shared preferences, decoded with Gson.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
                    String productData = prefs.getString("product", "");
                    product = new Gson().fromJson(productData, Product.class);
                    // The outer product field is also set here, from the background thread, before
                    // onPostExecute assigns it again.
                    MSAddStickerActivity.this.product = product;
                }

            }
            catch (Exception e)
            {
                e.getLocalizedMessage();
                error = e;
            }

            return product;
        }

        @Override
        public void onPostExecute(Object o) {
            Product product = (Product)o;
            super.onPostExecute(product);
            // No product: hide the loader and leave the form as laid out, with no sticker view
            // set. If loading failed with an exception, an error dialog is shown.
            if (product == null) {
                hideCollectionLoader();
                if (error != null) {
                    showError(error.toString(), true);
                }
                return;
            }
            // The available codes and displayed labels are read before the layout choice, because
            // both branches below pass them to buildStickerMap.
            availableStickers = product.getAvailableStickers();
            product.getFigurine_codice_opzioni();
            displayedStickers.addAll(product.getDispFigurineList());
            // The birth date, gender and toolbar settings are driven by the loaded product, which
            // the activity holds from here on.
            MSAddStickerActivity.this.product = product;
            if(MSAddStickerActivity.this.product !=null)
            {

                // Birth date: when asked, the hint is the product's label with "(*)" appended if
                // required; when not asked, the whole row is hidden.
                if(MSAddStickerActivity.this.product.isBirthDayAsked())
                {
                    if(MSAddStickerActivity.this.product.isBirthDayRequired())
                    {
                        dateOfBirthField.setHint(String.format("%s (%s)", MSAddStickerActivity.this.product.getData_nacsita_option_label(), "*"));
                    }
                    else{
                        dateOfBirthField.setHint(MSAddStickerActivity.this.product.getData_nacsita_option_label());
                    }

                }
                else {
                    findViewById(R.id.ll_birth_day).setVisibility(View.GONE);
                }

                // Gender follows the same scheme as the birth date, with the label shown in the
                // placeholder text.
                if(MSAddStickerActivity.this.product.isGenderAsked()) {

                    if (MSAddStickerActivity.this.product.isGenderRequired()) {
                        genderPlaceholder.setText(String.format("%s (%s)", MSAddStickerActivity.this.product.getGender_option_label(), "*"));
                    } else {
                        genderPlaceholder.setText(MSAddStickerActivity.this.product.getGender_option_label());
                    }
                }
                else {
                    findViewById(R.id.ll_gender).setVisibility(View.GONE);
                }

                // In MATRIX style this turns off the toolbar search that updateToolbar switched
                // on.
                if(MSAddStickerActivity.this.product.getAddStyle() == Product.ADD_STYLE.MATRIX){
                    toolbar.setSearchButtonVisible(false);
                    toolbar.setSubsearchVisible(false);
                }

            }

            MSAddStickerActivity.this.product = product;

            // Only the value 1 makes the album code mandatory.
            albumCodeRequired = product.getCodice_album_option_require() == 1;
            maxFigurines = Integer.valueOf(product.getPnn_max_figurine());

            stickerLabel.setText(product.getName());

            ApiClient.loadImage(MSAddStickerActivity.this, product.getFullImage(), thumbnailImage);

            // LIST style keys the entries by the display labels; any other style uses the grid,
            // keyed by the available codes themselves. Both pre-select the product's requested
            // stickers and cap the selection at the product maximum.
            if(product.getAddStyle() == Product.ADD_STYLE.LIST)
            {

                addInstruction.setText(LanguageManager
                        .getInstance()
                        .translate("label.addstickers.add_instructions_list_view"));

                stickerView = (StickerListView)findViewById(R.id.list_add_sticker);
                findViewById(R.id.grid_add_sticker).setVisibility(View.GONE);
                findViewById(R.id.list_add_sticker).setVisibility(View.VISIBLE);
                stickerView.setItems(
                        buildStickerMap(
                                displayedStickers,
                                product.getRequestedStickers(),
                                availableStickers,
                                false
                        ),
                        MSAddStickerActivity.this,
                        Integer.valueOf(product.getPnn_max_figurine())
                );
            }
            else {
                addInstruction.setText(LanguageManager
                        .getInstance()
                        .translate("label.addstickers.add_instructions"));
                findViewById(R.id.list_add_sticker).setVisibility(View.GONE);
                findViewById(R.id.grid_add_sticker).setVisibility(View.VISIBLE);
                stickerView = (StickerListView)findViewById(R.id.grid_add_sticker);
                stickerView.setItems(
                        buildStickerMap(
                                availableStickers,
                                product.getRequestedStickers(),
                                availableStickers,
                                false
                        ),
                        MSAddStickerActivity.this,
                        Integer.valueOf(product.getPnn_max_figurine())
                );
            }

            // The counter starts at the full limit; the selection callbacks recompute it from the
            // selection size.
            updateCounter(maxFigurines);

            //decide if display album code
            if(product.getPnn_richiedi_codicealbum() != 0)
            {
                albumCodeLayout.setVisibility(View.VISIBLE);
                String albumHint = product.getCodice_album_option_label();
                String mandatoryFlag = albumCodeRequired ? " *" : "";
                String composedAlbumCode = product.getPnn_album_fixvalue();

                boolean hasPrefix = product.getIsPrefix();
                albumCodeField.setHint(hasPrefix
                        ? albumHint.concat("/").concat(composedAlbumCode).concat(mandatoryFlag)
                        : composedAlbumCode.concat("/").concat(albumHint).concat(mandatoryFlag));
            }
            else
            {
                albumCodeLayout.setVisibility(View.GONE);
            }

            // Edit mode: restores the cart line's choices after the sticker view exists, since
            // setSelectedByCode acts on it.
            if(cartItem!=null) {

                if (cartItem.getCards() != null) {

                    ArrayList<String> cardCodes = new ArrayList<>();
                    for (String sticker : cartItem.getCards()) {
                        cardCodes.add(sticker);
                    }

                    stickerView.setSelectedByCode(cardCodes);

                    if(!TextUtils.isEmpty(cartItem.getAlbumCode()) && MSAddStickerActivity.this.product != null) {
                        String albumPrefix = product.getPnn_album_fixvalue();
                        String albumCode = cartItem.getAlbumCode();

                        // A stored code such as "AB_123" with fixed value "AB" loses the "AB_"
                        // part and shows "123"; codes no longer than the fixed value are shown as
                        // stored.
                        if (!TextUtils.isEmpty(albumCode) &&
                                !TextUtils.isEmpty(albumPrefix) &&
                                albumCode.length() > albumPrefix.length()) {
                            try {
                                String value = albumPrefix.concat("_");
                                albumCode = albumCode.replace(value, "");
                            } catch (Exception ex) {
                                ex.getLocalizedMessage();
                            }
                        }

                        albumCodeField.setText(albumCode);
                    }

                    // setGender sets the option code, and the radio matching the stored
                    // placeholder is checked.
                    if(!TextUtils.isEmpty(cartItem.getGender()))
                    {
                        setGender(MSAddStickerActivity.this, cartItem.getGender());
                        maleRadio.setChecked(cartItem.getGender().equals("###SESSO_M###"));
                        femaleRadio.setChecked(cartItem.getGender().equals("###SESSO_F###"));
                    }

                    // The stored birthday is split into day, zero-based month and year so that
                    // setBirthDate can fill both the text field and birthDate.
                    if(cartItem.getFormattedBirthDay() != null)
                    {
                        GregorianCalendar ca = new GregorianCalendar();
                        ca.setTime(cartItem.getFormattedBirthDay());
                        int year = ca.get(Calendar.YEAR);
                        int month = ca.get(Calendar.MONTH);
                        int day = ca.get(Calendar.DAY_OF_MONTH);
                        setBirthDate(MSAddStickerActivity.this, day, month, year);
                    }
                }
            }


            // The loader is hidden only after all fields are filled, on the success path as well
            // as on the null-product path above.
            hideCollectionLoader();

        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the screen comes to the front, it is reported to analytics as
        // "MSAddStickersView".
        AnalyticsTracker.trackScreen(this, "MSAddStickersView");
    }



    /**
     * An empty array, so this screen requests no floating button types.
     */
    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
    }

    /**
     * Turns on back and title search for this screen; onPostExecute later hides the search button
     * for MATRIX products.
     */
    @Override
    public void updateToolbar() {
            toolbar.setTitle(LanguageManager.getInstance().translate("label.stickers.add.title.text"));
            syncCartSession();
            toolbar.setBackButtonVisible(true);
            toolbar.setTitleSearchVisible(true);
            toolbar.setSearchButtonVisible(true);
            toolbar.setSubsearchVisible(false);
    }

    /**
     * Always true for this screen.
     */
    @Override
    public boolean shouldReloadCollection() {
        return true;
    }



}
