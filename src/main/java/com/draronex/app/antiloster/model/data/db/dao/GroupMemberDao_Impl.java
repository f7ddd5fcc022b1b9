/*
 * Implements GroupMemberDao on a RoomDatabase by mapping each GroupMember to and from the
 * GroupMember table. The constructor builds three adapters, for insert, delete and update, and
 * each pairs a fixed SQL statement with a bind method that copies entity fields into numbered
 * parameters. Every write method wraps one adapter call in its own transaction. The two read
 * methods fill a pooled query with their filters, walk the cursor and copy each column back into a
 * new GroupMember through its setters. Column order in every SQL string must match the bind
 * positions, so a new entity field needs changes in all of them.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDao_Impl implements GroupMemberDao {
  /**
   * Database shared by the adapters and all methods; it supplies the transactions and runs the
   * read queries.
   */
  private final RoomDatabase __db;

  /**
   * Used for both single and batch inserts; binds all eleven columns.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroupMember;

  /**
   * Deletes match on id alone, so only getId() of the passed member matters.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupMember;

  /**
   * Rewrites every column of the row whose id equals the member's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupMember;

  public GroupMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMember = new EntityInsertionAdapter<GroupMember>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation fail this statement with an exception,
        // which leaves the caller's transaction unmarked and so rolled back. nullif(?, 0) turns an
        // id of 0 into NULL, so a member that still has id 0 is inserted without an explicit key
        // rather than with key 0.
        return "INSERT OR ABORT INTO `GroupMember`(`id`,`owen_mobile`,`groupId`,`uid`,`nickname`,`mark`,`avatar`,`mobile`,`jid`,`deviceId`,`member_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMember value) {
        // Positions are 1-based and follow the column list above: id is 1 and member_type is 11.
        // Example: id 0 binds 0 here, and the nullif in the SQL then stores NULL.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each nullable string column is bound with bindNull
        // instead; the same pattern repeats for positions 2 to 10.
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickname());
        }
        if (value.getMark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMark());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAvatar());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMobile());
        }
        if (value.getJid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJid());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceId());
        }
        // member_type goes through bindLong with no null branch, so it is never stored as NULL.
        stmt.bindLong(11, value.getMemberType());
      }
    };
    this.__deletionAdapterOfGroupMember = new EntityDeletionOrUpdateAdapter<GroupMember>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GroupMember` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMember value) {
        // Only the id is bound; a member whose id matches no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfGroupMember = new EntityDeletionOrUpdateAdapter<GroupMember>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, as the first SET value and as the WHERE key at position 12.
        // Example: a member with id 7 binds 7 at both places, so row 7 gets every column
        // overwritten and keeps id 7; an id with no row updates nothing. UPDATE OR ABORT fails on
        // constraint violations the same way the insert does.
        return "UPDATE OR ABORT `GroupMember` SET `id` = ?,`owen_mobile` = ?,`groupId` = ?,`uid` = ?,`nickname` = ?,`mark` = ?,`avatar` = ?,`mobile` = ?,`jid` = ?,`deviceId` = ?,`member_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMember value) {
        stmt.bindLong(1, value.getId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickname());
        }
        if (value.getMark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMark());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAvatar());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMobile());
        }
        if (value.getJid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJid());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceId());
        }
        stmt.bindLong(11, value.getMemberType());
        // Binds the WHERE id; it is the last parameter because it follows the SET list in the SQL.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  @Override
  public void addMember(GroupMember member) {
    // Begin, mark successful, then end in finally: if the insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the insert back before the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMember.insert(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addMembers(GroupMember... members) {
    __db.beginTransaction();
    try {
      // All members are inserted inside one transaction, so a failure on any of them rolls back
      // the ones already inserted in this call.
      __insertionAdapterOfGroupMember.insert(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMember(GroupMember member) {
    __db.beginTransaction();
    try {
      // handle runs the id-based DELETE for this one member.
      __deletionAdapterOfGroupMember.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMembers(List<GroupMember> members) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per list element inside the single transaction; an
      // empty list deletes nothing.
      __deletionAdapterOfGroupMember.handleMultiple(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMember(GroupMember member) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as the writes above, so a failed update leaves the row unchanged.
      __updateAdapterOfGroupMember.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GroupMember> getGroupMemberList(String owenMobile, String groupId) {
    // Same filter as the interface query, with named parameters replaced by positional ones:
    // owenMobile is 1 and groupId is 2.
    final String _sql = "select * from groupmember where owen_mobile=? and groupId=?";
    // acquire takes a pooled statement sized for two arguments; the finally below releases it so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null filter is bound as NULL, and because owen_mobile = NULL is never true in SQL, a null
    // argument makes the query return an empty list.
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Runs the query with no transaction; the finally below closes this cursor and then releases
    // the statement, even when mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column, so a schema mismatch shows up here
      // instead of as wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfMemberType = _cursor.getColumnIndexOrThrow("member_type");
      // Presized to the row count; with no matching rows the loop never runs and an empty list,
      // not null, is returned.
      final List<GroupMember> _result = new ArrayList<GroupMember>(_cursor.getCount());
      // Each row becomes a fresh GroupMember filled through its setters; string columns holding
      // NULL come back as null from getString.
      while(_cursor.moveToNext()) {
        final GroupMember _item;
        _item = new GroupMember();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpMark;
        _tmpMark = _cursor.getString(_cursorIndexOfMark);
        _item.setMark(_tmpMark);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _item.setJid(_tmpJid);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpMemberType;
        _tmpMemberType = _cursor.getInt(_cursorIndexOfMemberType);
        _item.setMemberType(_tmpMemberType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupMember getGroupMember(String owenMobile, String groupId, String jid) {
    // Adds jid to the two filters of getGroupMemberList and binds it at position 3.
    final String _sql = "select * from groupmember where owen_mobile=? and groupId=? and jid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 3;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfMemberType = _cursor.getColumnIndexOrThrow("member_type");
      final GroupMember _result;
      // Only the first row is read. If several rows share the same owner, group and jid, the rest
      // are ignored, and with no row the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new GroupMember();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _result.setOwenMobile(_tmpOwenMobile);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _result.setGroupId(_tmpGroupId);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _result.setNickname(_tmpNickname);
        final String _tmpMark;
        _tmpMark = _cursor.getString(_cursorIndexOfMark);
        _result.setMark(_tmpMark);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.setAvatar(_tmpAvatar);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _result.setMobile(_tmpMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _result.setJid(_tmpJid);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpMemberType;
        _tmpMemberType = _cursor.getInt(_cursorIndexOfMemberType);
        _result.setMemberType(_tmpMemberType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to the pool, so _statement must not be used after this.
      _statement.release();
    }
  }
}
