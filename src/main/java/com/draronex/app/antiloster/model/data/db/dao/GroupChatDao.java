/*
 * Declares the Room data-access methods for GroupChatEntity rows: inserts, updates and deletes
 * take whole entities, and the one query filters by owner mobile and room jid.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;

import java.util.List;

@Dao
public interface GroupChatDao {
    @Insert
    void insert(GroupChatEntity... entities);

    @Update
    void update(GroupChatEntity entity);

    @Update
    void updateAll(GroupChatEntity... entities);

    @Update
    void updateAll(List<GroupChatEntity> entities);

    /**
     * Both conditions must hold. A null argument compares as NULL and matches no row, giving an
     * empty list.
     */
    @Query("select * from groupchatentity where owen_mobile=:owenMobile and roomJid=:roomId")
    List<GroupChatEntity> getAllGroupChatByRoomId(String owenMobile, String roomId);

    //删除多个对象，不能带条件
    @Delete
    public void deleteAll(List<GroupChatEntity> entities);
}
