/*
 * Shows the swap area disclaimer in a WebView and, on acceptance, asks the service for the user's
 * address so the flow can continue. The loader is made visible as soon as the view is built, and
 * the static hideDisclaimerLoader lets callbacks such as DisclaimerAcceptCallback hide it. The
 * accept click does not navigate itself; the callback sends the flow message.
 */
package app.swap.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.AddressLoader;

import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

public class SwapDisclaimerFragment extends Fragment implements View.OnClickListener {
    public View disclaimerLoader;

    public SwapDisclaimerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_swap_area_disclaimer, container, false);
        view.findViewById(R.id.accept_disclaimer).setOnClickListener(this);
        View findViewById = view.findViewById(R.id.disclaimer_loader);
        this.disclaimerLoader = findViewById;
        // The loader shows at once, before the page starts loading.
        if (findViewById != null) {
            findViewById.setVisibility(View.VISIBLE);
        }
        AnalyticsTracker.trackScreen(getActivity(), "ZalleTiaDisclaimer");
        WebView webView = (WebView) view.findViewById(R.id.web_disclaimer);
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(-1);
        webView.setWebViewClient(new DisclaimerWebViewClient(this));
        // The page is chosen by appending the current language code to the file name, so each
        // language needs its own page.
        webView.loadUrl("https://content.example/" + "swap_area/disclaimer/" + "swap_area_disclaimer_" + LanguageManager.getInstance().currentLanguage + ".htm");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Static so callbacks can call it; a missing loader view is ignored.
     */
    public static void hideDisclaimerLoader(SwapDisclaimerFragment fragment) {
        if (fragment.disclaimerLoader != null) {
            fragment.disclaimerLoader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Accepting starts an address lookup whose result DisclaimerAcceptCallback turns into a
        // flow message; the loader is not made visible again here.
        if (viewId == R.id.accept_disclaimer) {
            CeloMancaServices instance = CeloMancaServices.getInstance(getContext());
            DisclaimerAcceptCallback callback = new DisclaimerAcceptCallback(this);
            AddressLoader addressLoader = new AddressLoader(instance, instance, callback);
            instance.execute(addressLoader);
        }

    }
}
