/*
 * Shows the logged-in user's conversation list, which mixes love-device, friend and group chats,
 * each keyed by a unique id. The presenter loads the list for the user's mobile, and
 * getChatListSuccess sorts it newest first into ChatAdapter. Swipe deletion, RxBus events and
 * count updates each change the presenter's stored records and the matching adapter row in step. A
 * tap opens the detail screen for the chat's type. The refresh gesture reconnects XMPP instead of
 * reloading, and back presses are routed through the child back stack, the parent listener or the
 * activity.
 */
package com.draronex.app.antiloster.ui.fragment.chat;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.framework.OnBackToFirstListener;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.bean.UpdateChatCount;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.ChatPresenter;
import com.draronex.app.antiloster.presenter.contract.ChatContract;
import com.draronex.app.antiloster.ui.adapter.ChatAdapter;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ScreenUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatFragment extends BaseMvpFragment<ChatPresenter> implements ChatContract.IChatView {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ChatAdapter mAdapter;
    private UserEntity mUserEntity;
    /**
     * Set only when the parent fragment implements OnBackToFirstListener; without it, back at the
     * root finishes the activity.
     */
    private OnBackToFirstListener mBackToFirstListener;

    public static ChatFragment newInstance(){
        return new ChatFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_friend_refresh;
    }

    @Override
    public ChatPresenter initPresenter() {
        return new ChatPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // The parent is cast to BaseFragment before the instanceof check; a null parent leaves the
        // listener unset.
        BaseFragment parentFragment = (BaseFragment)getParentFragment();
        if (parentFragment instanceof OnBackToFirstListener){
            mBackToFirstListener = (OnBackToFirstListener)parentFragment;
        }
        initTitle();
        // initView must precede initData and initListener, because the list callback and the
        // listeners use the mAdapter and refresh layout it creates.
        initView();
        initData();
        initListener();
        dealBusData();
    }

    private void initTitle(){
        new ToolbarUtil().setToolBar(_mActivity,
                find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleId(R.string.main_bottom_tx_chat), false);
    }

    private void initView(){
        mListView = find(R.id.lv_friend);
        mSwipeRefreshLayout = find(R.id.swipe_refresh_layout);

        mListView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.clr_all_bg)));
        // The divider uses the background colour and is 1dp, converted to pixels.
        mListView.setDividerHeight(ScreenUtil.dip2px(1));
        mAdapter = new ChatAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initData(){
        LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
        // mUserEntity is assigned only here and only when login data exists, yet the delete,
        // refresh, count and bus handlers all read its mobile or jid.
        if (loginEntity != null) {
            mUserEntity = loginEntity.getUserEntity();
            mPresenter.getChatList(mUserEntity.getMobile());
        }
    }

    private void initListener(){
        if (mAdapter != null){
            mAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Chat chat) {
                    itemClick(chat);
                }

                @Override
                public void deleteItem(Chat chat, int position) {
                    // The shared chat record is removed for every type, then the type's own
                    // record; an unknown type loses only the shared record. The adapter row is
                    // removed by list position, not by id.
                    mPresenter.deleteChat(mUserEntity.getMobile(), chat.getUniqueId());
                    switch (chat.getType()){
                        case IChat.CHAT_TYPE_LOVE://爱心设备聊天列表
                            mPresenter.deleteLoveChat(mUserEntity.getMobile(), chat.getUniqueId());
                            break;
                        case IChat.CHAT_TYPE_FRIEND://好友聊天列表
                            mPresenter.deleteFriendChat(mUserEntity.getMobile(), chat.getUniqueId());
                            break;
                        case IChat.CHAT_TYPE_GROUP://群聊天列表
                            mPresenter.deleteGroupChat(mUserEntity.getMobile(), chat.getUniqueId());
                            break;
                        default:
                            break;
                    }
                    mAdapter.deleteOnceData(position);
                }
            });
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once. Refresh does not reload the list; it restarts the
                // XMPP connection for the user's jid.
                mSwipeRefreshLayout.setRefreshing(false);
                //登录xmpp
                XMPPManager.getInstance(mContext).restartConnectXmpp(mUserEntity.getJid());
            }
        });
    }

    private void dealBusData(){
        //接收RxBus事件
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        switch (events.getTag()){
                            // Each delete event removes the type's stored chat and the shared chat
                            // record, then removes the adapter row whose id matches the event
                            // content.
                            case "event_delete_friend":
                                String friendUid = (String)events.getContent();
                                mPresenter.deleteFriendChat(mUserEntity.getMobile(), friendUid);
                                mPresenter.deleteChat(mUserEntity.getMobile(), friendUid);
                                mAdapter.deleteOnceData(friendUid);
                                break;
                            case "delete_love_device":
                                String deviceId = (String)events.getContent();
                                mPresenter.deleteLoveChat(mUserEntity.getMobile(), deviceId);
                                mPresenter.deleteChat(mUserEntity.getMobile(), deviceId);
                                mAdapter.deleteOnceData(deviceId);
                                break;
                            case "delete_group":
                                String roomJid = (String)events.getContent();
                                mPresenter.deleteGroupChat(mUserEntity.getMobile(), roomJid);
                                mPresenter.deleteChat(mUserEntity.getMobile(), roomJid);
                                mAdapter.deleteOnceData(roomJid);
                                break;
                            // These two tags drop only the adapter row and leave the stored
                            // records untouched.
                            case "update_friend_page":
                                String friendJid = (String)events.getContent();
                                mAdapter.deleteOnceData(friendJid);
                                break;
                            case "update_group_page":
                                String deleteRoomId = (String)events.getContent();
                                mAdapter.deleteOnceData(deleteRoomId);
                                break;
                            // Both tags carry a ChangeMark that renames the matching row. The
                            // change_group_mark tag posted by the mark editor falls to default and
                            // is ignored.
                            case "change_mark":
                            case "change_group_nickname":
                                ChangeMark mark = (ChangeMark)events.getContent();//备注修改时的标签和内容
                                mAdapter.setOnceDataName(mark);
                                break;
                            case "save_chat_data":
                                // The Chat is passed to the adapter as it is; no stored record is
                                // written here.
                                Chat chat = (Chat)events.getContent();
                                mAdapter.setOnceData(chat);
                                break;
                            case "update_chat_count":
                                UpdateChatCount count = (UpdateChatCount)events.getContent();
                                updateCount(count);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Opens the detail screen for the chat's type, passing its id, mark and avatar. The host
     * activity must be a BaseActivity; a null chat or an unknown type does nothing.
     */
    private void itemClick(Chat chatDetail){
        if (chatDetail == null){
            return;
        }

        String uniqueId = chatDetail.getUniqueId();
        String mark = chatDetail.getMark();
        String avatar = chatDetail.getAvatar();

        switch (chatDetail.getType()){
            case IChat.CHAT_TYPE_FRIEND://好友聊天列表
                ((BaseActivity)_mActivity).start(FriendChatDetailFragment.newInstance(uniqueId, mark, avatar));
                break;
            case IChat.CHAT_TYPE_LOVE://爱心设备聊天列表
                ((BaseActivity)_mActivity).start(LoveChatDetailFragment.newInstance(uniqueId, mark, avatar));
                break;
            case IChat.CHAT_TYPE_GROUP://群聊天列表
                ((BaseActivity)_mActivity).start(GroupChatDetailFragment.newInstance(uniqueId, mark, avatar));
                break;
            default:
                break;
        }
    }

    /**
     * Updates the type's own record, then the shared chat record, then the adapter row with the
     * same unique id. An unknown type still updates the shared record and the row.
     */
    private void updateCount(UpdateChatCount count){
        switch (count.getChatType()){
            case IChat.CHAT_TYPE_LOVE://爱心设备聊天列表
                mPresenter.updateLoveChat(mUserEntity.getMobile(), count.getUniqueId());
                break;
            case IChat.CHAT_TYPE_FRIEND://好友聊天列表
                mPresenter.updateFriendChat(mUserEntity.getMobile(), count.getUniqueId());
                break;
            case IChat.CHAT_TYPE_GROUP://群聊天列表
                mPresenter.updateGroupChat(mUserEntity.getMobile(), count.getUniqueId());
                break;
            default:
                break;
        }
        mPresenter.updateChat(mUserEntity.getMobile(), count.getUniqueId());
        mAdapter.setOnceDataCount(count.getUniqueId());

    }

    @Override
    public void getChatListSuccess(List<Chat> chat) {
        // When Kits.Empty.check reports the list empty, the adapter keeps its current rows.
        if (Kits.Empty.check(chat)) return;

        // Sorts the passed list in place in descending time order by comparing the second item's
        // time to the first. For times 5 and 9, compare(5, 9) returns 9.compareTo(5) > 0, so the
        // chat at 9 comes first.
        Collections.sort(chat, new Comparator<Chat>() {
            @Override
            public int compare(Chat chat, Chat chat2) {
                return chat2.getTime().compareTo(chat.getTime());
            }
        });


        mAdapter.setNewData(chat);
    }

    @Override
    public boolean onBackPressedSupport() {
        // With more than one child back-stack entry, a child is popped; otherwise the parent
        // listener handles the press, and without a listener the activity finishes. Returning true
        // always consumes the back press.
        if (getChildFragmentManager().getBackStackEntryCount() > 1){
            popChild();
        } else if (mBackToFirstListener != null){
            mBackToFirstListener.onBackToFirstFragment();
        } else {
            _mActivity.finish();
        }

        return true;
    }
}
