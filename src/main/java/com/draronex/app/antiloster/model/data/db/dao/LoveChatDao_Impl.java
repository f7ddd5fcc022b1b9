/*
 * Maps LoveChatEntity objects to rows of the LoveChatEntity table on a RoomDatabase, and rows back
 * to objects. The constructor builds three statement adapters (insert, delete, update), each
 * binding entity fields to numbered parameters in column order. The write methods run one adapter
 * inside a transaction on the shared database. The two read methods bind owner and device filters,
 * walk a Cursor and copy every column into new entities. Booleans travel as 1/0 integers, and dbId
 * is the row key for delete and update.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class LoveChatDao_Impl implements LoveChatDao {
  // The single database behind all adapters and queries; its transactions wrap every write method
  // so each batch commits or rolls back as a whole.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLoveChatEntity;

  // Removes rows by dbId alone; the other fields of the passed entity play no part in the match.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLoveChatEntity;

  // Rewrites every column of the row whose dbId equals the entity's dbId.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLoveChatEntity;

  public LoveChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoveChatEntity = new EntityInsertionAdapter<LoveChatEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a dbId of 0 as NULL instead of 0, so an entity still at its default
        // dbId is not written with key 0. OR ABORT makes a conflicting row raise an error instead
        // of replacing or skipping it.
        return "INSERT OR ABORT INTO `LoveChatEntity`(`dbId`,`deviceId`,`owen_mobile`,`id`,`sec`,`read`,`voice_file`,`head_icon`,`time`,`sender_id`,`receive_id`,`isReadVoice`,`isReadMeg`,`isReceiver`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoveChatEntity value) {
        // Parameter positions must follow the column list in createQuery, where 1 is dbId and 14
        // is isReceiver; reordering either side shifts values into the wrong columns.
        stmt.bindLong(1, value.getDbId());
        // Each nullable string gets its own null check, so an absent value ends up as SQL NULL
        // rather than as text.
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getOwenMobile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwenMobile());
        }
        stmt.bindLong(4, value.getId());
        stmt.bindLong(5, value.getSec());
        stmt.bindLong(6, value.getRead());
        if (value.getVoice_file() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVoice_file());
        }
        if (value.getHead_icon() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHead_icon());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTime());
        }
        stmt.bindLong(10, value.getSender_id());
        stmt.bindLong(11, value.getReceive_id());
        // Booleans are stored as integers, true as 1 and false as 0; the read methods reverse this
        // with != 0.
        final int _tmp;
        _tmp = value.isReadVoice() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isReadMeg() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReceiver() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
      }
    };
    this.__deletionAdapterOfLoveChatEntity = new EntityDeletionOrUpdateAdapter<LoveChatEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LoveChatEntity` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoveChatEntity value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
    this.__updateAdapterOfLoveChatEntity = new EntityDeletionOrUpdateAdapter<LoveChatEntity>(__db) {
      @Override
      public String createQuery() {
        // dbId appears both in SET and in WHERE. A row with no matching dbId is left untouched,
        // and no error is raised.
        return "UPDATE OR ABORT `LoveChatEntity` SET `dbId` = ?,`deviceId` = ?,`owen_mobile` = ?,`id` = ?,`sec` = ?,`read` = ?,`voice_file` = ?,`head_icon` = ?,`time` = ?,`sender_id` = ?,`receive_id` = ?,`isReadVoice` = ?,`isReadMeg` = ?,`isReceiver` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoveChatEntity value) {
        stmt.bindLong(1, value.getDbId());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getOwenMobile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwenMobile());
        }
        stmt.bindLong(4, value.getId());
        stmt.bindLong(5, value.getSec());
        stmt.bindLong(6, value.getRead());
        if (value.getVoice_file() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVoice_file());
        }
        if (value.getHead_icon() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHead_icon());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTime());
        }
        stmt.bindLong(10, value.getSender_id());
        stmt.bindLong(11, value.getReceive_id());
        final int _tmp;
        _tmp = value.isReadVoice() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isReadMeg() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReceiver() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        // Parameter 15 feeds the WHERE clause and carries the same dbId as parameter 1, so the key
        // column is rewritten with its own value.
        stmt.bindLong(15, value.getDbId());
      }
    };
  }

  @Override
  public void addLoveChat(LoveChatEntity... chats) {
    // If insert throws, for example on an OR ABORT conflict, setTransactionSuccessful is skipped.
    // endTransaction then rolls back every row already inserted in this call, so the batch is all
    // or nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoveChatEntity.insert(chats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<LoveChatEntity> loveChatEntities) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity and its affected-row count is discarded, so
      // entities whose dbId matches no row pass silently.
      __deletionAdapterOfLoveChatEntity.handleMultiple(loveChatEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLoveChat(LoveChatEntity... chats) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as addLoveChat: one failing update undoes the earlier ones in the
      // same batch.
      __updateAdapterOfLoveChatEntity.handleMultiple(chats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLoveChat(List<LoveChatEntity> loveChatEntities) {
    __db.beginTransaction();
    try {
      // List form of the varargs update above; behavior is identical.
      __updateAdapterOfLoveChatEntity.handleMultiple(loveChatEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LoveChatEntity> getAllChatByDeviceId(String owenMobile, String deviceId) {
    // Both filters compare with =, so a null owenMobile or deviceId binds NULL and matches no row.
    // That call gives an empty list rather than the rows whose columns are NULL.
    final String _sql = "select * from lovechatentity where owen_mobile=? and deviceId=?";
    // The pooled statement, sized for two arguments, is released in the finally block below so it
    // can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks any of these columns.
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSec = _cursor.getColumnIndexOrThrow("sec");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfVoiceFile = _cursor.getColumnIndexOrThrow("voice_file");
      final int _cursorIndexOfHeadIcon = _cursor.getColumnIndexOrThrow("head_icon");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
      final int _cursorIndexOfReceiveId = _cursor.getColumnIndexOrThrow("receive_id");
      final int _cursorIndexOfIsReadVoice = _cursor.getColumnIndexOrThrow("isReadVoice");
      final int _cursorIndexOfIsReadMeg = _cursor.getColumnIndexOrThrow("isReadMeg");
      final int _cursorIndexOfIsReceiver = _cursor.getColumnIndexOrThrow("isReceiver");
      // Presized from the row count so adding items does not grow the list. No matching rows
      // yields an empty list, never null.
      final List<LoveChatEntity> _result = new ArrayList<LoveChatEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoveChatEntity _item;
        _item = new LoveChatEntity();
        final long _tmpDbId;
        _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        _item.setDbId(_tmpDbId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpSec;
        _tmpSec = _cursor.getInt(_cursorIndexOfSec);
        _item.setSec(_tmpSec);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmpRead);
        final String _tmpVoice_file;
        _tmpVoice_file = _cursor.getString(_cursorIndexOfVoiceFile);
        _item.setVoice_file(_tmpVoice_file);
        final String _tmpHead_icon;
        _tmpHead_icon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item.setHead_icon(_tmpHead_icon);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpSender_id;
        _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
        _item.setSender_id(_tmpSender_id);
        final int _tmpReceive_id;
        _tmpReceive_id = _cursor.getInt(_cursorIndexOfReceiveId);
        _item.setReceive_id(_tmpReceive_id);
        final boolean _tmpIsReadVoice;
        final int _tmp;
        // Any nonzero stored value reads as true, not only 1.
        _tmp = _cursor.getInt(_cursorIndexOfIsReadVoice);
        _tmpIsReadVoice = _tmp != 0;
        _item.setReadVoice(_tmpIsReadVoice);
        final boolean _tmpIsReadMeg;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReadMeg);
        _tmpIsReadMeg = _tmp_1 != 0;
        _item.setReadMeg(_tmpIsReadMeg);
        final boolean _tmpIsReceiver;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReceiver);
        _tmpIsReceiver = _tmp_2 != 0;
        _item.setReceiver(_tmpIsReceiver);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and statement are both given back in finally, even when a column lookup or setter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LoveChatEntity getOnceLoveChat(String owenMobile, String deviceId, long id) {
    // Same filter as getAllChatByDeviceId plus the id column, so a null owenMobile or deviceId
    // again matches nothing.
    final String _sql = "select * from lovechatentity where  owen_mobile=? and deviceId=? and id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSec = _cursor.getColumnIndexOrThrow("sec");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfVoiceFile = _cursor.getColumnIndexOrThrow("voice_file");
      final int _cursorIndexOfHeadIcon = _cursor.getColumnIndexOrThrow("head_icon");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
      final int _cursorIndexOfReceiveId = _cursor.getColumnIndexOrThrow("receive_id");
      final int _cursorIndexOfIsReadVoice = _cursor.getColumnIndexOrThrow("isReadVoice");
      final int _cursorIndexOfIsReadMeg = _cursor.getColumnIndexOrThrow("isReadMeg");
      final int _cursorIndexOfIsReceiver = _cursor.getColumnIndexOrThrow("isReceiver");
      final LoveChatEntity _result;
      // Only the first row is read. If several rows share owner, device and id, which one comes
      // back depends on the database's row order, and the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new LoveChatEntity();
        final long _tmpDbId;
        _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.setDbId(_tmpDbId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _result.setOwenMobile(_tmpOwenMobile);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpSec;
        _tmpSec = _cursor.getInt(_cursorIndexOfSec);
        _result.setSec(_tmpSec);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmpRead);
        final String _tmpVoice_file;
        _tmpVoice_file = _cursor.getString(_cursorIndexOfVoiceFile);
        _result.setVoice_file(_tmpVoice_file);
        final String _tmpHead_icon;
        _tmpHead_icon = _cursor.getString(_cursorIndexOfHeadIcon);
        _result.setHead_icon(_tmpHead_icon);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpSender_id;
        _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
        _result.setSender_id(_tmpSender_id);
        final int _tmpReceive_id;
        _tmpReceive_id = _cursor.getInt(_cursorIndexOfReceiveId);
        _result.setReceive_id(_tmpReceive_id);
        final boolean _tmpIsReadVoice;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReadVoice);
        _tmpIsReadVoice = _tmp != 0;
        _result.setReadVoice(_tmpIsReadVoice);
        final boolean _tmpIsReadMeg;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReadMeg);
        _tmpIsReadMeg = _tmp_1 != 0;
        _result.setReadMeg(_tmpIsReadMeg);
        final boolean _tmpIsReceiver;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReceiver);
        _tmpIsReceiver = _tmp_2 != 0;
        _result.setReceiver(_tmpIsReceiver);
      } else {
        // No matching row yields null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
