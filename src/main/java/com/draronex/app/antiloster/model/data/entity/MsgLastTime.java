package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Time of the last message seen in a room (uniqueId = room jid), epoch millis as text; used to
 * ask only for newer history when the room is joined again.
 */
@Entity
public class MsgLastTime {

    @PrimaryKey(autoGenerate = true)
    private long id;
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    /**
     * Room jid. With owenMobile it says which account and room the time belongs to.
     */
    @NonNull
    private String uniqueId;
    /**
     * Epoch millis kept as text, so compare the values only after parsing them to long. As
     * strings, "999" sorts after "1000".
     */
    private String lastTime;

    public MsgLastTime() {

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

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
