/*
 * Single process-wide owner of the signed-in account: it writes the token, login JSON, key strings
 * and account JSON through AuthPreferences and reads them back. Login state comes from the stored
 * token alone. refreshAccount updates the in-memory account and storage together, while the
 * single-field refresh methods touch storage only, so a cached account can lag behind them.
 */
package com.draronex.app.antiloster.model.data.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.utils.AppContext;

public enum AccountManager {
    INSTANCE;

    private Context mContext;
    private final AuthPreferences mAuthPreferences;
    private IAccount mCurrentAccount;


    /**
     * Runs once, when INSTANCE is first touched, so AppContext.get() must already return a usable
     * context by then.
     */
    AccountManager() {
        mContext = AppContext.get();
        mAuthPreferences = new AuthPreferences(AppContext.get());
    }


    /*判断有无是否登录*/
    public boolean isLogin() {
        return mAuthPreferences.isLogin();
    }


    /*退出登录*/
    public void logout() {
        mCurrentAccount = null;
        mAuthPreferences.clear();
    }

    /*刷新账号信息*/
    public void refreshAccount(IAccount account) {
        // The cache is set before the writes, and each field is also stored separately next to the
        // full JSON, so the getters work without rebuilding the account.
        mCurrentAccount = account;
        mAuthPreferences.setAccessToken(account.accessToken());
        mAuthPreferences.setLoginData(account.loginData());
        mAuthPreferences.setPrivateKeyStr(account.privateKeyStr());
        mAuthPreferences.setPublicKeyStr(account.publicKeyStr());
        mAuthPreferences.setAccountData(account.toJson());
    }

    /*刷新token*/
    public void refreshAccessToken(String accessToken) {
        mAuthPreferences.setAccessToken(accessToken);
    }

    /*刷新登录json*/
    public void refreshLoginData(LoginEntity loginEntity) {
        mAuthPreferences.setLoginData(new Gson().toJson(loginEntity));
    }

    /*刷新私钥*/
    public void refreshPrivateKey(String key) {
        mAuthPreferences.setPrivateKeyStr(key);
    }

    /*刷新公钥*/
    public void refreshPublicKey(String key) {
        mAuthPreferences.setPublicKeyStr(key);
    }

    /*获取token*/
    public String getAccessToken() {
        return mAuthPreferences.getAccessToken();
    }

    /*获取登录信息*/
    public LoginEntity getLoginData() {
        String json = mAuthPreferences.getLoginData();
        // A fresh Gson parses the stored string on every call, so each call returns a new
        // LoginEntity.
        return new Gson().fromJson(json, LoginEntity.class);
    }

    /*获取私钥*/
    public String getPrivateKey() {
        return mAuthPreferences.getPrivateKeyStr();
    }

    /*获取公钥*/
    public String getPublicKey() {
        return mAuthPreferences.getPublicKeyStr();
    }

    /*获取当前账户*/
    public <T extends IAccount> T getCurrentAccount() {
        // Rebuilds the account only when the cache is empty, the stored JSON is non-empty and the
        // context implements AccountProvider; otherwise null is returned, and the next call tries
        // again.
        if (mCurrentAccount == null) {
            final String json = mAuthPreferences.getAccountData();
            if (!TextUtils.isEmpty(json)) {
                if (mContext instanceof AccountProvider) {
                    final AccountProvider provider = (AccountProvider) mContext;
                    mCurrentAccount = (IAccount) provider.provideAccount(json);
                }
            }
        }
        return (T) mCurrentAccount;
    }


}
