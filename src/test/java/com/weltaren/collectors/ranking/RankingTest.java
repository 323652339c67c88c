package com.weltaren.collectors.ranking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import auth.passport.login.PassportLoginFragment;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;

import d.i.a.ranking.RankingApi;
import d.i.a.ranking.RankingFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Games;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /** Counts scans at the stand-in's rank_scan, as the scanning app posts them. */
    static void scans(String email, String nickname, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(App.backend().url("admin") + "/it/rank_scan").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-type", "application/json");
            String body = "{\"email\":\"" + RankingApi.md5(email) + "\",\"nickname\":\"" + nickname + "\",\"adv_name\":\"s" + i + "\",\"collection\":\"it25\",\"country\":\"IT\"}";
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
        }
    }

    static RankingActivity openRanking(CollectionSelector from) {
        from.navigateTo("open.ranking");
        assertTrue(from.isFinishing());
        RankingActivity r = (RankingActivity) App.started(from);
        App.waitFor(() -> false, 200);
        return r;
    }

    @Test
    public void probe() throws Exception {
        scans("giulia.verdi@example.com", "giulia", 3);
        scans("luca@example.com", "luca", 1);
        CollectionSelector s = App.launch();
        RankingActivity r = openRanking(s);
        App.waitFor(() -> App.screenTexts(r).contains("giulia"), 5000);
        System.out.println("PROBE " + App.screenTexts(r));
        r.tabLayout.getTabAt(1).select();
        App.waitFor(() -> false, 2000);
        System.out.println("PROBE " + App.screenTexts(r));
    }
}
