package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.utils.CharacterParser;
import com.draronex.app.antiloster.utils.Utils;

@Entity
public class Friend implements Parcelable, ICompanion {

    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    /**
     * Room assigns dbId on insert when it is 0; dbId is the key, while id below is stored as a
     * plain column.
     */
    @PrimaryKey(autoGenerate = true)
    private long dbId;
    private int id;

    @ColumnInfo(name = "friend_uid")
    private String friendUid;

    @ColumnInfo(name = "friend_type")
    private int friendType;

    @ColumnInfo(name = "is_love")
    private int isLove;

    @ColumnInfo(name = "friend_nick")
    private String friendNick;
    private String nickname;
    private String mobile;
    private String jid;
    private String avatar;
    private String signature;

    /**
     * Public no-argument constructor for building an instance field by field through the setters.
     */
    public Friend() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    protected Friend(Parcel in) {
        owenMobile = in.readString();
        dbId = in.readLong();
        id = in.readInt();
        friendUid = in.readString();
        friendType = in.readInt();
        isLove = in.readInt();
        friendNick = in.readString();
        nickname = in.readString();
        mobile = in.readString();
        jid = in.readString();
        avatar = in.readString();
        signature = in.readString();
    }

    @NonNull
    public String getOwenMobile() {
        return owenMobile;
    }

    public void setOwenMobile(@NonNull String owenMobile) {
        this.owenMobile = owenMobile;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public int getIsLove() {
        return isLove;
    }

    public void setIsLove(int isLove) {
        this.isLove = isLove;
    }

    public String getFriendNick() {
        return friendNick;
    }

    public void setFriendNick(String friendNick) {
        this.friendNick = friendNick;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owenMobile);
        dest.writeLong(dbId);
        dest.writeInt(id);
        dest.writeString(friendUid);
        dest.writeInt(friendType);
        dest.writeInt(isLove);
        dest.writeString(friendNick);
        dest.writeString(nickname);
        dest.writeString(mobile);
        dest.writeString(jid);
        dest.writeString(avatar);
        dest.writeString(signature);
    }

    @Override
    public String getSortLetter() {
        // Utils.getName builds a name from friendNick, nickname and mobile, and CharacterParser
        // then maps that name to the string whose first character becomes the index letter.
        String name = Utils.getName(friendNick, nickname, mobile);
        String pinyin = CharacterParser.getInstance().getSelling(name);
        // Only the first character is kept and upper-cased: a result starting with "z" gives "Z",
        // while one starting with "3", or anything outside A to Z after upper-casing, gives "#".
        String sortString = pinyin.substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase();
        } else {
            return "#";
        }

    }
    /**
     * Always returns the TYPE_FRIEND_DEVICE constant. It never reads the friendType field, which
     * setFriendType changes and which is stored and parcelled.
     */
    @Override
    public int getFriendType() {
        return TYPE_FRIEND_DEVICE;
    }

    /**
     * CREATOR rebuilds a Friend through the Parcel constructor; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    @Override
    public String toString() {
        // dbId is left out of this string.
        return "Friend{" +
                "owenMobile='" + owenMobile + '\'' +
                ", id=" + id +
                ", friendUid='" + friendUid + '\'' +
                ", friendType=" + friendType +
                ", isLove=" + isLove +
                ", friendNick='" + friendNick + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", jid='" + jid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
