/*
 * Parcelable description of a group chat room: the owner and room jids, a password, a subject, a
 * nickname, and two member lists of UserEntity and LoveDevice. The Parcel constructor reads the
 * fields back in the order writeToParcel writes them. The five strings come first and the two
 * typed lists come after, so the two methods must change together.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RoomEntity implements Parcelable {
    private String owner;//房主的 jid
    private String room;//房间的jid
    private String secret;//房间密码
    private String subject;//房间名字
    private List<UserEntity> members;//成员对象
    private String groupUserNickname;
    private List<LoveDevice> mtkMembers;


    public RoomEntity(){
        super();
    }
    /**
     * groupUserNickname is read fifth, after subject, even though it is declared after members.
     * That matches its place in writeToParcel, not its place among the fields.
     */
    protected RoomEntity(Parcel in) {
        owner = in.readString();
        room = in.readString();
        secret = in.readString();
        subject = in.readString();
        groupUserNickname = in.readString();
        // The lists are rebuilt through UserEntity.CREATOR and LoveDevice.CREATOR. A list that was
        // null when written comes back null, not empty.
        members = in.createTypedArrayList(UserEntity.CREATOR);
        mtkMembers = in.createTypedArrayList(LoveDevice.CREATOR);
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getGroupUserNickname() {
        return groupUserNickname;
    }

    public void setGroupUserNickname(String groupUserNickname) {
        this.groupUserNickname = groupUserNickname;
    }

    public List<UserEntity> getMembers() {
        return members;
    }

    public void setMembers(List<UserEntity> members) {
        this.members = members;
    }

    public List<LoveDevice> getMtkMembers() {
        return mtkMembers;
    }

    public void setMtkMembers(List<LoveDevice> mtkMembers) {
        this.mtkMembers = mtkMembers;
    }

    /**
     * The output leaves out groupUserNickname, so two rooms that differ only in that field print
     * the same.
     */
    @Override
    public String toString() {
        return "RoomEntity{" +
                "owner='" + owner + '\'' +
                ", room='" + room + '\'' +
                ", secret='" + secret + '\'' +
                ", subject='" + subject + '\'' +
                ", members=" + members +
                ", mtkMembers=" + mtkMembers +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owner);
        dest.writeString(room);
        dest.writeString(secret);
        dest.writeString(subject);
        dest.writeString(groupUserNickname);
        // writeTypedList writes the size, or -1 for a null list, and then each element. Every
        // element must be non-null for it to be written with its own writeToParcel.
        dest.writeTypedList(members);
        dest.writeTypedList(mtkMembers);
    }

    /**
     * CREATOR is the static Parcelable hook. It builds each RoomEntity through the protected
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<RoomEntity> CREATOR = new Creator<RoomEntity>() {
        @Override
        public RoomEntity createFromParcel(Parcel in) {
            return new RoomEntity(in);
        }

        @Override
        public RoomEntity[] newArray(int size) {
            return new RoomEntity[size];
        }
    };

}
