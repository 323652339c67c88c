package com.weltaren.collectors.collectionSelector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.collectors.missingStickers.ProductBrowsing.MSProductActivity;
import com.weltaren.collectors.missingStickers.ProductBrowsing.ProductListActivity;
import com.weltaren.common.data.Collection;
import com.weltaren.common.netcache.PaniniCDNImageView;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.country.Countries;
import app.domains.DomainConfig;
import app.collection.BaseHttpHandler;
import app.collection.CollectionDownloader;
import app.collection.CollectionStarter;
import app.collection.ConditionalRunnable;
import app.collection.CountdownRunnable;
import app.collection.CountingResponseHandler;
import app.collection.ErrorDialogTask;
import app.collection.ProgressResponseHandler;
import app.collection.ShowCollectionRunnable;
import app.login.callbacks.ForwardingCallback;
import app.sidemenu.Constants;
import picker.base.CustomPickerDialog;
import picker.base.CustomPickerPopup;
import collection.selector.actions.CancelDialogListener;
import collection.selector.actions.CollectionSelectorState;
import collection.selector.actions.DeleteCollectionListener;
import it.norrelin.common.utils.IO;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Locale;

import m.a.a;
import m.a.c_2;

import org.json.JSONException;

/**
 * The adapter binds the individual collection items
 * with the GUI and allows the download, deletion and
 * selection of collections.
 */
public class CollectionPagerAdapter extends BaseAdapter {

	/**
	 * Type of collection adapter
	 */
	public enum ADAPTER_TYPE {
		MISSING_STICKER_BROWSER, /* Showing the available entities where to select missing stickers */
		COLLECTION_BROWSER /* Showing and handling full collection */
	}

	/**
	 * ViewHolder pattern, caches the elements views on an object
	 */
	public static class ViewHolder {
		public HMediumTextView title;
		public ImageView       downloadIcon;
		public ImageView       loaderIcon;
		public ImageView       removeIcon;
		/**
		 * -1 means no state has been applied yet. 0, 1 and 2 follow setItemState.
		 */
		public int             state = -1;
		public PaniniCDNImageView coverImage;
		public Animation spinAnimation;
	}

	/**
	 * Download indicator handed to ProgressResponseHandler: the progress bar is looked up under
	 * the adapter's root view.
	 */
	public static class ProgressBarHolder extends CollectionDownloader.ViewHolder {
		public final CollectionPagerAdapter adapter;

		public ProgressBarHolder(CollectionPagerAdapter adapter) {
			this.adapter = adapter;
		}
	}

	/**
	 * Root view of the screen showing the list, where the download progress bar sits
	 */
	public View rootView;

	/**
	 * Set by the last update check: true when the server reported newer files
	 */
	public boolean updateAvailable = false;

	/**
	 * Indicates if the progress icons should be shown
	 */
	public boolean showProgress = true;

	/**
	 * Active filter is specified with this mode
	 */
	public int filterMode = 0;

	/**
	 * Active filter is specified with this query
	 */
	public CharSequence searchQuery = null;

	/**
	 * Inflater to inflate items based on a specified layout xml
	 */
	public static LayoutInflater inflater = null;

	/**
	 * List of Collection JSON objects to display on the list
	 */
	public ArrayList<c_2> collections;

	/**
	 * List of filtered Collection JSON objects to display on the list
	 */
	public ArrayList<c_2> visibleCollections;

	/**
	 * Activity that created the collection pager
	 */
	public Activity activity;
	
	/**
	 * Collection downloader used to download the collection
	 */
	public CollectionDownloader loader;
	
	/**
	 * Defines wether download of collection is pending
	 * or shouldn't be executed now
	 */
	public boolean pendingDownload = false;

	/**
	 * Defines the type of adapter to show in the pager list
	 */
	public ADAPTER_TYPE adapterType = ADAPTER_TYPE.COLLECTION_BROWSER;
	
	/**
	 * Constructs a CollectionPagerAdapter
	 *
	 * @param data Array of JsonObjects
	 * @param act  Parent calling activity
	 */
	public CollectionPagerAdapter(ArrayList<c_2> data, Activity act) {
		// The caller's list is kept as given and filtered with the defaults of mode 0 and no
		// query.
		collections = data;
		// Apply filters to collections
		visibleCollections = this.applyFilters(data);
		// The inflater is static, so every construction replaces it for all adapters.
		inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		activity = act;
		rootView = act.findViewById(android.R.id.content);
	}

	/**
	 * Constructs a CollectionPagerAdapter
	 *
	 * @param data Array of JsonObjects
	 * @param act  Parent calling activity
	 * @param showIcons Define if the progress icons should be displayed
	 */
	public CollectionPagerAdapter(ArrayList<c_2> data, Activity act, boolean showIcons, ADAPTER_TYPE adapterType) {
		collections = data;
		// Apply filters to collections
		visibleCollections = this.applyFilters(data);
		inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		activity = act;
		rootView = act.findViewById(android.R.id.content);
		showProgress = showIcons;
		this.adapterType = adapterType;
	}

	/**
	 * Load if present and apply the collection of the specified datum on the specified cover image view
	 * @param card
	 * @param datum
	 */
	public final void loadCover(Context context, PaniniCDNImageView card, c_2 datum) {
    	if (card != null) {
    		String ssc = datum.t("cover");

    		if (!Collection.hasId(datum) && ssc.startsWith("http://")) {
    			// Plain http covers are loaded from the CDN host over https
        		Uri uri = Uri.parse(ssc);
        		uri = uri.buildUpon().authority("cdn.stickerapp.example").scheme("https").build();
        		ssc = uri.toString();
    		}

    		// Any other value is taken as a drawable name. getIdentifier returns 0 when no
    		// drawable has that name.
    		if (ssc.startsWith("http://") || ssc.startsWith("https://")) {
    			card.setImageUrl(ssc);
    		} else {
    			Resources resources = context.getResources();
    			int localImageId = resources.getIdentifier(ssc, "drawable", context.getPackageName());
    			card.setImageResource(localImageId);
    		}
    	}
    }
	
	/**
	 * Apply the selected filter to a list of collections
	 * @param datos the original list
	 * @return the filtered list
	 */
	public final ArrayList<c_2> applyFilters(ArrayList<c_2> datos) {
		// Check the filter mode first
		ArrayList<c_2> filteredDatos = new ArrayList<c_2>();
		// Mode 1 keeps only collections complete for the current country and language. Other modes
		// skip this step. The search then matches a case-insensitive substring of the title. A
		// null or empty query keeps everything. With no filter active the input list itself is
		// returned, so visibleCollections can be the same list as collections.
		if (filterMode == 1) {
			String selected_country = Countries.getInstance().selectedCountry;
			String selected_language = LanguageManager.getInstance().currentLanguage;

			for (c_2 datum : datos) {
				if (Collection.isComplete(datum, selected_country, selected_language)) {
					filteredDatos.add(datum);
				}
			}
			datos = filteredDatos;
		}
		
		// Check if we have a search term next
		filteredDatos = new ArrayList<c_2>();
		if ((searchQuery != null) && (searchQuery.length() > 0)) {
			for (c_2 datum : datos) {
				String title = Collection.getTitleOf(datum).toLowerCase();
				if (title.contains(searchQuery.toString().toLowerCase())) {
					filteredDatos.add(datum);
				}
			}
			datos = filteredDatos;
		}
		return datos;
	}
	
	/**
	 * Fetches a collection's data from the server and places it on the local cache
	 *
	 * @param context Context for user feedback
	 * @param h       Related ViewHolder that controls UI status
	 * @param obj     Collection JsonObject, used to determine the URL of the collection
	 */
	public void downloadCollection(final Context context, final ViewHolder h, final c_2 obj) {
		String currentScreen = AnalyticsTracker.currentScreen;
		String label = "Collection Selector";
		String category = "album";
		String action = "download";

		// The event is tracked before any request, so it counts taps, not finished downloads.
		AnalyticsTracker.trackCustomEvent(category, action, obj.t("id"), 0L, label);
		AnalyticsTracker.trackEvent(category, action, obj.t("id"));

		// Indicate the user that we're loading
		setItemState(h, 2);

		// The checklist and categories are fetched first and written to local files. Only
		// collections with an id go on to fetchCollectionData. Without an id, the row state comes
		// from whether the files are now complete.
		if (Collection.isCelomancaActive(obj)) {

			// Get the SKU from the object
			String sku = Collection.getSkuFromSticker(obj);

			// Use the CeloManca services API to get the checklist
			CeloMancaServices celoManca = CeloMancaServices.getInstance(context);
			CeloMancaServices.CallbackListener callback = new CeloMancaServices.CallbackListener() {
				@Override
				public void onSuccess(Object permission) {
					c_2 response = (c_2) permission;
					// With a null response nothing is written, but the state step below still
					// runs.
					if (response != null) {
						a productsList = response.optJSONArray("checklists");
						if (productsList != null) {
							String country = Countries.getInstance().selectedCountry;
							String language = LanguageManager.getInstance().currentLanguage;
							String collectionPath = Collection.getChecklistPath(obj,
									country,
									language);
							String dataToWrite = productsList.toString();
							IO.writeToFile(dataToWrite, collectionPath);
						}
						a groupsList = response.optJSONArray("categories");
						if (groupsList != null) {
							String country = Countries.getInstance().selectedCountry;
							String language = LanguageManager.getInstance().currentLanguage;
							String groupsPath = Collection.getPaniniGroupsPath(obj,
									country,
									language);
							String dataToWrite = groupsList.toString();
							IO.writeToFile(dataToWrite, groupsPath);
						}
					}

					if (Collection.hasId(obj)) {
						// It's a collection IDed by the system
						// carry on loading
						fetchCollectionData(context, h, obj);
					} else {
						if (!Collection.isComplete(obj, Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage)) {
							setItemState(h, 0);
						} else {
							setItemState(h, 1);
						}
					}
				}

				@Override
				public void onServiceError() {
					// Error we should report to the user
					// something went wrong
					LanguageManager langMgr = LanguageManager.getInstance();
					AppHelper.showAlert(langMgr.translate("alert.generic.error"),
										langMgr.translate("error.label.service.maintenance"),
							 "OK", null, null, null);
					setItemState(h, 0);
				}

				@Override
				public void onError(String e) {
					// Something went wrong
					setItemState(h, 0);
				}
			};

			String celoMancaSV = celoManca.getStoreView();
			// Example: <base>/public/checklist/storeview/<storeview>/categories/list/<sku>.
			String product = String.format(Locale.ENGLISH,
					"%s/public/checklist/storeview/%s/categories/list/%s",
					celoManca.getBaseUrl(),
					celoMancaSV,
					sku);
			celoManca.sendRequest(
					product,
					CeloMancaServices.CelomancaAuthType.CelomancaAuthType_Basic,
					new ForwardingCallback(celoManca, callback));
		} else {
			// Not a supported CeloManca code or legacy collection
			fetchCollectionData(context, h, obj);
		}
	}

	/**
	 * Fetch the data proper, internal function called from downloadCollection
	 *
	 * @param context Context for user feedback
	 * @param h       Related ViewHolder that controls UI status
	 * @param obj     Collection JsonObject, used to determine the URL of the collection
	 */
	public final void fetchCollectionData(final Context context, final ViewHolder h, final c_2 obj) {

		// Collection download is made here
		CollectionDownloader downloader = new CustomPickerDialog(context);
		// loader holds the running downloader until the callback runs. The callback clears it on
		// success and on failure.
		loader = downloader;
		final String selected_country = Countries.getInstance().selectedCountry;
		final String selected_language = LanguageManager.getInstance().currentLanguage;
		Collection.Callback callback = new Collection.Callback() {

			@Override
			public void onResult(Collection collection) {
				if (collection != null) {
					int logLevel = Constants.DEFAULT_VALUE;
					try {
						if (obj != null) {
							Object idObj = obj.n("id");
							String id = idObj != null ? idObj.toString() : null;
							Object panIdObj = obj.n("panini_id");
							String panId = panIdObj != null ? panIdObj.toString() : null;
							Object titleObj = obj.n("title");
							String title = titleObj != null ? titleObj.toString() : null;
							Object titlePanObj = obj.n("title");
							String titlePan = titlePanObj != null ? titlePanObj.toString() : null;
						}
					} catch (Exception ex) {
						String errStr = ex.getLocalizedMessage();
					}
					setItemState(h, 1);
					// pendingDownload is set only by the download tap. Only then is the activity
					// told, and here it must be a CollectionSelector or the cast throws. The flag
					// is cleared on every successful result.
					if (pendingDownload) {
						pendingDownload = false;
						CollectionSelector selector = (CollectionSelector) activity;
						if (selector != null) {
							selector.onCollectionDownloaded(obj);
						}
					}
					pendingDownload = false;
				} else {
					setItemState(h, 0);
					System.out.println("DEV: NO HOPE");
				}
				loader = null;
			}
		};

		CollectionDownloader.ViewHolder loaderIndicator = new ProgressBarHolder(this);

		// This returns before anything is queued or called back, so the row keeps the loading
		// state that downloadCollection set.
		if ((obj == null) ||
			(selected_country == null) ||
			(selected_language == null)) {
			// Ignore any nulls, this is something we
			// could not recover from anyway.
			return;
		}
		CollectionDownloader.DownloadEntry albumEntry = new CollectionDownloader.DownloadEntry();
		// The language appears both in the path and in the query. The album and groups entries are
		// queued in that order, and step becomes 2.
		String url1 = String.format("%s/api/v1/stickerapp/%s/adv_list_filtered?ac=YOUR_APP_CODE&country=%s&language=%s&filter=%s",
						DomainConfig.getInstance().getDomain("base"),
						selected_language,
						selected_country,
						selected_language,
						obj.t("id"));
		albumEntry.url = url1;
		albumEntry.path = Collection.getCollectionPath(obj, selected_country, selected_language);

		downloader.pending.add(albumEntry);

		CollectionDownloader.DownloadEntry groupEntry = new CollectionDownloader.DownloadEntry();
		groupEntry.url = String.format("%s/api/v1/stickerapp/%s/get_groups?ac=YOUR_APP_CODE&language=%s",
				DomainConfig.getInstance().getDomain("base"),
				selected_language,
				selected_language);
		groupEntry.path = Collection.getGroupsPath(obj, selected_country, selected_language);

		downloader.pending.add(groupEntry);

		CollectionStarter starter = new CollectionStarter(downloader, obj, selected_country, selected_language, callback);
		ErrorDialogTask errorTask = new ErrorDialogTask(downloader, callback);

		if (downloader.pending.size() != 0) {
			// Make sure we have an existing cache
			if (!downloader.context.getCacheDir().exists()) {
				// If the cache directory cannot be created, no request is sent and the callback
				// never runs. The row stays in the loading state.
				if (!downloader.context.getCacheDir().mkdirs()) {
					return;
				}
			}

			downloader.progress = 0;
			downloader.step = downloader.pending.size();

			// The one-element arrays let every response handler and both runnables share and
			// change the same counter and flags. The counter starts at the number of queued
			// entries, which is 2 here.
			int[] responses = new int[] { downloader.pending.size() };
			boolean[] isCompleted = new boolean[] { false }, isCancelled = new boolean[] { false };

			CountdownRunnable countdownRunnable = new CountdownRunnable(downloader, responses, isCompleted, isCancelled, starter);
			ConditionalRunnable conditionalRunnable = new ConditionalRunnable(downloader, isCompleted, isCancelled, errorTask);

			for (CollectionDownloader.DownloadEntry download : downloader.pending) {
				String path = download.path;
				ProgressResponseHandler progressResponseHandler = new ProgressResponseHandler(downloader, loaderIndicator, download, countdownRunnable, conditionalRunnable);
				downloader.client.get(downloader.context, download.url, null, progressResponseHandler);
			}
		}
	}
	
	/**
	 * Update the UI display of a collection to indicate its current state
	 * @param h ViewHolder that controls UI status
	 * @param state The state should have after being changed,
	 *                valid states are:
	 * 				0: Download available
	 * 				1: Can be deleted
	 * 				2: Loading/waiting for user intervention
	 */
	public final void setItemState(ViewHolder h, int state) {
		// Nothing happens when showProgress is false, and h.state is not updated either. Because
		// the row click opens a collection only in state 1, rows in that mode never open a
		// collection.
		if (showProgress) {
			// Indicate the user that we're loading
			if (h != null) {
				// Every call hides all three icons and stops the spinner before showing the one
				// for the new state. A state other than 0, 1 or 2 leaves all of them hidden.
				h.loaderIcon.clearAnimation();
				h.spinAnimation.cancel();
				h.removeIcon.setVisibility(View.INVISIBLE);
				h.downloadIcon.setVisibility(View.INVISIBLE);
				h.loaderIcon.setVisibility(View.INVISIBLE);
				h.state = state;
				
				if (state == 0) {
					h.downloadIcon.setVisibility(View.VISIBLE);
				}
				if (state == 1) {
					h.loaderIcon.clearAnimation();
					h.spinAnimation.cancel();
					h.removeIcon.setVisibility(View.VISIBLE);
				}
				if (state == 2) {
					h.loaderIcon.setVisibility(View.VISIBLE);
					h.loaderIcon.startAnimation(h.spinAnimation);
				}
			}
		}
	}
	
	/**
	 * Update and set the current display filter
	 */
	public void setFilterMode(int filter) {
		filterMode = filter;
		// Both setters refilter the full list, so the mode and the query always combine.
		visibleCollections = this.applyFilters(collections);
		super.notifyDataSetChanged();
	}
	
	/**
	 * Update and set current search query
	 */
	public void setSearchQuery(CharSequence query) {
		searchQuery = query;
		visibleCollections = this.applyFilters(collections);
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (visibleCollections != null) {
			return visibleCollections.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (visibleCollections != null) {
			// Positions index the filtered list, not collections.
			return visibleCollections.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			// The row is inflated without a parent. The holder is stored as the tag so recycled
			// rows skip the lookups.
			convertView = inflater.inflate(R.layout.collection_item_list, null);
			holder = new ViewHolder();
			
			holder.title = (HMediumTextView) convertView.findViewById(R.id.collection_item_title_text);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.collection_item_title_ico_download);
			holder.loaderIcon = (ImageView) convertView.findViewById(R.id.collection_item_title_ico_loader);
			holder.removeIcon = (ImageView) convertView.findViewById(R.id.collection_item_title_ico_remove);
			holder.coverImage = (PaniniCDNImageView) convertView.findViewById(R.id.collection_item_image);
			Context ctx = AppHelper.appContext;
			holder.spinAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_colletion_loader);
			// The spinner repeats until setItemState cancels it.
			holder.spinAnimation.setRepeatCount(Animation.INFINITE);
			holder.spinAnimation.start();
			
			holder.state = -1;
			
			// With progress hidden the icons are set to GONE once, here, and setItemState never
			// shows them again.
			if (!showProgress) {
				holder.downloadIcon.setVisibility(View.GONE);
				holder.loaderIcon.setVisibility(View.GONE);
				holder.removeIcon.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (visibleCollections.size() <= 0) {
			holder.title.setText("");
		} else {
			final c_2 item = visibleCollections.get(position);
			try {
				// Set value for the first text field.
				holder.title.setText(item.a("title").toString());
				// Set value for cover
				loadCover(convertView.getContext(), holder.coverImage, item);

				// The listeners are replaced on every bind, so a recycled row acts on its current
				// holder.
				final ViewHolder currentHolder = holder;
				
				// On delete click action
				holder.removeIcon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String title = LanguageManager.getInstance().translate("alert_message.cart.title.dialog");
						String message = LanguageManager.getInstance().translate("message.confirm.deletecollection");
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(title);
						builder.setMessage(message)
								.setPositiveButton(activity.getString(android.R.string.ok), new DeleteCollectionListener(CollectionPagerAdapter.this, currentHolder, item))
								.setNegativeButton(activity.getString(android.R.string.cancel), new CancelDialogListener(CollectionPagerAdapter.this));
						builder.show();
					}
				});
				
				// On download click action
				holder.downloadIcon.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						pendingDownload = true;
						// The item is read again at click time, so it is whatever sits at this
						// position in the current filtered list.
						downloadCollection(activity, currentHolder, (c_2) getItem(position));
					}
				});

				// The initial icon follows whether the collection's files are complete for the
				// current country and language.
				boolean isComplete = Collection.isComplete(
						item,
						Countries.getInstance().selectedCountry,
						LanguageManager.getInstance().currentLanguage);
				if (isComplete) {
					setItemState(holder, 1);
				} else {
					setItemState(holder, 0);
				}
				
				// Adapt to different displays
				if (adapterType == ADAPTER_TYPE.COLLECTION_BROWSER) {
					// Used for collection browsing
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only downloaded collections can be opened
							if (currentHolder.state == 1) {
								final Activity instance = activity;
								final c_2 item = (c_2) getItem(position);

								final Context context = instance;
								final CollectionSelector selector = (CollectionSelector) instance;
								final ViewHolder holder = currentHolder;
								if (selector != null) {

									selector.showCollectionLoader();

									final BaseHttpHandler client = new CustomPickerPopup(instance);

									final String country = Countries.getInstance().selectedCountry;
									final String language = LanguageManager.getInstance().currentLanguage;

									final CollectionSelectorState state = new CollectionSelectorState(
											CollectionPagerAdapter.this,
											selector,
											item,
											context,
											holder);

									// Build the query
									final String[] md5_final = new String[] {
											IO.fileToMD5(Collection.getCollectionPath(
													item,
													country,
													language)),
											IO.fileToMD5(Collection.getGroupsPath(
													item,
													country,
													language))
									};
									String url;
									String uri[] = new String[2];

									// A slot gets a url only when an md5 of its stored file is
									// available. The md5 is sent with the request.
									url = md5_final[0] == null ? null :
											String.format("%s/api/v1/stickerapp/%s/adv_list_filtered?ac=YOUR_APP_CODE&country=%s&language=%s&md5=%s&filter=%s",
													DomainConfig.getInstance().getDomain("base"),
													language,
													country,
													language,
													md5_final[0],
													item.t("id"));
									uri[0] = url;

									url = md5_final[1] == null ? null :
											String.format("%s/api/v1/stickerapp/%s/get_groups?ac=YOUR_APP_CODE&language=%s&md5=%s",
													DomainConfig.getInstance().getDomain("base"),
													language,
													language,
													md5_final[1]);
									uri[1] = url;

									// One slot per file. A slot with no url is counted down at
									// once. If both slots are null the runnable runs at once and
									// no request is sent. For example, with only the groups md5
									// known, the counter goes from 2 to 1 and one request is left
									// to finish it.
									final int[] responses = new int[] { 2 };
									final boolean[] isCancelled = new boolean[] { false };

									ShowCollectionRunnable runnable = new ShowCollectionRunnable(client, state, isCancelled);
									for (int i = 0; i < 2; ++i) {

										url = uri[i];

										// Entries without a url count as finished immediately
										if (url == null) {
											--responses[0];
											if (responses[0] == 0) {
												runnable.run();
											}
											continue;
										}

										CountingResponseHandler responseHandler = new CountingResponseHandler(
												client,
												isCancelled,
												responses,
												runnable);


										client.client.get(client.context, url, null, responseHandler);

									}

								}
							}
						}
					});
				} else if (adapterType == ADAPTER_TYPE.MISSING_STICKER_BROWSER) {
					// Used for missing stickers browsing
					convertView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							c_2 item = (c_2) getItem(position);
							if (item != null) {
								try {
									// activity must be a ProductListActivity. A failed cast or
									// lookup is caught and the click does nothing.
									ProductListActivity thisProd = (ProductListActivity) activity;
									String product_id = item.a("entity_id").toString();
									Intent myIntent = new Intent(thisProd, MSProductActivity.class);
									myIntent.putExtra("product_id", product_id);
									thisProd.startActivity(myIntent);
								} catch (Exception e) {
									String error = e.getLocalizedMessage();
								}
							}
						}
					});
				}
			} catch (JSONException e) {
				String error = e.getLocalizedMessage();
			}
		}
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
