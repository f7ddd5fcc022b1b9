/*
 * Room DAO for Request rows, each scoped to an owen_mobile value: batch insert and delete, a
 * lookup by owen_mobile and jid, and a list of every row for one owen_mobile.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.draronex.app.antiloster.model.data.entity.Request;

import java.util.List;

@Dao
public interface RequestDao {
    @Insert
    void insert(Request... request);

    @Delete
    void delete(Request... request);

    @Query("SELECT * FROM Request WHERE owen_mobile =:owenMobile and jid=:jid")
    Request getRequestByJid(String owenMobile, String jid);

    @Query("SELECT * FROM Request where owen_mobile =:owenMobile")
    List<Request> getAllRequest(String owenMobile);
}
