/*
 * Holds what a login returns: a key, a user id, an encrypt string and a UserEntity. Each field has
 * a plain getter and setter with no checks, so any of them may be null.
 */
package com.draronex.app.antiloster.model.data.entity;

//登录实体表
public class LoginEntity {

    private String tiagseKey;//附带key akm与服务器之间的token
              private String tiagseUid;//用户id
    private String encrypt;

            /**
             * This field is reached only through getUserEntity and setUserEntity, but toString
             * still prints it under the name wisdomPhoneInfo.
             */
            private UserEntity wisdomPhoneInfo;//用户实体对象

    /**
     * The no-argument constructor leaves every field null until a setter runs.
     */
    public  LoginEntity(){

    }

    public String getTiagseKey() {
        return tiagseKey;
    }

    public void setTiagseKey(String tiagseKey) {
        this.tiagseKey = tiagseKey;
    }

    public String getTiagseUid() {
        return tiagseUid;
    }

    public void setTiagseUid(String tiagseUid) {
        this.tiagseUid = tiagseUid;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public UserEntity getUserEntity() {
        return wisdomPhoneInfo;
    }

    public void setUserEntity(UserEntity wisdomPhoneInfo) {
        this.wisdomPhoneInfo = wisdomPhoneInfo;
    }

    @Override
    public String toString() {
        return "LoginEntity{" +
                "tiagseKey='" + tiagseKey + '\'' +
                ", tiagseUid='" + tiagseUid + '\'' +
                ", encrypt='" + encrypt + '\'' +
                ", wisdomPhoneInfo=" + wisdomPhoneInfo +
                '}';
    }

}
