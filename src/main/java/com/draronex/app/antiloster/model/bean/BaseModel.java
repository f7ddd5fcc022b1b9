/*
 * Models the API reply envelope that Gson fills: a status code, a message and a typed payload,
 * plus extra fields carried through getters and setters.
 */
package com.draronex.app.antiloster.model.bean;

/**
 * Reply of the API: code 0 is success, msg the server's message, result the payload.
 */
public class BaseModel<T> {

    private int code;
    private String msg;
    private T result;
    private int localCode;
    private boolean secret;
    private String token;

    /**
     * The no-argument constructor lets Gson and other reflection-based code create the object
     * before setting its fields.
     */
    public BaseModel() {

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getLocalCode() {
        return localCode;
    }

    public void setLocalCode(int localCode) {
        this.localCode = localCode;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Only code, msg and result are printed; localCode, secret and token do not appear.
        return "BaseModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
