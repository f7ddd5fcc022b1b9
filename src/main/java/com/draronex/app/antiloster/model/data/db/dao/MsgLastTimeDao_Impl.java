/*
 * Stores and reads MsgLastTime rows through the Room database given to the constructor, which
 * builds one insert adapter and one update adapter up front. insert and update each run their
 * adapter inside a transaction that commits only when the statement succeeds. The two reads bind
 * the owner, and for the single lookup also the uniqueId, into a pooled query. They copy each
 * cursor row into a new MsgLastTime and close the cursor and release the query in finally. Rows
 * are keyed by id for updates, and lastTime is kept as text.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.MsgLastTime;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MsgLastTimeDao_Impl implements MsgLastTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMsgLastTime;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMsgLastTime;

  public MsgLastTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMsgLastTime = new EntityInsertionAdapter<MsgLastTime>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL when id is 0 and the given id otherwise; OR ABORT makes a
        // conflict throw, which leaves the transaction in insert unmarked so it rolls back.
        return "INSERT OR ABORT INTO `MsgLastTime`(`id`,`owen_mobile`,`uniqueId`,`lastTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgLastTime value) {
        stmt.bindLong(1, value.getId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getUniqueId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUniqueId());
        }
        // lastTime is a String and is stored as text, or NULL when null; no conversion to a number
        // happens here.
        if (value.getLastTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastTime());
        }
      }
    };
    this.__updateAdapterOfMsgLastTime = new EntityDeletionOrUpdateAdapter<MsgLastTime>(__db) {
      @Override
      public String createQuery() {
        // Overwrites all four columns of the row whose id matches parameter 5.
        return "UPDATE OR ABORT `MsgLastTime` SET `id` = ?,`owen_mobile` = ?,`uniqueId` = ?,`lastTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgLastTime value) {
        stmt.bindLong(1, value.getId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        if (value.getUniqueId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUniqueId());
        }
        if (value.getLastTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastTime());
        }
        // Parameter 5 repeats id for the WHERE clause, so a row is found by its id and keeps it;
        // an id with no row updates nothing.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insert(MsgLastTime lastTime) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMsgLastTime.insert(lastTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MsgLastTime lastTime) {
    __db.beginTransaction();
    try {
      // handle writes this one entity; the count of updated rows it returns is dropped here.
      __updateAdapterOfMsgLastTime.handle(lastTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MsgLastTime> getAllLastTime(String owenMobile) {
    final String _sql = "select * from msglasttime where owen_mobile=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null owner is bound as NULL, matching no row, so the result is an empty list.
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are located by name before reading rows; a missing column throws before the list
      // is built.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
      final List<MsgLastTime> _result = new ArrayList<MsgLastTime>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MsgLastTime _item;
        _item = new MsgLastTime();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setOwenMobile(_cursor.getString(_cursorIndexOfOwenMobile));
        _item.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
        _item.setLastTime(_cursor.getString(_cursorIndexOfLastTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on both return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MsgLastTime getLastTimeByUniqueId(String owenMobile, String uniqueId) {
    final String _sql = "select * from msglasttime where owen_mobile=? and uniqueId=?";
    // Pooled query with two arguments: owner at 1 and uniqueId at 2, bound below in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    if (uniqueId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uniqueId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
      final MsgLastTime _result;
      // Only the first matching row becomes the result; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new MsgLastTime();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setOwenMobile(_cursor.getString(_cursorIndexOfOwenMobile));
        _result.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
        _result.setLastTime(_cursor.getString(_cursorIndexOfLastTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
