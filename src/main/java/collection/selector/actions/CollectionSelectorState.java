/*
 * Bundles the pager adapter, selector, collection value, context and view holder into final fields
 * of a BaseHttpHandler.HttpCallback. They are set once in the constructor and never reassigned, so
 * code handling the HTTP result can reach them.
 */
package collection.selector.actions;

import android.content.Context;

import app.collection.BaseHttpHandler;

import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter;
import com.weltaren.collectors.collectionSelector.CollectionSelector;

import m.a.c_2;

public class CollectionSelectorState extends BaseHttpHandler.HttpCallback {
    public final c_2 collection;
    public final Context context;
    public final CollectionSelector selector;
    public final CollectionPagerAdapter.ViewHolder listener;
    public final CollectionPagerAdapter pagerAdapter;

    /**
     * Stores each argument as given; none is checked for null.
     */
    public CollectionSelectorState(CollectionPagerAdapter pagerAdapter, CollectionSelector selector, c_2 collection, Context context, CollectionPagerAdapter.ViewHolder listener) {
        this.pagerAdapter = pagerAdapter;
        this.selector = selector;
        this.collection = collection;
        this.context = context;
        this.listener = listener;
    }

}
