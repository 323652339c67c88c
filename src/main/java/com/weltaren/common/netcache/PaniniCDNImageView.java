/*
 * Loads URL images into a Volley NetworkImageView through static request queues and image loaders,
 * one pair per app variant, built on first use and shared by every instance. setImageUrl(String)
 * picks the dev loader, whose network uses AuthHttpStack, or the default loader using HurlStack,
 * passes the URL to the base view, then sets fadeInOnLoad from the memory cache. setImageBitmap
 * reads that flag to fade the image in.
 */
package com.weltaren.common.netcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.cache.AuthHttpStack;
import app.cache.BitmapCache;
import app.domains.DomainConfig;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;

/**
 * Network image view that picks its image loader based on the app variant
 * and fades in images that were not cached yet.
 */
public class PaniniCDNImageView extends NetworkImageView {

	public static RequestQueue baseImageLoader = null;
	public static RequestQueue alternateBaseLoader = null;
	/**
	 * Both image loaders read and write this single in-memory cache.
	 */
	public static ImageLoader.ImageCache imageCache = null;
	public static ImageLoader defaultImageLoader = null;
	public static ImageLoader alternateImageLoader = null;
	/**
	 * Set per view by setImageUrl for each non-null URL; a null URL leaves the previous value.
	 */
	public boolean fadeInOnLoad = false;
	
	public PaniniCDNImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Creates the BitmapCache on the first call and returns that same instance afterwards.
	 */
	public static ImageLoader.ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new BitmapCache();
		}
		
		return imageCache;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		if (fadeInOnLoad) {
			// Only alpha is animated toward 1, so a visible fade needs the view's alpha to be
			// lower when the bitmap arrives.
			animate().setDuration(300).alpha(1f).start();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
	
	public void setImageUrl(String url) {
		Context context = getContext();
		ImageLoader imageLoader;
		
		// select the loader based on the application variant
		if (DomainConfig.isDev()) {
			if (alternateImageLoader == null) {
				// lazy init static elements
				if (alternateBaseLoader == null) {
					File rootCache = context.getCacheDir();
					if (rootCache == null) {
						// If both cache directories are null, the mkdirs call below throws a
						// NullPointerException.
						rootCache = context.getExternalCacheDir();
					}
					
					rootCache.mkdirs();
					
					File pictures = new File(rootCache, "pictures");
					pictures.mkdirs();
					
					AuthHttpStack authStack = new AuthHttpStack();
					BasicNetwork authNet = new BasicNetwork(authStack);
					
                    // 1024 * 1024 * 992 = 1,040,187,392 is computed in int arithmetic and stays
                    // below Integer.MAX_VALUE, so the cast to int keeps the value.
                    long memoryClassBytes = (1024 * 1024 * 992); // disk cache size, 992 MB

                    DiskBasedCache cache = new DiskBasedCache(pictures, (int) memoryClassBytes);
                    
                    alternateBaseLoader = new RequestQueue(cache, authNet);
					
					// start() launches the queue's dispatcher threads; without it, queued image
					// requests would never run.
					alternateBaseLoader.start();
				}
				
				alternateImageLoader = new ImageLoader(alternateBaseLoader, PaniniCDNImageView.getImageCache());
			}
			
			imageLoader = PaniniCDNImageView.alternateImageLoader;
		} else {
			if (PaniniCDNImageView.defaultImageLoader == null) {
				// lazy init static elements
				if (baseImageLoader == null) {
					File rootCache = context.getCacheDir();
					if (rootCache == null) {
						rootCache = context.getExternalCacheDir();
					}
					
					rootCache.mkdirs();
					
					// Same folder as the dev branch, so both queues cache to one pictures
					// directory.
					File pictures = new File(rootCache, "pictures");
					pictures.mkdirs();
					
					HurlStack httpStack = new HurlStack();
					BasicNetwork network = new BasicNetwork(httpStack);

                    long memoryClassBytes = (1024 * 1024 * 992); // disk cache size, 992 MB
					
                    DiskBasedCache cache = new DiskBasedCache(pictures, (int) memoryClassBytes);
                    
					baseImageLoader = new RequestQueue(cache, network);
					
					baseImageLoader.start();
				}
				
				PaniniCDNImageView.defaultImageLoader = new ImageLoader(baseImageLoader, PaniniCDNImageView.getImageCache());
			}
			
			imageLoader = PaniniCDNImageView.defaultImageLoader;
		}
		
		// set the url and loader directly, then load
		setImageUrl(url, imageLoader);
        
        if (url != null) {
        	// when the image isn't cached yet animate in with fadeInOnLoad
        	// but if it's cached then don't animate in
        	if (DomainConfig.isDev()) {
        		// isCached with width and height 0 checks the memory cache: a hit turns fading
        		// off, a miss turns it on for the next setImageBitmap.
        		fadeInOnLoad = !alternateImageLoader.isCached(url, 0, 0);
			} else {
				fadeInOnLoad = !defaultImageLoader.isCached(url, 0, 0);
			}
        }
	}
}
