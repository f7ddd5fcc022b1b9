/*
 * Declares the group table operations: insert, delete and update by entity, plus lookups filtered
 * by the owen_mobile column and group id. GroupDao_Impl implements each of them.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.GroupEntity;

import java.util.List;

@Dao
public interface GroupDao {

    @Insert
    void insertGroup(GroupEntity... group);

    @Delete
    void deleteGroup(GroupEntity... group);

    @Update
    void updateGroup(GroupEntity group);

    @Query("select * from groupentity where owen_mobile=:owenMobile")
    List<GroupEntity> getAllGroup(String owenMobile);

    /**
     * Returns the first matching row only, or null when none match.
     */
    @Query("select * from groupentity where owen_mobile=:owenMobile and groupId=:groupId")
    GroupEntity getGroupById(String owenMobile,String groupId);
}
