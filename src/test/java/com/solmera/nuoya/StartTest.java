/*
 * Launches SplashActivity against the mock server, checks the version request it sends, and
 * requires it to start WXPageActivity on index.js and finish after at least 1900 ms, both when the
 * check succeeds and when it fails.
 */
package com.solmera.nuoya;

import android.content.Intent;

import com.solmera.nuoya.llmw.SplashActivity;
import com.solmera.nuoya.llmw.WXPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long start = System.currentTimeMillis();
        Intent next = nextStarted(splash);
        waitFor(splash::isFinishing);
        // The timer starts only after setup, so the splash must stay up for at least 1900 ms after
        // it is set up before finishing.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        return next;
    }

    @Test
    public void checksTheVersionThenEntersTheIndexPage() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":200,\"data\":{\"version\":1,\"updateType\":\"NO\",\"url\":\"\",\"description\":\"\"}}"));
        Intent next = launch();
        RecordedRequest check = server.takeRequest();
        // The start-up check sends appType and version=1 as query parameters.
        assertEquals("/noah-api/app/version/check?appType=ANDROID&version=1", check.getPath());
        assertEquals(WXPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("index.js", next.getDataString());

        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class, next).setup().get();
        // The started page must render a template containing new Vue.
        assertTrue(page.getWeexInstance().getTemplate().contains("new Vue"));
    }

    @Test
    public void aFailedCheckStillEnters() {
        // A bare HTTP 500 on the check must still lead to the index page.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("index.js", launch().getDataString());
    }
}
