/*
 * Sends http and https links from the rules page to an external viewer. Once a page finishes
 * loading, it runs a script that fills the page's placeholders and link targets from the config
 * given to the constructor. The WebView is made visible only after that script has run.
 */
package zalletia.rules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import m.a.c_2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RulesWebViewClient extends WebViewClient {

    public final c_2 config;
    public final WebView webView;

    public RulesWebViewClient(SwapRulesFragment swapRulesFragment, c_2 params, WebView webView) {
        super();

        this.config = params;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Any other scheme, or a null url, returns false so the WebView handles it itself;
        // returning true below tells it the link was handled by the intent.
        if (url == null || (!url.startsWith("http://") && !url.startsWith("https://")))
            return false;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // The stored value is treated as seconds: 86400 becomes 86400000 ms, one day after the
        // epoch, then printed as day/month/year in the device's default time zone.
        long swapTimestamp = config.optLong("swap_end_of_service", 0L);
        Date extractedDate = new Date(swapTimestamp * 1000);
        String extractedDateStr = new SimpleDateFormat("dd/MM/yyyy").format(extractedDate);

        // Placeholders are replaced in every p element; the two single-quoted link values are
        // passed through escapeJs, while the date string holds only digits and slashes.
        String fill = "var arrOfPtags = document.getElementsByTagName('p');" +
                "for (var i = 0;i < arrOfPtags.length; i++){" +
                "    arrOfPtags[i].innerHTML = arrOfPtags[i].innerHTML.replaceAll('[MIN_SWAP_STICKERS]','%d'); " +
                "    arrOfPtags[i].innerHTML = arrOfPtags[i].innerHTML.replaceAll('[MAX_SWAP_STICKERS]','%d'); " +
                "    arrOfPtags[i].innerHTML = arrOfPtags[i].innerHTML.replaceAll('[SWAP_END_OF_SERVICE]','%s'); " +
                "} " +
                "document.getElementById('terms_link').href = '%s'; " +
                "document.getElementById('privacy_link').href = '%s'; ";

        fill = String.format(fill, config.optInt("min_swap_stickers", 0), config.optInt("max_swap_stickers", 0), extractedDateStr, escapeJs(config.t("swap_terms_conditions_url")), escapeJs(config.t("swap_privacy_policy_url")));

        // Showing the view in the callback means the page appears with its values already filled.
        webView.evaluateJavascript(fill, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    // escapes a value placed inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null value is returned as is, which String.format then writes as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added next are not doubled again; for
        // example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}
