package com.draronex.app.antiloster.model.bean;

/**
 * Reply of an encrypted endpoint: encrypt holds the Base64 RSA text of a BaseModel's JSON.
 */
public class ApiResult {

    /**
     * Filled by Gson; null when the reply has no encrypt field.
     */
    private String encrypt;

    public String getEncrypt() {
        return encrypt;
    }
}
