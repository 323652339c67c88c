/*
 * Shows the how-to-play page in a WebView, using the address from the url argument, under a
 * toolbar with a translated title, a back button and no info button. Errors reported through
 * either WebViewClient error callback become an alert dialog showing the error description. The
 * screen view is reported to analytics.
 */
package howtoplay;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaren.collectors.R;
import com.weltaren.common.ViewHeaderToolbar;

import app.ui.ToolbarFragment;
import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

/**
 * Gaming Stickers
 * Shows the how-to-play page in a WebView.
 */
public class HowToPlayFragment extends ToolbarFragment {
    public static final String TAG = HowToPlayFragment.class.getSimpleName();

    public String url;

    // ============================
    // BEGIN OVERRIDE
    // ============================

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        // toolbar is inherited and may be null here; onCreateView repeats the same setup so the
        // title is also applied when the view is built.
        if (toolbar != null) {
            LanguageManager i18n = LanguageManager.getInstance();
            toolbar.setTitle(i18n.translate("label.gamingstickers.howtoplay.title.label"));
            toolbar.setBackButtonVisible(true);
            toolbar.setInfoButtonVisible(false);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Read once at creation; onCreateView loads whatever value is stored here.
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Define layout
        View rootView = inflater.inflate(R.layout.fragment_gaming_stickers_how_to_play, container, false);

        if (toolbar != null) {
            LanguageManager i18n = LanguageManager.getInstance();
            toolbar.setTitle(i18n.translate("label.gamingstickers.howtoplay.title.label"));
            toolbar.setBackButtonVisible(true);
            toolbar.setInfoButtonVisible(false);
        }

        WebView webView = (WebView) rootView.findViewById(R.id.gs_howto_play_webview);

        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.WHITE);
        webView.loadUrl(url);
        // Newer platforms report errors through the request-based overload and older ones through
        // the int-code overload; both show the same dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Uses the inherited activity field, and the error description is shown verbatim
                // as the message.
                AlertDialogHelper.showDialog(activity,
                        LanguageManager.getInstance().translate("alert.generic.error"),
                        error.getDescription().toString(),
                        getString(android.R.string.ok), "", null, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                AlertDialogHelper.showDialog(activity,
                        LanguageManager.getInstance().translate("alert.generic.error"),
                        description,
                        getString(android.R.string.ok), "", null, null);
            }
        });

        // Analytics failures are caught, so they never stop the view from being returned.
        try {
            AnalyticsTracker.trackScreen(getActivity(), "GamingStickersHowToPlay");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    // ============================
    // END OVERRIDE
    // ============================

}
