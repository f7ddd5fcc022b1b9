/*
 * Room table of group chats, one row per account and room. owenMobile scopes each row to a local
 * account. AddGroupPresenter.addDBGroup fills a row from a RoomEntity and the chosen members, and
 * it inserts only when getGroupById(owenMobile, room) finds nothing for that pair.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A group chat room of the local account: room is stored as groupId, subject as name and
 * groupUserNickname (my nickname in the group) as mark.
 */
@Entity
public class GroupEntity {

    /**
     * Local row key that Room assigns on insert. Lookups in the presenters go by owenMobile plus
     * room, never by this value.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * addDBGroup copies this from the RoomEntity owner, which createGroup sets to the creator's
     * Tigase uid.
     */
    private String owner;
    /**
     * NOT NULL column, so it must be set before the row is inserted; the same holds for owenMobile
     * below.
     */
    @NonNull
    @ColumnInfo(name = "groupId")
    private String room;//房间jid
    @NonNull
    @ColumnInfo(name = "owen_mobile")
    private String owenMobile;
    private String secret;//房间密码
    @ColumnInfo(name = "name")
    private String subject;
    /**
     * addDBGroup writes one entry per member with a trailing separator, so three members with no
     * avatars still give three separators.
     */
    private String avatar;//成员头像 ;分隔
    @ColumnInfo(name = "mark")
    private String groupUserNickname;

    public GroupEntity() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public @NonNull String getRoom() {
        return room;
    }

    public void setRoom(@NonNull String room) {
        this.room = room;
    }

    public @NonNull String getOwenMobile() {
        return owenMobile;
    }

    public void setOwenMobile(@NonNull String owenMobile) {
        this.owenMobile = owenMobile;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroupUserNickname() {
        return groupUserNickname;
    }

    public void setGroupUserNickname(String groupUserNickname) {
        this.groupUserNickname = groupUserNickname;
    }
}
