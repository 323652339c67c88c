/*
 * Displays one web page in a full-screen WebView built in code. The address is read from the
 * fragment arguments in onCreate, which the fragment lifecycle runs before onCreateView loads it.
 */
package app.mediascanner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Media scanner
 * Shows the web content the scanner asks for (SCANNER_onShowWebContent) in a WebView. The page
 * address comes in the arguments under "url". MediaScannerActivity puts it into
 * media_scanner_webview_container on the back stack, so back closes it.
 */
public class MediaScannerFragment extends Fragment {
    public static final String TAG = MediaScannerFragment.class.getSimpleName();

    /**
     * Stays null when there are no arguments or no "url" entry; onCreateView then returns an empty
     * white view and loads nothing.
     */
    public String url;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.WHITE);
        // Without a WebViewClient, link taps would be handed to an external browser; setting one
        // keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
