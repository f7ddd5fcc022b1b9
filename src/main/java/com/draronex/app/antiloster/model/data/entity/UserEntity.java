/*
 * User record as the server sends it, carried between components as a Parcelable, with pwd added
 * on the device. The parcel constructor and writeToParcel must keep one field order. All fields
 * are strings or ints, and Parcel.writeString accepts null, so unlike LoveDevice no null flags are
 * needed. toString prints every field except pwd.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server describes it (login, group members); pwd is only kept locally.
 */
public class UserEntity implements Parcelable {

    private String uid;//用户id
    /**
     * No setter exists, so within this class only the parcel constructor or reflection-based
     * decoding can fill it; the same applies to birthday, province, city and district.
     */
    private int accountId;
    private String mobile;
    private String jid;
    private String nickname;
    private String avatar;
    private String signature;
    /**
     * Holds 0 when never set, which is neither of the two coded values.
     */
    private int sex;//1 男 2 女
    private String birthday;
    private String province;
    private String city;
    private String district;
    private String groupUserNickname;//群内昵称
    private int friendType;
    /**
     * Written to the parcel like any other field, so it travels with every copy passed through an
     * Intent.
     */
    private String pwd;//本地保存的密码

    public UserEntity() {

    }

    /**
     * The read order must match writeToParcel field by field.
     */
    protected UserEntity(Parcel in) {
        // Strings and ints must alternate exactly as in writeToParcel; reading a readInt where a
        // string was written shifts every later field.
        uid = in.readString();
        accountId = in.readInt();
        mobile = in.readString();
        jid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        signature = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        groupUserNickname = in.readString();
        friendType = in.readInt();
        pwd = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getGroupUserNickname() {
        return groupUserNickname;
    }

    public void setGroupUserNickname(String groupUserNickname) {
        this.groupUserNickname = groupUserNickname;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format for the parcel constructor; a field added to the class
        // must be appended here and read back at the same position.
        dest.writeString(uid);
        dest.writeInt(accountId);
        dest.writeString(mobile);
        dest.writeString(jid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(signature);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(groupUserNickname);
        dest.writeInt(friendType);
        dest.writeString(pwd);
    }

    /**
     * Parcelable needs this public static field named CREATOR; the framework finds it by
     * reflection to recreate instances.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    @Override
    public String toString() {
        // pwd is the one field left out of this text.
        return "UserEntity{" +
                "uid='" + uid + '\'' +
                ", accountId=" + accountId +
                ", mobile='" + mobile + '\'' +
                ", jid='" + jid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", signature='" + signature + '\'' +
                ", sex=" + sex +
                ", birthday='" + birthday + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", groupUserNickname='" + groupUserNickname + '\'' +
                ", friendType=" + friendType +
                '}';
    }
}
