/*
 * Room database for the app's ten entity tables, kept in one named file and handed out as a single
 * shared instance. Callers reach each table through the DAO returned by one of the abstract
 * getters. The instance is built lazily on the first request and reused afterwards; the schema
 * version is 1 and schema export is off.
 */
package com.draronex.app.antiloster.model.data.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.draronex.app.antiloster.model.data.db.dao.ChatDao;
import com.draronex.app.antiloster.model.data.db.dao.FriendChatDao;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupChatDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveChatDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.db.dao.MsgLastTimeDao;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.MsgLastTime;
import com.draronex.app.antiloster.model.data.entity.Request;

/**
 * AntiLost数据库
 */
@Database(entities = {Friend.class, Chat.class, Request.class, LoveDevice.class, FriendChatEntity.class, LoveChatEntity.class,
        GroupEntity.class, GroupMember.class, GroupChatEntity.class, MsgLastTime.class}, exportSchema = false, version = 1)
public abstract class AntiLostDatabase extends RoomDatabase {
    // volatile makes a fully built instance visible to other threads once it is assigned, which
    // the unlocked first check in getInstance relies on.
    private static volatile AntiLostDatabase instance;

    // Name of the database file on the device; changing it opens a new, empty database.
    private static final String DB_NAME = "anti_lost_db";

    public abstract FriendDao getFriendDao();

    public abstract ChatDao getChatDao();

    public abstract RequestDao getRequestDao();

    public abstract LoveDeviceDao getLoveDao();

    public abstract LoveChatDao getLoveChatDao();

    public abstract FriendChatDao getFriendChatDao();

    public abstract GroupDao getGroupDao();

    public abstract GroupMemberDao getGroupMemberDao();

    public abstract GroupChatDao getGroupChatDao();

    public abstract MsgLastTimeDao getMsgLastTimeDao();

    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both saw null from each building a database. The context
    // from the first successful call is the one kept, and later arguments are ignored.
    public static AntiLostDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AntiLostDatabase.class) {
                if (instance == null) {
                    // addMigrations() with no arguments registers none, so with
                    // fallbackToDestructiveMigration a version bump drops and recreates the
                    // tables, losing stored rows.
                    instance = Room.databaseBuilder(context, AntiLostDatabase.class, DB_NAME)
                            .addMigrations()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
