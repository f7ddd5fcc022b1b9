package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.draronex.app.antiloster.model.bean.IChat;

@Entity
public class GroupChatEntity implements IChat {

    /**
     * An id of 0 counts as unset for Room, which then assigns a fresh key on insert; after a read
     * the field holds the row's key.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * Must be set before insert, because Room declares this column NOT NULL.
     */
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    /**
     * The fields from here on carry no ColumnInfo, so each column takes its field name, unlike
     * owen_mobile.
     */
    private String roomJid;
    private String roomAvatar;
    private String roomMark;
    private String memberMark;
    private String sendJid;
    private String memberAvatar;
    /**
     * time and voiceLength are text columns, so SQL ordering on them compares characters rather
     * than numbers: "10" sorts before "9".
     */
    private String time;
    private int msgType;
    private String msgId;
    /**
     * isReceiver, isReadVoice and isReadMeg are stored as integer columns holding 0 or 1, and any
     * non-zero value reads back as true.
     */
    private boolean isReceiver;
    private String message;
    private String voiceLength;
    private boolean isReadVoice;
    private boolean isReadMeg;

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

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getRoomAvatar() {
        return roomAvatar;
    }

    public void setRoomAvatar(String roomAvatar) {
        this.roomAvatar = roomAvatar;
    }

    public String getRoomMark() {
        return roomMark;
    }

    public void setRoomMark(String roomMark) {
        this.roomMark = roomMark;
    }

    public String getMemberMark() {
        return memberMark;
    }

    public void setMemberMark(String memberMark) {
        this.memberMark = memberMark;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public String getSendJid() {
        return sendJid;
    }

    public void setSendJid(String sendJid) {
        this.sendJid = sendJid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setReceiver(boolean receiver) {
        isReceiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public boolean isReadVoice() {
        return isReadVoice;
    }

    public void setReadVoice(boolean readVoice) {
        isReadVoice = readVoice;
    }

    public boolean isReadMeg() {
        return isReadMeg;
    }

    public void setReadMeg(boolean readMeg) {
        isReadMeg = readMeg;
    }

    @Override
    public String toString() {
        // msgId and isReceiver are printed without quotes, unlike most of the other fields.
        return "GroupChatEntity{" +
                "id=" + id +
                ", owenMobile='" + owenMobile + '\'' +
                ", roomJid='" + roomJid + '\'' +
                ", roomAvatar='" + roomAvatar + '\'' +
                ", roomMark='" + roomMark + '\'' +
                ", memberMark='" + memberMark + '\'' +
                ", sendJid='" + sendJid + '\'' +
                ", memberAvatar='" + memberAvatar + '\'' +
                ", time='" + time + '\'' +
                ", msgType=" + msgType +
                ", msgId=" + msgId +
                ", isReceiver=" + isReceiver +
                ", message='" + message + '\'' +
                ", voiceLength='" + voiceLength + '\'' +
                ", isReadVoice='" + isReadVoice + '\'' +
                ", isReadMeg='" + isReadMeg + '\'' +
                '}';
    }


    /**
     * A fixed constant that no field affects.
     */
    @Override
    public int getChatType() {
        return CHAT_TYPE_GROUP;
    }
}
