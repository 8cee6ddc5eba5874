/*
 * Base for the Robolectric tests: before each test a fresh MockWebServer starts and its root URL
 * replaces the app's base URL, and after the test the server shuts down. Helpers open a
 * WXPageActivity for a data URI, call its Weex module methods, run the main looper until a
 * condition holds or an activity is started, and collect what module callbacks return.
 */
package com.solmera.nuoya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.solmera.nuoya.constant.HttpUrlConstant;
import com.solmera.nuoya.llmw.WXPageActivity;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a local server that stands for the app's backend, and calls page modules
 * as the Weex bridge does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept in a field so the level set below stays on this same logger instance.
     */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        // Silences the server's per-request info logging.
        SERVER_LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.start();
        // BASE_URL is static, so each test replaces the previous value; it is set before any page
        // opens so the app's requests reach this test's server.
        HttpUrlConstant.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    protected WXPageActivity openPage(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        // The URI becomes the intent's data; setup takes the page through create, start and
        // resume.
        return Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
    }

    /** Calls a page's module method as the bridge does. */
    protected static void callModule(WXPageActivity page, String module, String method, Object... args) {
        page.getWeexInstance().callModuleMethod(module, method, args);
    }

    protected static void call(WXPageActivity page, String method, Object... args) {
        // Module name for the app's own page methods.
        callModule(page, "ModuleManager", method, args);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round idles the main looper before checking, so work posted by the code under
            // test runs first; once ten seconds have passed without the condition holding, the
            // assertion fails with "timed out".
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A page's callback: keeps what the module hands back. */
    protected static class Callback implements JSCallback {
        /**
         * Results are kept in arrival order; await returns only the first, and tests read later
         * ones by index.
         */
        public final List<Object> results = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        public Object await() {
            // Returns the first result even if more arrive after it.
            waitFor(() -> !results.isEmpty());
            return results.get(0);
        }
    }
}
