/*
 * Room entity for one chat message row, tied to a device id and an owner mobile number. It
 * implements IChat and always reports CHAT_TYPE_LOVE, so code that holds only an IChat can tell
 * this kind of message apart. Every field is plain data behind a getter and setter, and Room uses
 * these to map the columns.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.draronex.app.antiloster.model.bean.IChat;

@Entity
public class LoveChatEntity implements IChat{

    /**
     * dbId is the local primary key and is separate from the id field. Room generates it on insert
     * when it is left at 0, so a new row should be inserted without setting it.
     */
    @PrimaryKey(autoGenerate = true)
    private long dbId;
    @NonNull
    private String deviceId;
    /**
     * Only this field gets a custom column name, owen_mobile. Every other field is stored under
     * its own field name.
     */
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    private long id;
    private int sec;//失败 是 -1 成功 0 长度
    private int read;//是否读取 0没有 1已读
    private String voice_file;//发送内容
    private String head_icon;
    private  String time;//时间
    private int sender_id;//发送者
    private int receive_id;//接收者

    /**
     * These three flags are stored as columns beside the int read field. Room stores a boolean as
     * 0 or 1. Each setter changes only its own flag, and nothing here keeps them in step with
     * read.
     */
    private boolean isReadVoice;
    private boolean isReadMeg;
    private boolean isReceiver;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getVoice_file() {
        return voice_file;
    }

    public void setVoice_file(String voice_file) {
        this.voice_file = voice_file;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(int receive_id) {
        this.receive_id = receive_id;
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

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setReceiver(boolean receiver) {
        isReceiver = receiver;
    }

    @Override
    public String toString() {
        return "LoveChatEntity{" +
                "dbId=" + dbId +
                ", deviceId=" + deviceId +
                ", owenMobile=" + owenMobile +
                ", id=" + id +
                ", sec=" + sec +
                ", read=" + read +
                ", voice_file='" + voice_file + '\'' +
                ", head_icon='" + head_icon + '\'' +
                ", time=" + time +
                ", sender_id=" + sender_id +
                ", receive_id=" + receive_id +
                ", isReadVoice='" + isReadVoice + '\'' +
                ", isReadMeg='" + isReadMeg + '\'' +
                ", isReceiver='" + isReceiver + '\'' +
                '}';
    }

    /**
     * The result is the fixed IChat constant, whatever the field values are.
     */
    @Override
    public int getChatType() {
        return CHAT_TYPE_LOVE;
    }
}
