/*
 * Defines the ten-table SQLite schema behind AntiLostDatabase and gives the rest of the app its
 * data-access objects. The base Room database class calls createOpenHelper to build an open helper
 * whose RoomOpenHelper callback creates, drops, checks and opens the tables.
 * createInvalidationTracker and clearAllTables use the same ten table names, so a table added to
 * the schema must be added in all three places. Each DAO getter builds its implementation at most
 * once, bound to this instance, and hands the same object to every later caller.
 */
package com.draronex.app.antiloster.model.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.draronex.app.antiloster.model.data.db.dao.ChatDao;
import com.draronex.app.antiloster.model.data.db.dao.ChatDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.FriendChatDao;
import com.draronex.app.antiloster.model.data.db.dao.FriendChatDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.GroupChatDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupChatDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.LoveChatDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveChatDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.MsgLastTimeDao;
import com.draronex.app.antiloster.model.data.db.dao.MsgLastTimeDao_Impl;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implements the abstract members of AntiLostDatabase: the open helper, the invalidation tracker,
 * the table wipe, and one getter per DAO. Every table here has a NOT NULL owen_mobile column and
 * an AUTOINCREMENT integer primary key, and none has foreign keys or indices.
 */
@SuppressWarnings("unchecked")
public class AntiLostDatabase_Impl extends AntiLostDatabase {
  /**
   * Cached DAO instances, one per getter below, created lazily on first request. They are volatile
   * so that a thread taking the unsynchronized fast path sees a fully constructed object once
   * another thread has published it inside the synchronized block.
   */
  private volatile FriendDao _friendDao;

  private volatile LoveDeviceDao _loveDeviceDao;

  private volatile ChatDao _chatDao;

  private volatile FriendChatDao _friendChatDao;

  private volatile LoveChatDao _loveChatDao;

  private volatile RequestDao _requestDao;

  private volatile GroupDao _groupDao;

  private volatile GroupMemberDao _groupMemberDao;

  private volatile GroupChatDao _groupChatDao;

  private volatile MsgLastTimeDao _msgLastTimeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two strings after the delegate are identity
    // hashes. On open, RoomOpenHelper compares the first one with the value stored in
    // room_master_table and throws if they differ. That stored value must therefore stay identical
    // to the hash written by createAllTables below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the database file is new. Each statement uses IF NOT EXISTS, so running it
      // again against existing tables leaves them and their rows untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Friend keys rows on dbId. The id column is a separate required integer that is not
        // unique, so two rows may share the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Friend` (`owen_mobile` TEXT NOT NULL, `dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `friend_uid` TEXT, `friend_type` INTEGER NOT NULL, `is_love` INTEGER NOT NULL, `friend_nick` TEXT, `nickname` TEXT, `mobile` TEXT, `jid` TEXT, `avatar` TEXT, `signature` TEXT)");
        // Chat identifies a conversation by the required uniqueId text together with its integer
        // type. The count column is NOT NULL, so inserts must always supply a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `type` INTEGER NOT NULL, `mark` TEXT, `avatar` TEXT, `time` TEXT, `content` TEXT, `count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `jid` TEXT, `isSend` INTEGER NOT NULL)");
        // LoveDevice is keyed on dbId, like Friend. addTime is the only nullable INTEGER column in
        // this table; every other integer column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LoveDevice` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `id` INTEGER NOT NULL, `uid` TEXT, `imei` TEXT, `deviceId` TEXT, `deviceType` INTEGER NOT NULL, `online` INTEGER NOT NULL, `nickName` TEXT, `headIcon` TEXT, `simMobile` TEXT, `addTime` INTEGER, `mark` TEXT, `jid` TEXT, `phone` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FriendChatEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `jid` TEXT, `mark` TEXT, `avatar` TEXT, `time` TEXT, `msgType` INTEGER NOT NULL, `msgId` TEXT, `isReceiver` INTEGER NOT NULL, `message` TEXT, `voiceLength` TEXT, `isReadVoice` INTEGER NOT NULL, `isReadMeg` INTEGER NOT NULL)");
        // LoveChatEntity requires both deviceId and owen_mobile, and its rows are keyed on dbId
        // rather than on the integer id column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LoveChatEntity` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT NOT NULL, `owen_mobile` TEXT NOT NULL, `id` INTEGER NOT NULL, `sec` INTEGER NOT NULL, `read` INTEGER NOT NULL, `voice_file` TEXT, `head_icon` TEXT, `time` TEXT, `sender_id` INTEGER NOT NULL, `receive_id` INTEGER NOT NULL, `isReadVoice` INTEGER NOT NULL, `isReadMeg` INTEGER NOT NULL, `isReceiver` INTEGER NOT NULL)");
        // GroupEntity requires groupId and owen_mobile; all other text columns here may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owner` TEXT, `groupId` TEXT NOT NULL, `owen_mobile` TEXT NOT NULL, `secret` TEXT, `name` TEXT, `avatar` TEXT, `mark` TEXT)");
        // GroupMember requires groupId and uid, so a member row cannot exist without both values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupMember` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `groupId` TEXT NOT NULL, `uid` TEXT NOT NULL, `nickname` TEXT, `mark` TEXT, `avatar` TEXT, `mobile` TEXT, `jid` TEXT, `deviceId` TEXT, `member_type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupChatEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `roomJid` TEXT, `roomAvatar` TEXT, `roomMark` TEXT, `memberMark` TEXT, `sendJid` TEXT, `memberAvatar` TEXT, `time` TEXT, `msgType` INTEGER NOT NULL, `msgId` TEXT, `isReceiver` INTEGER NOT NULL, `message` TEXT, `voiceLength` TEXT, `isReadVoice` INTEGER NOT NULL, `isReadMeg` INTEGER NOT NULL)");
        // MsgLastTime holds one lastTime text per owen_mobile and uniqueId pair. Nothing in the
        // schema prevents duplicate pairs, because there is no unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MsgLastTime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owen_mobile` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `lastTime` TEXT)");
        // Room's bookkeeping table, which holds the schema identity hash that RoomOpenHelper
        // checks each time the database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps exactly one identity row. Recreating the
        // tables therefore overwrites that row rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"05888c026c406215818581168313e34d\")");
      }

      // Used when RoomOpenHelper falls back to destructive migration. It drops the ten data tables
      // but not room_master_table, whose row createAllTables then replaces.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Friend`");
        _db.execSQL("DROP TABLE IF EXISTS `Chat`");
        _db.execSQL("DROP TABLE IF EXISTS `Request`");
        _db.execSQL("DROP TABLE IF EXISTS `LoveDevice`");
        _db.execSQL("DROP TABLE IF EXISTS `FriendChatEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `LoveChatEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupMember`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupChatEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MsgLastTime`");
      }

      // Runs after createAllTables on a fresh file and forwards to every callback registered on
      // the database builder, in registration order. A null list means none were registered.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the opened database and initializes the invalidation tracker before any user
      // callback runs. This order lets a callback's own queries go through a database whose change
      // tracking is already in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have been applied. For each table it builds the expected TableInfo
      // and compares it with what TableInfo.read finds in the file. The first mismatch throws, and
      // tables later in this sequence are not checked. The column specs here must mirror the
      // CREATE statements above; for example, Chat expects nine columns, with id as primary key
      // position 1.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFriend = new HashMap<String, TableInfo.Column>(12);
        // Each Column takes a name, a type affinity, a not-null flag and a primary-key position,
        // where 0 means not part of the key. For example, owen_mobile is required TEXT outside the
        // key, while dbId on the next line is key column 1.
        _columnsFriend.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsFriend.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        _columnsFriend.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsFriend.put("friend_uid", new TableInfo.Column("friend_uid", "TEXT", false, 0));
        _columnsFriend.put("friend_type", new TableInfo.Column("friend_type", "INTEGER", true, 0));
        _columnsFriend.put("is_love", new TableInfo.Column("is_love", "INTEGER", true, 0));
        _columnsFriend.put("friend_nick", new TableInfo.Column("friend_nick", "TEXT", false, 0));
        _columnsFriend.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsFriend.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsFriend.put("jid", new TableInfo.Column("jid", "TEXT", false, 0));
        _columnsFriend.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsFriend.put("signature", new TableInfo.Column("signature", "TEXT", false, 0));
        // These sets are empty because the tables declare no foreign keys or indices. A migration
        // that adds an index would leave an extra index in the read result, so the comparison
        // would fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriend = new TableInfo("Friend", _columnsFriend, _foreignKeysFriend, _indicesFriend);
        final TableInfo _existingFriend = TableInfo.read(_db, "Friend");
        // Any difference in the compared table details throws. The message prints both the
        // expected and the found table descriptions so the offending column can be spotted.
        if (! _infoFriend.equals(_existingFriend)) {
          throw new IllegalStateException("Migration didn't properly handle Friend(com.draronex.app.antiloster.model.data.entity.Friend).\n"
                  + " Expected:\n" + _infoFriend + "\n"
                  + " Found:\n" + _existingFriend);
        }
        // The same check repeated for Chat. The map capacity of 9 equals the number of columns put
        // into it.
        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(9);
        _columnsChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChat.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsChat.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 0));
        _columnsChat.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsChat.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        _columnsChat.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsChat.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsChat.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsChat.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChat = new TableInfo("Chat", _columnsChat, _foreignKeysChat, _indicesChat);
        final TableInfo _existingChat = TableInfo.read(_db, "Chat");
        if (! _infoChat.equals(_existingChat)) {
          throw new IllegalStateException("Migration didn't properly handle Chat(com.draronex.app.antiloster.model.data.entity.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }
        // Request is checked with four columns, where isSend is required and jid is optional.
        final HashMap<String, TableInfo.Column> _columnsRequest = new HashMap<String, TableInfo.Column>(4);
        _columnsRequest.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRequest.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsRequest.put("jid", new TableInfo.Column("jid", "TEXT", false, 0));
        _columnsRequest.put("isSend", new TableInfo.Column("isSend", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequest = new TableInfo("Request", _columnsRequest, _foreignKeysRequest, _indicesRequest);
        final TableInfo _existingRequest = TableInfo.read(_db, "Request");
        if (! _infoRequest.equals(_existingRequest)) {
          throw new IllegalStateException("Migration didn't properly handle Request(com.draronex.app.antiloster.model.data.entity.Request).\n"
                  + " Expected:\n" + _infoRequest + "\n"
                  + " Found:\n" + _existingRequest);
        }
        // LoveDevice expects fifteen columns. addTime must come back nullable, matching the CREATE
        // statement, or the check fails.
        final HashMap<String, TableInfo.Column> _columnsLoveDevice = new HashMap<String, TableInfo.Column>(15);
        _columnsLoveDevice.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        _columnsLoveDevice.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsLoveDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsLoveDevice.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsLoveDevice.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
        _columnsLoveDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsLoveDevice.put("deviceType", new TableInfo.Column("deviceType", "INTEGER", true, 0));
        _columnsLoveDevice.put("online", new TableInfo.Column("online", "INTEGER", true, 0));
        _columnsLoveDevice.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsLoveDevice.put("headIcon", new TableInfo.Column("headIcon", "TEXT", false, 0));
        _columnsLoveDevice.put("simMobile", new TableInfo.Column("simMobile", "TEXT", false, 0));
        _columnsLoveDevice.put("addTime", new TableInfo.Column("addTime", "INTEGER", false, 0));
        _columnsLoveDevice.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        _columnsLoveDevice.put("jid", new TableInfo.Column("jid", "TEXT", false, 0));
        _columnsLoveDevice.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoveDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoveDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoveDevice = new TableInfo("LoveDevice", _columnsLoveDevice, _foreignKeysLoveDevice, _indicesLoveDevice);
        final TableInfo _existingLoveDevice = TableInfo.read(_db, "LoveDevice");
        if (! _infoLoveDevice.equals(_existingLoveDevice)) {
          throw new IllegalStateException("Migration didn't properly handle LoveDevice(com.draronex.app.antiloster.model.data.entity.LoveDevice).\n"
                  + " Expected:\n" + _infoLoveDevice + "\n"
                  + " Found:\n" + _existingLoveDevice);
        }
        // FriendChatEntity expects thirteen columns with id as the sole primary key.
        final HashMap<String, TableInfo.Column> _columnsFriendChatEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsFriendChatEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFriendChatEntity.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsFriendChatEntity.put("jid", new TableInfo.Column("jid", "TEXT", false, 0));
        _columnsFriendChatEntity.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        _columnsFriendChatEntity.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsFriendChatEntity.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsFriendChatEntity.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0));
        _columnsFriendChatEntity.put("msgId", new TableInfo.Column("msgId", "TEXT", false, 0));
        _columnsFriendChatEntity.put("isReceiver", new TableInfo.Column("isReceiver", "INTEGER", true, 0));
        _columnsFriendChatEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsFriendChatEntity.put("voiceLength", new TableInfo.Column("voiceLength", "TEXT", false, 0));
        _columnsFriendChatEntity.put("isReadVoice", new TableInfo.Column("isReadVoice", "INTEGER", true, 0));
        _columnsFriendChatEntity.put("isReadMeg", new TableInfo.Column("isReadMeg", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriendChatEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriendChatEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriendChatEntity = new TableInfo("FriendChatEntity", _columnsFriendChatEntity, _foreignKeysFriendChatEntity, _indicesFriendChatEntity);
        final TableInfo _existingFriendChatEntity = TableInfo.read(_db, "FriendChatEntity");
        if (! _infoFriendChatEntity.equals(_existingFriendChatEntity)) {
          throw new IllegalStateException("Migration didn't properly handle FriendChatEntity(com.draronex.app.antiloster.model.data.entity.FriendChatEntity).\n"
                  + " Expected:\n" + _infoFriendChatEntity + "\n"
                  + " Found:\n" + _existingFriendChatEntity);
        }
        // LoveChatEntity expects deviceId as NOT NULL TEXT and dbId as the sole primary key.
        final HashMap<String, TableInfo.Column> _columnsLoveChatEntity = new HashMap<String, TableInfo.Column>(14);
        _columnsLoveChatEntity.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        _columnsLoveChatEntity.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsLoveChatEntity.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsLoveChatEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("sec", new TableInfo.Column("sec", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("voice_file", new TableInfo.Column("voice_file", "TEXT", false, 0));
        _columnsLoveChatEntity.put("head_icon", new TableInfo.Column("head_icon", "TEXT", false, 0));
        _columnsLoveChatEntity.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsLoveChatEntity.put("sender_id", new TableInfo.Column("sender_id", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("receive_id", new TableInfo.Column("receive_id", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("isReadVoice", new TableInfo.Column("isReadVoice", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("isReadMeg", new TableInfo.Column("isReadMeg", "INTEGER", true, 0));
        _columnsLoveChatEntity.put("isReceiver", new TableInfo.Column("isReceiver", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoveChatEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoveChatEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoveChatEntity = new TableInfo("LoveChatEntity", _columnsLoveChatEntity, _foreignKeysLoveChatEntity, _indicesLoveChatEntity);
        final TableInfo _existingLoveChatEntity = TableInfo.read(_db, "LoveChatEntity");
        if (! _infoLoveChatEntity.equals(_existingLoveChatEntity)) {
          throw new IllegalStateException("Migration didn't properly handle LoveChatEntity(com.draronex.app.antiloster.model.data.entity.LoveChatEntity).\n"
                  + " Expected:\n" + _infoLoveChatEntity + "\n"
                  + " Found:\n" + _existingLoveChatEntity);
        }
        // GroupEntity expects eight columns; only id, groupId and owen_mobile are required.
        final HashMap<String, TableInfo.Column> _columnsGroupEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsGroupEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGroupEntity.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        _columnsGroupEntity.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0));
        _columnsGroupEntity.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsGroupEntity.put("secret", new TableInfo.Column("secret", "TEXT", false, 0));
        _columnsGroupEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroupEntity.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsGroupEntity.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupEntity = new TableInfo("GroupEntity", _columnsGroupEntity, _foreignKeysGroupEntity, _indicesGroupEntity);
        final TableInfo _existingGroupEntity = TableInfo.read(_db, "GroupEntity");
        if (! _infoGroupEntity.equals(_existingGroupEntity)) {
          throw new IllegalStateException("Migration didn't properly handle GroupEntity(com.draronex.app.antiloster.model.data.entity.GroupEntity).\n"
                  + " Expected:\n" + _infoGroupEntity + "\n"
                  + " Found:\n" + _existingGroupEntity);
        }
        // GroupMember expects groupId and uid to be NOT NULL in addition to owen_mobile.
        final HashMap<String, TableInfo.Column> _columnsGroupMember = new HashMap<String, TableInfo.Column>(11);
        _columnsGroupMember.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGroupMember.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsGroupMember.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0));
        _columnsGroupMember.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsGroupMember.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsGroupMember.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        _columnsGroupMember.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsGroupMember.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsGroupMember.put("jid", new TableInfo.Column("jid", "TEXT", false, 0));
        _columnsGroupMember.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsGroupMember.put("member_type", new TableInfo.Column("member_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupMember = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupMember = new TableInfo("GroupMember", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final TableInfo _existingGroupMember = TableInfo.read(_db, "GroupMember");
        if (! _infoGroupMember.equals(_existingGroupMember)) {
          throw new IllegalStateException("Migration didn't properly handle GroupMember(com.draronex.app.antiloster.model.data.entity.GroupMember).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        // GroupChatEntity is the widest table, with sixteen columns, so the map is sized 16.
        final HashMap<String, TableInfo.Column> _columnsGroupChatEntity = new HashMap<String, TableInfo.Column>(16);
        _columnsGroupChatEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGroupChatEntity.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsGroupChatEntity.put("roomJid", new TableInfo.Column("roomJid", "TEXT", false, 0));
        _columnsGroupChatEntity.put("roomAvatar", new TableInfo.Column("roomAvatar", "TEXT", false, 0));
        _columnsGroupChatEntity.put("roomMark", new TableInfo.Column("roomMark", "TEXT", false, 0));
        _columnsGroupChatEntity.put("memberMark", new TableInfo.Column("memberMark", "TEXT", false, 0));
        _columnsGroupChatEntity.put("sendJid", new TableInfo.Column("sendJid", "TEXT", false, 0));
        _columnsGroupChatEntity.put("memberAvatar", new TableInfo.Column("memberAvatar", "TEXT", false, 0));
        _columnsGroupChatEntity.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsGroupChatEntity.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0));
        _columnsGroupChatEntity.put("msgId", new TableInfo.Column("msgId", "TEXT", false, 0));
        _columnsGroupChatEntity.put("isReceiver", new TableInfo.Column("isReceiver", "INTEGER", true, 0));
        _columnsGroupChatEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsGroupChatEntity.put("voiceLength", new TableInfo.Column("voiceLength", "TEXT", false, 0));
        _columnsGroupChatEntity.put("isReadVoice", new TableInfo.Column("isReadVoice", "INTEGER", true, 0));
        _columnsGroupChatEntity.put("isReadMeg", new TableInfo.Column("isReadMeg", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupChatEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupChatEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupChatEntity = new TableInfo("GroupChatEntity", _columnsGroupChatEntity, _foreignKeysGroupChatEntity, _indicesGroupChatEntity);
        final TableInfo _existingGroupChatEntity = TableInfo.read(_db, "GroupChatEntity");
        if (! _infoGroupChatEntity.equals(_existingGroupChatEntity)) {
          throw new IllegalStateException("Migration didn't properly handle GroupChatEntity(com.draronex.app.antiloster.model.data.entity.GroupChatEntity).\n"
                  + " Expected:\n" + _infoGroupChatEntity + "\n"
                  + " Found:\n" + _existingGroupChatEntity);
        }
        // MsgLastTime is the last table checked. Passing this check means all ten tables match.
        final HashMap<String, TableInfo.Column> _columnsMsgLastTime = new HashMap<String, TableInfo.Column>(4);
        _columnsMsgLastTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMsgLastTime.put("owen_mobile", new TableInfo.Column("owen_mobile", "TEXT", true, 0));
        _columnsMsgLastTime.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 0));
        _columnsMsgLastTime.put("lastTime", new TableInfo.Column("lastTime", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsgLastTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMsgLastTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMsgLastTime = new TableInfo("MsgLastTime", _columnsMsgLastTime, _foreignKeysMsgLastTime, _indicesMsgLastTime);
        final TableInfo _existingMsgLastTime = TableInfo.read(_db, "MsgLastTime");
        if (! _infoMsgLastTime.equals(_existingMsgLastTime)) {
          throw new IllegalStateException("Migration didn't properly handle MsgLastTime(com.draronex.app.antiloster.model.data.entity.MsgLastTime).\n"
                  + " Expected:\n" + _infoMsgLastTime + "\n"
                  + " Found:\n" + _existingMsgLastTime);
        }
      }
    }, "05888c026c406215818581168313e34d", "dfd42daf8b8ddb91c82ca7e6b95d5b82");
    // The open helper takes its file name and context from the builder configuration and gets the
    // RoomOpenHelper as its callback. The factory in the configuration decides which concrete
    // helper class is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // With the framework helper, building it does not open the file. The callbacks above run when
    // a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The names given here are the tables that observers can watch. A table written to but left
    // out of this list would not notify any observer of its changes.
    return new InvalidationTracker(this, "Friend","Chat","Request","LoveDevice","FriendChatEntity","LoveChatEntity","GroupEntity","GroupMember","GroupChatEntity","MsgLastTime");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All ten DELETE statements run in one transaction, so either every table is emptied or, if
    // one statement throws, none are. Their order is free because no table references another.
    try {
      super.beginTransaction();
      // DELETE removes rows but does not reset the AUTOINCREMENT counters kept by SQLite. If the
      // highest Friend dbId was 5, the next insert after clearing still gets 6.
      _db.execSQL("DELETE FROM `Friend`");
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `Request`");
      _db.execSQL("DELETE FROM `LoveDevice`");
      _db.execSQL("DELETE FROM `FriendChatEntity`");
      _db.execSQL("DELETE FROM `LoveChatEntity`");
      _db.execSQL("DELETE FROM `GroupEntity`");
      _db.execSQL("DELETE FROM `GroupMember`");
      _db.execSQL("DELETE FROM `GroupChatEntity`");
      _db.execSQL("DELETE FROM `MsgLastTime`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction, rolling it back if setTransactionSuccessful was not reached. The
      // cleanup that follows runs even when a delete failed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction. This check skips it when the caller was
      // already in an outer transaction, which stays open after the nested endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the unsynchronized read returns quickly once the DAO exists.
   * Otherwise the field is rechecked under the instance lock, so two racing threads still share
   * one FriendDao_Impl.
   */
  @Override
  public FriendDao getFriendDao() {
    if (_friendDao != null) {
      return _friendDao;
    } else {
      synchronized(this) {
        if(_friendDao == null) {
          _friendDao = new FriendDao_Impl(this);
        }
        return _friendDao;
      }
    }
  }

  /**
   * Same lazy pattern, here backing the getLoveDao name with a LoveDeviceDao_Impl.
   */
  @Override
  public LoveDeviceDao getLoveDao() {
    if (_loveDeviceDao != null) {
      return _loveDeviceDao;
    } else {
      synchronized(this) {
        if(_loveDeviceDao == null) {
          _loveDeviceDao = new LoveDeviceDao_Impl(this);
        }
        return _loveDeviceDao;
      }
    }
  }

  /**
   * Same lazy pattern for ChatDao; the lock is this database instance, shared by every getter.
   */
  @Override
  public ChatDao getChatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDao_Impl(this);
        }
        return _chatDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning one FriendChatDao_Impl bound to this database.
   */
  @Override
  public FriendChatDao getFriendChatDao() {
    if (_friendChatDao != null) {
      return _friendChatDao;
    } else {
      synchronized(this) {
        if(_friendChatDao == null) {
          _friendChatDao = new FriendChatDao_Impl(this);
        }
        return _friendChatDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning one LoveChatDao_Impl bound to this database.
   */
  @Override
  public LoveChatDao getLoveChatDao() {
    if (_loveChatDao != null) {
      return _loveChatDao;
    } else {
      synchronized(this) {
        if(_loveChatDao == null) {
          _loveChatDao = new LoveChatDao_Impl(this);
        }
        return _loveChatDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning one RequestDao_Impl bound to this database.
   */
  @Override
  public RequestDao getRequestDao() {
    if (_requestDao != null) {
      return _requestDao;
    } else {
      synchronized(this) {
        if(_requestDao == null) {
          _requestDao = new RequestDao_Impl(this);
        }
        return _requestDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning one GroupDao_Impl bound to this database.
   */
  @Override
  public GroupDao getGroupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning one GroupMemberDao_Impl bound to this database.
   */
  @Override
  public GroupMemberDao getGroupMemberDao() {
    if (_groupMemberDao != null) {
      return _groupMemberDao;
    } else {
      synchronized(this) {
        if(_groupMemberDao == null) {
          _groupMemberDao = new GroupMemberDao_Impl(this);
        }
        return _groupMemberDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning one GroupChatDao_Impl bound to this database.
   */
  @Override
  public GroupChatDao getGroupChatDao() {
    if (_groupChatDao != null) {
      return _groupChatDao;
    } else {
      synchronized(this) {
        if(_groupChatDao == null) {
          _groupChatDao = new GroupChatDao_Impl(this);
        }
        return _groupChatDao;
      }
    }
  }

  /**
   * Same lazy pattern for the last DAO, returning one MsgLastTimeDao_Impl bound to this database.
   */
  @Override
  public MsgLastTimeDao getMsgLastTimeDao() {
    if (_msgLastTimeDao != null) {
      return _msgLastTimeDao;
    } else {
      synchronized(this) {
        if(_msgLastTimeDao == null) {
          _msgLastTimeDao = new MsgLastTimeDao_Impl(this);
        }
        return _msgLastTimeDao;
      }
    }
  }
}
