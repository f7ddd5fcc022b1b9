/*
 * Room access to friend chat rows: insert, delete or update in bulk, and fetch every row for one
 * owner's mobile and one jid.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;

import java.util.List;

@Dao
public interface FriendChatDao {
    @Insert
    void insert(FriendChatEntity... friendChats);

    @Delete
    void deleteAll(List<FriendChatEntity> friendChats);

    @Update
    void updateAll(FriendChatEntity... friendChats);

    @Update
    void updateAll(List<FriendChatEntity> friendChats);

    @Query("select * from friendchatentity where owen_mobile=:owenMobile and jid=:jid")
    List<FriendChatEntity> getAllFriendChatByJid(String owenMobile, String jid);
}
