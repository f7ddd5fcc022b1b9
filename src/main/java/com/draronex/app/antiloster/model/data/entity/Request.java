/*
 * Room entity for one request record about a jid, scoped to an owner mobile number. isSend marks
 * whether the record is outgoing or incoming.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class Request {

    /**
     * id is the primary key. Room generates it on insert when it is left at 0.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * owenMobile is a NOT NULL column named owen_mobile, the same column name that LoveChatEntity
     * uses. An insert with it null fails.
     */
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    private String jid;
    private boolean isSend;//发送 接收

    /**
     * The no-argument constructor lets Room build an instance and then fill it through the
     * setters.
     */
    public Request() {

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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", owenMobile=" + owenMobile +
                ", jid='" + jid + '\'' +
                ", isSend=" + isSend +
                '}';
    }
}
