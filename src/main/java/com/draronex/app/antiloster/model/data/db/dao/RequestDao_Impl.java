/*
 * Implements RequestDao on a RoomDatabase by binding arguments into SQL statements and mapping
 * cursor rows back to Request objects. The constructor builds two reusable adapters: one binds all
 * four columns for inserts and the other binds only id for deletes. insert and delete run these
 * adapters inside a transaction. Both queries read columns by name, then close the cursor and
 * release the statement in finally blocks.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.Request;

import java.util.ArrayList;
import java.util.List;

public class RequestDao_Impl implements RequestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRequest;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRequest;

  public RequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRequest = new EntityInsertionAdapter<Request>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key, while an object
        // with id 5 keeps 5; OR ABORT makes a clash with an existing key fail the statement with
        // an exception.
        return "INSERT OR ABORT INTO `Request`(`id`,`owen_mobile`,`jid`,`isSend`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Request value) {
        stmt.bindLong(1, value.getId());
        // A null owenMobile or jid is bound as SQL NULL instead of being passed to bindString.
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
        final int _tmp;
        // true is stored as 1 and false as 0.
        _tmp = value.isSend() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfRequest = new EntityDeletionOrUpdateAdapter<Request>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Request` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Request value) {
        // Rows are matched by id alone, so the other fields of the passed Request do not affect
        // which row is deleted; an id with no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(Request... request) {
    // All objects in one call share a transaction: if any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already inserted by that call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRequest.insert(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Request... request) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRequest.handleMultiple(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Request> getAllRequest(String owenMobile) {
    final String _sql = "SELECT * FROM Request where owen_mobile =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and because owen_mobile = NULL is never true in SQL, that call
    // returns an empty list.
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfIsSend = _cursor.getColumnIndexOrThrow("isSend");
      // The list is pre-sized to the row count; with no rows the method returns an empty list,
      // never null.
      final List<Request> _result = new ArrayList<Request>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Request _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Request();
        _item.setId(_tmpId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _item.setJid(_tmpJid);
        final boolean _tmpIsSend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSend);
        _tmpIsSend = _tmp != 0;
        _item.setSend(_tmpIsSend);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs on normal return and on exceptions, so the cursor is closed and the statement
      // released after every call.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Request getRequestByJid(String owenMobile, String jid) {
    final String _sql = "SELECT * FROM Request WHERE owen_mobile =? and jid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfIsSend = _cursor.getColumnIndexOrThrow("isSend");
      final Request _result;
      // Only the first matching row is mapped: if several rows share owen_mobile and jid, the rest
      // are ignored, and no match returns null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new Request();
        _result.setId(_tmpId);
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _result.setOwenMobile(_tmpOwenMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _result.setJid(_tmpJid);
        final boolean _tmpIsSend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSend);
        _tmpIsSend = _tmp != 0;
        _result.setSend(_tmpIsSend);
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
