/*
 * Shows the contact screen: a pull-to-refresh list of love-list entries and friends, under a
 * header with search, group chat and a new-friend summary. Each load goes through the presenter.
 * getFriendListSuccess rebuilds mCompanionList, saves a copy, sorts it and hands it to the
 * adapter. RxBus events either reload the list or start the incoming-request chain:
 * dealFriendRequest, then getRequestByJidSuccess, then getNewFriendListSuccess, which fills the
 * header and posts "new_friend_count". mLoginEntity is read in initData and used unchecked by the
 * callbacks, so it must be loaded before any of them run.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.framework.OnBackToFirstListener;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Contacts;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.presenter.FriendPresenter;
import com.draronex.app.antiloster.presenter.contract.FriendContract;
import com.draronex.app.antiloster.ui.adapter.FriendAdapter;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.ui.widgets.dialog.LoveListDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.PinyinComparator;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class FriendFragment extends BaseMvpFragment<FriendPresenter> implements
        FriendContract.IFriendListView {

    private TextView tvSearch;
    private TextView groupChat;
    private TextView tvNewFriend;//新的好友标签
    private LinearLayout llNewFriend;//新的好友汇总
    private FrameLayout flNewFriend;
    private View headView;
    private TextView newFriendName;
    private CircleImageView photo;
    /**
     * Set only when the parent fragment implements OnBackToFirstListener; when it stays null, a
     * back press at the root finishes the activity.
     */
    private OnBackToFirstListener mBackToFirstListener;
    private LoveListDialog mAddDialog;

    private TextView mNewFriendCount;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mLvFriend;

    /**
     * The same instance is cleared and refilled on every load, passed to the adapter, and searched
     * by jid in getRequestByJidSuccess.
     */
    private List<ICompanion> mCompanionList = new ArrayList<>();

    private FriendAdapter mAdapter;

    private LoginEntity mLoginEntity;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public FriendPresenter initPresenter() {
        return new FriendPresenter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_friend_refresh;
    }

    /**
     * Order matters: initListener attaches to views and the adapter that initView creates, and
     * initData sets mLoginEntity before any presenter callback can use it.
     */
    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // A null parent fails the instanceof test, so the listener simply stays unset.
        BaseFragment fragment = (BaseFragment) getParentFragment();
        if (fragment instanceof OnBackToFirstListener) {
            mBackToFirstListener = (OnBackToFirstListener) fragment;
        }
        initTitle();
        initView();
        initData();
        initListener();
        dealBusData();
    }

    private void initTitle() {
        ToolbarUtil util = new ToolbarUtil();
        util.setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleId(R.string.main_bottom_tx_friend)
                        .addOptionsButton(new OptionsButton() {
                                              @Override
                                              public void onClick(Context context, View v, String tag) {
                                                  showAddFriendDialog();
                                              }
                                          }.iconId(R.drawable.ic_add_friend)
                        )
                , false);
    }

    private void initView() {
        mLvFriend = find(R.id.lv_friend);
        mSwipeRefreshLayout = find(R.id.swipe_refresh_layout);
        // Inflated without a parent and added as a non-selectable header, so taps on it never
        // reach the item click listener.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_friend_head, null, false);
        mLvFriend.addHeaderView(headView, null, false);

        tvSearch = find(R.id.tv_search);
        groupChat = find(R.id.tv_group_chat);

        tvNewFriend = find(R.id.tv_new_friend);
        llNewFriend = find(R.id.ll_new_friend);
        flNewFriend = find(R.id.fl_new_friend);
        photo = find(R.id.iv_new_friend_photo);
        mNewFriendCount = find(R.id.tv_request_count);
        newFriendName = find(R.id.tv_new_friend_name);

        mAdapter = new FriendAdapter(mContext);
        mLvFriend.setAdapter(mAdapter);
    }

    private void initData() {
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        mPresenter.getFriendList();
    }

    private void initListener() {
        tvSearch.setOnClickListener(view -> ((BaseActivity) _mActivity).start(QueryFriendFragment.newInstance()));
        groupChat.setOnClickListener(view -> ((BaseActivity) _mActivity).start(GroupFragment.newInstance()));

        // Opens the request screen, switches the header back from the summary to the plain label,
        // and posts a count of 0 so subscribers clear their badge.
        flNewFriend.setOnClickListener(action -> {
            ((BaseActivity) _mActivity).start(NewFriendFragment.newInstance());
            tvNewFriend.setVisibility(View.VISIBLE);
            llNewFriend.setVisibility(View.GONE);
            RxBus.getDefault().post(new Events<Integer>("new_friend_count", 0));

        });

        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(item -> ((BaseActivity) _mActivity).start(FriendDetailFragment.newInstance(item)));
        }
        //快速刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getFriendList();
            }
        });
    }

    private void dealBusData() {
        // Only tags matched below act; anything else is ignored.
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // The first six tags fall through to "update_friend_page", so each of them
                        // triggers a full reload of the list.
                        switch (events.getTag()) {
                            case "event_new_friend": //收到新的好友请求
                                // This tag must carry a Presence; any other content would fail the
                                // cast.
                                Presence presence = (Presence) events.content;
                                dealFriendRequest(presence);
                                break;
                            case "delete_love_device":
                            case "event_delete_friend":
                            case "event_add_friend":
                            case "add_love_device":
                            case "change_love_phone":
                            case "change_mark":
                                //重新获取发送刷新好友
                            case "update_friend_page":
                                mPresenter.getFriendList();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 弹出添加好友框
     */
    private void showAddFriendDialog() {
        // The insertion index of each entry is the position the click handler switches on: 0 adds
        // a friend, 1 creates a group chat.
        List<LoveEntity> list = new ArrayList<>();
        list.add(0, new LoveEntity(getString(R.string.tx_insert_friend), true));
        list.add(1, new LoveEntity(getString(R.string.tx_insert_group_chat), true));

        // The toolbar's current height is passed to the dialog as its offset.
        int offset = find(R.id.toolbar).getHeight();
        mAddDialog = new LoveListDialog(mContext, offset, list, (position, entity) -> {
            switch (position) {
                case 0:
                    // 添加好友
                    ((BaseActivity) _mActivity).start(AddFriendFragment.newInstance());
                    break;
                case 1:
                    // 添加群聊
                    ((BaseActivity) _mActivity).start(AddGroupFragment.newInstance("create_member", null));
                    break;
            }
        });

        if (mAddDialog.isShowing()) {
            mAddDialog.dismiss();
        } else {
            mAddDialog.show();
        }
    }

    /**
     * Acts only on presences addressed to the logged-in user, comparing the full string form of
     * the recipient with getTiagseUid; others are only logged. An XMLException from reading the
     * addresses is printed and the presence is dropped.
     */
    private void dealFriendRequest(Presence presence) {
        try {
            String from = presence.getFrom().toString();
            String to = presence.getTo().toString();
            Logger.e("from : " + from + "\n to : " + to);
            if (to.equals(mLoginEntity.getTiagseUid())) {
                // Looks up a stored request keyed by the user's mobile and the sender jid; the
                // answer comes back in getRequestByJidSuccess together with that same sender.
                mPresenter.getRequestByJid(mLoginEntity.getUserEntity().getMobile(), from);
            }
        } catch (XMLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFriendListSuccess(BaseModel<Contacts> model) {
        // The refresh spinner is stopped first, so it also ends when the result is empty.
        mSwipeRefreshLayout.setRefreshing(false);
        // Clearing first means an empty or null result leaves the adapter with an empty list.
        mCompanionList.clear();
        // Love-list entries are added as they are. A friend is skipped only when nickname, mobile
        // and friendNick are all empty; one with just a mobile set is kept.
        if (!Kits.Empty.check(model) && !Kits.Empty.check(model.getResult())) {
            if (!Kits.Empty.check(model.getResult().getLoveList())) {
                mCompanionList.addAll(model.getResult().getLoveList());
            }
            if (!Kits.Empty.check(model.getResult().getFriendsList())) {
                for (Friend friend : model.getResult().getFriendsList()) {
                    if (TextUtils.isEmpty(friend.getNickname()) && TextUtils.isEmpty(friend.getMobile()) && TextUtils.isEmpty(friend.getFriendNick())) {
                        continue;
                    }
                    mCompanionList.add(friend);
                }
            }
        }

        // A copy is saved (off the main thread), so the stored order is server order: love devices
        // first, then friends, whatever the sort below and later loads do to the list.
        mPresenter.saveFriendData(mLoginEntity.getUserEntity().getMobile(), new ArrayList<>(mCompanionList));
        //根据a-z进行排序
        Collections.sort(mCompanionList, new PinyinComparator());
        // The list is stored unsorted and then shown sorted, so the saved order and the displayed
        // order differ.
        mAdapter.setNewData(mCompanionList);
    }

    /**
     * A nonzero code shows the server message and leaves the header as it was. An empty result
     * changes nothing. Otherwise the header shows the last entry and the count. For example, three
     * results show index 2, set the badge to "3" and post 3 on "new_friend_count".
     */
    @Override
    public void getNewFriendListSuccess(BaseModel<List<Friend>> model) {
        if (model.getCode() != 0) {
            ToastUtil.showDef(mContext, model.getMsg());
            return;
        }

        if (Kits.Empty.check(model.getResult())) {
            return;
        }
        tvNewFriend.setVisibility(View.GONE);
        llNewFriend.setVisibility(View.VISIBLE);
        int count = model.getResult().size();

        // The empty check above guarantees count is at least 1, so count - 1 is a valid index.
        Friend newFriend = model.getResult().get(count - 1);
        Logger.e("new friend info : \n " + newFriend.toString());
        Utils.showPhoto(mContext, photo, newFriend.getAvatar());
        Utils.showNickName(newFriend.getFriendNick(), newFriend.getNickname(), newFriend.getMobile(), newFriendName);
        RxBus.getDefault().post(new Events<Integer>("new_friend_count", count));
        mNewFriendCount.setText(String.valueOf(count));
    }

    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    /**
     * With no stored request, the sender is matched only against list items of TYPE_FRIEND_DEVICE,
     * since only those are cast to Friend. A match means the sender is already a friend, and
     * nothing more happens.
     */
    @Override
    public void getRequestByJidSuccess(Request request, String from) {
        if (request == null) {
            Friend friend = null;
            if (!Kits.Empty.check(mCompanionList)) {
                for (ICompanion item : mCompanionList) {
                    if (item.getFriendType() == ICompanion.TYPE_FRIEND_DEVICE) {
                        Friend f = (Friend) item;
                        if (!Kits.Empty.check(f.getJid()) && !Kits.Empty.check(from) && f.getJid().equals(from)) {
                            friend = f;
                            break;
                        }
                    }
                }
            }

            if (friend == null) {
                //对方不在好友列表中，本地也没有请求记录，作为新的好友请求保存并查询
                List<String> requestMsg = new ArrayList<>();
                Request newRequest = new Request();
                newRequest.setOwenMobile(mLoginEntity.getUserEntity().getMobile());
                newRequest.setSend(false);
                newRequest.setJid(from);

                mPresenter.addRequest(newRequest);

                // ArrayList.toString gives the bracketed form, so a sender "a@host" is sent to the
                // presenter as "[a@host]".
                requestMsg.add(from);
                mPresenter.getNewFriendList(requestMsg.toString());
            }
        } else {

            //自己发起的请求已被处理，删除本地请求记录并刷新好友
            if (request.isSend()) {
                // The stored record is removed before the list is reloaded, so a later presence
                // from the same jid finds no record.
                mPresenter.deleteRequest(request);
                mPresenter.getFriendList();

            } else {//对方发起的请求，查询新的好友信息
                List<String> requestMsg = new ArrayList<>();
                requestMsg.add(from);
                mPresenter.getNewFriendList(requestMsg.toString());
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // More than one child back-stack entry pops a child, otherwise the parent listener is
        // asked, otherwise the activity finishes; returning true always consumes the back press.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popChild();
        } else if (mBackToFirstListener != null) {
            mBackToFirstListener.onBackToFirstFragment();
        } else {
            _mActivity.finish();
        }

        return true;
    }
}
