/*
 * Stores each auth value under its own fixed key through SPHelper, using the context given at
 * construction; every getter passes an empty string as the default and converts the result with
 * toString.
 */
package com.draronex.app.antiloster.model.data.account;

import android.content.Context;
import android.text.TextUtils;

import com.draronex.app.antiloster.utils.SPHelper;

public class AuthPreferences {
    /**
     * Already-saved data is found under these key strings, so renaming one hides values written
     * before.
     */
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_LOGIN_DATA = "loginData";
    private static final String KEY_PRIVATE_STR = "privateKeyStr";
    private static final String KEY_PUBLIC_STR = "publicKeyStr";
    private static final String KEY_ACCOUNT_DATA = "account_data";

    private Context mContext;

    public AuthPreferences(Context mContext) {
        this.mContext = mContext;
    }

    public void setAccessToken(String value) {
        SPHelper.put(mContext, KEY_ACCESS_TOKEN, value);
    }

    public void setLoginData(String value) {
        SPHelper.put(mContext, KEY_LOGIN_DATA, value);
    }

    public void setPrivateKeyStr(String value) {
        SPHelper.put(mContext, KEY_PRIVATE_STR, value);
    }

    public void setPublicKeyStr(String value) {
        SPHelper.put(mContext, KEY_PUBLIC_STR, value);
    }

    public void setAccountData(String value) {
        SPHelper.put(mContext, KEY_ACCOUNT_DATA, value);
    }

    public String getAccessToken() {
        return SPHelper.get(mContext, KEY_ACCESS_TOKEN, "").toString();
    }

    public String getLoginData() {
        return SPHelper.get(mContext, KEY_LOGIN_DATA, "").toString();
    }

    public String getPrivateKeyStr() {
        return SPHelper.get(mContext, KEY_PRIVATE_STR, "").toString();
    }

    public String getPublicKeyStr() {
        return SPHelper.get(mContext, KEY_PUBLIC_STR, "").toString();
    }

    public String getAccountData() {
        return SPHelper.get(mContext, KEY_ACCOUNT_DATA, "").toString();
    }

    /*清除所有数据*/
    public void clear() {
        // Delegates to SPHelper.clear with the same context, so what gets removed is decided
        // there, not key by key here.
        SPHelper.clear(mContext);
    }

    /*
    我们通过判断当前是否存在access_token值来 比较当前的用户是否登陆过
    */
    public boolean isLogin() {
        // An empty or null token counts as logged out; no other stored field is consulted.
        return !TextUtils.isEmpty(getAccessToken());
    }
}
