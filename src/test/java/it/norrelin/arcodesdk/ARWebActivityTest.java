package it.norrelin.arcodesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AR-code SDK's web screen (nothing in the app opens it): loads the page and answers the page's seacar: calls. */
@RunWith(RobolectricTestRunner.class)
public class ARWebActivityTest {

    /**
     * getIdentifier returns 0 when the screen's package has no id of that name.
     */
    private int id(ARWebActivity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    @Test
    public void loadsThePageAndHandsSharedDataBackToTheCaller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARWebActivity.class)
                .putExtra("ARWebActivity.URL", "https://example.com/page");
        ARWebActivity screen = Robolectric.buildActivity(ARWebActivity.class, intent).setup().get();
        WebView web = screen.findViewById(id(screen, "arcodesdk_dialog_webview"));
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.findViewById(id(screen, "arcodesdk_web_button_back")).isEnabled());

        // NO_WRAP keeps the Base64 text free of line breaks so it can sit in the URL path. The
        // screen is expected to decode it back to "hello".
        String data = Base64.encodeToString("hello".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // True means the client handled the link itself rather than letting the WebView load it.
        // Handling sets result code 5550 with type and data extras and finishes the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "seacar://shareData/" + data));
        assertEquals(5550, shadowOf(screen).getResultCode());
        assertEquals("sharedata", shadowOf(screen).getResultIntent().getStringExtra("type"));
        assertEquals("hello", shadowOf(screen).getResultIntent().getStringExtra("data"));
        assertTrue(screen.isFinishing());
    }
}
