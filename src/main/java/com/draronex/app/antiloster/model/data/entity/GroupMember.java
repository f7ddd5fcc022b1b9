package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@Entity
public class GroupMember implements Parcelable {

    /**
     * Room assigns a new key on insert when id is 0.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    @ColumnInfo(name = "owen_mobile")
    @NonNull
    private String owenMobile;

    /**
     * groupId and uid carry no ColumnInfo, so their columns take the field names; only owen_mobile
     * and member_type are renamed.
     */
    @NonNull
    private String groupId;
    @NonNull
    private String uid;
    private String nickname;
    private String mark;
    private String avatar;
    private String mobile;
    private String jid;
    private String deviceId;
    /**
     * memberType is a bare int with no constants defined in this class; its column is named
     * member_type.
     */
    @ColumnInfo(name = "member_type")
    private int memberType;


    /**
     * Public no-argument constructor for building a member field by field with the setters.
     */
    public GroupMember() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, owenMobile, groupId, uid, nickname,
     * mark, avatar, mobile, jid, deviceId, memberType. Changing one side alone assigns every later
     * value to the wrong field.
     */
    protected GroupMember(Parcel in) {
        id = in.readLong();
        owenMobile = in.readString();
        groupId = in.readString();
        uid = in.readString();
        nickname = in.readString();
        mark = in.readString();
        avatar = in.readString();
        mobile = in.readString();
        jid = in.readString();
        deviceId = in.readString();
        memberType = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @NonNull
    public String getOwenMobile() {
        return owenMobile;
    }

    public void setOwenMobile(@NonNull String owenMobile) {
        this.owenMobile = owenMobile;
    }

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(@NonNull String groupId) {
        this.groupId = groupId;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written first here, whereas Friend.writeToParcel starts with owenMobile, so the
        // two parcel layouts cannot be read as each other.
        dest.writeLong(id);
        dest.writeString(owenMobile);
        dest.writeString(groupId);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(mark);
        dest.writeString(avatar);
        dest.writeString(mobile);
        dest.writeString(jid);
        dest.writeString(deviceId);
        dest.writeInt(memberType);
    }

    @Override
    public String toString() {
        // Every field, including id, appears in this string.
        return "GroupMember{" +
                "id=" + id +
                ", owenMobile='" + owenMobile + '\'' +
                ", groupId='" + groupId + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mark='" + mark + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mobile='" + mobile + '\'' +
                ", jid='" + jid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", memberType=" + memberType +
                '}';
    }

    /**
     * CREATOR rebuilds a member through the Parcel constructor; newArray returns an array of nulls
     * of the given size.
     */
    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
}
