/*
 * Carries out each ChatDao method against the Chat table using Room adapters and cursors. The
 * constructor builds three adapters once on the shared database, for insert, delete and update,
 * and each binds a Chat's fields into a prepared statement. Every write runs in its own
 * transaction, which is committed only if the adapter call finishes. Each read binds its
 * arguments, maps cursor columns to Chat setters, and closes the cursor and releases the query in
 * finally.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draronex.app.antiloster.model.data.entity.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatDao_Impl implements ChatDao {
	private final RoomDatabase __db;

	private final EntityInsertionAdapter __insertionAdapterOfChat;

	private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChat;

	private final EntityDeletionOrUpdateAdapter __updateAdapterOfChat;

	public ChatDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so a Chat whose id is still 0 lets the
				// database pick the key, while any other id is inserted as given. OR ABORT makes a
				// conflicting row throw instead of being skipped or replaced.
				return "INSERT OR ABORT INTO `Chat`(`id`,`owen_mobile`,`uniqueId`,`type`,`mark`,`avatar`,`time`,`content`,`count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Chat value) {
				// Bind positions follow the column list above: 1 id, 2 owen_mobile, 3 uniqueId, 4
				// type, 5 mark, 6 avatar, 7 time, 8 content, 9 count. Each String field is bound
				// as NULL when it is null, because bindString does not accept null.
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
				stmt.bindLong(4, value.getType());
				if (value.getMark() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getMark());
				}
				if (value.getAvatar() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getAvatar());
				}
				if (value.getTime() == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.getTime());
				}
				if (value.getContent() == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindString(8, value.getContent());
				}
				stmt.bindLong(9, value.getCount());
			}
		};
		this.__deletionAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
			@Override
			public String createQuery() {
				// Rows are matched by id alone, so the other fields of the passed Chat are
				// ignored, and a Chat whose id is not in the table deletes nothing.
				return "DELETE FROM `Chat` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Chat value) {
				stmt.bindLong(1, value.getId());
			}
		};
		this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
			@Override
			public String createQuery() {
				// Every column, id included, is overwritten from the passed object, and the row is
				// found by the id bound at position 10.
				return "UPDATE OR ABORT `Chat` SET `id` = ?,`owen_mobile` = ?,`uniqueId` = ?,`type` = ?,`mark` = ?,`avatar` = ?,`time` = ?,`content` = ?,`count` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Chat value) {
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
				stmt.bindLong(4, value.getType());
				if (value.getMark() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getMark());
				}
				if (value.getAvatar() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getAvatar());
				}
				if (value.getTime() == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.getTime());
				}
				if (value.getContent() == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindString(8, value.getContent());
				}
				stmt.bindLong(9, value.getCount());
				// The same id is bound again for the WHERE clause, so an update never moves a row
				// to a new id.
				stmt.bindLong(10, value.getId());
			}
		};
	}

	@Override
	public void insert(List<Chat> chats) {
		// The order is begin, mark successful, then end in finally. If insert throws, for example
		// on an OR ABORT conflict, endTransaction runs without the success mark and the whole
		// batch rolls back. With three chats where the second conflicts, none of the three is
		// kept.
		__db.beginTransaction();
		try {
			__insertionAdapterOfChat.insert(chats);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void insert(Chat... chats) {
		__db.beginTransaction();
		try {
			// The same rollback rule applies as in the list form; an empty array opens and commits
			// an empty transaction.
			__insertionAdapterOfChat.insert(chats);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void delete(Chat... chats) {
		__db.beginTransaction();
		try {
			// handleMultiple runs the delete statement once per chat inside this single
			// transaction, so a failure part way through leaves every row in place.
			__deletionAdapterOfChat.handleMultiple(chats);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void update(Chat... chats) {
		__db.beginTransaction();
		try {
			// Updates share the transaction in the same way; a Chat with no matching id changes
			// nothing and raises no error.
			__updateAdapterOfChat.handleMultiple(chats);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public List<Chat> getAllChat(String owenMobile) {
		final String _sql = "SELECT * FROM chat WHERE owen_mobile=?";
		// acquire takes a query object sized for one argument, and release in finally hands it
		// back so it can be reused.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		// A null owner is bound as NULL, and in SQL owen_mobile = NULL is never true, so the
		// result is an empty list, not every row.
		if (owenMobile == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, owenMobile);
		}
		final Cursor _cursor = __db.query(_statement);
		try {
			// Column positions are looked up once, before the loop; getColumnIndexOrThrow throws
			// if a column is missing from the result.
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
			final int _cursorIndexOfOwenMobile = _cursor.getColumnIndexOrThrow("owen_mobile");
			final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
			final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
			final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
			final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
			final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
			final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
			final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
			// The list is sized from the row count up front; with no rows the loop never runs and
			// an empty list, never null, is returned.
			final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final Chat _item;
				_item = new Chat();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final String _tmpOwenMobile;
				_tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
				_item.setOwenMobile(_tmpOwenMobile);
				final String _tmpUniqueId;
				_tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
				_item.setUniqueId(_tmpUniqueId);
				final int _tmpType;
				_tmpType = _cursor.getInt(_cursorIndexOfType);
				_item.setType(_tmpType);
				final String _tmpMark;
				_tmpMark = _cursor.getString(_cursorIndexOfMark);
				_item.setMark(_tmpMark);
				final String _tmpAvatar;
				_tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
				_item.setAvatar(_tmpAvatar);
				final String _tmpTime;
				_tmpTime = _cursor.getString(_cursorIndexOfTime);
				_item.setTime(_tmpTime);
				final String _tmpContent;
				_tmpContent = _cursor.getString(_cursorIndexOfContent);
				_item.setContent(_tmpContent);
				final int _tmpCount;
				_tmpCount = _cursor.getInt(_cursorIndexOfCount);
				_item.setCount(_tmpCount);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public Chat getChat(String owenMobile, String uniqueId) {
		final String _sql = "SELECT * FROM chat WHERE owen_mobile=? and uniqueId=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		if (owenMobile == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, owenMobile);
		}
		// Arguments bind in SQL order, the owner at position 1 and the unique id at 2; a null for
		// either makes the match fail and the method return null.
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
			final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
			final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
			final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
			final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
			final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
			final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
			final Chat _result;
			// Only the first row is read; when several rows share the same owner and unique id the
			// rest are dropped, and when none match the result is null.
			if(_cursor.moveToFirst()) {
				_result = new Chat();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setId(_tmpId);
				final String _tmpOwenMobile;
				_tmpOwenMobile = _cursor.getString(_cursorIndexOfOwenMobile);
				_result.setOwenMobile(_tmpOwenMobile);
				final String _tmpUniqueId;
				_tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
				_result.setUniqueId(_tmpUniqueId);
				final int _tmpType;
				_tmpType = _cursor.getInt(_cursorIndexOfType);
				_result.setType(_tmpType);
				final String _tmpMark;
				_tmpMark = _cursor.getString(_cursorIndexOfMark);
				_result.setMark(_tmpMark);
				final String _tmpAvatar;
				_tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
				_result.setAvatar(_tmpAvatar);
				final String _tmpTime;
				_tmpTime = _cursor.getString(_cursorIndexOfTime);
				_result.setTime(_tmpTime);
				final String _tmpContent;
				_tmpContent = _cursor.getString(_cursorIndexOfContent);
				_result.setContent(_tmpContent);
				final int _tmpCount;
				_tmpCount = _cursor.getInt(_cursorIndexOfCount);
				_result.setCount(_tmpCount);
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
