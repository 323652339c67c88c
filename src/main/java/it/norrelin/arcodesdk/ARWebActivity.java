/*
 * Shows a web page or supplied HTML in a WebView, with window, orientation, zoom and toolbar set
 * up in onCreate from intent extras. Layout and view ids are looked up by name at runtime, so the
 * host app must ship resources with those names. ARWebClient refreshes the back, forward and
 * external buttons on every page start and replays the injected query script when a page finishes.
 * Pages call back by navigating to seacar URLs, which ARWebClient turns into reflective calls of
 * public op_ methods that may set a result intent and finish the activity.
 */
package it.norrelin.arcodesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ARWebActivity extends Activity {

	/**
	 * Assigned once in onCreate; the null checks in the navigation methods cover calls that arrive
	 * before that.
	 */
	private WebView webview = null;
	private String injectQ = null;
	/**
	 * Any of these stays null when the layout lacks the named id, so every use is null-checked.
	 */
	private View backButton = null, forwardButton = null, externalButton=null;
	
	
	/**
	 * Filled in onCreate by name lookup in the application package; getIdentifier gives 0 for a
	 * name it cannot find.
	 */
	private int activityArwebLayoutId;
	private int dialogWebviewId;
	private int webButtonBackId;
	private int webButtonForwardId;
	private int webButtonExternalId;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so the launching intent must
		// carry at least one; absent boolean extras read as false.
		boolean fullscreen = extras.getBoolean("ARWebActivity.FULLSCREEN");
		boolean transparent = extras.getBoolean("ARWebActivity.TRANSPARENT");
		boolean noscale = extras.getBoolean("ARWebActivity.NOSCALE");
		String action = extras.getString("ARWebActivity.ACTION");
		// The action is matched with endsWith below, so any action ending in OPENURL or SHOWHTML
		// is accepted, and a missing one means OPENURL.
		if( action == null ) action = "OPENURL";
		String url = extras.getString("ARWebActivity.URL");
		if( url == null ) url = "";
		boolean allowLandscape = extras.getBoolean("ARWebActivity.ALLOWLANDSCAPE");
		boolean forceLandscape = extras.getBoolean("ARWebActivity.FORCELANDSCAPE");
		// orientation
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		// Portrait is the default; forcing landscape wins over allowing it, and allowing it leaves
		// the orientation unspecified.
		if( forceLandscape ) setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		else if( allowLandscape ) setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		// title
		if( fullscreen ) requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before setContentView; the title is blanked in
		// both modes.
		setTitle( "" );
		// resources
		this.activityArwebLayoutId = getResources().getIdentifier("arcodesdk_activity_arweb", "layout", getApplication().getPackageName() );
		this.dialogWebviewId = getResources().getIdentifier("arcodesdk_dialog_webview", "id", getApplication().getPackageName() );
		this.webButtonBackId = getResources().getIdentifier("arcodesdk_web_button_back", "id", getApplication().getPackageName() );
		this.webButtonForwardId = getResources().getIdentifier("arcodesdk_web_button_forward", "id", getApplication().getPackageName() );
		this.webButtonExternalId = getResources().getIdentifier("arcodesdk_web_button_external", "id", getApplication().getPackageName() );
		
		// The layout must be inflated before the findViewById lookups that follow.
		setContentView( activityArwebLayoutId );
		// transparent (if needed)
		if( transparent ) getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		// webview creation and setup
		this.webview = (WebView)this.findViewById(dialogWebviewId);
		// JavaScript has to be on for the injected forcedQ script to run; the cache is bypassed on
		// every load and neither passwords nor form data are stored.
		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.getSettings().setSavePassword(false);
		this.webview.getSettings().setSaveFormData(false);
		this.webview.getSettings().setDomStorageEnabled(true);
		this.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Unless NOSCALE is set, the page gets pinch zoom and a wide viewport zoomed out to fit
		// the screen.
		if( !noscale ) {
			this.webview.getSettings().setBuiltInZoomControls(true);
			this.webview.getSettings().setLoadWithOverviewMode(true);
			this.webview.getSettings().setUseWideViewPort(true);
			this.webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		this.webview.requestFocus();
		this.webview.requestFocusFromTouch();
		
		this.webview.setWebChromeClient(new ARWebChromeClient());
		this.webview.setWebViewClient(new ARWebClient());
		// Downloads go to another app, first with URL and MIME type, then with the URL alone if
		// nothing handles that pair; only the first path finishes this activity, and a second
		// failure is just printed.
		this.webview.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setDataAndType(Uri.parse(url), mimetype);
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					try {
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e2) {
						System.out.println("ARWebActivity: onDownloadStart: ActivityNotFoundException: " + e2);
					}
				}
			}
		});
		// content loading; a local file's query string is handed to the page via JavaScript
		if( action.endsWith("OPENURL") ) {
			if( url.startsWith("file://") ) {
				int qidx = url.indexOf("?");
				if( qidx >= 0 ) {
					String qs = url.substring(qidx+1);
					url = url.replaceFirst("\\?.*$", "");
					this.injectQ = String.format("javascript:window.forcedQ=\"%s\";if( !!window.onForcedQ) window.onForcedQ();", toJsStringContent( Uri.decode(qs) ) );
				}
			}
			this.webview.loadUrl(url);
		}
		else if( action.endsWith("SHOWHTML") ) {
			// The URL, when non-empty, becomes the base for relative links in the HTML; a missing
			// HTML extra leaves the view empty.
			String html = extras.getString("ARWebActivity.HTML");
			if( html != null ) {
				if( url != null && url.length() > 0 ) this.webview.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
				else this.webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		}
		// buttons
		AQuery aq = new AQuery(this);
		this.backButton = findViewById(this.webButtonBackId);
		this.forwardButton = findViewById(this.webButtonForwardId);
		this.externalButton = findViewById(this.webButtonExternalId);
		// AQuery binds each click to the public method of that name on this activity, so renaming
		// goBack, goForward or openExternal breaks the binding; buttons start disabled until a
		// page starts.
		if( !fullscreen ) {
			aq.id(this.backButton).clicked(this, "goBack");
			aq.id(this.forwardButton).clicked(this, "goForward");
			aq.id(this.externalButton).clicked(this, "openExternal");
			if( this.backButton != null ) this.backButton.setEnabled( false );
			if( this.forwardButton != null ) this.forwardButton.setEnabled( false );
			if( this.externalButton != null ) this.externalButton.setEnabled( false );
		}
		else {
			// Fullscreen removes the toolbar buttons from the layout altogether.
			if( this.backButton != null ) this.backButton.setVisibility(View.GONE);
			if( this.forwardButton != null ) this.forwardButton.setVisibility(View.GONE);
			if( this.externalButton != null ) this.externalButton.setVisibility(View.GONE);
		}
	}
	
	
	private static String toJsStringContent( String s ) {
		StringBuilder sb = new StringBuilder(s.length());
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt(i);
			if( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ) sb.append(c);
			else sb.append(String.format("\\u%04x", (int)c));
		}
		return sb.toString();
	}
	
	
	/**
	 * Does nothing when the WebView has no history to go back to.
	 */
	public void goBack() {
		if( this.webview != null && this.webview.canGoBack() ) {
			this.webview.goBack();
		}
	}

	
	public void goForward() {
		if( this.webview != null && this.webview.canGoForward() ) {
			this.webview.goForward();
		}
	}
	
	
	/**
	 * Does nothing while the WebView has no current URL, for instance before the first load has
	 * started.
	 */
	public void openExternal() {
		if( this.webview != null && this.webview.getUrl() != null ) {
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.webview.getUrl()));
		    startActivity(browserIntent);
		}
	}
	
	
	/**
	 * Back walks the WebView history first and only closes the activity once there is none left.
	 */
	public void onBackPressed() {
		if( this.webview != null && this.webview.canGoBack() ) this.goBack();
		else super.onBackPressed();
	}
	
	
	/**
	 * Copies page console output to stdout with an INNER LOG prefix, keeping the default return
	 * value.
	 */
	private class ARWebChromeClient extends WebChromeClient {
		public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
			boolean res = super.onConsoleMessage(consoleMessage);
			System.out.println("INNER LOG " + consoleMessage.message() );
			return res;
		}
	}

	
	private class ARWebClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			System.out.println("INNER LOG ERROR " + description);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if( backButton != null ) {
				if( webview.canGoBack() ) backButton.setEnabled(true);
				else backButton.setEnabled(false);
			}
			if( forwardButton != null ) {
				if( webview.canGoForward() ) forwardButton.setEnabled(true);
				else forwardButton.setEnabled(false);
			}
			if( externalButton != null ) {
				// Only about:blank disables the external button; a null URL leaves it enabled.
				if( webview.getUrl() != null && webview.getUrl().equals("about:blank") ) externalButton.setEnabled(false);
				else externalButton.setEnabled(true);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs on every finished page, back and forward included, so forcedQ is set again and
			// onForcedQ fires each time.
			if( injectQ != null ) webview.loadUrl( injectQ );
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		
		// "seacar:<operation>/<data>" URLs call the activity's op_<operation>(data) method
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the seacar URL itself; every other URL
			// gets the default handling.
			boolean res = true;
			if( url.startsWith("seacar:") ) {
				Uri uri = Uri.parse(url);
				String operation = "op_"+uri.getHost();
				String data = uri.getPath();
				// Only the leading slash is dropped: a bare / stays /, and a URL without a path
				// passes null.
				if( data != null && data.length() > 1 ) data = data.substring(1);
				Method m = null;
				try {
					// Only public methods whose name starts with op_ and that take one String can
					// match; a failed lookup is printed and leaves m null, so nothing runs.
					m = ARWebActivity.this.getClass().getMethod(operation, String.class);
				} catch (SecurityException e) {
					System.out.println("shouldOverrideUrlLoading EXCEPTION: security exception");
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					System.out.println("shouldOverrideUrlLoading EXCEPTION: no such method " + operation);
					e.printStackTrace();
				}
				if( m != null ) {
					// An exception thrown inside the op_ method arrives wrapped in
					// InvocationTargetException and is only printed.
					try { m.invoke(ARWebActivity.this, data); } 
					catch (IllegalArgumentException e) {
						System.out.println("shouldOverrideUrlLoading EXCEPTION:  " + e);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						System.out.println("shouldOverrideUrlLoading EXCEPTION: " + e);
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						System.out.println("shouldOverrideUrlLoading EXCEPTION:  " + e);
						e.printStackTrace();
					}
				}
			}
			else res = super.shouldOverrideUrlLoading(view, url);
			return res;
		}
	}
	
	
	// ---------------------------------------------------------------------------------------------------------------------------
	// javascript operations
	// ---------------------------------------------------------------------------------------------------------------------------
	
	
	public void loadUrl( String url ) {
		// Usable only after onCreate has set webview.
		this.webview.loadUrl(url);
	}
	
	
	public void loadHTML( String html ) {
		// Unlike the SHOWHTML path, loadData gets no base URL, so relative links in the HTML have
		// nothing to resolve against.
		this.webview.loadData(html, "text/html", "utf-8");
	}
	
	
	// javascript callback
	public void op_closeWebView( String data ) {
		// The data argument is ignored and no result is set before closing.
		this.finish();
	}
	
	
	// javascript callback
	public void op_shareData( String data ) { 
		try {
			// data is Base64 that decodes to UTF-8 text, returned to the caller with type
			// sharedata and result code 5550; when decoding fails no result is set, yet the
			// activity still finishes.
			byte[] bdata = Base64.decode(data, Base64.DEFAULT);
			String text = new String (bdata, "UTF-8");
			Intent triggerIntent = new Intent();
			triggerIntent.putExtra("type", "sharedata");
			triggerIntent.putExtra("data", text);
			this.setResult(5550, triggerIntent);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EXCEPTION in op_shareData");
		}
		this.finish();
	}
	
	
	// javascript callback
	public void op_executeInternalOperation( String data ) { 
		try {
			// Same flow as op_shareData, but the result intent carries the type
			// executeinternaloperation.
			byte[] bdata = Base64.decode(data, Base64.DEFAULT);
			String text = new String (bdata, "UTF-8");
			Intent triggerIntent = new Intent();
			triggerIntent.putExtra("type", "executeinternaloperation");
			triggerIntent.putExtra("data", text);
			this.setResult(5550, triggerIntent);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EXCEPTION in op_executeInternalOperation");
		}
		this.finish();
	}

	
	// ---------------------------------------------------------------------------------------------------------------------------
	// Menu
	// ---------------------------------------------------------------------------------------------------------------------------
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // The action bar home item closes the activity outright.
	        case android.R.id.home:
	        	this.finish();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}


}
