package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.draronex.app.antiloster.model.bean.IChat;

/**
 * 好友聊天消息
 */
@Entity
public class FriendChatEntity implements IChat {

    /**
     * Room treats an id of 0 as unset and assigns a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    @ColumnInfo(name = "owen_mobile")
    @NonNull
    private String owenMobile;
    /**
     * Fields without ColumnInfo get columns named after the field itself; only owen_mobile is
     * renamed here.
     */
    private String jid;
    private String mark;
    private String avatar;
    /**
     * time and voiceLength are stored as text, so ordering on them in SQL compares characters, not
     * numeric values.
     */
    private String time;
    private int msgType;
    private String message;
    private String msgId;
    /**
     * Room stores isReceiver, isReadVoice and isReadMeg as integer columns holding 0 or 1.
     */
    private boolean isReceiver;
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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
        // The boolean values are printed inside quotes, as in isReceiver='true', while id is
        // printed bare.
        return "FriendChatEntity{" +
                "id=" + id +
                ", owenMobile=" + owenMobile +
                ", jid=" + jid +
                ", mark='" + mark + '\'' +
                ", avatar='" + avatar + '\'' +
                ", time='" + time + '\'' +
                ", msgType=" + msgType +
                ", message='" + message + '\'' +
                ", msgId='" + msgId + '\'' +
                ", isReceiver='" + isReceiver + '\'' +
                ", voiceLength='" + voiceLength + '\'' +
                ", isReadVoice='" + isReadVoice + '\'' +
                ", isReadMeg='" + isReadMeg + '\'' +
                '}';
    }

    /**
     * Returns a constant, so every row reports CHAT_TYPE_FRIEND whatever its fields hold.
     */
    @Override
    public int getChatType() {
        return CHAT_TYPE_FRIEND;
    }
}
