/*
 * Holds process-wide static state and helpers for dialogs, sharing and opening links. context is
 * set from the application context in onCreate, and activities must store themselves through
 * setTopActivity, since showMessage uses whatever was stored last. The shareContent overloads all
 * end in the Bitmap version, which writes any image to a temporary JPEG and sends it together with
 * the text through an ACTION_SEND intent.
 */
package it.norrelin.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import it.norrelin.common.utils.IO;
import app.dialog.AlertDialogHelper;

import java.io.File;
import java.io.FileOutputStream;


public class BaseApplication extends Application {

    /**
     * Null until onCreate runs; while it is null, the drawable overload of shareContent shares
     * text only.
     */
    public static Context context;
	/**
	 * Keeps a strong reference to the last activity passed in; nothing here clears it, and
	 * showMessage gets null when nothing was set.
	 */
	private static Activity topActivity = null;


	public static void setTopActivity( Activity act ) {
		topActivity = act;
	}
	
	
	public static Activity getTopActivity() {
		return topActivity;
	}


	/**
	 * Wrapper for AlertDialogHelper.showDialog(...) with topActivity parameter
	 */
	public static void showMessage( String title, String message, String positive, String negative, Runnable onPositive, Runnable onDismiss ) {
		AlertDialogHelper.showDialog(topActivity, title, message, positive, negative, onPositive, onDismiss);
	}


	/**
	 * Share via Intent text content
	 */
	public static void shareContent( Activity act, String message ) {
		shareContent( act, message, (Bitmap)null );
	}
    
    
    public static void shareContent( Activity act, String message, int drawableRes ) {
		Bitmap image = null;
		// A negative resource id, or a missing context, leaves the image null so only text is
		// shared.
		if( drawableRes >= 0 && context != null ) {
			image = BitmapFactory.decodeResource(context.getResources(), drawableRes);
		}
		shareContent( act, message, image );
	}


	/**
	 * Share via Intent text and/or image content
	 */
	public static void shareContent( Activity act, String message, Bitmap image ) {
		if( act != null ) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if( image != null ) {
				try {
					File of = IO.createTempImageFile(".jpg");
					// When no temp file can be created, the method returns without sharing
					// anything, not even the text.
					if( of == null ) return;

					Log.d("SHARING", "temp image: " + of.getAbsolutePath());

					FileOutputStream out = new FileOutputStream(of);
					image.compress(Bitmap.CompressFormat.JPEG, 80, out);
					// The stream is closed before the file URI is attached, so the receiving app
					// reads a complete JPEG.
					out.close();

					shareIntent.setType("image/jpeg");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(of));
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}
			if( image == null ) shareIntent.setType("text/plain");
			if( message != null ) shareIntent.putExtra(Intent.EXTRA_TEXT, message );
			act.startActivity(shareIntent);
		}
	}


	/**
	 * Open URL in external application
	 */
	public static void openExternalUrl( Activity act, String url ) {
		if( !url.startsWith("http://") && !url.startsWith("https://") ) url = "http://" + url;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		act.startActivity(browserIntent);
	}


	@Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts, so static helpers can reach resources without an
        // activity.
        BaseApplication.context = getApplicationContext();
    }
	
}
