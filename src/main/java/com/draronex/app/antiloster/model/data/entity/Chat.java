/*
 * Stores one row per conversation in a Room table. The owner's mobile number and uniqueId are
 * required columns, and the other fields hold the list display data and the unread count.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One conversation of the chat list: type 1 love device, 2 friend, 3 group; time is millis as text.
 */
@Entity
public class Chat {

    /**
     * Room generates the key when a row with id 0 is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    @NonNull
    private String uniqueId;//设备id/jid/房间jid
    private int type;
    private String mark;
    private String avatar;
    private String time;
    private String content;
    private int count;//未读数

    /**
     * Room uses this constructor and then fills the fields through the setters.
     */
    public Chat() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public @NonNull String getOwenMobile() {
        return owenMobile;
    }

    public void setOwenMobile(@NonNull String owenMobile) {
        this.owenMobile = owenMobile;
    }

    public @NonNull String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // avatar is not printed.
        return "Chat{" +
                "id=" + id +
                ", owenMobile='" + owenMobile + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", type=" + type +
                ", mark='" + mark + '\'' +
                ", time='" + time + '\'' +
                ", content='" + content + '\'' +
                ", count=" + count +
                '}';
    }
}
