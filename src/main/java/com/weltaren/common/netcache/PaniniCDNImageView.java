package com.weltaren.common.netcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.cache.AuthHttpStack;
import app.cache.BitmapCache;
import app.domains.DomainConfig;
import d.b.c.i_2;
import d.b.c.n.a;
import d.b.c.n.c_2;
import d.b.c.n.e_2;
import d.b.c.n.h_2;
import d.b.c.n.j_2;

import java.io.File;

/**
 * Network image view that picks its image loader based on the app variant
 * and fades in images that were not cached yet.
 */
public class PaniniCDNImageView extends j_2 {

	public static i_2 baseImageLoader = null;
	public static i_2 alternateBaseLoader = null;
	public static h_2.c_2 imageCache = null;
	public static h_2 defaultImageLoader = null;
	public static h_2 alternateImageLoader = null;
	public boolean fadeInOnLoad = false;
	
	public PaniniCDNImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Created on first use; both variants' loaders receive this one instance.
	 */
	public static h_2.c_2 getImageCache() {
		if (imageCache == null) {
			imageCache = new BitmapCache();
		}
		
		return imageCache;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// While the flag is set, every bitmap passed here fades to full opacity over 300 ms.
		if (fadeInOnLoad) {
			animate().setDuration(300).alpha(1f).start();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
	
	public void setImageUrl(String url) {
		Context context = getContext();
		h_2 imageLoader;
		
		// select the loader based on the application variant
		if (DomainConfig.isDev()) {
			// The loaders are static, so they are built once per process and then shared by every
			// view.
			if (alternateImageLoader == null) {
				// lazy init static elements
				if (alternateBaseLoader == null) {
					File rootCache = context.getCacheDir();
					if (rootCache == null) {
						rootCache = context.getExternalCacheDir();
					}
					
					rootCache.mkdirs();
					
					// Both variants keep their disk cache in the same "pictures" directory under
					// the cache root.
					File pictures = new File(rootCache, "pictures");
					pictures.mkdirs();
					
					AuthHttpStack authStack = new AuthHttpStack();
					a authNet = new a(authStack);
					
                    // 1024 * 1024 * 992 = 1,040,187,392 bytes, below Integer.MAX_VALUE
                    // (2,147,483,647), so neither the int product nor the cast changes the value.
                    long memoryClassBytes = (1024 * 1024 * 992); // disk cache size, 992 MB

                    c_2 cache = new c_2(pictures, (int) memoryClassBytes);
                    
                    alternateBaseLoader = new i_2(cache, authNet);
					
					alternateBaseLoader.c();
				}
				
				alternateImageLoader = new h_2(alternateBaseLoader, PaniniCDNImageView.getImageCache());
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
					
					File pictures = new File(rootCache, "pictures");
					pictures.mkdirs();
					
					e_2 httpStack = new e_2();
					a network = new a(httpStack);

                    // Same size as the other variant: 1,040,187,392 bytes, which fits in an int.
                    long memoryClassBytes = (1024 * 1024 * 992); // disk cache size, 992 MB
					
                    c_2 cache = new c_2(pictures, (int) memoryClassBytes);
                    
					baseImageLoader = new i_2(cache, network);
					
					baseImageLoader.c();
				}
				
				PaniniCDNImageView.defaultImageLoader = new h_2(baseImageLoader, PaniniCDNImageView.getImageCache());
			}
			
			imageLoader = PaniniCDNImageView.defaultImageLoader;
		}
		
		// set the url and loader directly, then load
		this.f = url;
        this.i = imageLoader;
        a(false);
        
        // With a null url the fade flag keeps its value from the previous call.
        if (url != null) {
        	// when the image isn't cached yet animate in with fadeInOnLoad
        	// but if it's cached then don't animate in
        	if (DomainConfig.isDev()) {
        		fadeInOnLoad = !alternateImageLoader.c(url, 0, 0);
			} else {
				fadeInOnLoad = !defaultImageLoader.c(url, 0, 0);
			}
        }
	}
}
