/*
 * Love-device record kept in Room per local account, passed between Android components as a
 * Parcelable, and listed beside friends through ICompanion. The parcel constructor and
 * writeToParcel encode the fields in one fixed order. addTime is prefixed by a presence byte
 * because it may be null. AddGroupPresenter turns a device into a group member from its jid, uid,
 * nickName, headIcon, phone and deviceId. When devices join or leave a group, it sends deviceId to
 * the server rather than jid.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.draronex.app.antiloster.model.bean.ICompanion;

/**
 * A love device (tracker) bound to the local account owenMobile; dbId is the local key, id the
 * server's. Read from the server as JSON and kept in Room.
 */
@Entity
public class LoveDevice implements Parcelable, ICompanion {

    /**
     * Stays 0 on an instance that was never inserted, because Room's autoGenerate treats 0 as "not
     * set" and assigns a new key.
     */
    @PrimaryKey(autoGenerate = true)
    private long dbId;
    /**
     * NOT NULL column; the account phone must be set before insert or the write fails.
     */
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    private long id;
    private String uid;
    private String imei;
    /**
     * This is the value AddGroupPresenter puts in the "devices" list for group/addMember and
     * group/deleteMember.
     */
    private String deviceId;//设备id
    private int deviceType;
    private int online;
    private String nickName;//设备名称
    private String headIcon;
    private String simMobile;
    /**
     * Boxed so a missing value stays null rather than 0; both parcel methods therefore handle it
     * with an extra flag byte.
     */
    private Long addTime;
    private String mark;//备注
    /**
     * Copied into the group member row, but jidsOf skips devices, so this jid is never invited to
     * or kicked from a room.
     */
    private String jid;
    private String phone;//设备手机号

    public LoveDevice() {

    }

    /**
     * The read order must match writeToParcel field by field.
     */
    protected LoveDevice(Parcel in) {
        dbId = in.readLong();
        owenMobile = in.readString();
        id = in.readLong();
        uid = in.readString();
        imei = in.readString();
        deviceId = in.readString();
        deviceType = in.readInt();
        online = in.readInt();
        nickName = in.readString();
        headIcon = in.readString();
        simMobile = in.readString();
        // A 0 flag means writeToParcel saw null and wrote no long after it; any other value means
        // the next long is the time.
        addTime = in.readByte() == 0 ? null : in.readLong();
        mark = in.readString();
        jid = in.readString();
        phone = in.readString();
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public @NonNull String getOwenMobile() {
        return owenMobile;
    }

    public void setOwenMobile(@NonNull String owenMobile) {
        this.owenMobile = owenMobile;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getSimMobile() {
        return simMobile;
    }

    public void setSimMobile(String simMobile) {
        this.simMobile = simMobile;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Love devices are always companion type 1.
     */
    @Override
    public int getFriendType() {
        return TYPE_LOVE_DEVICE;
    }

    /**
     * Devices are listed together under the "*" letter, ahead of the friends.
     */
    @Override
    public String getSortLetter() {
        return "*";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each new field must be written here and read at the same position in the parcel
        // constructor, or it is lost on the trip through an Intent or Bundle.
        dest.writeLong(dbId);
        dest.writeString(owenMobile);
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeString(imei);
        dest.writeString(deviceId);
        dest.writeInt(deviceType);
        dest.writeInt(online);
        dest.writeString(nickName);
        dest.writeString(headIcon);
        dest.writeString(simMobile);
        // The flag byte lets null survive. Writing addTime directly would unbox null and throw
        // NullPointerException.
        if (addTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(addTime);
        }
        dest.writeString(mark);
        dest.writeString(jid);
        dest.writeString(phone);
    }

    /**
     * Parcelable requires a public static field named CREATOR; the framework looks it up by
     * reflection to rebuild instances.
     */
    public static final Creator<LoveDevice> CREATOR = new Creator<LoveDevice>() {
        @Override
        public LoveDevice createFromParcel(Parcel in) {
            return new LoveDevice(in);
        }

        @Override
        public LoveDevice[] newArray(int size) {
            return new LoveDevice[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, including dbId and the server id side by side.
        return "LoveDevice{" +
                "dbId=" + dbId +
                ", owenMobile='" + owenMobile + '\'' +
                ", id=" + id +
                ", uid='" + uid + '\'' +
                ", imei='" + imei + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", online=" + online +
                ", nickName='" + nickName + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", simMobile='" + simMobile + '\'' +
                ", addTime=" + addTime +
                ", mark='" + mark + '\'' +
                ", jid='" + jid + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
