/*
 * Drives the account pages through the Ui helpers and checks what each step leaves behind: the
 * screen, the toasts, the session cookie in preferences and AccountManager's login data. AppTest
 * gives each test a new server and reset singletons; openApp skips the guide pages, and signIn
 * registers the number with password "secret123" and logs in through the login page. The refusal
 * tests go through expectToast, which counts only toasts shown after its own tap. The update tests
 * set the server's version reply before signing in, because the version check is only looked at
 * after login.
 */
package com.draronex.app.antiloster;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.utils.SPHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs: log in, register, the agreement, reset the password, the session, log out, the
 * update check.
 */
public class AccountTest extends AppTest {

    /** The login page logs in; the session and the login data are kept over a restart. */
    @Test
    public void logIn() throws Exception {
        signIn("13800000011");
        assertFalse(cookie().isEmpty());
        assertEquals("13800000011", AccountManager.INSTANCE.getLoginData().getUserEntity().getMobile());
        assertEquals("secret123", AccountManager.INSTANCE.getLoginData().getUserEntity().getPwd());
        // the app again, as in a new process: the application starts, then MainActivity
        Ui.stop();
        ((AntiLostApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Calling onCreate again on the same application object reruns start-up over the
        // preferences that were kept, and Ui.start then opens the first page.
        Ui.start();
        Ui.waitForView("tv_tab_mime");
        // No login button means the kept cookie and login data were enough to go straight to the
        // main tabs.
        assertNull(Ui.find("btn_login"));
    }

    /** The checks of the login page, in order, and the server's refusals; nothing is kept. */
    @Test
    public void logInRefused() throws Exception {
        Peer.register("13800000012", "secret123");
        openApp();
        // Each step changes one field, so the next check in the page's order is the one that
        // fires: empty phone, empty password, a ten-digit number, a five-character password, then
        // the server's answers for a wrong password and an unregistered number.
        expectToast("btn_login", "请输入手机号码");
        Ui.type("edit_phone", "13800000012");
        expectToast("btn_login", "请输入密码");
        Ui.type("edit_phone", "1380000001");
        Ui.type("edit_pwd", "secret123");
        expectToast("btn_login", "手机号码格式不正确");
        Ui.type("edit_phone", "13800000012");
        Ui.type("edit_pwd", "12345");
        expectToast("btn_login", "密码长度应为6～20位");
        Ui.type("edit_pwd", "secret124");
        expectToast("btn_login", "密码错误");
        Ui.type("edit_phone", "13800000013");
        Ui.type("edit_pwd", "secret123");
        expectToast("btn_login", "该手机号未注册");
        assertNotNull(Ui.find("btn_login"));
        // The refused logins store neither a cookie nor login data.
        assertTrue(cookie().isEmpty());
        assertNull(AccountManager.INSTANCE.getLoginData());
    }

    /** Register with the SMS code after accepting the agreement, then log in. */
    @Test
    public void register() {
        openApp();
        Ui.tap("btn_go_register");
        Ui.type("edit_phone", "13800000021");
        Ui.tap("btn_get_verify_code");
        // Polls until the server has issued a code for this number; by then the code button is
        // disabled.
        Ui.waitFor("sms code", () -> server.smsCode("13800000021") != null);
        assertFalse(Ui.find("btn_get_verify_code").isEnabled());
        Ui.type("edit_verify_code", server.smsCode("13800000021"));
        Ui.type("edit_pwd", "secret123");
        Ui.tap("btn_protocol");
        // The agreement button opens a page whose protocol_container holds a WebView, and webUrl
        // reads the last address loaded into it.
        assertEquals("https://as.service.example/webview/agree/page", webUrl("protocol_container"));
        Ui.tap("cbx_protocol");
        Ui.tap("btn_confirm");
        Ui.tap("btn_register");
        // After registering, the login page comes back with the phone filled in, but the password
        // has to be typed again.
        Ui.waitForView("btn_login");
        assertEquals("13800000021", text("edit_phone"));
        Ui.type("edit_pwd", "secret123");
        Ui.tap("btn_login");
        Ui.waitForView("tv_tab_mime");
    }

    /** The checks of the register page and the server's refusals. */
    @Test
    public void registerRefused() throws Exception {
        Peer.register("13800000022", "secret123");
        openApp();
        Ui.tap("btn_go_register");
        expectToast("btn_get_verify_code", "请输入手机号码");
        Ui.type("edit_phone", "23800000023");
        expectToast("btn_get_verify_code", "手机号码格式不正确");
        expectToast("btn_register", "手机号码格式不正确");
        // A number starting with 2 fails the format check locally, so no code is ever requested
        // for it.
        assertNull(server.smsCode("23800000023"));
        Ui.type("edit_phone", "13800000023");
        Ui.tap("btn_get_verify_code");
        Ui.waitFor("sms code", () -> server.smsCode("13800000023") != null);
        expectToast("btn_register", "请输入验证码");
        // Picks a code that can't match the one issued: "000000", unless the issued code is
        // "000000" itself, in which case "111111".
        Ui.type("edit_verify_code", "000000".equals(server.smsCode("13800000023")) ? "111111" : "000000");
        expectToast("btn_register", "请输入密码");
        Ui.type("edit_pwd", "12345");
        expectToast("btn_register", "密码长度应为6～20位");
        Ui.type("edit_pwd", "secret123");
        expectToast("btn_register", "请先阅读并同意用户协议");
        // the agreement page left without ticking its box leaves the box unticked
        Ui.tap("btn_protocol");
        Ui.tap("btn_confirm");
        // Confirming the agreement page without ticking its box still leaves registration blocked.
        expectToast("btn_register", "请先阅读并同意用户协议");
        Ui.tap("cbx_protocol");
        // The wrong code is refused by the server only after all the local checks, the agreement
        // included, pass.
        expectToast("btn_register", "验证码错误或已过期");
        Ui.type("edit_phone", "13800000022");
        expectToast("btn_register", "该手机号已注册");
        assertNotNull(Ui.find("btn_register"));
    }

    /** A new password with an SMS code while logged out, then logging in with it. */
    @Test
    public void resetPassword() throws Exception {
        Peer.register("13800000031", "secret123");
        openApp();
        Ui.tap("btn_forget_pwd");
        // The reset page has no agreement box, yet its submit button shares the id btn_register
        // with the register page.
        assertNull(Ui.find("cbx_protocol"));
        Ui.type("edit_phone", "13800000031");
        Ui.tap("btn_get_verify_code");
        Ui.waitFor("sms code", () -> server.smsCode("13800000031") != null);
        String code = server.smsCode("13800000031");
        Ui.type("edit_verify_code", "000000".equals(code) ? "111111" : "000000");
        Ui.type("edit_pwd", "newpass456");
        expectToast("btn_register", "验证码错误或已过期");
        Ui.type("edit_verify_code", code);
        // Ui.tap also finds a view by its shown text, as here.
        Ui.tap("重置密码");
        Ui.waitForView("btn_login");
        assertEquals("13800000031", text("edit_phone"));
        Ui.type("edit_pwd", "secret123");
        // The old password no longer works after the reset.
        expectToast("btn_login", "密码错误");
        Ui.type("edit_pwd", "newpass456");
        Ui.tap("btn_login");
        Ui.waitForView("tv_tab_mime");
    }

    /** Log out from the Me tab after confirming: the login page; the session is gone. */
    @Test
    public void logOut() throws Exception {
        signIn("13800000041");
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_login_out");
        // Cancelling the confirmation keeps the user logged in on the Me tab.
        Ui.tap("btn_cancel");
        assertNotNull(Ui.find("btn_login_out"));
        Ui.tap("btn_login_out");
        Ui.tap("btn_confirm");
        Ui.waitForView("btn_login");
        assertTrue(cookie().isEmpty());
        assertNull(AccountManager.INSTANCE.getLoginData());
        Ui.back();
        // After logging out, back on the login page finishes the activity, so no earlier page is
        // left beneath it.
        assertTrue(Ui.activity().isFinishing());
    }

    /** A newer version on the server: the dialog, the download of the APK, the installer. */
    @Test
    public void updateAndDownload() throws Exception {
        server.setVersion("9.0.0", 1, "修复了一些问题", server.apiUrl() + "file/app.apk");
        Application app = RuntimeEnvironment.getApplication();
        // Allowing package installs lets the installer intent start once the download completes.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        signIn("13800000051");
        // The update dialog is recognised by the release notes it shows.
        Ui.waitForView("修复了一些问题");
        Ui.tap("btn_confirm");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Confirming the dialog enqueues exactly one download, for the APK address the server
        // gave.
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
        assertEquals(server.apiUrl() + "file/app.apk", request.getUri().toString());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion with download id 0 makes the
        // app's completion handling run.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the queued main-thread work so the broadcast is handled before the started activity
        // is read.
        Ui.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A forced update with one market app installed opens that market, without dialog or download. */
    @Test
    public void forcedUpdateInMarket() throws Exception {
        server.setVersion("9.0.0", 2, "修复了一些问题", server.apiUrl() + "file/app.apk");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        // Registers one market package with the package manager, so the app finds exactly one
        // market app to hand the update to.
        shadowOf(app.getPackageManager()).installPackage(market);
        signIn("13800000053");
        Ui.waitFor("market", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        // The market intent points at the app's own package and is aimed at the installed market.
        assertEquals("market://details?id=" + app.getPackageName(), open.getDataString());
        assertEquals("com.xiaomi.market", open.getPackage());
        assertNull(Ui.find("修复了一些问题"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    /** The same version on the server: no dialog and no download. */
    @Test
    public void noUpdate() throws Exception {
        server.setVersion("1.0.0", 1, "修复了一些问题", server.apiUrl() + "file/app.apk");
        signIn("13800000052");
        // Ui.settle lets the version check after login finish, since the absence of a dialog can't
        // be waited for.
        Ui.settle();
        assertNull(Ui.find("修复了一些问题"));
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    /** Taps and waits for this toast. */
    static void expectToast(String tap, String toast) {
        // The count is taken before the tap, so a toast with the same text left from an earlier
        // step can't satisfy the wait, as with the two format toasts in a row in registerRefused.
        int shown = ShadowToast.shownToastCount();
        Ui.tap(tap);
        Ui.waitFor("toast " + toast, () -> ShadowToast.shownToastCount() > shown && toast.equals(Ui.lastToast()));
    }

    static String text(String id) {
        // Ui.find returns null when no such view shows, so this fails with an exception instead of
        // returning text.
        return ((TextView) Ui.find(id)).getText().toString();
    }

    /** The address of the web page in this container. */
    static String webUrl(String container) {
        // Assumes the WebView is the container's first child.
        WebView web = (WebView) ((ViewGroup) Ui.find(container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String cookie() {
        // Reads the "user_cookie" preference with "" as default, so an empty result means no
        // session is stored.
        return SPHelper.get(RuntimeEnvironment.getApplication(), "user_cookie", "").toString();
    }
}
