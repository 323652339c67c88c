/*
 * Application subclass whose onCreate publishes the application context and the FirebaseAnalytics
 * instance into static fields that AnalyticsTracker and other code read. It also offers static
 * helpers to open a URL in a viewer, share text and an optional bitmap through the system chooser,
 * and show a two-button alert. currentActivity is read by shareContent and showAlert but is never
 * assigned here, so some other code must set it before these helpers are used.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialog.AlertDialogHelper;
import it.norrelin.common.utils.IO;

import java.io.File;
import java.io.FileOutputStream;

public class AppHelper extends MultiDexApplication {

	public static Context appContext;
	public static FirebaseAnalytics analytics;
	public static Activity currentActivity;

	public static void openUrl (Activity activity, String url) {
		String url2;
		if (!url.startsWith ("http://") && !url.startsWith ("https://")) {
			url2 = "http://" + url;
		} else {
			url2 = url;
		}
		activity.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (url2)));
	}
	
	public static void shareContent (Activity activity, String content, Bitmap image) {
		if (activity == null) return;
		
		Intent shareIntent = new Intent (android.content.Intent.ACTION_SEND);
		try {
			if (image != null) {
				File filename = IO.createTempImageFile (".jpg");
				// If no temp file can be created, nothing is shared at all, not even the text.
				if (filename == null) return;
				filename.getAbsolutePath();

				FileOutputStream stream = new FileOutputStream(filename);
				// The JPEG is written at quality 80 to the temp file that is exposed through
				// FileProvider below.
				image.compress (Bitmap.CompressFormat.JPEG, 80, stream);
				stream.close();

				String packageName = appContext.getApplicationContext().getPackageName();
				// FileProvider.getUriForFile needs a provider declared with this exact authority.
				// Any failure in this block is printed, and sharing then continues without the
				// image stream.
				String authority = packageName + ".app.android.fileprovider";
				shareIntent.setType ("image/jpeg");
				shareIntent.putExtra (Intent.EXTRA_STREAM, FileProvider.getUriForFile (currentActivity, authority, filename));

				// Lets the receiving app read the content URI without any file permission of its
				// own.
				shareIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Si solo hay contenido, enviar como texto
		if (image == null) shareIntent.setType ("text/plain");
		
		// Texto a compartir
		if (content != null) shareIntent.putExtra (Intent.EXTRA_TEXT, content);
		activity.startActivity (Intent.createChooser (shareIntent, null));
	}
	
	public static void showAlert (String title, String message, String go, String no, Runnable listener1, Runnable listener2) {
		// Uses the static currentActivity rather than a caller-supplied activity.
		AlertDialogHelper.showDialog (currentActivity, title, message, go, no, listener1, listener2);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both fields are assigned here, so static helpers and AnalyticsTracker only work after
		// the application has been created.
		appContext = getApplicationContext();
		analytics = FirebaseAnalytics.getInstance(this);
	}

}
