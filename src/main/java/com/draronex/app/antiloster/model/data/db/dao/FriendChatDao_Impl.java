/*
 * Stores and reads FriendChatEntity rows through Room. The constructor builds three statement
 * adapters (insert, delete by id and update by id), and each one maps entity fields to numbered
 * SQL parameters. Each write method runs its adapter inside one database transaction, so a batch
 * either commits as a whole or rolls back. getAllFriendChatByJid reads matching rows through a
 * pooled query and a cursor, and rebuilds each entity column by column.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FriendChatDao_Impl implements FriendChatDao {
  /**
   * Every adapter and query in this class runs against this database, and the write methods open
   * and close their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * insert() passes it the whole varargs array in one call, and the adapter runs the INSERT
   * statement once per entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFriendChatEntity;

  /**
   * Binds only the id, so a deletion matches rows by id alone and ignores every other field of the
   * entity.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFriendChatEntity;

  /**
   * Rewrites every column of the row whose id equals the entity's id, including columns whose
   * field is null.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFriendChatEntity;

  public FriendChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriendChatEntity = new EntityInsertionAdapter<FriendChatEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL before it reaches the id column, and any other id is
        // inserted as given. OR ABORT makes a constraint violation fail the statement with an
        // exception.
        return "INSERT OR ABORT INTO `FriendChatEntity`(`id`,`owen_mobile`,`jid`,`mark`,`avatar`,`time`,`msgType`,`msgId`,`isReceiver`,`message`,`voiceLength`,`isReadVoice`,`isReadMeg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendChatEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable String is checked first because bindString does not accept null, and a
        // null field is stored as SQL NULL. Parameter numbers follow the column order in the query
        // text, so adding a column means changing both together.
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getJid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJid());
        }
        if (value.getMark() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMark());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        stmt.bindLong(7, value.getMsgType());
        if (value.getMsgId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMsgId());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and the read path turns any nonzero value back into true.
        _tmp = value.isReceiver() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMessage());
        }
        if (value.getVoiceLength() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVoiceLength());
        }
        final int _tmp_1;
        _tmp_1 = value.isReadVoice() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReadMeg() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
      }
    };
    this.__deletionAdapterOfFriendChatEntity = new EntityDeletionOrUpdateAdapter<FriendChatEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FriendChatEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendChatEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFriendChatEntity = new EntityDeletionOrUpdateAdapter<FriendChatEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: parameter 1 sets it to its current value and parameter 14 selects
        // the row. An entity whose id matches no row therefore updates nothing.
        return "UPDATE OR ABORT `FriendChatEntity` SET `id` = ?,`owen_mobile` = ?,`jid` = ?,`mark` = ?,`avatar` = ?,`time` = ?,`msgType` = ?,`msgId` = ?,`isReceiver` = ?,`message` = ?,`voiceLength` = ?,`isReadVoice` = ?,`isReadMeg` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendChatEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getJid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJid());
        }
        if (value.getMark() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMark());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        stmt.bindLong(7, value.getMsgType());
        if (value.getMsgId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMsgId());
        }
        final int _tmp;
        _tmp = value.isReceiver() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMessage());
        }
        if (value.getVoiceLength() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVoiceLength());
        }
        final int _tmp_1;
        _tmp_1 = value.isReadVoice() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReadMeg() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        // This is the WHERE parameter, and it must stay index 14 because it is the fourteenth
        // placeholder in the query.
        stmt.bindLong(14, value.getId());
      }
    };
  }

  @Override
  public void insert(FriendChatEntity... friendChatEntities) {
    // setTransactionSuccessful is reached only if every insert succeeds. If one row aborts,
    // endTransaction rolls back the whole batch and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendChatEntity.insert(friendChatEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<FriendChatEntity> friendChatEntities) {
    __db.beginTransaction();
    try {
      // Runs the delete statement once for each entity in the list. An id with no matching row
      // deletes nothing and raises no error.
      __deletionAdapterOfFriendChatEntity.handleMultiple(friendChatEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(FriendChatEntity... friendChatEntities) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFriendChatEntity.handleMultiple(friendChatEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Does the same work as the varargs overload for callers that hold a List, and both overloads
   * share one update adapter.
   */
  @Override
  public void updateAll(List<FriendChatEntity> friendChatEntities) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFriendChatEntity.handleMultiple(friendChatEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FriendChatEntity> getAllFriendChatByJid(String owenMobile, String jid) {
    // The query has no ORDER BY, so it does not define the order of the returned rows.
    final String _sql = "select * from friendchatentity where owen_mobile=? and jid=?";
    // The query object is borrowed with room for two arguments. The finally block releases it
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and owen_mobile = NULL is never true in SQL. So a null
    // owenMobile or jid returns an empty list, not the rows whose columns are null.
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once, before the loop. getColumnIndexOrThrow throws if the
      // result lacks a column, so the code never silently reads the wrong one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfIsReceiver = _cursor.getColumnIndexOrThrow("isReceiver");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfVoiceLength = _cursor.getColumnIndexOrThrow("voiceLength");
      final int _cursorIndexOfIsReadVoice = _cursor.getColumnIndexOrThrow("isReadVoice");
      final int _cursorIndexOfIsReadMeg = _cursor.getColumnIndexOrThrow("isReadMeg");
      // The list is presized to the row count. With no matching rows the loop never runs, and an
      // empty list is returned, never null.
      final List<FriendChatEntity> _result = new ArrayList<FriendChatEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendChatEntity _item;
        _item = new FriendChatEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _item.setJid(_tmpJid);
        final String _tmpMark;
        _tmpMark = _cursor.getString(_cursorIndexOfMark);
        _item.setMark(_tmpMark);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        _item.setMsgType(_tmpMsgType);
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final boolean _tmpIsReceiver;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReceiver);
        // Any nonzero stored value counts as true, which matches the 1 or 0 written by the insert
        // and update binders.
        _tmpIsReceiver = _tmp != 0;
        _item.setReceiver(_tmpIsReceiver);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpVoiceLength;
        _tmpVoiceLength = _cursor.getString(_cursorIndexOfVoiceLength);
        _item.setVoiceLength(_tmpVoiceLength);
        final boolean _tmpIsReadVoice;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReadVoice);
        _tmpIsReadVoice = _tmp_1 != 0;
        _item.setReadVoice(_tmpIsReadVoice);
        final boolean _tmpIsReadMeg;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReadMeg);
        _tmpIsReadMeg = _tmp_2 != 0;
        _item.setReadMeg(_tmpIsReadMeg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor is closed and the pooled query is
      // returned in every case.
      _cursor.close();
      _statement.release();
    }
  }
}
