/*
 * Implements GroupDao for the GroupEntity table. The constructor prepares insert, delete and
 * update adapters bound to one RoomDatabase, and each write method wraps its adapter in a
 * transaction that rolls back on any exception. Two read methods bind owner and group filters,
 * then copy cursor columns into GroupEntity objects. Several column names differ from the entity's
 * accessors: groupId is read and written through getRoom/setRoom, name through
 * getSubject/setSubject, and mark through getGroupUserNickname/setGroupUserNickname. All of the
 * SQL, the binders and the readers must keep this mapping in step.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class GroupDao_Impl implements GroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGroupEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupEntity;

  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, not stored as 0. OR ABORT turns a constraint
        // conflict into an exception that rolls back the whole batch.
        return "INSERT OR ABORT INTO `GroupEntity`(`id`,`owner`,`groupId`,`owen_mobile`,`secret`,`name`,`avatar`,`mark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        // Bind positions 1 to 8 follow the column list order above, so reordering either side puts
        // values in the wrong columns.
        stmt.bindLong(1, value.getId());
        if (value.getOwner() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwner());
        }
        // getRoom supplies the groupId column, getSubject the name column, and
        // getGroupUserNickname the mark column.
        if (value.getRoom() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoom());
        }
        if (value.getOwenMobile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOwenMobile());
        }
        if (value.getSecret() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSecret());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubject());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAvatar());
        }
        if (value.getGroupUserNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupUserNickname());
        }
      }
    };
    this.__deletionAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key alone, and an id with no row is ignored without error.
        return "DELETE FROM `GroupEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is set and matched at the same time. Binding the same value twice keeps the row's
        // key unchanged.
        return "UPDATE OR ABORT `GroupEntity` SET `id` = ?,`owner` = ?,`groupId` = ?,`owen_mobile` = ?,`secret` = ?,`name` = ?,`avatar` = ?,`mark` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getOwner() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwner());
        }
        if (value.getRoom() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoom());
        }
        if (value.getOwenMobile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOwenMobile());
        }
        if (value.getSecret() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSecret());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubject());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAvatar());
        }
        if (value.getGroupUserNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupUserNickname());
        }
        // Position 9 repeats the id from position 1 for the WHERE clause. An entity with id 3
        // updates only the row WHERE id = 3.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public void insertGroup(GroupEntity... group) {
    // On an exception, setTransactionSuccessful is skipped, so endTransaction discards every group
    // inserted by this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupEntity.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGroup(GroupEntity... group) {
    __db.beginTransaction();
    try {
      // Each group is deleted by its id in turn. The number of affected rows is not returned to
      // the caller.
      __deletionAdapterOfGroupEntity.handleMultiple(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGroup(GroupEntity group) {
    __db.beginTransaction();
    try {
      // A group whose id has no row leaves the table unchanged and does not throw.
      __updateAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GroupEntity> getAllGroup(String owenMobile) {
    // A null owenMobile is bound as NULL, which no row matches under "=", so the result is an
    // empty list rather than every group.
    final String _sql = "select * from groupentity where owen_mobile=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    // The column lookups below throw IllegalArgumentException if any named column is missing from
    // the result.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
      final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      // The mark column is read into groupUserNickname, matching the way the insert and update
      // binders write it.
      final int _cursorIndexOfGroupUserNickname = _cursor.getColumnIndexOrThrow("mark");
      // The list is presized from the row count. Without ORDER BY, its order is whatever SQLite
      // returns.
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        final String _tmpRoom;
        _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
        _item.setRoom(_tmpRoom);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final String _tmpSecret;
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        _item.setSecret(_tmpSecret);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _item.setSubject(_tmpSubject);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final String _tmpGroupUserNickname;
        _tmpGroupUserNickname = _cursor.getString(_cursorIndexOfGroupUserNickname);
        _item.setGroupUserNickname(_tmpGroupUserNickname);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity getGroupById(String owenMobile, String groupId) {
    // Both filters must match. A null for either argument yields no row, because "= NULL" is never
    // true.
    final String _sql = "select * from groupentity where owen_mobile=? and groupId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
      final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfGroupUserNickname = _cursor.getColumnIndexOrThrow("mark");
      final GroupEntity _result;
      // Only the first row is mapped. If several rows share this owner and groupId, the rest are
      // ignored, and which one comes first is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new GroupEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _result.setOwner(_tmpOwner);
        final String _tmpRoom;
        _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
        _result.setRoom(_tmpRoom);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _result.setOwenMobile(_tmpOwenMobile);
        final String _tmpSecret;
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        _result.setSecret(_tmpSecret);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _result.setSubject(_tmpSubject);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.setAvatar(_tmpAvatar);
        final String _tmpGroupUserNickname;
        _tmpGroupUserNickname = _cursor.getString(_cursorIndexOfGroupUserNickname);
        _result.setGroupUserNickname(_tmpGroupUserNickname);
      } else {
        // Callers get null, not an exception, when no group matches.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
