/*
 * Values that AccountManager.refreshAccount stores, each part separately and the whole account as
 * JSON.
 */
package com.draronex.app.antiloster.model.data.account;

public interface IAccount {
    String accessToken();
    String loginData();
    String privateKeyStr();
    String publicKeyStr();
    String toJson();
}
