/*
 * Drives the app's Me tab, the profile pages under it, and the health tab through Robolectric. It
 * also checks each result in up to three places: the screen text, the signed-in user held by the
 * AccountManager singleton (me()), and the server. The server is reached by a fresh Peer log-in or
 * by the server fixture's stored SMS codes, feedback and files. Each test signs in its own mobile
 * number, so the accounts it registers and the codes it reads don't overlap with other tests.
 * serverUser logs in with the locally stored password, so it only works while me().getPwd()
 * matches the server.
 */
package com.draronex.app.antiloster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.utils.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.draronex.app.antiloster.AccountTest.expectToast;
import static com.draronex.app.antiloster.AccountTest.text;
import static com.draronex.app.antiloster.AccountTest.webUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Me tab jobs: the profile, the avatar, personal info, passwords, the phone number, the FAQ,
 * feedback, about, the offline map page and the health tab.
 */
public class MimeTest extends AppTest {

    /** The Me tab shows the nickname and signature the server keeps. */
    @Test
    public void profileSummary() throws Exception {
        // The profile is set on the server before the app opens, so what the Me tab shows came
        // from the log-in response and not from edits on the device.
        signInWithProfile("13800000101");
        Ui.tap("tv_tab_mime");
        assertEquals("阿强", text("tv_nickname"));
        assertEquals("天天向上", text("tv_user_hint"));
    }

    /** The personal info page: nickname, masked phone number, gender, signature. */
    @Test
    public void personalInfo() throws Exception {
        signInWithProfile("13800000102");
        Ui.tap("tv_tab_mime");
        Ui.tap("ll_user_info");
        assertEquals("个人信息", text("tv_toolbar_title"));
        assertEquals("阿强", text("tv_nickname"));
        // The masked number keeps the first three and last four digits: 13800000102 becomes
        // 138****0102.
        assertEquals("138****0102", text("tv_phone_num"));
        // The sex value 2 posted in signInWithProfile shows here as the woman label; changeGender
        // expects the same code.
        assertEquals("女", text("tv_sex"));
        assertEquals("天天向上", text("tv_user_hint"));
    }

    /**
     * A photo from the album, then one from the camera, becomes the avatar on the server; a
     * nickname changed before it stays, here and on the server after a later signature change.
     */
    @Test
    public void changeAvatar() throws Exception {
        signIn("13800000103");
        Application app = RuntimeEnvironment.getApplication();
        // Storage and camera permissions are granted on the Robolectric application before the
        // avatar buttons, which start the pick and capture activities read below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Ui.tap("tv_tab_mime");
        Ui.tap("ll_user_info");
        // The nickname is changed first, so the asserts after each upload show the avatar flow
        // leaves it intact.
        Ui.tap("tv_nickname");
        Ui.type("edit_info", "小明");
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("个人信息");
        Ui.back();
        Ui.tap("iv_header");
        Ui.tap("btn_select_photo");
        // Reads the intent the activity started for a result; receiveResult later replays the
        // picker's answer through that same intent.
        ShadowActivity.IntentForResult pick = shadowOf(Ui.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        byte[] album = {1, 2, 3, 4};
        // The picked file holds four known bytes, so the uploaded avatar can be compared byte for
        // byte with what the server stored.
        File picked = File.createTempFile("album", ".jpg");
        Files.write(picked.toPath(), album);
        shadowOf(Ui.activity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // avatar() is read again on every poll because the avatar name changes once the upload
        // finishes.
        Ui.waitFor("album avatar", () -> stored(avatar(), album));
        assertEquals("小明", me().getNickname());

        Ui.tap("iv_header");
        Ui.tap("btn_select_camera");
        ShadowActivity.IntentForResult shot = shadowOf(Ui.activity()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app names its own output Uri; the test writes the photo bytes into the pictures
        // directory under that Uri's last path segment.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] camera = {5, 6, 7};
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), camera);
        // The result carries no data intent, so the photo exists only at the output file written
        // above.
        shadowOf(Ui.activity()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Ui.waitFor("camera avatar", () -> stored(avatar(), camera));
        // A fresh server log-in shows the new avatar name is kept on the server, not only in the
        // local account.
        assertEquals(avatar(), Peer.logIn("13800000103", "secret123").login.getUserEntity().getAvatar());
        Ui.tap("iv_edit");
        Ui.type("edit_info", "天天开心");
        Ui.tap("tv_toolbar_right");
        // The signature page returns to the Me tab, which is the only page here with the log-out
        // button.
        Ui.waitFor("me tab", () -> Ui.find("btn_login_out") != null);
        // The nickname set before both uploads is still on the server after the signature edit.
        assertEquals("小明", serverUser("13800000103").getNickname());
    }

    /** A new nickname shows on the info page and the Me tab (which showed the mobile). */
    @Test
    public void changeNickname() throws Exception {
        signIn("13800000104");
        Ui.tap("tv_tab_mime");
        // An account with no nickname shows its mobile number in the nickname slot.
        assertEquals("13800000104", text("tv_nickname"));
        Ui.tap("ll_user_info");
        Ui.tap("tv_nickname");
        assertEquals("昵称", text("tv_toolbar_title"));
        Ui.type("edit_info", "小明");
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("个人信息");
        assertEquals("小明", text("tv_nickname"));
        Ui.back();
        assertEquals("小明", text("tv_nickname"));
        assertEquals("小明", me().getNickname());
        assertEquals("小明", serverUser("13800000104").getNickname());
    }

    /** A new signature from the Me tab's edit icon. */
    @Test
    public void changeSignature() throws Exception {
        signIn("13800000105");
        Ui.tap("tv_tab_mime");
        Ui.tap("iv_edit");
        assertEquals("个性签名", text("tv_toolbar_title"));
        Ui.type("edit_info", "天天开心");
        Ui.tap("tv_toolbar_right");
        Ui.waitFor("me tab", () -> Ui.find("btn_login_out") != null);
        assertEquals("天天开心", text("tv_user_hint"));
        assertEquals("天天开心", me().getSignature());
        assertEquals("天天开心", serverUser("13800000105").getSignature());
    }

    /** The checks of the nickname and signature pages; cancel keeps the old values. */
    @Test
    public void changeInfoRefused() throws Exception {
        signIn("13800000106");
        Ui.tap("tv_tab_mime");
        Ui.tap("ll_user_info");
        Ui.tap("tv_nickname");
        expectToast("tv_toolbar_right", "请输入昵称");
        // Nine characters, one over the limit the toast names.
        Ui.type("edit_info", "一二三四五六七八九");
        expectToast("tv_toolbar_right", "昵称不能超过8个字");
        // The left toolbar button leaves the edit page without saving and returns to the info
        // page.
        Ui.tap("tv_toolbar_left");
        Ui.tap("tv_user_hint");
        expectToast("tv_toolbar_right", "请输入个性签名");
        Ui.type("edit_info", "不要了");
        Ui.tap("tv_toolbar_left");
        assertEquals("个人信息", text("tv_toolbar_title"));
        assertEquals("", text("tv_user_hint"));
        // Concatenation checks both fields in one assert; a null getter would give "null" text and
        // fail it.
        assertEquals("", me().getNickname() + me().getSignature());
        UserEntity kept = serverUser("13800000106");
        assertEquals("", kept.getNickname() + kept.getSignature());
    }

    /** Gender woman on the gender page. */
    @Test
    public void changeGender() throws Exception {
        signIn("13800000107");
        Ui.tap("tv_tab_mime");
        Ui.tap("ll_user_info");
        // A newly registered account shows the man label until changed.
        assertEquals("男", text("tv_sex"));
        Ui.tap("tv_sex");
        Ui.tap("btn_woman");
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("个人信息");
        assertEquals("女", text("tv_sex"));
        // 2 is the woman code, both locally and on the server.
        assertEquals(2, me().getSex());
        assertEquals(2, serverUser("13800000107").getSex());
    }

    /** A new password after the old one; the server takes the new one. */
    @Test
    public void changePassword() throws Exception {
        signIn("13800000108");
        openChangePassword();
        Ui.type("edit_old_pwd", "secret123");
        Ui.type("edit_new_pwd", "newpass456");
        Ui.type("edit_confirm_new_pwd", "newpass456");
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("个人信息");
        assertEquals("newpass456", me().getPwd());
        // Peer.logIn returns a result whose login is null when the server refuses the credentials.
        assertNull(Peer.logIn("13800000108", "secret123").login);
        assertNotNull(Peer.logIn("13800000108", "newpass456").login);
    }

    /** The checks of the change password page, in order; nothing reaches the server. */
    @Test
    public void changePasswordRefused() throws Exception {
        signIn("13800000109");
        openChangePassword();
        // Each expectToast taps save and expects the toast for the first rule still failing, so
        // the fields are filled one at a time in the page's check order.
        expectToast("tv_toolbar_right", "请输入原密码");
        Ui.type("edit_old_pwd", "secret124");
        // One digit off the real password.
        expectToast("tv_toolbar_right", "原密码错误");
        Ui.type("edit_old_pwd", "secret123");
        expectToast("tv_toolbar_right", "请输入新密码");
        Ui.type("edit_new_pwd", "newpass456");
        expectToast("tv_toolbar_right", "请再次输入新密码");
        Ui.type("edit_confirm_new_pwd", "newpass457");
        // The mismatch is reported before the length rule, which is only reached once both new
        // fields agree.
        expectToast("tv_toolbar_right", "两次输入的新密码不一致");
        Ui.type("edit_new_pwd", "12345");
        Ui.type("edit_confirm_new_pwd", "12345");
        // Five characters, below the 6 to 20 range.
        expectToast("tv_toolbar_right", "密码长度应为6～20位");
        assertEquals("修改密码", text("tv_toolbar_title"));
        // The old password still works, so no change reached the server.
        assertNotNull(Peer.logIn("13800000109", "secret123").login);
    }

    /** A new password with an SMS code; a wrong code is refused. */
    @Test
    public void changePasswordWithCode() throws Exception {
        signIn("13800000110");
        openChangePassword();
        // The code already stored for this number is recorded, so newCode waits for the one sent
        // by this flow.
        String before = server.smsCode("13800000110");
        Ui.tap("btn_forget_old_pwd");
        assertEquals("将发送验证码短信到手机号13800000110", text("tv_title"));
        Ui.tap("btn_confirm");
        String code = newCode("13800000110", before);
        expectToast("tv_toolbar_right", "请输入验证码");
        // wrong() always differs from the real code.
        Ui.type("edit_verify_code", wrong(code));
        expectToast("tv_toolbar_right", "验证码错误或已过期");
        Ui.type("edit_verify_code", code);
        Ui.tap("tv_toolbar_right");
        // The new password page opens only after the code is accepted.
        Ui.waitForView("tv_set_new_pwd_hint");
        Ui.type("edit_new_pwd", "newpass456");
        Ui.type("edit_confirm_new_pwd", "newpass457");
        expectToast("tv_toolbar_right", "两次输入的新密码不一致");
        Ui.type("edit_confirm_new_pwd", "newpass456");
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("个人信息");
        assertEquals("newpass456", me().getPwd());
        assertNotNull(Peer.logIn("13800000110", "newpass456").login);
        Ui.back();
        // Back from the info page reaches the Me tab.
        assertNotNull(Ui.find("btn_login_out"));
    }

    /** A new phone number with a code sent to it (a taken one is refused), then a password. */
    @Test
    public void changePhoneNumber() throws Exception {
        // Registered first so that the number is taken when the user tries to switch to it.
        Peer.register("13800000199", "secret123");
        signIn("13800000111");
        openChangePassword();
        Ui.tap("btn_forget_old_pwd");
        Ui.tap("btn_change_phone");
        expectToast("tv_toolbar_right", "请输入手机号码");
        // Ten digits, one short of a mobile number.
        Ui.type("edit_phone", "1380000011");
        expectToast("tv_toolbar_right", "手机号码格式不正确");
        Ui.type("edit_phone", "13800000199");
        Ui.tap("tv_toolbar_right");
        // A code is still sent to the taken number; the taken check comes only when that code is
        // submitted.
        String taken = server.smsCode("13800000199");
        Ui.tap("btn_confirm");
        Ui.type("edit_verify_code", newCode("13800000199", taken));
        expectToast("tv_toolbar_right", "该手机号已注册");
        // Cancel returns to the phone entry page with the field still editable.
        Ui.tap("tv_toolbar_left");
        Ui.type("edit_phone", "13800000112");
        Ui.tap("tv_toolbar_right");
        assertEquals("我们将发送验证码短信到这个号码：13800000112", text("tv_hint"));
        Ui.tap("btn_confirm");
        // The new number had no code before, so any code counts as new.
        String code = newCode("13800000112", null);
        Ui.type("edit_verify_code", wrong(code));
        expectToast("tv_toolbar_right", "验证码错误或已过期");
        Ui.type("edit_verify_code", code);
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("请为账号13800000112设置新密码");
        // The local account already holds the new number before the password is set.
        assertEquals("13800000112", me().getMobile());
        Ui.type("edit_new_pwd", "newpass456");
        Ui.type("edit_confirm_new_pwd", "newpass456");
        Ui.tap("tv_toolbar_right");
        Ui.waitForView("个人信息");
        assertEquals("138****0112", text("tv_phone_num"));
        assertNotNull(Peer.logIn("13800000112", "newpass456").login);
        // The old number no longer logs in after the switch.
        assertNull(Peer.logIn("13800000111", "secret123").login);
    }

    /** The FAQ page shows its web page. */
    @Test
    public void faq() throws Exception {
        signIn("13800000113");
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_question");
        assertEquals("常见问题", text("tv_toolbar_title"));
        // webUrl reads the address loaded into the page's web container.
        assertEquals("https://app-service.example/webview/post/index", webUrl("question_container"));
        Ui.tap("iv_toolbar_back");
        assertNotNull(Ui.find("btn_question"));
    }

    /** Feedback with a contact number is kept on the server; the page closes. */
    @Test
    public void feedback() throws Exception {
        signIn("13800000114");
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_feedback");
        Ui.type("edit_feedback", "地图加载很慢");
        Ui.type("edit_phone_num", "13900000001");
        expectToast("btn_commit", "反馈已提交，谢谢您的意见");
        // The success toast closes the page, leaving the Me tab's feedback button on screen.
        assertNotNull(Ui.find("btn_feedback"));
        List<Map<String, String>> kept = server.feedback();
        // One record, keyed by the account's mobile, with the text and the contact as typed.
        assertEquals(1, kept.size());
        assertEquals("13800000114", kept.get(0).get("mobile"));
        assertEquals("地图加载很慢", kept.get(0).get("content"));
        assertEquals("13900000001", kept.get(0).get("contact"));
    }

    /** The feedback text is needed; the contact number is optional but checked. */
    @Test
    public void feedbackRefused() throws Exception {
        signIn("13800000115");
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_feedback");
        // A valid contact alone is not enough; the content check comes first.
        Ui.type("edit_phone_num", "13900000001");
        expectToast("btn_commit", "请输入反馈内容");
        Ui.type("edit_feedback", "很好用");
        // Six digits fails the contact format check.
        Ui.type("edit_phone_num", "139000");
        expectToast("btn_commit", "手机号码格式不正确");
        // Neither refusal stored anything.
        assertTrue(server.feedback().isEmpty());
        Ui.type("edit_phone_num", "");
        expectToast("btn_commit", "反馈已提交，谢谢您的意见");
        // An empty contact is accepted and stored as an empty string; get(0) is this record since
        // nothing was stored before.
        assertEquals("", server.feedback().get(0).get("contact"));
    }

    /** The about page names the app and its version. */
    @Test
    public void about() throws Exception {
        signIn("13800000116");
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_about");
        assertEquals("应用名称：AntiLoster", text("tv_app_name"));
        // The expected version comes from AppUtil, so the test follows whatever version the build
        // sets.
        assertEquals("版本号：" + AppUtil.getVersionName(RuntimeEnvironment.getApplication()), text("tv_app_version"));
    }

    /** The offline map page. */
    @Test
    public void offlineMap() throws Exception {
        signIn("13800000117");
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_offline_map");
        assertEquals("离线地图", text("tv_toolbar_title"));
        Ui.back();
        assertNotNull(Ui.find("btn_offline_map"));
    }

    /** The health tab shows its web page; back returns to the first tab. */
    @Test
    public void healthTab() throws Exception {
        signIn("13800000118");
        Ui.tap("tv_tab_live");
        assertEquals("生活", text("tv_toolbar_title"));
        assertEquals("https://as.service.example/webview/health/index", webUrl("live_container"));
        Ui.back();
        // Back from the health tab shows the map tab and removes the health web container.
        assertNotNull(Ui.find("map_view"));
        assertNull(Ui.find("live_container"));
    }

    /** A user whose profile (nickname, signature, woman) was set on the server, logged in on the page. */
    private void signInWithProfile(String mobile) throws Exception {
        // Registers through Peer and posts the profile with the server API, then logs in through
        // the login page like a user.
        Peer user = Peer.register(mobile, "secret123");
        Map<String, Object> info = new HashMap<>();
        info.put("nickname", "阿强");
        info.put("signature", "天天向上");
        info.put("sex", 2);
        user.post("user/changeInfo", info);
        openApp();
        Ui.type("edit_phone", mobile);
        Ui.type("edit_pwd", "secret123");
        Ui.tap("btn_login");
        // Waiting for the tab bar makes sure the log-in finished before the test taps anything.
        Ui.waitForView("tv_tab_mime");
    }

    /**
     * Leaves the change password page open from the Me tab; the successful flows end back on the
     * info page.
     */
    private static void openChangePassword() {
        Ui.tap("tv_tab_mime");
        Ui.tap("ll_user_info");
        Ui.tap("btn_change_pwd");
    }

    private static UserEntity me() {
        // Reads the signed-in user from the AccountManager singleton; it reflects local edits as
        // soon as the app saves them.
        return AccountManager.INSTANCE.getLoginData().getUserEntity();
    }

    private static UserEntity serverUser(String mobile) throws Exception {
        // Logs in again with the locally stored password, so after a password change it uses the
        // new one; if the server refuses, login is null and this call throws.
        return Peer.logIn(mobile, me().getPwd()).login.getUserEntity();
    }

    private static String avatar() {
        return me().getAvatar();
    }

    /** True when the avatar is the stored file with these bytes. */
    private boolean stored(String avatar, byte[] data) {
        // Arrays.equals treats a missing file (null) as unequal to any byte array, so the wait
        // keeps polling.
        return java.util.Arrays.equals(data, server.file(avatar));
    }

    /** Waits for a code sent to this mobile other than the one before. */
    private String newCode(String mobile, String before) {
        // The wait ends only when the stored code value changes from before; with before null, any
        // stored code ends it.
        Ui.waitFor("sms code", () -> server.smsCode(mobile) != null && !server.smsCode(mobile).equals(before));
        return server.smsCode(mobile);
    }

    private static String wrong(String code) {
        // Returns "000000" unless that is the real code, then "111111"; for example "482915" gives
        // "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }
}
