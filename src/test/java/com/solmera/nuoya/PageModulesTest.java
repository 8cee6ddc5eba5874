/*
 * Tests WXPageActivity and its module methods: loading a page from a bundled name or a URL,
 * starting new pages through push and openURL, back-key behaviour on the home and login pages,
 * network type, app version and the HUD dialog. It also covers POST and GET requests described in
 * JSON, the toasts shown for an empty answer or a network failure, leaving EventBus on destroy,
 * and closeApp.
 */
package com.solmera.nuoya;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.solmera.nuoya.llmw.WXPageActivity;
import com.taobao.weex.WXSDKEngine;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PageModulesTest extends AppTestBase {

    /**
     * Calls a method whose only argument is the callback, then waits for its first result.
     */
    private static Object result(WXPageActivity page, String method) {
        Callback cb = new Callback();
        call(page, method, cb);
        return cb.await();
    }

    private static void back(WXPageActivity page) {
        // Calls onKeyDown directly, so the page's own back-key handling is what runs.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Also used by DownloadsTest; n is the total number of toasts shown so far in the test, not
     * the number of new ones.
     */
    static String toast(int n) {
        waitFor(() -> ShadowToast.shownToastCount() == n);
        return ShadowToast.getTextOfLatestToast();
    }

    private Callback request(WXPageActivity page, String method, String path, String rest) {
        Callback cb = new Callback();
        // Builds {"url":"…","headers":…}: rest supplies the headers object and anything after it,
        // such as a body, and the last brace closes the object.
        call(page, method, "{\"url\":\"" + url(path) + "\",\"headers\":" + rest + "}", cb);
        return cb;
    }

    @Test
    public void showsPagesPushesAndClosesAllOnBack() {
        assertTrue(openPage("index.js").getWeexInstance().getTemplate().contains("new Vue"));
        // A name with no bundled file leaves the template null.
        assertNull(openPage("none.js").getWeexInstance().getTemplate());
        WXPageActivity byUrl = openPage(url("/p.js"));
        assertEquals(url("/p.js"), byUrl.getWeexInstance().getBundleUrl());
        // push through the engine's nav bar setter starts a new WXPageActivity with the pushed URL
        // as its data.
        WXSDKEngine.getActivityNavBarSetter().push("{\"url\":\"a.js\"}");
        Intent pushed = nextStarted(byUrl);
        assertEquals(WXPageActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals("a.js", pushed.getDataString());

        WXPageActivity home = openPage("components/home/index.js");
        // While isLogin is false, back on the home page does not finish it; once it is true, back
        // finishes home and other open pages such as byUrl.
        call(home, "isLogin", false);
        back(home);
        assertFalse(home.isFinishing());
        call(home, "isLogin", true);
        back(home);
        assertTrue(home.isFinishing() && byUrl.isFinishing());
        WXPageActivity other = openPage("index.js");
        // Back on the login page finishes other open pages too.
        back(openPage("components/login/index.js"));
        assertTrue(other.isFinishing());
        call(other, "isLogin", false);
    }

    @Test
    public void givesNetworkVersionAndHud() {
        WXPageActivity page = openPage("index.js");
        // Robolectric's default active network is mobile.
        assertEquals(ConnectivityManager.TYPE_MOBILE, result(page, "isNetworkConnected"));
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        assertEquals(ConnectivityManager.TYPE_WIFI, result(page, "isNetworkConnected"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, result(page, "isNetworkConnected"));
        assertEquals("1.0.0", result(page, "getAppVersion"));

        call(page, "HUDShow", true);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // Showing the HUD registers the androidCallback global event.
        assertEquals("androidCallback", page.getWeexInstance().getGlobalEvents().get(0));
        call(page, "HUDShow", false);
        assertFalse(hud.isShowing());
    }

    @Test
    public void sendsPageRequests() throws Exception {
        WXPageActivity page = openPage("index.js");
        server.enqueue(new MockResponse().setBody("{\"a\":1}"));
        server.enqueue(new MockResponse().setBody("{\"b\":2}"));
        Callback post = request(page, "postRequest", "/p", "{\"token\":\"t\"},\"body\":{\"x\":1}");
        assertEquals(1, ((JSONObject) post.await()).get("a"));
        RecordedRequest r = server.takeRequest();
        assertEquals("POST /p t", r.getMethod() + " " + r.getPath() + " " + r.getHeader("token"));
        assertEquals("{\"x\":1}", r.getBody().readUtf8());

        Callback get = request(page, "getRequest", "/g", "{}");
        assertEquals(2, ((JSONObject) get.await()).get("b"));
        r = server.takeRequest();
        // The trailing space means the GET carried an empty token header.
        assertEquals("GET /g ", r.getMethod() + " " + r.getPath() + " " + r.getHeader("token"));
    }

    @Test
    public void emptyAnswerAndFailureToastAndCloseTheHud() throws Exception {
        WXPageActivity page = openPage("index.js");
        // A 204 has no body; the page shows the server-error toast and closes the HUD.
        server.enqueue(new MockResponse().setResponseCode(204));
        call(page, "HUDShow", true);
        Dialog hud = ShadowDialog.getLatestDialog();
        request(page, "postRequest", "/p", "{},\"body\":\"{}\"");
        assertEquals("服务器异常", toast(1));
        assertFalse(hud.isShowing());

        call(page, "HUDShow", true);
        // With the server down the request cannot connect, which gives the network toast and again
        // closes the HUD.
        server.shutdown();
        request(page, "getRequest", "/g", "{}");
        assertEquals("网络异常，请稍后再试...", toast(2));
        assertFalse(hud.isShowing());
    }

    @Test
    public void opensUrls() {
        WXPageActivity page = openPage("index.js");
        // http, https, file and bare names open a WXPageActivity with the URL as its data; tel
        // gives an ACTION_VIEW intent with no component.
        for (String u : new String[]{"http://h/a.js", "https://h/b.js", "file:///c.js", "d.js", "tel:1"}) {
            callModule(page, "event", "openURL", u);
            Intent i = nextStarted(page);
            assertEquals(u, i.getDataString());
            assertEquals(u.startsWith("tel") ? Intent.ACTION_VIEW : WXPageActivity.class.getName(),
                    i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        // An empty URL starts nothing.
        callModule(page, "event", "openURL", "");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aDestroyedPageLeavesTheEventBus() {
        ActivityController<WXPageActivity> page = Robolectric.buildActivity(WXPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("index.js"))).setup();
        // The page registers with EventBus during setup and unregisters on destroy.
        assertTrue(EventBus.getDefault().isRegistered(page.get()));
        page.destroy();
        assertFalse(EventBus.getDefault().isRegistered(page.get()));
    }

    @Test
    public void closeAppFinishesEveryPage() {
        WXPageActivity first = openPage("index.js"), second = openPage("a.js");
        // closeApp on one page finishes every open page, not only the caller.
        call(second, "closeApp");
        assertTrue(first.isFinishing() && second.isFinishing());
    }
}
