/*
 * Application class built on AnalyticsTracker. Its constructor points DomainConfig at the
 * production environment and its remote config as soon as the instance exists, before onCreate
 * runs. It keeps the collection currently in use and a category cache, stored as Gson JSON under
 * one key in a private SharedPreferences file. onCreate opens that file into the static
 * categoryPrefs and then empties it, so cached categories last only for the current process; the
 * static cache helpers do nothing and return null until then. hideAds collapses the ad views of
 * whatever activity it is given.
 */
package com.weltaren.collectors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.analytics.AnalyticsTracker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Category;
import com.weltaren.common.data.Collection;
import app.domains.DomainConfig;

import it.norrelin.common.utils.CMSADView;

import java.lang.reflect.Type;
import java.util.List;

public class MyApplication extends AnalyticsTracker {

    public static final String logTag = MyApplication.class.getSimpleName();

    /*
     *  Default constructor
     */
    public MyApplication() {

        //Initialize domain config environment
        DomainConfig.environment = "Prod";
        DomainConfig.remoteUrl = "https://config.example/domains_android.json";

    }

    /**
     * Collection in use across screens; null until setCurrentCollection stores one.
     */
    public Collection collection = null;

    public Collection getCurrentCollection() {
        return collection;
    }

    public void setCurrentCollection(Collection collection) {
        this.collection = collection;
    }

    public static boolean launchPending = false;

    public static SharedPreferences categoryPrefs = null;

    /**
     * Reads the cached JSON back into a list of Category with Gson, using a TypeToken so the
     * generic element type is kept. Returns null when categoryPrefs is not opened yet, the key is
     * absent, the stored string is null or empty, or parsing throws, since every exception is
     * caught and dropped.
     */
    public static List<Category> getCachedCategories() {

        List<Category>  returnValue  =  null;

        try {

            if (categoryPrefs != null && categoryPrefs.contains("CACHED_STORE_CATEGORIES")) {

                String cachedCategoriesString = categoryPrefs.getString("CACHED_STORE_CATEGORIES", null);
                if( !TextUtils.isEmpty( cachedCategoriesString ) ){

                    Gson  parser = new Gson();
                    Type listType = new TypeToken<List<Category>>() {
                    }.getType();
                    returnValue = (List<Category>) parser.fromJson(cachedCategoriesString, listType);

                }

            }

        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }

        return returnValue;

    }

    public static void clearCachedCategories() {

        try {

            if (categoryPrefs != null && categoryPrefs.contains("CACHED_STORE_CATEGORIES")) {

                categoryPrefs
                        .edit()
                        .remove("CACHED_STORE_CATEGORIES")
                        .commit();

            }

        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }

    }

    /**
     * Stores the whole list as one JSON string and commits synchronously. A null or empty list
     * stores null instead, so a later getCachedCategories returns null rather than an empty list.
     */
    public static void cacheCategories(List<Category> categories) {

        try {

            if (categoryPrefs != null) {

                String cachedCategoriesString = null;

                if( categories != null && !categories.isEmpty() ){
                    Gson  parser = new Gson();
                    cachedCategoriesString = parser.toJson(categories);
                }

                categoryPrefs
                        .edit()
                        .putString("CACHED_STORE_CATEGORIES", cachedCategoriesString)
                        .commit();

            }

        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();



        // Sets the first-launch flag to false in the default preferences on every process start.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isThisTheFirstApplicationLaunch", false);
        editor.commit();



        //Open category prefs file
        categoryPrefs = getSharedPreferences("CACHED_STORE_CATEGORIES_FILE", Context.MODE_PRIVATE);

        // Runs only after categoryPrefs is assigned; before that the clear would find null and
        // skip.
        clearCachedCategories();

    }

    /**
     * Either view may be absent from the given activity's layout, so each lookup is null-checked.
     * The ad container is collapsed by setting height 0 on its current layout params.
     */
    public static void hideAds(Activity a){

        CMSADView v = (CMSADView) a.findViewById(R.id.cms_ad_view);
        if( v != null )
            v.setVisibility(View.GONE);

        RelativeLayout tmp = (RelativeLayout) a.findViewById(R.id.ad_layout);
        if( tmp != null ){
            ViewGroup.LayoutParams paramsNoAd = tmp.getLayoutParams();
            paramsNoAd.height = 0;
        }

    }
}
