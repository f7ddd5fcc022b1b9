/*
 * Declares Room access to LoveChatEntity rows filtered by owner mobile and deviceId, with insert,
 * update and delete methods that take entities directly.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;

import java.util.List;

@Dao
public interface LoveChatDao {
    /**
     * Returns the single row matching all three values, or null when none does.
     */
    @Query("SELECT * FROM LoveChatEntity WHERE owen_mobile=:owenMobile AND deviceId=:deviceId AND id=:id")
    LoveChatEntity getOnceLoveChat(String owenMobile,String deviceId,long id);

    @Query("SELECT * FROM LoveChatEntity WHERE owen_mobile=:owenMobile AND deviceId=:deviceId")
    List<LoveChatEntity> getAllChatByDeviceId(String owenMobile,String deviceId);

    @Insert
    void addLoveChat(LoveChatEntity... chats);

    @Update
    void updateLoveChat(List<LoveChatEntity> chats);

    @Update
    void updateLoveChat(LoveChatEntity... chats);

    /**
     * Deletes only the passed entities, matched by primary key, not every row in the table.
     */
    @Delete
    void deleteAll(List<LoveChatEntity> chats);
}
