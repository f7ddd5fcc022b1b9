/*
 * Room access to the chat table: plain insert, delete and update, plus lookups scoped to an
 * owner's mobile, one returning all rows and one returning a single row by unique id.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.Chat;

import java.util.List;

@Dao
public interface ChatDao {
    @Insert
    void insert(List<Chat> chats);

    @Insert
    void insert(Chat... chats);

    @Delete
    void delete(Chat... chats);

    @Update
    void update(Chat... chats);

    @Query("SELECT * FROM chat WHERE owen_mobile=:owenMobile")
    List<Chat> getAllChat(String owenMobile);

    /**
     * Returns null when no row matches; if several match, only the first one read is returned.
     */
    @Query("SELECT * FROM chat WHERE owen_mobile=:owenMobile and uniqueId=:uniqueId")
    Chat getChat(String owenMobile, String uniqueId);
}
