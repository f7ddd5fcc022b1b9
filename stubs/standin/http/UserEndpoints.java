package standin.http;

import com.google.gson.JsonObject;

import static standin.http.Call.fail;
import static standin.http.Call.ok;

/**
 * Stand-in server (not the vendor's): the user/* endpoints: SMS codes, register, login and logout,
 * passwords, phone number, profile, avatar and the lookup by phone number.
 */
final class UserEndpoints {

    private UserEndpoints() {
    }

    static void routes(HttpApi api) {
        api.route("user/verifyCode", HttpApi.Kind.PLAIN, UserEndpoints::verifyCode);
        api.route("user/register", HttpApi.Kind.PLAIN, UserEndpoints::register);
        api.route("user/login", HttpApi.Kind.PLAIN, UserEndpoints::login);
        api.route("user/forgetPwd", HttpApi.Kind.PLAIN, UserEndpoints::forgetPwd);
        api.route("user/loginOut", HttpApi.Kind.SESSION, UserEndpoints::loginOut);
        api.route("user/checkVerifyCode", HttpApi.Kind.ENCRYPTED, UserEndpoints::checkVerifyCode);
        api.route("user/changePhone", HttpApi.Kind.ENCRYPTED, UserEndpoints::changePhone);
        api.route("user/changePwd", HttpApi.Kind.ENCRYPTED, UserEndpoints::changePwd);
        api.route("user/changeInfo", HttpApi.Kind.ENCRYPTED, UserEndpoints::changeInfo);
        api.route("user/changeAvatar", HttpApi.Kind.MULTIPART, UserEndpoints::changeAvatar);
        api.route("user/findByPhone", HttpApi.Kind.ENCRYPTED, UserEndpoints::findByPhone);
    }

    /** {mobile}: makes an SMS code (written to the server log in place of an SMS) */
    private static JsonObject verifyCode(Call c) {
        String mobile = c.str("mobile");
        if (mobile.isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入手机号");
        }
        c.store.newCode(mobile);
        return ok();
    }

    /** {username, password, captcha, ...}: a new account after the right SMS code */
    private static JsonObject register(Call c) {
        String mobile = c.str("username");
        String password = c.str("password");
        if (mobile.isEmpty() || password.isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入手机号和密码");
        }
        if (c.store.byMobile(mobile) != null) {
            return fail(Codes.PHONE_TAKEN, "该手机号已注册");
        }
        if (!c.store.codeMatches(mobile, c.str("captcha"))) {
            return fail(Codes.WRONG_CODE, "验证码错误或已过期");
        }
        Store.User user = new Store.User();
        user.accountId = c.store.nextId();
        user.uid = "u" + mobile;
        user.jid = user.uid + "@" + Store.DOMAIN;
        user.mobile = mobile;
        user.password = password;
        c.store.users.put(user.uid, user);
        JsonObject login = new JsonObject();
        login.addProperty("tiagseUid", user.jid);
        login.add("wisdomPhoneInfo", c.store.userJson(user));
        return ok(login);
    }

    /** {username, password, encrypt = client public key, ...}: a session, the IM key and the server key */
    private static JsonObject login(Call c) {
        Store.User user = c.store.byMobile(c.str("username"));
        if (user == null) {
            return fail(Codes.UNKNOWN_PHONE, "该手机号未注册");
        }
        if (!user.password.equals(c.str("password"))) {
            return fail(Codes.WRONG_PASSWORD, "密码错误");
        }
        Store.Session session = new Store.Session();
        session.uid = user.uid;
        session.clientKey = Rsa.publicKey(c.str("encrypt"));
        c.newSession = c.store.token();
        c.store.sessions.put(c.newSession, session);
        user.imKey = c.store.token();
        JsonObject login = new JsonObject();
        login.addProperty("tiagseKey", user.imKey);
        login.addProperty("tiagseUid", user.jid);
        login.addProperty("encrypt", Rsa.text(c.store.keys.getPublic()));
        login.add("wisdomPhoneInfo", c.store.userJson(user));
        return ok(login);
    }

    /** {mobile, code, password}: a new password after the right SMS code */
    private static JsonObject forgetPwd(Call c) {
        Store.User user = c.store.byMobile(c.str("mobile"));
        if (user == null) {
            return fail(Codes.UNKNOWN_PHONE, "该手机号未注册");
        }
        if (!c.store.codeMatches(user.mobile, c.str("code"))) {
            return fail(Codes.WRONG_CODE, "验证码错误或已过期");
        }
        if (c.str("password").isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入新密码");
        }
        user.password = c.str("password");
        return ok();
    }

    /** ends the session and revokes the IM key */
    private static JsonObject loginOut(Call c) {
        c.store.sessions.values().remove(c.session);
        c.user.imKey = null;
        return ok();
    }

    /** {mobile, code} */
    private static JsonObject checkVerifyCode(Call c) {
        if (!c.store.codeMatches(c.str("mobile"), c.str("code"))) {
            return fail(Codes.WRONG_CODE, "验证码错误或已过期");
        }
        return ok();
    }

    /** {code, newMobile}: the code was sent to the new number */
    private static JsonObject changePhone(Call c) {
        String mobile = c.str("newMobile");
        if (mobile.isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入手机号");
        }
        Store.User other = c.store.byMobile(mobile);
        if (other != null && other != c.user) {
            return fail(Codes.PHONE_TAKEN, "该手机号已注册");
        }
        if (!c.store.codeMatches(mobile, c.str("code"))) {
            return fail(Codes.WRONG_CODE, "验证码错误或已过期");
        }
        c.user.mobile = mobile;
        return ok(c.store.userJson(c.user));
    }

    /** {code, password}: code "" when the app checked the old password itself */
    private static JsonObject changePwd(Call c) {
        String code = c.str("code");
        if (!code.isEmpty() && !c.store.codeMatches(c.user.mobile, code)) {
            return fail(Codes.WRONG_CODE, "验证码错误或已过期");
        }
        if (c.str("password").isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入新密码");
        }
        c.user.password = c.str("password");
        return ok();
    }

    /** {nickname, sex, birthday, signature, province, city, district}: the fields sent are set */
    private static JsonObject changeInfo(Call c) {
        Store.User u = c.user;
        if (c.has("nickname")) {
            u.nickname = c.str("nickname");
        }
        if (c.has("sex")) {
            try {
                u.sex = (int) Double.parseDouble(c.str("sex"));
            } catch (NumberFormatException e) {
                return fail(Codes.BAD_REQUEST, "性别错误");
            }
        }
        if (c.has("birthday")) {
            u.birthday = c.str("birthday");
        }
        if (c.has("signature")) {
            u.signature = c.str("signature");
        }
        if (c.has("province")) {
            u.province = c.str("province");
        }
        if (c.has("city")) {
            u.city = c.str("city");
        }
        if (c.has("district")) {
            u.district = c.str("district");
        }
        return ok(c.store.userJson(u));
    }

    /** multipart part photo: stored; the avatar is the stored file name (AvaterEntity) */
    private static JsonObject changeAvatar(Call c) {
        Multipart.FilePart photo = c.form.files.get("photo");
        if (photo == null || photo.data.length == 0) {
            return fail(Codes.BAD_REQUEST, "请选择图片");
        }
        c.user.avatar = c.store.storeFile(photo.data, AppEndpoints.extension(photo.fileName, ".jpg"));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("avatarUrl", c.user.avatar);
        return ok(avatar);
    }

    /** {mobile}: the user with that number as Friend */
    private static JsonObject findByPhone(Call c) {
        Store.User user = c.store.byMobile(c.str("mobile"));
        if (user == null) {
            return fail(Codes.UNKNOWN_USER, "用户不存在");
        }
        return ok(c.store.friendJson(c.user, user));
    }
}
