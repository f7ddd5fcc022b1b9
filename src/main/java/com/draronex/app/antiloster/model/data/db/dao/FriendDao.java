/*
 * Declares Room operations on Friend rows: batch insert, update and delete by entity, plus lookups
 * that filter by owen_mobile and, for a single friend, also by jid.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.Friend;

import java.util.List;

@Dao
public interface FriendDao {
    @Insert
    void insertFriend(Friend... friends);

    @Insert
    void insertFriends(List<Friend> friends);

    @Update
    void updateFriend(Friend... friends);

    @Delete
    void deleteFriend(Friend... friends);

    /**
     * Returns a single Friend, and Room yields null when no row matches.
     */
    @Query("SELECT * FROM friend WHERE owen_mobile=:owenMobile and jid=:jid")
    Friend getFriendByJid(String owenMobile,String jid);

    @Query("SELECT * FROM friend where owen_mobile=:owenMobile")
    List<Friend> getAllFriends(String owenMobile);
}
