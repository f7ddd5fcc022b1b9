/*
 * Maps GroupChatEntity objects to and from rows of the GroupChatEntity table. The constructor
 * builds three statement adapters (insert, delete and update) that share the same RoomDatabase.
 * Each write method runs its adapter inside a transaction, so a batch is either committed whole or
 * rolled back whole. The single read method binds two string filters, walks the cursor and copies
 * every column into a new entity through its setters. Writers turn booleans into 1 or 0, and the
 * reader turns any non-zero value back into true.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class GroupChatDao_Impl implements GroupChatDao {
  private final RoomDatabase __db;

  /**
   * Writes a full row for each entity. It binds all sixteen columns by position, in the order
   * given in its INSERT column list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroupChatEntity;

  /**
   * Removes rows by primary key only. No other field of the entity is read.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupChatEntity;

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupChatEntity;

  public GroupChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupChatEntity = new EntityInsertionAdapter<GroupChatEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity with the default id is not
        // stored with a literal key of 0. Any other id is inserted as given. OR ABORT makes a
        // constraint conflict throw, which ends the surrounding transaction without committing it.
        return "INSERT OR ABORT INTO `GroupChatEntity`(`id`,`owen_mobile`,`roomJid`,`roomAvatar`,`roomMark`,`memberMark`,`sendJid`,`memberAvatar`,`time`,`msgType`,`msgId`,`isReceiver`,`message`,`voiceLength`,`isReadVoice`,`isReadMeg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupChatEntity value) {
        // The bind indexes must follow the column list above one for one. If a column is added or
        // reordered, both the SQL and these indexes must change together, or values land in the
        // wrong columns.
        stmt.bindLong(1, value.getId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getRoomJid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomJid());
        }
        if (value.getRoomAvatar() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoomAvatar());
        }
        if (value.getRoomMark() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRoomMark());
        }
        if (value.getMemberMark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMemberMark());
        }
        if (value.getSendJid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSendJid());
        }
        if (value.getMemberAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMemberAvatar());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTime());
        }
        stmt.bindLong(10, value.getMsgType());
        if (value.getMsgId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMsgId());
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The reader below
        // reverses this with a non-zero test.
        _tmp = value.isReceiver() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMessage());
        }
        if (value.getVoiceLength() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVoiceLength());
        }
        final int _tmp_1;
        _tmp_1 = value.isReadVoice() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReadMeg() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
      }
    };
    this.__deletionAdapterOfGroupChatEntity = new EntityDeletionOrUpdateAdapter<GroupChatEntity>(__db) {
      @Override
      public String createQuery() {
        // A DELETE for an id that has no row changes nothing and raises no error.
        return "DELETE FROM `GroupChatEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupChatEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfGroupChatEntity = new EntityDeletionOrUpdateAdapter<GroupChatEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and used as the match key. Since the same value is bound twice, an
        // update can never move a row to a new key.
        return "UPDATE OR ABORT `GroupChatEntity` SET `id` = ?,`owen_mobile` = ?,`roomJid` = ?,`roomAvatar` = ?,`roomMark` = ?,`memberMark` = ?,`sendJid` = ?,`memberAvatar` = ?,`time` = ?,`msgType` = ?,`msgId` = ?,`isReceiver` = ?,`message` = ?,`voiceLength` = ?,`isReadVoice` = ?,`isReadMeg` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupChatEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getRoomJid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomJid());
        }
        if (value.getRoomAvatar() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoomAvatar());
        }
        if (value.getRoomMark() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRoomMark());
        }
        if (value.getMemberMark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMemberMark());
        }
        if (value.getSendJid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSendJid());
        }
        if (value.getMemberAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMemberAvatar());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTime());
        }
        stmt.bindLong(10, value.getMsgType());
        if (value.getMsgId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMsgId());
        }
        final int _tmp;
        _tmp = value.isReceiver() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMessage());
        }
        if (value.getVoiceLength() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVoiceLength());
        }
        final int _tmp_1;
        _tmp_1 = value.isReadVoice() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReadMeg() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        // The WHERE parameter reuses the id bound at position 1. For an entity with id 5, the
        // statement sets id = 5 on the row WHERE id = 5.
        stmt.bindLong(17, value.getId());
      }
    };
  }

  @Override
  public void insert(GroupChatEntity... entities) {
    // If the adapter throws, setTransactionSuccessful is skipped. endTransaction then rolls back
    // every row written in this call. An empty varargs array commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupChatEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<GroupChatEntity> messages) {
    __db.beginTransaction();
    try {
      // Each entity in the list gets its own DELETE by id. Entities whose id matches no row are
      // skipped silently, and the count that handleMultiple returns is dropped.
      __deletionAdapterOfGroupChatEntity.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(GroupChatEntity... entities) {
    __db.beginTransaction();
    try {
      // The varargs and List overloads of updateAll share one update adapter, so they behave the
      // same.
      __updateAdapterOfGroupChatEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GroupChatEntity chatEntity) {
    __db.beginTransaction();
    try {
      // An entity whose id matches no row updates nothing and does not throw.
      __updateAdapterOfGroupChatEntity.handle(chatEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<GroupChatEntity> entities) {
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupChatEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GroupChatEntity> getAllGroupChatByRoomId(String owenMobile, String roomId) {
    // SQLite matches the lowercase table name because table names are case-insensitive. A null
    // argument is bound as NULL, and "= NULL" is never true, so a null owner or room returns an
    // empty list.
    final String _sql = "select * from groupchatentity where owen_mobile=? and roomJid=?";
    // The argument count 2 must match the number of placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks that column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfRoomJid = _cursor.getColumnIndexOrThrow("roomJid");
      final int _cursorIndexOfRoomAvatar = _cursor.getColumnIndexOrThrow("roomAvatar");
      final int _cursorIndexOfRoomMark = _cursor.getColumnIndexOrThrow("roomMark");
      final int _cursorIndexOfMemberMark = _cursor.getColumnIndexOrThrow("memberMark");
      final int _cursorIndexOfSendJid = _cursor.getColumnIndexOrThrow("sendJid");
      final int _cursorIndexOfMemberAvatar = _cursor.getColumnIndexOrThrow("memberAvatar");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfIsReceiver = _cursor.getColumnIndexOrThrow("isReceiver");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfVoiceLength = _cursor.getColumnIndexOrThrow("voiceLength");
      final int _cursorIndexOfIsReadVoice = _cursor.getColumnIndexOrThrow("isReadVoice");
      final int _cursorIndexOfIsReadMeg = _cursor.getColumnIndexOrThrow("isReadMeg");
      // The list is presized to the row count. With no ORDER BY, rows come back in whatever order
      // SQLite yields them.
      final List<GroupChatEntity> _result = new ArrayList<GroupChatEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupChatEntity _item;
        _item = new GroupChatEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final String _tmpRoomJid;
        _tmpRoomJid = _cursor.getString(_cursorIndexOfRoomJid);
        _item.setRoomJid(_tmpRoomJid);
        final String _tmpRoomAvatar;
        _tmpRoomAvatar = _cursor.getString(_cursorIndexOfRoomAvatar);
        _item.setRoomAvatar(_tmpRoomAvatar);
        final String _tmpRoomMark;
        _tmpRoomMark = _cursor.getString(_cursorIndexOfRoomMark);
        _item.setRoomMark(_tmpRoomMark);
        final String _tmpMemberMark;
        _tmpMemberMark = _cursor.getString(_cursorIndexOfMemberMark);
        _item.setMemberMark(_tmpMemberMark);
        final String _tmpSendJid;
        _tmpSendJid = _cursor.getString(_cursorIndexOfSendJid);
        _item.setSendJid(_tmpSendJid);
        final String _tmpMemberAvatar;
        _tmpMemberAvatar = _cursor.getString(_cursorIndexOfMemberAvatar);
        _item.setMemberAvatar(_tmpMemberAvatar);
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
        // Any non-zero stored value counts as true, not only 1.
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
      // The cursor is closed and the pooled query released even when mapping throws. _statement
      // must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }
}
