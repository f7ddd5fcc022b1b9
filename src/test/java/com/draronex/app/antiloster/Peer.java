/*
 * Plays a second user against the server for tests: register or logIn creates a Peer and runs
 * login(), which fills login. jid(), post() and connect() all read login, so they need a
 * successful login first. Every HTTP request goes through call(), which sends and updates the one
 * session cookie the Peer keeps. chat() writes through the client that connect() creates, so
 * connect() must come first.
 */
package com.draronex.app.antiloster;

import android.util.Base64;

import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Another user, acting on the stand-in server in a test's own calls: over its HTTP API as the app
 * would, and over the IM relay with a client of its own.
 */
public class Peer {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by every Peer; each Peer's session lives only in its own cookie field.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public final String mobile;
    public final String password;
    public LoginEntity login;
    public Jaxmpp jaxmpp;
    /**
     * Empty until a reply sets a cookie; call() sends it as the Cookie header on every request.
     */
    private String cookie = "";

    private Peer(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }

    /** Registers with an SMS code and logs in. */
    public static Peer register(String mobile, String password) throws IOException {
        Peer peer = new Peer(mobile, password);
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        // Asking for a verify code first lets the server hold the SMS code that the captcha line
        // below reads back for this mobile.
        peer.plain("user/verifyCode", params);
        // The map is reused, so clearing it keeps the mobile key out of the register request.
        params.clear();
        params.put("username", mobile);
        params.put("password", password);
        params.put("captcha", StandInServer.get().smsCode(mobile));
        params.put("ctype", 1);
        peer.plain("user/register", params);
        peer.login();
        return peer;
    }

    /** An existing user logs in; login stays null when the server refuses. */
    public static Peer logIn(String mobile, String password) throws IOException {
        Peer peer = new Peer(mobile, password);
        peer.login();
        return peer;
    }

    public void login() throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("username", mobile);
        params.put("password", password);
        params.put("ctype", 1);
        params.put("encrypt", ApiConstant.RSA_PUBLIC_KEY);
        // Only the reply's "result" member is mapped to LoginEntity.
        login = new Gson().fromJson(plain("user/login", params).get("result"), LoginEntity.class);
    }

    public String jid() {
        return login.getTiagseUid();
    }

    /** A plain JSON request; answers the BaseModel. */
    public JsonObject plain(String path, Map<String, ?> params) throws IOException {
        return call(path, new Gson().toJson(params));
    }

    /** An encrypted request; answers the decrypted BaseModel. */
    public JsonObject post(String path, Map<String, ?> params) throws Exception {
        // The params' JSON is encrypted with the key the login reply gave, and the request body is
        // that ciphertext as Base64 text.
        byte[] data = RSAUtil.encryptByPublicKey(new Gson().toJson(params).getBytes("UTF-8"), login.getEncrypt());
        JsonObject reply = call(path, Base64.encodeToString(data, Base64.DEFAULT));
        // The reply's "encrypt" member is decrypted with the app's private key and parsed again as
        // JSON.
        return new Gson().fromJson(RSAUtil.getRsaJson(reply.get("encrypt").getAsString(), ApiConstant.RSA_PRIVATE_KEY), JsonObject.class);
    }

    private JsonObject call(String path, String body) throws IOException {
        Request request = new Request.Builder()
                .url(StandInServer.get().apiUrl() + path)
                .header("Cookie", cookie)
                .post(RequestBody.create(JSON, body))
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            String setCookie = response.header("Set-Cookie");
            if (setCookie != null) {
                // Keeps only the name=value pair before the first ';': "sid=abc; Path=/" becomes
                // "sid=abc". A reply without Set-Cookie leaves the old cookie in place.
                cookie = setCookie.split(";")[0];
            }
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Logs in to the IM relay. */
    public Jaxmpp connect() throws Exception {
        jaxmpp = new Jaxmpp();
        jaxmpp.configure(jid(), login.getTiagseKey(), "peer", System.getProperty("antiloster.im.address", "127.0.0.1:8722"));
        jaxmpp.login(true);
        return jaxmpp;
    }

    /** A chat message as the app writes one: kind text, audio or image. */
    public void chat(String to, String kind, String body, int sec) throws Exception {
        // The kind, sender, timestamp and seconds travel as attributes of a messageType child. The
        // body carries the content.
        Element messageType = ElementFactory.create("messageType", kind, null);
        Map<String, String> attributes = new HashMap<>();
        attributes.put("from", jid());
        attributes.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        attributes.put("sec", String.valueOf(sec));
        messageType.setAttributes(attributes);
        Message message = Message.create();
        message.setType(StanzaType.chat);
        message.setTo(JID.jidInstance(to));
        message.addChild(messageType);
        message.setBody(body);
        // Needs connect() to have run, since jaxmpp is only set there.
        jaxmpp.getContext().getWriter().write(message);
    }
}
