/*
 * Shows the disclaimer page in a WebView: web links leave for another app through a view intent,
 * and the fragment's loader is hidden once the page has finished loading.
 */
package app.swap.area;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the disclaimer's loader once the page is loaded and opens web links outside the app.
 */
public class DisclaimerWebViewClient extends WebViewClient {

    public final SwapDisclaimerFragment fragment;

    public DisclaimerWebViewClient(SwapDisclaimerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL or one that is not http or https returns false, so the WebView loads it
        // itself.
        if (url == null || (!url.startsWith("http://") && !url.startsWith("https://")))
            return false;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);

        // True tells the WebView not to load the link as well.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        SwapDisclaimerFragment.hideDisclaimerLoader(fragment);
    }
}
