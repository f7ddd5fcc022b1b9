/*
 * Declares Room queries and writes for MsgLastTime rows: list all rows of one owen_mobile, fetch
 * one by owen_mobile and uniqueId, insert one, update one.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.MsgLastTime;

import java.util.List;

@Dao
public interface MsgLastTimeDao {

    @Query("select * from msglasttime where owen_mobile=:owenMobile")
    List<MsgLastTime> getAllLastTime(String owenMobile);

    /**
     * Returns a single row, or null when none matches.
     */
    @Query("select * from msglasttime where owen_mobile=:owenMobile and uniqueId=:uniqueId")
    MsgLastTime getLastTimeByUniqueId(String owenMobile, String uniqueId);

    @Insert
    void insert(MsgLastTime lastTime);

    @Update
    void update(MsgLastTime lastTime);
}
