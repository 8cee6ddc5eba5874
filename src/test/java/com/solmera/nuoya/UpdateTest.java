/*
 * Tests the update flows against version replies queued on the mock server, both at start-up from
 * SplashActivity and from a page's checkAppUpdate call. Helpers wait for a dialog by its title,
 * click one of its buttons and drain the main looper, and pick up the next activity started for a
 * result. With a SUGGEST update, canceling enters the index page, while confirming downloads the
 * APK and opens it for installation. With a FORCE update, the install permission is required and
 * canceling closes the app.
 */
package com.solmera.nuoya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.solmera.nuoya.llmw.SplashActivity;
import com.solmera.nuoya.llmw.WXPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * Queues a reply announcing version 2 of the given update type, with the APK at the mock
     * server's /app.apk and the description 修复.
     */
    private void answer(String type) {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"version\":2,\"updateType\":\""
                + type + "\",\"url\":\"" + url("/app.apk") + "\",\"description\":\"修复\"}}"));
    }

    private SplashActivity splash(String type, boolean canInstall) {
        answer(type);
        // Sets whether the app may request package installs, which decides whether confirming goes
        // to the download or to the settings screen first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(canInstall);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Waits until the latest alert dialog is showing with this title; the title is compared as a
     * String because the shadow returns a CharSequence.
     */
    private static AlertDialog shown(String title) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(String title, int button) {
        shown(title).getButton(button).performClick();
        // Runs work posted by the click, such as dismissing the dialog and starting activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent startedFor(Activity activity, int requestCode) {
        // A one-element array lets the polling lambda keep the intent it took.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, next[0].requestCode);
        // Robolectric also records a start-for-result in the plain started-activity queue, so that
        // copy is drained here; without this, later nextStarted or getNextStartedActivity checks
        // would see it.
        shadowOf(activity).getNextStartedActivity();
        return next[0].intent;
    }

    @Test
    public void updateOnStartEntersOnCancelAndInstallsOnConfirm() throws Exception {
        SplashActivity splash = splash("SUGGEST", true);
        assertEquals("修复", String.valueOf(shadowOf(shown("软件更新")).getMessage()));
        // Canceling a suggested update must enter the index page and finish the splash.
        click("软件更新", BUTTON_NEGATIVE);
        Intent next = nextStarted(splash);
        assertEquals(WXPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("index.js", next.getDataString());
        assertTrue(splash.isFinishing());

        splash = splash("SUGGEST", true);
        // The APK body is queued after the version reply that splash() queued, so the download
        // receives it.
        server.enqueue(new MockResponse().setBody("new apk"));
        click("软件更新", BUTTON_POSITIVE);
        Intent install = startedFor(splash, 2302);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install Uri comes from the app's file provider; its path begins with the
        // external_files root, which maps to getExternalFilesDir(null), so the downloaded file can
        // be read back.
        assertEquals("com.solmera.nuoya.fileProvider", install.getData().getAuthority());
        File apk = new File(splash.getExternalFilesDir(null), install.getData().getPath().replace("/external_files", ""));
        assertEquals("new apk", new String(Files.readAllBytes(apk.toPath())));
        // The update dialog must be closed while the installer is open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // back from the installer without installing: asked again
        shadowOf(splash).receiveResult(install, Activity.RESULT_CANCELED, null);
        shown("软件更新");
    }

    @Test
    public void forcedUpdateOnStartNeedsInstallPermissionAndCancelCloses() {
        // A forced update without the install permission must send the user to the unknown-sources
        // settings for request code 434, and returning without the permission must show the 安装权限
        // dialog.
        SplashActivity splash = splash("FORCE", false);
        click("软件更新", BUTTON_POSITIVE);
        Intent settings = startedFor(splash, 434);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.solmera.nuoya", settings.getDataString());
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shown("安装权限");

        splash = splash("FORCE", false);
        // Canceling a forced update must finish the splash without starting any activity.
        click("软件更新", BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void checkFromAPageToastsOrOffersTheUpdate() throws Exception {
        WXPageActivity page = openPage("index.js");
        // The base URL is passed without a trailing slash, and the check path
        // /noah-api/app/version/check is appended to it.
        String base = url("").replaceAll("/$", "");
        answer("NO");
        call(page, "checkAppUpdate", base);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest check = server.takeRequest();
        // A check from a page is a POST with a form body carrying version 1.0.0, unlike the
        // start-up check, which sends version=1 in the query.
        assertEquals("POST /noah-api/app/version/check", check.getMethod() + " " + check.getPath());
        assertEquals("appType=ANDROID&version=1.0.0", check.getBody().readUtf8());

        answer("SUGGEST");
        // A 404 for the APK with install permission granted: confirming must go straight to the
        // download, which fails, shows 下载失败 and closes the dialog.
        server.enqueue(new MockResponse().setResponseCode(404));
        shadowOf(page.getPackageManager()).setCanRequestPackageInstalls(true);
        call(page, "checkAppUpdate", base);
        click("软件更新", BUTTON_POSITIVE);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
