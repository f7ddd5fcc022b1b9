/*
 * Implements FriendDao against the Friend table of a Room database. Three adapters, built once in
 * the constructor, hold the INSERT, DELETE and UPDATE SQL and bind a Friend's fields into
 * statement parameters. Each write method runs its adapter inside one transaction, so a batch
 * commits or rolls back as a whole. The two reads acquire a pooled query, bind the owner mobile
 * (and a jid), copy each cursor row into a new Friend field by field, and close the cursor and
 * release the query in finally. Deletes and updates find rows by dbId, while reads filter by
 * owen_mobile.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.Friend;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FriendDao_Impl implements FriendDao {
  /**
   * Shared by all three adapters and both queries. The adapters compile their statements against
   * it, and every method opens its transaction or cursor on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFriend;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFriend;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFriend;

  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameter positions follow the order of the INSERT column list: 1 owen_mobile, 2 dbId, 3 id,
    // through 12 signature. A column added to the SQL needs a bind at the matching index, or the
    // values shift into the wrong columns.
    this.__insertionAdapterOfFriend = new EntityInsertionAdapter<Friend>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound dbId of 0 into NULL, so a Friend whose dbId is still 0 is
        // written with a NULL key rather than the literal 0. Any other dbId, for example 7, is
        // stored as given. OR ABORT makes a constraint violation such as a duplicate key fail the
        // statement with an exception.
        return "INSERT OR ABORT INTO `Friend`(`owen_mobile`,`dbId`,`id`,`friend_uid`,`friend_type`,`is_love`,`friend_nick`,`nickname`,`mobile`,`jid`,`avatar`,`signature`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friend value) {
        // Each nullable string field takes the bindNull branch when absent, so the column holds
        // SQL NULL. The primitive fields dbId, id, friend_type and is_love are always bound with
        // bindLong.
        if (value.getOwenMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOwenMobile());
        }
        stmt.bindLong(2, value.getDbId());
        stmt.bindLong(3, value.getId());
        if (value.getFriendUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFriendUid());
        }
        stmt.bindLong(5, value.getFriendType());
        stmt.bindLong(6, value.getIsLove());
        if (value.getFriendNick() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFriendNick());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNickname());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMobile());
        }
        if (value.getJid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getJid());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSignature());
        }
      }
    };
    // Deletes match on dbId alone and ignore every other field of the passed Friend. A dbId that
    // has no row deletes nothing and raises no error.
    this.__deletionAdapterOfFriend = new EntityDeletionOrUpdateAdapter<Friend>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Friend` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friend value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
    // Overwrites all twelve columns of the row whose dbId matches. dbId is bound both to the SET
    // list at position 2 and to the WHERE clause at position 13 from the same getter, so the key
    // never changes. Example: a Friend with dbId 7 rewrites every column of row 7 and leaves other
    // rows untouched.
    this.__updateAdapterOfFriend = new EntityDeletionOrUpdateAdapter<Friend>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Friend` SET `owen_mobile` = ?,`dbId` = ?,`id` = ?,`friend_uid` = ?,`friend_type` = ?,`is_love` = ?,`friend_nick` = ?,`nickname` = ?,`mobile` = ?,`jid` = ?,`avatar` = ?,`signature` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friend value) {
        if (value.getOwenMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOwenMobile());
        }
        stmt.bindLong(2, value.getDbId());
        stmt.bindLong(3, value.getId());
        if (value.getFriendUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFriendUid());
        }
        stmt.bindLong(5, value.getFriendType());
        stmt.bindLong(6, value.getIsLove());
        if (value.getFriendNick() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFriendNick());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNickname());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMobile());
        }
        if (value.getJid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getJid());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSignature());
        }
        // The WHERE parameter comes after the twelve SET values, so it is bound last, at index 13.
        stmt.bindLong(13, value.getDbId());
      }
    };
  }

  @Override
  public void insertFriends(List<Friend> friends) {
    // If any row fails (OR ABORT throws), setTransactionSuccessful is skipped, and endTransaction
    // in finally rolls back the rows this call had already inserted. The exception still
    // propagates to the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriend.insert(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFriend(Friend... friends) {
    // Same all-or-nothing batch as insertFriends, but taking varargs. An empty array inserts
    // nothing and ends an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriend.insert(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFriend(Friend... friends) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per Friend within this transaction. Either every
      // listed row is removed, or on an exception none are.
      __deletionAdapterOfFriend.handleMultiple(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFriend(Friend... friends) {
    __db.beginTransaction();
    try {
      // Each Friend runs the UPDATE once inside the transaction, so an exception from any of them
      // rolls back the updates already applied in this call.
      __updateAdapterOfFriend.handleMultiple(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Friend> getAllFriends(String owenMobile) {
    final String _sql = "SELECT * FROM friend where owen_mobile=?";
    // Takes a pooled query sized for one argument. The release in finally returns it to the pool,
    // which is why the cursor work sits inside try.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes owen_mobile=? never true in SQL, so a null owenMobile always gives an
    // empty list rather than rows with a null owner.
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, not per row.
      // getColumnIndexOrThrow throws if the result lacks any of these columns, so a schema
      // mismatch fails before any Friend is built.
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFriendUid = _cursor.getColumnIndexOrThrow("friend_uid");
      final int _cursorIndexOfFriendType = _cursor.getColumnIndexOrThrow("friend_type");
      final int _cursorIndexOfIsLove = _cursor.getColumnIndexOrThrow("is_love");
      final int _cursorIndexOfFriendNick = _cursor.getColumnIndexOrThrow("friend_nick");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
      // Presized to the row count. With no matching rows the loop never runs, and an empty list,
      // not null, is returned.
      final List<Friend> _result = new ArrayList<Friend>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Friend _item;
        _item = new Friend();
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _item.setOwenMobile(_tmpOwenMobile);
        final long _tmpDbId;
        // dbId is read as a long; id, friend_type and is_love are read as int.
        _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        _item.setDbId(_tmpDbId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFriendUid;
        _tmpFriendUid = _cursor.getString(_cursorIndexOfFriendUid);
        _item.setFriendUid(_tmpFriendUid);
        final int _tmpFriendType;
        _tmpFriendType = _cursor.getInt(_cursorIndexOfFriendType);
        _item.setFriendType(_tmpFriendType);
        final int _tmpIsLove;
        _tmpIsLove = _cursor.getInt(_cursorIndexOfIsLove);
        _item.setIsLove(_tmpIsLove);
        final String _tmpFriendNick;
        _tmpFriendNick = _cursor.getString(_cursorIndexOfFriendNick);
        _item.setFriendNick(_tmpFriendNick);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _item.setJid(_tmpJid);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        _item.setSignature(_tmpSignature);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, whether the mapping finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Friend getFriendByJid(String owenMobile, String jid) {
    final String _sql = "SELECT * FROM friend WHERE owen_mobile=? and jid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owenMobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owenMobile);
    }
    _argIndex = 2;
    // As in getAllFriends, a null owenMobile or jid compares as NULL and matches no row, so the
    // result is null.
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFriendUid = _cursor.getColumnIndexOrThrow("friend_uid");
      final int _cursorIndexOfFriendType = _cursor.getColumnIndexOrThrow("friend_type");
      final int _cursorIndexOfIsLove = _cursor.getColumnIndexOrThrow("is_love");
      final int _cursorIndexOfFriendNick = _cursor.getColumnIndexOrThrow("friend_nick");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfJid = _cursor.getColumnIndexOrThrow("jid");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
      final Friend _result;
      // Only the first row is mapped. The query has no ORDER BY, so if several rows share this
      // owner and jid, it does not fix which one is returned.
      if(_cursor.moveToFirst()) {
        _result = new Friend();
        final String _tmpOwenMobile;
        _tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
        _result.setOwenMobile(_tmpOwenMobile);
        final long _tmpDbId;
        _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.setDbId(_tmpDbId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFriendUid;
        _tmpFriendUid = _cursor.getString(_cursorIndexOfFriendUid);
        _result.setFriendUid(_tmpFriendUid);
        final int _tmpFriendType;
        _tmpFriendType = _cursor.getInt(_cursorIndexOfFriendType);
        _result.setFriendType(_tmpFriendType);
        final int _tmpIsLove;
        _tmpIsLove = _cursor.getInt(_cursorIndexOfIsLove);
        _result.setIsLove(_tmpIsLove);
        final String _tmpFriendNick;
        _tmpFriendNick = _cursor.getString(_cursorIndexOfFriendNick);
        _result.setFriendNick(_tmpFriendNick);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _result.setNickname(_tmpNickname);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _result.setMobile(_tmpMobile);
        final String _tmpJid;
        _tmpJid = _cursor.getString(_cursorIndexOfJid);
        _result.setJid(_tmpJid);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.setAvatar(_tmpAvatar);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        _result.setSignature(_tmpSignature);
      } else {
        // No matching row gives null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
