/*
 * Represents one collection in the selector and drives it through download, open and delete. On
 * resume it resets to a neutral loading state, fills the title and cover from collectionInfo, then
 * looks the collection up in the cache. A cache hit shows the downloaded layout and starts an
 * update check; a miss shows the download layout. The updatesNeeded flag set by that check ties
 * opening to downloading: opening while updates are pending downloads first, and the download
 * callback then opens again. The downloader and updater fields hold in-flight work so onPause and
 * the cancel button can stop it.
 */
package com.weltaren.collectors.collectionSelector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.data.CollectionDownloader;
import com.weltaren.collectors.data.CollectionUpdater;
import com.weltaren.common.countrySelection.Countries;
import com.weltaren.common.data.Collection;
import com.weltaren.common.data.CollectionDownloaderBase;
import com.weltaren.common.data.CollectionUpdaterBase;

import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionSelectorPage extends Fragment implements View.OnClickListener{
	
	/**
	 * Display states handled by setCollectionDownloadState; only their being distinct matters
	 * there.
	 */
	static final int STATE_DOWNLOAD = 0;
	static final int STATE_DOWNLOADING = 2;
	static final int STATE_DOWNLOADED = 1;
	static final int STATE_NONE = -1;
    /**
     * Request code for the collection activity launched by onCollectionOpenClicked.
     */
    private static final int OPEN_COLLECTION = 4440;
    /**
     * Set by the update check. While true, opening the collection starts a download instead.
     */
    boolean updatesNeeded = false;
    private CollectionUpdater updater = null;

	/**
	 * JSON description of the collection, supplied through setCollectionInfo and carried across
	 * recreation in the saved state.
	 */
	private JSONObject collectionInfo;
	private Collection collection;

    private CollectionDownloaderBase downloader;
	
	public CollectionSelectorPage() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// collectionInfo must be non-null here. It is stored as a string and parsed back in
		// onCreateView.
		outState.putString("collectionInfo", collectionInfo.toString());
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.openCollectionButton:
			onCollectionOpenClicked(v);
			break;
		case R.id.deleteCollectionButton:
			onCollectionDeleteClicked(v);
			break;
		case R.id.downloadCollectionButton:
			onCollectionDownloadClicked(v);
			break;
		case R.id.downloadCollectionCancelButton:
			onCollectionDownloadCancelClicked(v);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// send analytics
		MultiGAIApplication.sendScreen("Collection Selector Page");

		// Starts in the loading state, with the spinner on and all three layouts hidden, until the
		// cache lookup answers.
		setCollectionDownloadState(STATE_NONE);

		getView().findViewById(R.id.downloadCollectionButton).setOnClickListener(this);
		getView().findViewById(R.id.downloadCollectionCancelButton).setOnClickListener(this);
		getView().findViewById(R.id.deleteCollectionButton).setOnClickListener(this);
		getView().findViewById(R.id.openCollectionButton).setOnClickListener(this);
		
		if(collectionInfo != null){
			TextView t = (TextView)getView().findViewById(R.id.collectionLabel);
			if ( t != null){
				t.setText(collectionInfo.optString("title"));
			}
			
			ImageView cover = (ImageView)getView().findViewById(R.id.collectionImage);
			if(cover != null){
				String resName = collectionInfo.optString("cover");
		
				// Covers given as http or https URLs are fetched by AQuery; any other value is
				// taken as the name of a drawable in the app package.
				if (resName.startsWith("http://") || resName.startsWith("https://")) {
					AQuery imageloader = new AQuery(cover);
					imageloader.image(resName, true, true, 0, 0, null, -1);
				}
				else {
					int resId = getResources().getIdentifier(resName, "drawable", getActivity().getApplication().getPackageName());
					cover.setImageResource(resId);
				}
			}
		}

		Collection.collectionFromCache(collectionInfo, Countries.get().getCountry(), Localization.get().getLanguage(), new Collection.OnCollection() {
				@Override
				public void incomingCollection(Collection collection) {
					// The cache answers through a callback that can arrive after the fragment has
					// left its activity; such late answers are dropped.
					if(getActivity() == null || !isAdded())
						return;

					if(collection != null) {
						CollectionSelectorPage.this.setCollection(collection);
						setCollectionDownloadState(STATE_DOWNLOADED);					
						// The spinner stays visible in the downloaded state until the update check
						// reports back and hides it.
						checkUpdates();
					}
					else {
						setCollectionDownloadState(STATE_DOWNLOAD);
					}
				}
			});
	}

    /**
     * The updater is kept in a field so onPause can cancel it; the callback clears it once the
     * check is done.
     */
    private void checkUpdates() {
        updater = new CollectionUpdater(getActivity());
        updater.checkForUpdates(collectionInfo, Countries.get().getCountry(), Localization.get().getLanguage(), new CollectionUpdaterBase.OnUpdatesChecked() {
            @Override
            public void updatesNeeded(boolean updatesNeeded) {
                hideLoading();
                CollectionSelectorPage.this.updatesNeeded = updatesNeeded;
                updater = null;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running download or update check when the page pauses; onResume starts again
        // from the cache lookup.
        if(downloader != null) {
        	downloader.cancel();
        	downloader = null;
        }
        if (updater != null) {
            updater.cancel();
            updater = null;
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Restores the info saved in onSaveInstanceState. A parse failure only prints the stack
		// trace and leaves collectionInfo unchanged.
		if(savedInstanceState != null){
			try {
				collectionInfo = new JSONObject(savedInstanceState.getString("collectionInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return inflater.inflate(R.layout.fragment_collection_selector_page, container, false);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	public void setCollectionInfo(JSONObject collectionInfo) {
		this.collectionInfo = collectionInfo;
	}
	
	public Collection getCollection(){
		return collection;
	}
	
	public void setCollection(Collection collection){
		this.collection = collection;
	}
	

	/**
	 * Returns early after detach or before the view exists, since asynchronous callbacks call this
	 * method.
	 */
	private void setCollectionDownloadState(int state){
		if(getActivity() == null || !isAdded())
			return;

		if (getView() == null)
			return;

		View stateDownload = getView().findViewById(R.id.downloadLayout);
		View stateDownloaded = getView().findViewById(R.id.downloadedLayout);
		View stateDownloading = getView().findViewById(R.id.downloadingLayout);

		if(state == STATE_NONE){
			showLoading();
			stateDownload.setVisibility(View.INVISIBLE);
			stateDownloaded.setVisibility(View.INVISIBLE);
			stateDownloading.setVisibility(View.INVISIBLE);
		}
		if(state == STATE_DOWNLOAD){
			hideLoading();
			stateDownload.setVisibility(View.VISIBLE);
			stateDownloaded.setVisibility(View.INVISIBLE);
			stateDownloading.setVisibility(View.INVISIBLE);
		}
		// Unlike the other states, this one leaves the spinner as it is; callers hide it
		// themselves.
		if(state == STATE_DOWNLOADED){
			stateDownload.setVisibility(View.INVISIBLE);
			stateDownloaded.setVisibility(View.VISIBLE);
			stateDownloading.setVisibility(View.INVISIBLE);
		}
		if(state == STATE_DOWNLOADING){
			showLoading();
			stateDownload.setVisibility(View.INVISIBLE);
			stateDownloaded.setVisibility(View.INVISIBLE);
			stateDownloading.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void onCollectionDeleteClicked(View v){
		// Removes the cached copy and returns to the download layout. The collection field keeps
		// its value and supplies the analytics id.
		Collection.removeCollectionFromCache(collectionInfo, Countries.get().getCountry(), Localization.get().getLanguage());
		setCollectionDownloadState(STATE_DOWNLOAD);

		// GA Analytics - Event: delete collection
		MultiGAIApplication.sendEvent("album", "delete", collection.getCollectionId(), 0L);
	}
	
	public void onCollectionDownloadCancelClicked(View v){
		// Acts only while a download is running; otherwise the click changes nothing.
		if(downloader != null){
			downloader.cancel();
			downloader = null;
			setCollectionDownloadState(STATE_DOWNLOAD);
		}
	}
	
	public void onCollectionDownloadClicked(final View v){
		// GA Analytics - Event: download collection
		MultiGAIApplication.sendEvent("album", "download", collectionInfo.optString("id"), 0L);

		// Shows the downloading layout and spinner before the request starts.
		setCollectionDownloadState(STATE_DOWNLOADING);
		downloader = new CollectionDownloader(getActivity());
		downloader.download(collectionInfo, Countries.get().getCountry(), Localization.get().getLanguage(), new Collection.OnCollection() {
			@Override
			public void incomingCollection(Collection collection) {
				if(collection != null){
					CollectionSelectorPage.this.setCollection(collection);
					setCollectionDownloadState(STATE_DOWNLOADED);	
					hideLoading();
					// Worked case: the update check set updatesNeeded, and the user tapped open,
					// which called this method. On success the flag is cleared first and open is
					// called again. That call finds the flag false and starts the collection
					// activity instead of downloading once more.
					if (updatesNeeded) {
                        updatesNeeded = false;
                        onCollectionOpenClicked(v);
                    }
                    updatesNeeded = false;
				}
				else{
					// A null collection means the download failed, so the page goes back to the
					// download layout.
					setCollectionDownloadState(STATE_DOWNLOAD);
					System.out.println("FRA: NO HOPE");
				}
				// Cleared on both outcomes, so cancel and onPause no longer see a finished
				// download.
				downloader = null;
			}
			
			
		},
		new CollectionDownloaderBase.OnProgress() {
			
			@Override
			public void onProgress(double progress) {
				Log.v("CollectionSelectorPage", " progress: "+ progress);
				ProgressBar pb = (ProgressBar)(getView().findViewById(R.id.progressBar));
				if(pb != null){
					// The value is scaled by 100 and truncated, so 0.427 sets 42.
					pb.setProgress((int)(progress*100));
				}
			}
		});
	}
	
	public void onCollectionOpenClicked(View v){
        // Pending updates take priority, and the download path opens the collection when it
        // completes.
        if (updatesNeeded) {
            onCollectionDownloadClicked(v);
		} else if(collection != null){
			// Dimensions GA
			MultiGAIApplication.setValueForHitDimension(collection.getCollectionId(), 3);
			// GA Analytics - Event: open collection
			MultiGAIApplication.sendEvent("album", "open", collection.getCollectionId(), 0L);

			((MyApplication)getActivity().getApplication()).setCurrentCollection(collection);

			// The application's current collection is set just before this, and it is what
			// PromoCodeListAdapter reads. The JSON info travels to the activity as a string extra.
			Intent ari = new Intent(getActivity(), CollectionActivity.class);
			// pass the collectionInfo
			ari.putExtra("collectionInfo", collectionInfo.toString()); // send as argument the collection we want to open
			
            startActivityForResult(ari, OPEN_COLLECTION);
		}
		else {
			System.out.println("FRA: NO HOPE");
		}
	}

    /**
     * Both spinner helpers do nothing without a view or while the fragment is not added.
     */
    private void hideLoading() {
        if (getView() != null && isAdded()) {
            View v = getView().findViewById(R.id.collection_spinning_loader);
            if(v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showLoading() {
        if (getView() != null && isAdded()) {
            View v = getView().findViewById(R.id.collection_spinning_loader);
            if(v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }
}
