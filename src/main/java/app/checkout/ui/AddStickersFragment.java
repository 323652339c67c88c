/*
 * Lets the user choose stickers to buy for one product and fills in the album code, date of birth
 * and gender fields that the product asks for. There are two ways to choose: tapping tiles in a
 * grid of the product's display list, or typing sticker IDs that are checked and then shown in the
 * grid. The product comes from JSON in the default SharedPreferences and is read in both onCreate
 * and onResume, so onCreateView and onResume can rely on it. The static remainingPurchases count
 * is shared by every instance and is recomputed as the product maximum minus the requested count.
 * submitCart starts the cart request chain that ItemLookupCallback continues.
 */
package app.checkout.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.common.netcache.PaniniCDNImageView;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.http.client.methods.HttpPost;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.collection.CollectionRepository;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import m.a.c_2;
import app.network.ApiClient;

/**
 * Implements OnItemClickListener so that, in list mode, grid taps reach onItemClick.
 */
public class AddStickersFragment
	extends Fragment
	implements AdapterView.OnItemClickListener
{
	/**
	 * Holds the view references that onResume looks up. Each field stays null until onResume runs
	 * with a view. Fields for a branch that was not taken also stay null; for example,
	 * stickerIdInput and addButton are never set in list mode.
	 */
	public static class ViewCache
	{
		public PaniniCDNImageView thumbnail;
		public TextView stickerLabel;
		public TextView counterLabel;
		public EditText albumCodeInput;
		public TextView albumCodePrefix;
		public TextView albumCodePostfix;
		public TextView dobPlaceholder;
		public TextView genderPlaceholder;
		public EditText stickerIdInput;
		public View addButton;
		public View addCardButton;
		public TextView albumCodeTitle;
		public TextView albumCodeHelp;
		public TextView dobTitle;
		public TextView addInstruction;
		public TextView genderTitle;
		public LinearLayout albumCodeLayout;
	}

	/**
	 * Each instance has its own set of view references, which onResume fills.
	 */
	public final AddStickersFragment.ViewCache views = new AddStickersFragment.ViewCache();
	/**
	 * Static, so the value is shared across fragment instances and outlives any one of them.
	 * toggleSticker and updateRemainingCount set it to the maximum minus the requested count (max
	 * "5" with 2 requested gives 3). onResume's fallback branch resets it to the maximum.
	 */
	public static int remainingPurchases;

	/**
	 * Day, month and year of the chosen birth date. The month is zero-based, as GregorianCalendar
	 * expects. A zero day or year means no date is set.
	 */
	public int dobDay = 0;
	public int dobMonth = 0;
	public int dobYear = 0;
	/**
	 * onResume sets genderSelected and isMale to 1 when a gender was restored; isMale is set only
	 * for "M", ignoring case.
	 */
	public int genderSelected = 0;
	public int isMale = 0;
	public String gender = null;
	public WrapContentGridView stickerGrid;
	public StickerIdAdapter stickerAdapter;
	/**
	 * The chosen sticker IDs. In typed mode this same list backs the grid adapter.
	 */
	public ArrayList<String> requestedStickers = new ArrayList<String>();
	/**
	 * In list mode, a grid position indexes into this list.
	 */
	public ArrayList<String> figurineList = new ArrayList<String>();
	public String productId;
	public Product product;
	public GregorianCalendar dateOfBirth;
	public boolean awaitingCartLoad = false;
	public boolean cartBusy = false;
	/**
	 * Holds a saved album code from onCreate until onResume can put it in the input field. It is
	 * then cleared so a later resume does not overwrite the user's edits.
	 */
	private String restoredAlbumCode;

	/**
	 * Finds the grid child for an ID by subtracting the first visible position from its list
	 * index. For example, index 12 with first visible position 10 gives child 2. Only visible
	 * tiles toggle; for any other ID nothing changes, not even the counter. A selected ID is
	 * removed. An unselected ID is added only while remainingPurchases is above 0 and the product
	 * has available stickers; otherwise the max-items alert shows when alert is true.
	 */
	public final void toggleSticker(String id, boolean alert)
	{
		// With no view there are no grid children to update.
		if (this.getView() == null) return;

		int index = this.figurineList.indexOf(id);
		index -= this.stickerGrid.getFirstVisiblePosition();

		if ((index < this.stickerGrid.getChildCount()) && (index >= 0))
		{
			View v = this.stickerGrid.getChildAt(index);

			if (this.requestedStickers.contains(id))
			{
				this.requestedStickers.remove(id);
				v.findViewById(R.id.icon_image_background).setBackgroundColor(Color.WHITE);
				v.findViewById(R.id.selection_tick).setVisibility(View.INVISIBLE);
			}
			else if (remainingPurchases > 0)
			{
				if (this.product.getAvailableStickers().size() != 0)
				{
					this.requestedStickers.add(id);
					v.findViewById(R.id.icon_image_background).setBackgroundColor(getResources().getColor(R.color.panini_highlighted_color));
					v.findViewById(R.id.selection_tick).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				String msg = LanguageManager.getInstance().translate("label.productpurchase.validation.maxitems");
				msg = msg.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(product.getPnn_max_figurine()));

				if(alert) AlertDialogHelper.showDialog(getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), msg, AddStickersFragment.this.getString(android.R.string.ok), "", null, null);
			}

			// Runs after every visible tap, including rejected ones. Integer.valueOf throws
			// NumberFormatException if the maximum string is not numeric.
			remainingPurchases = Integer.valueOf(this.product.getPnn_max_figurine()) - this.requestedStickers.size();
			String text = LanguageManager.getInstance().translate("label.product.maxpurchase");
			text = text.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(remainingPurchases));
			views.counterLabel.setText(text);
		}
	}

	/**
	 * Shared error path for the cart callbacks: it hides the activity's loader and clears
	 * awaitingCartLoad before showing the dialog.
	 */
	public static void showError(AddStickersFragment fragment, String title, String message)
	{
		fragment.getActivity().findViewById(R.id.collection_spinning_loader).setVisibility(View.GONE);
		fragment.awaitingCartLoad = false;

		AlertDialogHelper.showDialog(fragment.getActivity(), title, message, fragment.getString(android.R.string.ok), "", null, null);
	}

	/**
	 * Accepts only characters 32 through 254, and an empty string passes. "A1" passes; a tab (9)
	 * or a character of 255 or above fails.
	 */
	public static boolean isPrintableInput(String toCheck)
	{
		int count = toCheck.length();

		for (int i = 0; i < count; ++i)
		{
			char c = toCheck.charAt(i);

			if (c >= 255 || c < 32) return false;
		}

		return true;
	}

	/**
	 * Needs product JSON saved under the "product" key. Stored requested stickers are appended to
	 * the current list, not put in its place.
	 */
	public final void loadProduct()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
		product = new Gson().fromJson(prefs.getString("product", ""), Product.class);

		if ((product.getRequestedStickers() != null) && (product.getRequestedStickers().size() != 0)) this.requestedStickers.addAll(product.getRequestedStickers());

    }

	/**
	 * Needs views.dobPlaceholder, so it works only after onResume has bound it. The month is
	 * zero-based, so the display adds 1: month 0 shows as 1.
	 */
	public final void setDateOfBirth(int day, int month, int year)
	{
		views.dobPlaceholder.setText(day + "-" + (month + 1) + "-" + year);
		dobDay = day;
		dobMonth = month;
		dobYear = year;

		this.dateOfBirth = new GregorianCalendar(year, month, day);
	}

	/**
	 * from is the number of requested stickers. The adapter is refreshed here only when the count
	 * reaches zero.
	 */
	public void updateRemainingCount(int from)
	{
		AddStickersFragment.remainingPurchases = (Integer.valueOf(this.product.getPnn_max_figurine()) - from);
		String text = LanguageManager.getInstance().translate("label.product.maxpurchase");
		text = text.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(AddStickersFragment.remainingPurchases));
		views.counterLabel.setText(text);

		if (AddStickersFragment.remainingPurchases == 0) this.stickerAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs four checks in turn: printable, not already requested (ignoring case), present in the
	 * available list (ignoring case), and remainingPurchases above 0. Each failed check can show
	 * its own alert, so one input can raise more than one dialog. The ID is added, exactly as
	 * typed, only when every check passes. Null or empty input does nothing. With an empty
	 * available list stickerValid stays false, so nothing is added and no alert appears.
	 */
	public static void validateAndAddSticker(AddStickersFragment fragment, String stickerId, boolean showAlert, boolean updateGrid)
    {
        if (stickerId != null && stickerId.length() != 0)
        {
            boolean printable = isPrintableInput(stickerId);

            if (! printable)
            {
                if (showAlert)
                {
                    String title = LanguageManager.getInstance().translate("alert.generic.error");
                    String msg = LanguageManager.getInstance().translate("text.input.invalid");

                    AlertDialogHelper.showDialog(fragment.getActivity(), title, msg, "Ok", "", null, null);
                }
            }
            else
            {
                boolean notDuplicate = true;

                if ((fragment.requestedStickers.size() != 0) && printable)
                {
                    boolean isAdded = false; // Check string is already added or not.
                    int i = 0;

                    for (i = 0; i < fragment.requestedStickers.size() && ! isAdded; i++)
                    {
                        if (stickerId.equalsIgnoreCase(fragment.requestedStickers.get(i)))
                        {
                            isAdded = true;

                            if (showAlert)
                            {
                                AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.duplicate"), fragment.getString(android.R.string.ok), "", null, null);
                            }
                        }
                    }

                    notDuplicate = ! isAdded;
                }

                boolean stickerValid = false;

                if ((fragment.product.getAvailableStickers().size() != 0) && printable) // Check string added included in valid sticker list or not.
                {
                    for (int i = 0; i < fragment.product.getAvailableStickers().size(); i++)
                    {
                        if (stickerId.equalsIgnoreCase(fragment.product.getAvailableStickers().get(i)))
                        {
                            stickerValid = true;

                            break;
                        }
                    }

                    if (! stickerValid && showAlert)
                    {
                        AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), LanguageManager.getInstance().translate("label.productpurchase.validation.notavailable"), fragment.getString(android.R.string.ok), "", null, null);
                    }
                }

                boolean purchasable = true;

                // A non-zero count minus 1 is non-negative only when the count is positive, so a
                // negative count falls to the else branch and is rejected with the max-items
                // alert.
                if (AddStickersFragment.remainingPurchases != 0) // Check this sticker is available for purchase or not.
                {
                    if ((AddStickersFragment.remainingPurchases - 1) >= 0)
                    {
                        purchasable = true;
                    }
                    else
                    {
                        purchasable = false;

                        String msg = LanguageManager.getInstance().translate("label.productpurchase.validation.maxitems");
                        msg = msg.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(fragment.product.getPnn_max_figurine()));

                        if (showAlert) AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), msg, fragment.getString(android.R.string.ok), "", null, null);

                    }
                }
                else
                {
                    purchasable = false;

                    String msg = LanguageManager.getInstance().translate("label.productpurchase.validation.maxitems");
                    msg = msg.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(fragment.product.getPnn_max_figurine()));

                    if (showAlert) AlertDialogHelper.showDialog(fragment.getActivity(), LanguageManager.getInstance().translate("alert.generic.error"), msg, fragment.getString(android.R.string.ok), "", null, null);
                }

                if (printable && notDuplicate && stickerValid && purchasable)
                {
                    fragment.requestedStickers.add(stickerId);

                    if (updateGrid) fragment.stickerAdapter.notifyDataSetChanged();

                    // The typed field is cleared only after an accepted add. The counter then
                    // follows the new list size: with max 5 and 3 requested it shows 2.
                    fragment.views.stickerIdInput.getText().clear();
                    fragment.updateRemainingCount(fragment.requestedStickers.size());
                }
            }
        }
    }

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		// getArguments() must not be null and should carry "product_id".
		this.productId = this.getArguments().getString("product_id");

		this.hideKeyboard();

		// On a fresh start an autofill lookup is made for the product ID. On a restore the saved
		// fields are read from the bundle.
		if (bundle == null)
		{
			if (this.productId != null)
			{
				CollectionRepository.findCollection(this.productId, new AutofillCallback(AddStickersFragment.this));
			}
		}
		else
		{
			// The restored list replaces the current one, and loadProduct below then appends the
			// product's stored list to it.
			if (bundle.getStringArrayList("requested_items") != null) this.requestedStickers = bundle.getStringArrayList("requested_items");
			if (bundle.getString("album_code") != null) this.restoredAlbumCode = bundle.getString("album_code");
			if (bundle.getString("gender") != null) this.gender = bundle.getString("gender");

			// A missing key reads as 0, so when no date was saved the date parts stay 0. onResume
			// displays a restored date.
			int year = bundle.getInt("dob_year");
			int month = bundle.getInt("dob_month");
			int day = bundle.getInt("dob_day");

			this.dobDay = day;
			this.dobMonth = month;
			this.dobYear = year;
		}

		this.hideKeyboard();
		// Runs last so that product is set before onCreateView reads it.
		this.loadProduct();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v;

		// A non-blank pnn_desc_figurine_disp selects the list layout; otherwise the typed-input
		// layout is used.
		if ((this.product.getPnn_desc_figurine_disp() != null) && ! this.product.getPnn_desc_figurine_disp().trim().equals(""))
		{
			v = inflater.inflate(R.layout.fragment_add_stickers_list, container, false);
        }
		else
		{
			v = inflater.inflate(R.layout.fragment_add_stickers, container, false);
		}

		this.stickerGrid = (WrapContentGridView)v.findViewById(R.id.grid_add_sticker);

		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Records the "MSProductView" screen when this fragment is destroyed.
		AnalyticsTracker.trackScreen(getActivity(), "MSProductView");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// figurineList is filled only in list mode, which is the only mode that sets this
		// listener.
		String imageId = this.figurineList.get(position);

		this.toggleSticker(imageId, true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), "MSAddStickersView");
		View parent = this.getView();
		// Reloads the product before any view is bound, since every section below reads it.
		this.loadProduct();

		if (parent != null)
		{
			views.thumbnail = (PaniniCDNImageView)parent.findViewById(R.id.sticker_thumbnaile_image);
			ApiClient.loadImage(getActivity(), this.product.getFullImage(), views.thumbnail);

			views.stickerLabel = (TextView)parent.findViewById(R.id.sticker_label);
			views.stickerLabel.setText(this.product.getName());

            views.addInstruction = (TextView)parent.findViewById(R.id.add_instruction);
            String instruction = "";

            if ((product.getPnn_desc_figurine_disp() != null) && !product.getPnn_desc_figurine_disp().trim().equals(""))
            {
                instruction = LanguageManager.getInstance().translate("label.addstickers.add_instructions_list_view");
            }
            else
            {
                instruction = LanguageManager.getInstance().translate("label.addstickers.add_instructions");
            }

            views.addInstruction.setText(instruction);

			views.counterLabel = (TextView)parent.findViewById(R.id.counter_sticker_left);
			String text = LanguageManager.getInstance().translate("label.product.maxpurchase");

			// If selections exist and the count is neither 0 nor the maximum, the current count is
			// shown. If the count is 0 with selections, 0 is shown. Otherwise the counter and
			// remainingPurchases reset to the maximum. For example, with max 5, remaining 3 and 2
			// requested, 3 is shown; with no selections, 5 is shown.
			if (AddStickersFragment.remainingPurchases != 0 && AddStickersFragment.remainingPurchases != Integer.valueOf(this.product.getPnn_max_figurine()) && requestedStickers.size() != 0)
			{
				text = text.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(AddStickersFragment.remainingPurchases));
				views.counterLabel.setText(text);
			}
			else
			{
				if (AddStickersFragment.remainingPurchases == 0 && requestedStickers.size() != 0)
				{
					text = text.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(AddStickersFragment.remainingPurchases));
					views.counterLabel.setText(text);
				}
				else
				{
					text = text.replace("[MAX_PURCHASE_ITEMS]", this.product.getPnn_max_figurine());
					views.counterLabel.setText(text);
					AddStickersFragment.remainingPurchases = Integer.valueOf(this.product.getPnn_max_figurine());
				}
			}

			if ((this.product.getPnn_desc_figurine_disp() != null) && ! this.product.getPnn_desc_figurine_disp().trim().equals(""))
			{
				// List mode takes the product's display list as the grid items and binds no typed
				// input.
				this.figurineList = this.product.getDispFigurineList();
			}
			else
			{
				views.stickerIdInput = (EditText)parent.findViewById(R.id.sticker_id_placeholder);
				views.stickerIdInput.setSingleLine();
				views.stickerIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
				views.stickerIdInput.setOnEditorActionListener(new SearchEditorActionListener(this));

				views.addButton = parent.findViewById(R.id.add_sticker_button);
				views.addButton.setOnClickListener(new SearchClickListener(this));
			}

			views.albumCodeInput = (EditText)parent.findViewById(R.id.album_code_placeholder);
			views.albumCodePrefix = (TextView)parent.findViewById(R.id.album_code_prefix);
			views.albumCodePostfix = (TextView)parent.findViewById(R.id.album_code_postfix);

			if (this.restoredAlbumCode != null)
			{
				views.albumCodeInput.setText(this.restoredAlbumCode);
				this.restoredAlbumCode = null;
			}

			// When getIsPrefix is true the postfix label shows the fixed value; otherwise the
			// prefix label does.
			if (this.product.getIsPrefix())
			{
				views.albumCodePostfix.setVisibility(View.VISIBLE);
				views.albumCodePostfix.setText(this.product.getPnn_album_fixvalue());
			}
			else
			{
				views.albumCodePrefix.setVisibility(View.VISIBLE);
				views.albumCodePrefix.setText(this.product.getPnn_album_fixvalue());
			}

			//Album code help dialog
			views.albumCodeHelp = (TextView)parent.findViewById(R.id.album_code_help);
			views.albumCodeHelp.setText("?");
			views.albumCodeHelp.setOnClickListener(new AlbumCodeInfoListener(this));
			views.albumCodeTitle = (TextView)parent.findViewById(R.id.album_code_title);

			//If album code is required then show album mandatory
			views.albumCodeLayout = (LinearLayout)parent.findViewById(R.id.ll_album_code);

			// A non-zero flag shows the album code section. Here only a require value of 1 means
			// compulsory; any other value means optional.
			if (this.product.getPnn_richiedi_codicealbum() != 0)
			{
				String strSet = "";

				if (this.product.getCodice_album_option_require() == 1)
				{
					strSet = LanguageManager.getInstance().translate("label.generic.compulsory");
					views.albumCodeTitle.setText(String.format("%s (%s)", this.product.getCodice_album_option_label(), strSet));
				}
				else
				{
					strSet = LanguageManager.getInstance().translate("label.generic.optional");
					views.albumCodeTitle.setText(String.format("%s (%s)", this.product.getCodice_album_option_label(), strSet));
				}
			}
			else
			{
				views.albumCodeTitle.setVisibility(View.GONE);
				views.albumCodeInput.setVisibility(View.GONE);
				views.albumCodePrefix.setVisibility(View.GONE);
				views.albumCodePostfix.setVisibility(View.GONE);
				views.albumCodeHelp.setVisibility(View.GONE);
				views.albumCodeLayout.setVisibility(View.GONE);
			}

			views.dobPlaceholder = (TextView)parent.findViewById(R.id.date_of_birth_placeholder);
			views.dobTitle = (TextView)parent.findViewById(R.id.date_of_birth_title);

			if (this.product.getPnn_richiedi_datanascita() != 0)
			{
				String strSet = "";

				// For date of birth, and for gender below, the rule is reversed: a require value
				// of 0 means optional, and any other value means compulsory.
				if (this.product.getData_nacsita_require() == 0)
				{
					strSet = LanguageManager.getInstance().translate("label.generic.optional");
					views.dobTitle.setText(String.format("%s (%s)", this.product.getData_nacsita_option_label(), strSet));
				}
				else
				{
					strSet = LanguageManager.getInstance().translate("label.generic.compulsory");
					views.dobTitle.setText(String.format("%s (%s)", this.product.getData_nacsita_option_label(), strSet));
				}

				views.dobTitle.setVisibility(View.VISIBLE);
				views.dobPlaceholder.setOnClickListener(new DatePickerClickListener(this));

				// A restored date is applied only when day and year are non-zero; month is
				// zero-based, so 0 is January.
				if (this.dobYear != 0 && this.dobDay != 0)
				{
					this.setDateOfBirth(this.dobDay, this.dobMonth, this.dobYear);
				}
			}
			else
			{
				views.dobTitle.setVisibility(View.GONE);
				views.dobPlaceholder.setVisibility(View.GONE);
			}

			views.genderPlaceholder = (TextView)parent.findViewById(R.id.gender_placeholder);
			views.genderTitle = (TextView)parent.findViewById(R.id.gender_title);

			if (this.product.getPnn_richiedi_sesso() != 0)
			{
				String strSet = "";

				if (this.product.getGender_require() == 0)
				{
					strSet = LanguageManager.getInstance().translate("label.generic.optional");
					views.genderTitle.setText(String.format("%s (%s)", this.product.getGender_option_label(), strSet));
				}
				else
				{
					strSet = LanguageManager.getInstance().translate("label.generic.compulsory");
					views.genderTitle.setText(String.format("%s (%s)", this.product.getGender_option_label(), strSet));
				}

				// Shows the restored label text.
				if (this.gender != null)
				{
					views.genderPlaceholder.setText(this.gender);
					if (this.gender.equalsIgnoreCase("M")) this.isMale = 1;
					this.genderSelected = 1;
				}

				views.genderPlaceholder.setOnClickListener(new GenderDialogListener(this));
			}
			else
			{
				views.genderTitle.setVisibility(View.GONE);
				views.genderPlaceholder.setVisibility(View.GONE);
            }

            views.addCardButton = parent.findViewById(R.id.button_add_card);
            views.addCardButton.setOnClickListener(new SubmitFormListener(this));

			// The grid is looked up again only when nothing is selected; otherwise the reference
			// from onCreateView is kept.
			if (requestedStickers.size() == 0)
			{
				stickerGrid = (WrapContentGridView)parent.findViewById(R.id.grid_add_sticker);
			}

			if ((this.product.getPnn_desc_figurine_disp() != null) && ! this.product.getPnn_desc_figurine_disp().trim().equals(""))
			{
				// List mode backs the adapter with figurineList and passes true. Typed mode backs
				// it with requestedStickers and passes false, so accepted IDs appear as grid
				// items.
				this.stickerAdapter = new StickerIdAdapter(this.getActivity(), this.figurineList, this, true);
				this.stickerGrid.setAdapter(this.stickerAdapter);
				this.stickerAdapter.notifyDataSetChanged();

				if (this.requestedStickers.size() != 0)
				{
					// The draw listener is added only when there are earlier selections to show.
					this.stickerGrid.getViewTreeObserver().addOnDrawListener(new HighlightOnDrawListener(this));
				}

				this.stickerGrid.setOnItemClickListener(this);
			}
			else
			{
				this.stickerAdapter = new StickerIdAdapter(this.getActivity(), this.requestedStickers, this, false);
				this.stickerGrid.setAdapter(this.stickerAdapter);
				this.stickerAdapter.notifyDataSetChanged();
			}
		}

		if (this.getView() != null)
		{
			View loader = this.getActivity().findViewById(R.id.collection_spinning_loader);

			// The loader belongs to the activity and may be missing, hence the null check.
			if (loader != null) loader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * These keys must match the ones onCreate reads. An empty list, a blank album code and a date
	 * with a zero day or year are not saved. Gender is saved as the label text only once a gender
	 * is chosen (male or female).
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		if (this.requestedStickers.size() != 0) bundle.putStringArrayList("requested_items", this.requestedStickers);

		// Needs views bound by onResume. The text is saved untrimmed, but only if it is not blank.
		if ((views.albumCodeInput.getText() != null) && (views.albumCodeInput.getText().length() != 0) && ! (String.valueOf(views.albumCodeInput.getText()).trim().equalsIgnoreCase("")))
		{
			bundle.putString("album_code", String.valueOf(views.albumCodeInput.getText()));
		}

		if ((this.gender != null) && (views.genderPlaceholder.getText() != null))
		{
			bundle.putString("gender", String.valueOf(views.genderPlaceholder.getText()));
		}

		if ((this.dobYear != 0) && (this.dobDay != 0))
		{
			bundle.putInt("dob_year", this.dobYear);
			bundle.putInt("dob_month", this.dobMonth);
			bundle.putInt("dob_day", this.dobDay);
		}
	}

	/**
	 * Acts only when the activity has a focused view. "input_method" is the system service name
	 * for the InputMethodManager.
	 */
	public void hideKeyboard()
	{
		if (this.getActivity().getCurrentFocus() != null)
		{
			InputMethodManager keyboard = (InputMethodManager)this.getActivity().getSystemService("input_method");
			keyboard.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Posts to the cart index URL built from getBaseUrl(). The response goes to
	 * ItemLookupCallback, which keeps payload so that it can add it to the cart later.
	 */
	public final void submitCart(c_2 payload)
    {
        ApiClient api = ApiClient.getInstance();
        ItemLookupCallback callback = new ItemLookupCallback(this, payload);
        String path = String.format("%s?control=cart&action=index", api.getBaseUrl());
        HttpPost request = new HttpPost(path);

        api.executeAsync(request, null, callback, 1);
    }
}
