/*
 * Parcelable holder for one device's state: its id, longitude and latitude kept as strings, a
 * heartbeat time, a name, a phone number, a mark and a show-image flag. writeToParcel and the
 * Parcel constructor must agree on field order and types, because a Parcel is read back by
 * position. CREATOR is the hook the framework calls to rebuild an instance from a Parcel.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备属性实体
 */

public class LoveEntity implements Parcelable {

    private String mtkDevice;//设备唯一id device_id
    private String longitude;//经度
    private String latitude;//维度
    private long updateTime;//心跳包时间
    private String name;//设备名字
    private String phone;//设备手机号
    private String mark;//设备备注
    private boolean isShowImg;//是否显示图片

    /**
     * Reads in exactly the order writeToParcel writes: three strings, one long, three strings,
     * then a byte. A new field has to go in at the same position in both methods, or every value
     * after it shifts.
     */
    protected LoveEntity(Parcel in) {
        mtkDevice = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        updateTime = in.readLong();
        name = in.readString();
        phone = in.readString();
        mark = in.readString();
        // The flag travels as a byte. Any value other than 0 reads back as true, so 1 gives true
        // and 0 gives false.
        isShowImg = in.readByte() != 0;
    }

    public boolean isShowImg() {
        return isShowImg;
    }

    public void setShowImg(boolean showImg) {
        isShowImg = showImg;
    }

    /**
     * Only mark and the show-image flag are set here. The other strings stay null and updateTime
     * stays 0 until their setters run.
     */
    public LoveEntity(String mark,boolean isShowImg){
        super();
        this.mark=mark;
        this.isShowImg=isShowImg;
    }
    public String getMtkDevice() {
        return mtkDevice;
    }

    public void setMtkDevice(String mtkDevice) {
        this.mtkDevice = mtkDevice;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String toString() {
        return "LoveEntity{" +
                "mtkDevice='" + mtkDevice + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", updateTime=" + updateTime +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", mark='" + mark + '\'' +
                ", isShowImg='" + isShowImg + '\'' +
                '}';
    }

    /**
     * flags is not used, so every field is written the same way in all contexts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mtkDevice);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeLong(updateTime);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(mark);
        dest.writeByte((byte) (isShowImg ? 1 : 0));
    }

    /**
     * Returning 0 says the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs a static field named CREATOR. createFromParcel hands the work to the
     * protected Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<LoveEntity> CREATOR = new Creator<LoveEntity>() {
        @Override
        public LoveEntity createFromParcel(Parcel in) {
            return new LoveEntity(in);
        }

        @Override
        public LoveEntity[] newArray(int size) {
            return new LoveEntity[size];
        }
    };
}
