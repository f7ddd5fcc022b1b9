/*
 * Declares the Room queries and write operations for group member rows. Each lookup is scoped by
 * an owner mobile value and a group id and matches columns by equality, while delete and update
 * find rows by the entity's primary key.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.GroupMember;

import java.util.List;

@Dao
public interface GroupMemberDao {
    @Query("select * from groupmember where owen_mobile=:owenMobile and groupId=:groupId")
    List<GroupMember> getGroupMemberList(String owenMobile, String groupId);

    /**
     * Returns one member, or null when no row matches all three values.
     */
    @Query("select * from groupmember where owen_mobile=:owenMobile and groupId=:groupId and jid=:jid")
    GroupMember getGroupMember(String owenMobile, String groupId, String jid);

    @Insert
    void addMember(GroupMember member);

    @Insert
    void addMembers(GroupMember... members);

    @Delete
    void deleteMember(GroupMember member);

    @Delete
    void deleteMembers(List<GroupMember> members);

    @Update
    void updateMember(GroupMember member);
}
