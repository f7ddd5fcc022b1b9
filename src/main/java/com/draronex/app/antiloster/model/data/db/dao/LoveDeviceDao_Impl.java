/*
 * Stores and reads LoveDevice rows in SQLite through the Room database handle passed to the
 * constructor. The constructor builds three reusable statement adapters (insert, delete, update)
 * and one shared update statement. Each write method runs one of these inside a transaction that
 * commits only when every row succeeds, so a failure rolls back the whole batch. Reads bind their
 * filters into a pooled query, copy each cursor row column by column into a new LoveDevice, and
 * close the cursor and release the query in a finally block. Rows are keyed by dbId for delete and
 * update, while updatePhone and the reads filter by owen_mobile and deviceId.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.LoveDevice;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LoveDeviceDao_Impl implements LoveDeviceDao {
  /**
   * Single database handle shared by all four statement objects built in the constructor, by every
   * write transaction and by every read query.
   */
  private final RoomDatabase __db;

  /**
   * Holds one compiled INSERT that is rebound for each LoveDevice, so a batch reuses the same
   * statement instead of compiling it per row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLoveDevice;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLoveDevice;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLoveDevice;

  /**
   * Reused by every updatePhone call; each acquire must be matched by a release, which updatePhone
   * does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePhone;

  public LoveDeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoveDevice = new EntityInsertionAdapter<LoveDevice>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL when dbId is 0 and the value itself otherwise, so dbId 0 writes
        // NULL while dbId 7 writes 7; OR ABORT makes a constraint conflict throw and undo the
        // current statement.
        return "INSERT OR ABORT INTO `LoveDevice`(`dbId`,`owen_mobile`,`id`,`uid`,`imei`,`deviceId`,`deviceType`,`online`,`nickName`,`headIcon`,`simMobile`,`addTime`,`mark`,`jid`,`phone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoveDevice value) {
        // Placeholder numbers follow the column list in the INSERT, 1 for dbId up to 15 for phone;
        // reordering either side would write values into the wrong columns. dbId, id, deviceType
        // and online are bound directly with no null check, while each other field is checked and
        // sent as SQL NULL when null.
        stmt.bindLong(1, value.getDbId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        stmt.bindLong(3, value.getId());
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        if (value.getImei() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImei());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
        stmt.bindLong(7, value.getDeviceType());
        stmt.bindLong(8, value.getOnline());
        if (value.getNickName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickName());
        }
        if (value.getHeadIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getHeadIcon());
        }
        if (value.getSimMobile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSimMobile());
        }
        // addTime is a nullable Long: null is stored as NULL and any other value as an integer,
        // which getAllLoveList and getLoveDevice read back with an isNull check.
        if (value.getAddTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAddTime());
        }
        if (value.getMark() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMark());
        }
        if (value.getJid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getJid());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhone());
        }
      }
    };
    this.__deletionAdapterOfLoveDevice = new EntityDeletionOrUpdateAdapter<LoveDevice>(__db) {
      @Override
      public String createQuery() {
        // Only dbId identifies the row to delete; every other field of the passed object is
        // ignored, and a dbId with no matching row deletes nothing without an error.
        return "DELETE FROM `LoveDevice` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoveDevice value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
    this.__updateAdapterOfLoveDevice = new EntityDeletionOrUpdateAdapter<LoveDevice>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all fifteen columns of the row whose dbId matches, so every field of the passed
        // object, including nulls, replaces what is stored.
        return "UPDATE OR ABORT `LoveDevice` SET `dbId` = ?,`owen_mobile` = ?,`id` = ?,`uid` = ?,`imei` = ?,`deviceId` = ?,`deviceType` = ?,`online` = ?,`nickName` = ?,`headIcon` = ?,`simMobile` = ?,`addTime` = ?,`mark` = ?,`jid` = ?,`phone` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoveDevice value) {
        stmt.bindLong(1, value.getDbId());
        if (value.getOwenMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwenMobile());
        }
        stmt.bindLong(3, value.getId());
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        if (value.getImei() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImei());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
        stmt.bindLong(7, value.getDeviceType());
        stmt.bindLong(8, value.getOnline());
        if (value.getNickName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickName());
        }
        if (value.getHeadIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getHeadIcon());
        }
        if (value.getSimMobile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSimMobile());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAddTime());
        }
        if (value.getMark() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMark());
        }
        if (value.getJid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getJid());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhone());
        }
        // Parameter 16 feeds the WHERE clause with the same dbId as parameter 1, so the row keeps
        // its key; an object whose dbId matches no row updates nothing.
        stmt.bindLong(16, value.getDbId());
      }
    };
    this.__preparedStmtOfUpdatePhone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL parameter order is phone, owen_mobile, deviceId, as in the Java arguments of
        // updatePhone.
        final String _query = "update lovedevice set phone=? where owen_mobile=? and deviceId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertLove(List<LoveDevice> devices) {
    // setTransactionSuccessful runs only if every insert returns without throwing, and
    // endTransaction in finally then commits or rolls back; inserting three devices where the
    // second hits a constraint conflict leaves none of them stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoveDevice.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLove(LoveDevice... devices) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoveDevice.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLove(LoveDevice... devices) {
    __db.beginTransaction();
    try {
      // Deletes each device by its dbId inside the one transaction, so either all deletes commit
      // or, if one throws, none do.
      __deletionAdapterOfLoveDevice.handleMultiple(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLove(LoveDevice... devices) {
    __db.beginTransaction();
    try {
      // Runs the update statement once per device, each matched by its own dbId; an exception on
      // any of them rolls back the earlier ones.
      __updateAdapterOfLoveDevice.handleMultiple(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePhone(String phone, String owenMobile, String deviceId) {
    // The shared statement is taken before the transaction opens and given back in finally after
    // endTransaction, so it returns to reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhone.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null phone is bound as NULL, which clears the stored phone of every matching row.
      if (phone == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, phone);
      }
      _argIndex = 2;
      // A null owenMobile or deviceId is bound as NULL, and in SQL a comparison with NULL is never
      // true, so the call then updates no rows.
      if (owenMobile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, owenMobile);
      }
      _argIndex = 3;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      // The affected row count is discarded, so the caller cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePhone.release(_stmt);
    }
  }

  @Override
  public List<LoveDevice> getAllLoveList(String owenMobile) {
    // SQLite table names are case-insensitive, so lovedevice here is the same table the adapters
    // write as `LoveDevice`.
    final String _sql = "SELECT * FROM lovedevice where owen_mobile = ?";
    // Takes a query object from Room's pool sized for one argument; it must be released once the
    // cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null owner is bound as NULL, which matches no row, so the method then returns an empty
    // list rather than null.
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop, so the mapping does not
      // depend on the column order of SELECT *; a missing column throws before any row is read.
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("deviceType");
      final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfHeadIcon = _cursor.getColumnIndexOrThrow("headIcon");
      final int _cursorIndexOfSimMobile = _cursor.getColumnIndexOrThrow("simMobile");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final List<LoveDevice> _result = new ArrayList<LoveDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LoveDevice _item;
        _item = new LoveDevice();
        _item.setDbId(_cursor.getLong(_cursorIndexOfDbId));
        _item.setOwenMobile(_cursor.getString(_cursorIndexOfOwenMobile));
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setImei(_cursor.getString(_cursorIndexOfImei));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _item.setDeviceType(_cursor.getInt(_cursorIndexOfDeviceType));
        _item.setOnline(_cursor.getInt(_cursorIndexOfOnline));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setHeadIcon(_cursor.getString(_cursorIndexOfHeadIcon));
        _item.setSimMobile(_cursor.getString(_cursorIndexOfSimMobile));
        // Checking isNull first keeps a stored NULL addTime as null in the entity instead of
        // reading it as a number.
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        _item.setMark(_cursor.getString(_cursorIndexOfMark));
        _item.setJid(_cursor.getString(_cursorIndexOfJid));
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both return and exception: the cursor is closed first, then the pooled query is
      // handed back and must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LoveDevice getLoveDevice(String owenMobile, String deviceId) {
    // Parameter 1 is the owner and 2 the device id, in the same order as the Java arguments; a
    // null for either matches no row.
    final String _sql = "SELECT * FROM lovedevice WHERE owen_mobile = ? and deviceId = ?";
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
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("deviceType");
      final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfHeadIcon = _cursor.getColumnIndexOrThrow("headIcon");
      final int _cursorIndexOfSimMobile = _cursor.getColumnIndexOrThrow("simMobile");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final LoveDevice _result;
      // Only the first row is mapped; further matching rows are ignored, and with no match the
      // method returns null instead of an entity.
      if(_cursor.moveToFirst()) {
        _result = new LoveDevice();
        _result.setDbId(_cursor.getLong(_cursorIndexOfDbId));
        _result.setOwenMobile(_cursor.getString(_cursorIndexOfOwenMobile));
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setImei(_cursor.getString(_cursorIndexOfImei));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setDeviceType(_cursor.getInt(_cursorIndexOfDeviceType));
        _result.setOnline(_cursor.getInt(_cursorIndexOfOnline));
        _result.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _result.setHeadIcon(_cursor.getString(_cursorIndexOfHeadIcon));
        _result.setSimMobile(_cursor.getString(_cursorIndexOfSimMobile));
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        _result.setMark(_cursor.getString(_cursorIndexOfMark));
        _result.setJid(_cursor.getString(_cursorIndexOfJid));
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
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
