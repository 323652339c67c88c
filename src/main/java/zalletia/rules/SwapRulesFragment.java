/*
 * Shows the swap rules page in a WebView for the collection held by MyApplication. onCreateView
 * requests the rules for the collection's SKU from CeloMancaServices. On success it configures the
 * WebView, attaches a RulesWebViewClient with the returned configuration, builds the page URL from
 * a translated template with the language filled in, and loads it while the view is hidden. Errors
 * are shown in a dialog through showError, and maintenance through a shared alert.
 */
package zalletia.rules;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import m.a.c_2;

public class SwapRulesFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int DEFAULT_VALUE = 0;

    public SwapRulesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_swap_area_rules, container, false);

        final WebView webView = (WebView) rootView.findViewById(R.id.swap_area_rules_webview);

        // Requires an attached fragment; when no collection is loaded, no request is made and the
        // WebView never gets a URL.
        MyApplication application = (MyApplication) getActivity().getApplication();
        if (application != null) {
            Collection collection = application.collection;
            if (collection != null) {
                String sku = collection.getSku();

                CeloMancaServices.getInstance(getActivity())
                        .loadRules(sku, new CeloMancaServices.CallbackListener() {
                            @Override
                            public void onSuccess(Object params) {

                                c_2 swapConfig = (c_2) params;
                                // A null result is ignored, leaving the WebView without content.
                                if (swapConfig != null) {

                                    // The value under "configuration" is where RulesWebViewClient
                                    // reads its sticker limits, end-of-service time and link URLs,
                                    // while "lang" only selects the page URL.
                                    c_2 configuration = swapConfig.optJSONObject("configuration");
                                    String language = swapConfig.t("lang");

                                    webView.getSettings().setLoadWithOverviewMode(true);
                                    webView.getSettings().setUseWideViewPort(true);
                                    // JavaScript must be on for the placeholder script the web
                                    // client runs through evaluateJavascript after loading.
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                    webView.setWebViewClient(new RulesWebViewClient(SwapRulesFragment.this, configuration, webView));
                                    // Each [LANGUAGE] in the translated template is replaced by
                                    // lang; for example, a template ending in /[LANGUAGE]/rules
                                    // with lang it yields /it/rules.
                                    String url = LanguageManager.getInstance().translate("zalletia.section.rules.url").replace("[LANGUAGE]", language);

                                    // Hidden before loading so the raw placeholders are not seen;
                                    // RulesWebViewClient shows it again after filling them.
                                    webView.setVisibility(View.INVISIBLE);
                                    webView.loadUrl(url);

                                }

                            }

                            @Override
                            public void onError(final String reason) {
                                showError(reason);
                            }

                            @Override
                            public void onMaintenance() {
                                LanguageManager language = LanguageManager.getInstance();
                                // Shown through AppHelper rather than showError, so the loader is
                                // left as it is here.
                                AppHelper.showAlert(language.translate("alert.generic.error"), language.translate("error.label.service.maintenance"), "OK", null, null, null);
                            }
                        });

            }
        }

        return rootView;
    }

    protected void showError(String errorMessage) {

        // The loader is hidden only while the view exists and the fragment is attached; the dialog
        // is shown only while an activity is present.
        if (getView() != null && isAdded()) {
            View loader = getView().findViewById(R.id.collection_spinning_loader);
            if (loader != null) {
                loader.setVisibility(View.INVISIBLE);
            }

        }

        // A null reason is shown as an empty message.
        String message = errorMessage != null ? errorMessage : "";
        if (getActivity() == null) {
            return;
        }
        // The OK button's listener does nothing, so pressing it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(LanguageManager.getInstance().translate("alert.generic.error"))
                .setMessage(message)
                .setPositiveButton("OK", new RulesDialogClickListener(this))
                .show();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
