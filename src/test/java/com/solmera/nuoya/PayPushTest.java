/*
 * Tests the payment, push-alias and push-notification paths under Robolectric, with replies queued
 * on the mock HTTP server from AppTestBase. The payment tests call the page's Payment method and
 * read what reaches a Callback. The notification tests run the push intent service that PushAgent
 * reports, check that it forwards the raw message to MyNotificationService, and run that service
 * by hand. They then feed the posted notification's content and delete intents through
 * NotificationBroadcast and count what UTrack records.
 */
package com.solmera.nuoya;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.solmera.nuoya.llmw.MyPushIntentService;
import com.solmera.nuoya.llmw.WXPageActivity;
import com.solmera.nuoya.push.MyNotificationService;
import com.solmera.nuoya.push.NotificationBroadcast;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayPushTest extends AppTestBase {
    /**
     * A push message whose body gives title T, text X and ticker K; extra.json is itself a JSON
     * string, escaped a second time, whose url components/a.js a tapped notification must open.
     */
    private static final String MSG = "{\"body\":{\"title\":\"T\",\"text\":\"X\",\"ticker\":\"K\"},"
            + "\"extra\":{\"json\":\"{\\\"url\\\":\\\"components/a.js\\\"}\"}}";
    /**
     * The same Application instance is used to look up PushAgent and UTrack, so their state is
     * shared across calls within a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void paysWithTheServersPayInfo() throws Exception {
        // A code 200 reply whose data string is the pay info handed on for paying.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"app_id=1&biz=x\"}"));
        Callback cb = new Callback();
        // ORDER1 is the trade number; the assertions below require it to be sent as the tradeNo
        // query parameter of a POST to the given URL.
        call(openPage("index.js"), "Payment", "ORDER1", url("/pay/alipay"), cb);
        assertEquals("6001", cb.await());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/pay/alipay?tradeNo=ORDER1", request.getPath());
    }

    @Test
    public void aFailedPayInfoHandsBackTheReason() {
        // Two failure shapes: a body with code 500 and a message, then a bare HTTP 500; the first
        // must hand back "no" and the second an empty string.
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"no\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        WXPageActivity page = openPage("index.js");
        Callback cb = new Callback();
        // Both calls share one page and one callback, and which request meets which queued reply
        // depends on arrival order, so only the set of results is checked, not their order.
        call(page, "Payment", "A", url("/p"), cb);
        call(page, "Payment", "B", url("/p"), cb);
        waitFor(() -> cb.results.size() == 2);
        assertTrue(cb.results.containsAll(List.of("no", "")));
    }

    @Test
    public void aliasesReachThePushAgentAsNuoya() {
        WXPageActivity page = openPage("index.js");
        // The alias must be registered under the alias type nuoya, and deleteAlias must remove the
        // same pair.
        call(page, "setAlias", "u1");
        assertTrue(PushAgent.getInstance(app).getAliases("nuoya").contains("u1"));
        call(page, "deleteAlias", "u1");
        assertFalse(PushAgent.getInstance(app).getAliases("nuoya").contains("u1"));
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensItsPage() {
        UTrack track = UTrack.getInstance(app);
        // The first push leaves a notification showing, so the counts taken after it measure what
        // a second push records: one more dismissal, while push() still finds only one
        // notification.
        push();
        int dismissed = track.getDismissed().size();
        int clicked = track.getClicked().size();
        Notification n = push();
        assertEquals(dismissed + 1, track.getDismissed().size());
        assertEquals("T", shadowOf(n).getContentTitle());
        assertEquals("X", shadowOf(n).getContentText());

        // Delivers the content intent's saved intent as a tap would; it must open WXPageActivity
        // with the url from extra.json and count one click.
        new NotificationBroadcast().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("components/a.js", open.getDataString());
        assertEquals(clicked + 1, track.getClicked().size());
        new NotificationBroadcast().onReceive(app, shadowOf(n.deleteIntent).getSavedIntent());
        assertEquals(dismissed + 2, track.getDismissed().size());
    }

    /** Gives MSG to the service the Application registered; returns the one notification shown. */
    private Notification push() {
        // The whole message goes in the body extra; the service class is whichever one PushAgent
        // reports.
        Intent message = new Intent().putExtra("body", MSG);
        Robolectric.buildService(PushAgent.getInstance(app).getPushIntentServiceClass(), message)
                .create().startCommand(0, 1);
        // The push service must not post anything itself but forward the raw message as UmengMsg
        // to MyNotificationService; Robolectric only records started services, so that service is
        // built and run by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(MSG, started.getStringExtra("UmengMsg"));
        Robolectric.buildService(MyNotificationService.class, started).create().startCommand(0, 1);
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected, even on a second push, so a new push must replace
        // the earlier notification rather than add to it.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void myPushIntentServicePostsAMessageWithABody() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // An intent without a body must post nothing; the same service with the body extra must
        // post a notification titled T.
        Robolectric.buildService(MyPushIntentService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).size());
        Robolectric.buildService(MyPushIntentService.class, new Intent().putExtra("body", MSG))
                .create().startCommand(0, 1);
        assertEquals("T", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }
}
