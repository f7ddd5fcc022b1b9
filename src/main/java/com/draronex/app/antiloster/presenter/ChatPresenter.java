/*
 * Backs the message-list screen. It reads the summary Chat rows for one owner mobile, and clears
 * or deletes them together with the friend, love-guard and group message rows behind each entry.
 * Every operation runs its DAO work on the RxJava io scheduler, delivers results on the Android
 * main thread, and is composed with the view's bindLifecycle transformer, so getV() must return an
 * attached view when a method is called. getChatList hands the list to getChatListSuccess, while
 * deleteChat and updateChat recount the owner's unread total and post it on RxBus under
 * "unread_msg_count". The per-type delete and mark-read methods give no callback.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.ChatDao;
import com.draronex.app.antiloster.model.data.db.dao.FriendChatDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupChatDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveChatDao;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.presenter.contract.ChatContract;
import com.draronex.app.antiloster.utils.Kits;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 消息列表界面
 */
public class ChatPresenter extends BasePresenter<ChatContract.IChatView> implements ChatContract.IChatPresenter {

    /**
     * Summary rows, looked up by owner mobile and uniqueId; their count field is what
     * getAllUnReadCount adds up.
     */
    private ChatDao mChatDao;
    /**
     * Message-level tables keyed by friend jid, device id and group room id in turn; only the
     * matching delete and update methods touch them.
     */
    private FriendChatDao mFriendChatDao;
    private LoveChatDao mLoveChatDao;
    private GroupChatDao mGroupChatDao;

    /**
     * The context is used only to reach the AntiLostDatabase singleton that supplies all four
     * DAOs.
     */
    public ChatPresenter(Context mContext) {
        this.mChatDao = AntiLostDatabase.getInstance(mContext).getChatDao();
        this.mFriendChatDao = AntiLostDatabase.getInstance(mContext).getFriendChatDao();
        this.mLoveChatDao = AntiLostDatabase.getInstance(mContext).getLoveChatDao();
        this.mGroupChatDao = AntiLostDatabase.getInstance(mContext).getGroupChatDao();
    }

    /**
     * 获取聊天列表
     *
     * @param owenMobile
     */
    @Override
    public void getChatList(String owenMobile) {
        // The query sits inside subscribe, so with subscribeOn(io) it runs off the main thread
        // once subscribed.
        Observable.create(new ObservableOnSubscribe<List<Chat>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Chat>> e) throws Exception {
                List<Chat> chatList = mChatDao.getAllChat(owenMobile);
                // A result that Kits.Empty.check rejects emits nothing, so getChatListSuccess is
                // not called and the view keeps what it already shows.
                if (!Kits.Empty.check(chatList)) {
                    e.onNext(chatList);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())//线程调度
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResourceObserver<List<Chat>>() {

            @Override
            public void onNext(List<Chat> chatList) {
                getV().getChatListSuccess(chatList);
            }

            @Override
            public void onError(Throwable e) {
                // DAO errors end here as a log line; the view is not told.
                Logger.e(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 删除聊天记录
     *
     * @param owenMobile
     * @param uniqueId
     */
    @Override
    public void deleteChat(String owenMobile, String uniqueId) {
        // Delete and recount run in one io-thread block, so the posted total already leaves out
        // the removed chat.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                Chat chat = mChatDao.getChat(owenMobile, uniqueId);
                // A missing row is skipped rather than failing, and the current total is still
                // recounted and posted either way.
                if (chat != null) {
                    mChatDao.delete(chat);
                }
                List<Chat> chatList = mChatDao.getAllChat(owenMobile);
                // For example, remaining chats with counts 3 and 2 give 5, which is posted.
                int unReadCount = getAllUnReadCount(chatList);
                e.onNext(unReadCount);
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())//线程调度
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResourceObserver<Integer>() {

            @Override
            public void onNext(Integer integer) {
                // Posted on RxBus instead of being passed to the view, so any subscriber to the
                // unread_msg_count event receives the new total.
                RxBus.getDefault().post(new Events<Integer>("unread_msg_count", integer));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 删除好友聊天信息
     *
     * @param owenMobile
     * @param jid
     */
    @Override
    public void deleteFriendChat(String owenMobile, String jid) {
        // Removes all of this friend's message rows for the owner; subscribe() is called without
        // an observer, so neither success nor failure reaches the view.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<FriendChatEntity> allFriendChatByJid = mFriendChatDao.getAllFriendChatByJid(owenMobile, jid);
                if (!Kits.Empty.check(allFriendChatByJid)) {
                    mFriendChatDao.deleteAll(allFriendChatByJid);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * 删除爱情守护聊天信息
     *
     * @param owenMobile
     * @param deviceId
     */
    @Override
    public void deleteLoveChat(String owenMobile, String deviceId) {
        // Same delete pattern for the love-guard rows of one device.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<LoveChatEntity> allLoveChat = mLoveChatDao.getAllChatByDeviceId(owenMobile, deviceId);
                if (!Kits.Empty.check(allLoveChat)) {
                    mLoveChatDao.deleteAll(allLoveChat);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * 删除群聊天信息
     *
     * @param owenMobile
     * @param roomId
     */
    @Override
    public void deleteGroupChat(String owenMobile, String roomId) {
        // Same delete pattern for the rows of one group room.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<GroupChatEntity> allGroupChat = mGroupChatDao.getAllGroupChatByRoomId(owenMobile, roomId);
                if (!Kits.Empty.check(allGroupChat)) {
                    mGroupChatDao.deleteAll(allGroupChat);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * 消息未读清零
     *
     * @param owenMobile
     * @param uniqueId
     */
    @Override
    public void updateChat(String owenMobile, String uniqueId) {
        // Clears one chat's unread count and recounts the total; with counts 4 (this chat), 2 and
        // 1, the row is saved with 0 and then 0+2+1 = 3 is posted.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                Chat chat = mChatDao.getChat(owenMobile, uniqueId);
                // If the uniqueId has no row, nothing is written, but the total is still posted.
                if (chat != null) {
                    chat.setCount(0);
                    mChatDao.update(chat);
                }
                List<Chat> chatList = mChatDao.getAllChat(owenMobile);
                int unReadCount = getAllUnReadCount(chatList);
                e.onNext(unReadCount);
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())//线程调度
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResourceObserver<Integer>() {

            @Override
            public void onNext(Integer integer) {
                RxBus.getDefault().post(new Events<Integer>("unread_msg_count", integer));

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 好友消息未读清零
     *
     * @param owenMobile
     * @param friendJid
     */
    @Override
    public void updateFriendChat(String owenMobile, String friendJid) {
        // Marks every message in one friend conversation as read, then writes the whole list back
        // in a single updateAll, rows that were already read included.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<FriendChatEntity> chatList = mFriendChatDao.getAllFriendChatByJid(owenMobile, friendJid);
                // A null or empty result skips the database write entirely.
                if (chatList != null && chatList.size() > 0) {
                    for (FriendChatEntity chat : chatList) {
                        if (!chat.isReadMeg()) {
                            chat.setReadMeg(true);
                        }
                    }
                    mFriendChatDao.updateAll(chatList);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * 爱情守护消息未读清零
     *
     * @param owenMobile
     * @param deviceId
     */
    @Override
    public void updateLoveChat(String owenMobile, String deviceId) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<LoveChatEntity> chatList = mLoveChatDao.getAllChatByDeviceId(owenMobile, deviceId);
                if (chatList != null && chatList.size() > 0) {
                    for (LoveChatEntity chat : chatList) {
                        if (!chat.isReadMeg()) {
                            chat.setReadMeg(true);
                        }
                    }
                    // The love-guard DAO saves the batch through updateLoveChat rather than
                    // updateAll.
                    mLoveChatDao.updateLoveChat(chatList);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * 群消息未读清零
     *
     * @param owenMobile
     * @param roomJid
     */
    @Override
    public void updateGroupChat(String owenMobile, String roomJid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<GroupChatEntity> chatList = mGroupChatDao.getAllGroupChatByRoomId(owenMobile, roomJid);
                if (chatList != null && chatList.size() > 0) {
                    for (GroupChatEntity chat : chatList) {
                        if (!chat.isReadMeg()) {
                            chat.setReadMeg(true);
                        }
                    }
                    // Group rows are saved back as one batch, the same way as friend rows.
                    mGroupChatDao.updateAll(chatList);
                }
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * Sums getCount over the list, and a null or empty list gives 0; deleteChat and updateChat
     * post this result as the unread total.
     */
    private int getAllUnReadCount(List<Chat> chatList) {
        if (chatList == null || chatList.size() == 0) {
            return 0;
        }

        int unReadCount = 0;
        for (Chat chat : chatList) {
            unReadCount = unReadCount + chat.getCount();
        }

        return unReadCount;
    }

}
