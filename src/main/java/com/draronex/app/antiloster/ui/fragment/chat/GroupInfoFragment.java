/*
 * Shows a group chat's details page: the room's name, the current user's name within the group,
 * and a grid of people and devices, with actions to rename, add or remove members, and leave or
 * disband the group. On creation the fragment asks GroupInfoPresenter for the room by its jid. The
 * getGroupInfoSuccess callback stores the room, fills the labels and rebuilds the grid through
 * initGroupMember and loadAdapter. Grid taps and the delete button rely on mRoomEntity and
 * mUserEntity being set by that flow. RxBus events from other pages refresh labels, refetch the
 * room or close this page.
 */
package com.draronex.app.antiloster.ui.fragment.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.GroupInfoPresenter;
import com.draronex.app.antiloster.presenter.contract.GroupInfoContract;
import com.draronex.app.antiloster.ui.adapter.GroupInfoAdapter;
import com.draronex.app.antiloster.ui.fragment.friend.AddGroupFragment;
import com.draronex.app.antiloster.ui.widgets.dialog.OtherLoginDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.android.Jaxmpp;

public class GroupInfoFragment extends BaseMvpFragment<GroupInfoPresenter> implements GroupInfoContract.IGroupInfoView {
    /**
     * Backing list handed to the adapter; it holds real members first, then null placeholders for
     * the add/delete cells appended by loadAdapter.
     */
    private List<GroupMember> mGroupMemberList;
    private GridView mGridView;
    private GroupInfoAdapter mAdapter;

    private TextView mTvGroupName, mTvGroupMark;
    private LinearLayout mLlGroupName, mLlGroupMark;
    private TextView mBtnDeleteGroup;

    private UserEntity mUserEntity;
    private RoomEntity mRoomEntity;
    /**
     * Built lazily on the first delete tap and reused; onBackPressedSupport clears it so the next
     * tap builds a fresh dialog.
     */
    private OtherLoginDialog mDialog;
    /**
     * Room jid taken from the "unique_id" argument; it keys the presenter queries, the
     * nickname-event filter and the "delete_group" event.
     */
    private String mRoomJid;

    public static GroupInfoFragment newInstance(String jid) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        Bundle bundle = new Bundle();
        // initData reads this same "unique_id" key, defaulting to an empty string when absent.
        bundle.putString("unique_id", jid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public GroupInfoPresenter initPresenter() {
        return new GroupInfoPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // Views are bound before initData starts the room query, because the query's success
        // callback writes into them.
        initTitle();
        initView();
        initData();
        initListener();
        dealRxBus();
    }

    private void initTitle() {
        ToolbarUtil toolbarUtil = new ToolbarUtil();
        toolbarUtil.setToolBar(_mActivity, (Toolbar) find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(true)
                        .titleId(R.string.title_group_info), false);
    }

    private void initView() {
        mGridView = find(R.id.group_grid_view);
        mTvGroupName = find(R.id.tv_group_chat_name);
        mTvGroupMark = find(R.id.tv_group_chat_mark);
        mLlGroupName = find(R.id.ll_group_chat_name);
        mLlGroupMark = find(R.id.ll_group_chat_mark);
        mBtnDeleteGroup = find(R.id.btn_delete_group);

        mAdapter = new GroupInfoAdapter(mContext, false);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * With no arguments nothing is loaded, and mGroupMemberList stays unset.
     */
    private void initData() {
        if (getArguments() != null) {
            mRoomJid = getArguments().getString("unique_id", "");
            mGroupMemberList = new ArrayList<>();
            LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
            mUserEntity = loginEntity.getUserEntity();

            //查询群信息
            mPresenter.getGroupInfoByRoomId(mRoomJid);
        }
    }

    private void initListener() {
        mBtnDeleteGroup.setOnClickListener((v) -> {
            if (mDialog == null) {
                mDialog = new OtherLoginDialog(mContext, getString(R.string.hint_delete_group),
                        getString(R.string.tx_confirm), getString(R.string.tx_cancel), new OtherLoginDialog.OnCallback() {
                    @Override
                    public void againLogin() {
                        //确认删除
                        deleteGroup();
                    }

                    @Override
                    public void exit() {
                        //取消
                    }
                });
            }
            mDialog.show();
        });
        // Both rows open ChangeGroupMarkFragment with a mode string; mRoomEntity is passed as is,
        // so a tap before the room has loaded passes null.
        mLlGroupName.setOnClickListener((v) -> {
            ((BaseActivity) _mActivity).start(ChangeGroupMarkFragment.newInstance("user_nickname",
                    mRoomEntity));
        });

        mLlGroupMark.setOnClickListener((v) -> {
            ((BaseActivity) _mActivity).start(ChangeGroupMarkFragment.newInstance("user_hint",
                    mRoomEntity));
        });
        // Only the trailing placeholder cells react, and taps on member cells do nothing. Example
        // for an owner with 3 members: the data size is 5, position 3 opens add and position 4
        // opens delete. For a non-owner with 3 members, the size is 4 and only position 3 (add)
        // responds.
        mGridView.setOnItemClickListener((adapterView, view, position, l) -> {
            if ((mUserEntity == null) || (mRoomEntity == null)) {
                return;
            }
            if (mRoomEntity.getOwner().equals(mUserEntity.getJid())) {
                //是群主
                if (position == mAdapter.getData().size() - 1) {
                    //删除项
                    ((BaseActivity) _mActivity).start(AddGroupFragment.newInstance("delete_member", mRoomEntity));
                } else if (position == mAdapter.getData().size() - 2) {
                    //添加项
                    ((BaseActivity) _mActivity).start(AddGroupFragment.newInstance("add_member", mRoomEntity));
                }
            } else {
                //不是群主
                if (position == mAdapter.getData().size() - 1) {
                    //添加项
                    ((BaseActivity) _mActivity).start(AddGroupFragment.newInstance("add_member", mRoomEntity));
                }
            }
        });

    }

    private void dealRxBus() {
        // Bound from CREATE, the subscription ends when the page is destroyed. Events arriving
        // while this page is in the back stack still update its views.
        RxBus.getDefault()
                .toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Events are matched on their string tag; unknown tags fall through to
                        // default and are ignored.
                        switch (events.getTag()) {
                            case "change_group_mark":
                                // Unlike the nickname case, this update is not filtered by room,
                                // so any "change_group_mark" event sets this label.
                                mTvGroupMark.setText((String) events.getContent());
                                break;
                            case "change_group_nickname":
                                ChangeMark changeMark = (ChangeMark) events.getContent();
                                // The renamed room is matched against this page's jid, so renames
                                // of other groups leave the title alone.
                                if (changeMark.getUniqueId().equals(mRoomJid)) {
                                    mTvGroupName.setText(changeMark.getMark());
                                }
                                break;
                            case "add_and_delete_member":
                                //重新查询群信息
                                mPresenter.getGroupInfoByRoomId(mRoomJid);
                                break;
                            case "update_group_page":
                                pop();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 解散群
     */
    private void deleteGroup() {
        LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
        UserEntity userEntity = loginEntity.getUserEntity();
        // The XMPP session is looked up by the account's stored uid.
        Jaxmpp jaxmpp = XMPPManager.getInstance(_mActivity).getXMPPService().getJaxmpp(loginEntity.getTiagseUid());
        // The connection check comes before the owner check, so even leaving as a plain member
        // silently does nothing while offline.
        if ((jaxmpp == null) || !jaxmpp.isConnected()) {
            return;
        }
        if ((userEntity == null) || (mRoomEntity == null)) {
            return;
        }
        // The owner disbands through the XMPP session and gets a boolean answer in
        // destroyGroupSuccess; anyone else leaves through a presenter call keyed by jid and gets a
        // server result in deleteGroupSuccess.
        if (mRoomEntity.getOwner().equals(userEntity.getJid())) {
            //是群主，完全解散群
            mPresenter.destroyGroup(jaxmpp, mRoomEntity);
        } else {
            //不是群主，退出群
            mPresenter.deleteGroup(mRoomJid);
        }
    }

    /**
     * Rebuilds the grid from scratch: the list is cleared, users are added with member type 2,
     * then devices with member type 1, then placeholders are appended. It needs mRoomEntity and
     * mUserEntity, which getGroupInfoSuccess sets before calling it.
     */
    public void initGroupMember(List<UserEntity> userList, List<LoveDevice> loveDeviceList) {
        mGroupMemberList.clear();
        //初始化群成员
        for (UserEntity userEntity : userList) {
            GroupMember groupMember = new GroupMember();
            groupMember.setGroupId(mRoomEntity.getRoom());
            groupMember.setOwenMobile(mUserEntity.getMobile());
            groupMember.setJid(userEntity.getJid());
            groupMember.setNickname(userEntity.getNickname());
            groupMember.setAvatar(userEntity.getAvatar());
            groupMember.setUid(userEntity.getUid());
            groupMember.setMobile(userEntity.getMobile());
            // The group nickname, plain nickname and mobile are all handed to Utils.getName to
            // pick the label shown under the avatar.
            groupMember.setMark(Utils.getName(userEntity.getGroupUserNickname(), userEntity.getNickname(), userEntity.getMobile()));
            // Users have no device, so an empty id is stored instead of leaving the field unset.
            groupMember.setDeviceId("");
            groupMember.setMemberType(2);
            mGroupMemberList.add(groupMember);
        }
        //初始化亲友设备
        for (LoveDevice loveDevice : loveDeviceList) {
            GroupMember groupMember = new GroupMember();
            groupMember.setGroupId(mRoomEntity.getRoom());
            groupMember.setOwenMobile(mUserEntity.getMobile());
            groupMember.setJid(loveDevice.getJid());
            groupMember.setNickname(loveDevice.getNickName());
            groupMember.setAvatar(loveDevice.getHeadIcon());
            groupMember.setUid(loveDevice.getUid());
            groupMember.setMobile(loveDevice.getPhone());
            // Devices use their own mark, nickname and phone as the label candidates.
            groupMember.setMark(Utils.getName(loveDevice.getMark(), loveDevice.getNickName(), loveDevice.getPhone()));
            groupMember.setDeviceId(loveDevice.getDeviceId());
            groupMember.setMemberType(1);
            mGroupMemberList.add(groupMember);
        }
        loadAdapter();
    }

    /**
     * Appends the action cells the adapter draws after the members. The grid click listener finds
     * them by their distance from the end, so the counts here and there must match.
     */
    private void loadAdapter() {
        // Without a logged-in user the adapter is not updated, and the grid keeps its previous
        // contents.
        if (mUserEntity != null) {
            // The owner gets two cells (add, then delete) and everyone else gets one (add).
            if (mRoomEntity.getOwner().equals(mUserEntity.getJid())) {
                //是群主
                mGroupMemberList.add(null);
                mGroupMemberList.add(null);
                mAdapter.setOwner(true);
            } else {
                //不是群主
                mGroupMemberList.add(null);
                mAdapter.setOwner(false);
            }
            mAdapter.setNewData(mGroupMemberList);
        }
    }

    @Override
    public void getGroupInfoSuccess(BaseModel<RoomEntity> roomEntityBaseModel) {
        // A null result leaves the page as it was; no error is shown.
        if (roomEntityBaseModel.getResult() != null) {
            mRoomEntity = roomEntityBaseModel.getResult();
            // A missing or empty subject becomes "" so the title is cleared rather than left
            // stale.
            String roomName = TextUtils.isEmpty(roomEntityBaseModel.getResult().getSubject()) ? "" : roomEntityBaseModel.getResult().getSubject();
            mTvGroupName.setText(roomName);

            for (UserEntity member : mRoomEntity.getMembers()) {
                // Finds the current user's own entry to show their in-group name. If no entry
                // matches, the mark label keeps whatever text it had.
                if (member.getJid().equals(mUserEntity.getJid())) {
                    String mark = Utils.getName(member.getGroupUserNickname(), member.getNickname(), member.getMobile());
                    mTvGroupMark.setText(mark);
                }
            }
            //初始化适配器
            initGroupMember(roomEntityBaseModel.getResult().getMembers(), roomEntityBaseModel.getResult().getMtkMembers());
        }
    }

    @Override
    public void deleteGroupSuccess(BaseModel baseModel) {
        // A non-zero code means the server refused; its message is shown and the page stays open.
        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }
        // The local record is updated first, then the home list is told to drop the group, and
        // only then does the page close.
        mPresenter.updateDBData(mUserEntity.getMobile(), mRoomJid);
        //取消首页群信息列表
        RxBus.getDefault().post(new Events<>("delete_group", mRoomJid));
        pop();
    }

    @Override
    public void destroyGroupSuccess(boolean success) {
        if (success) {
            // Follows the same cleanup order as deleteGroupSuccess, but success here comes from
            // the XMPP destroy result instead of a server code.
            mPresenter.updateDBData(mUserEntity.getMobile(), mRoomJid);
            //取消首页群信息列表
            RxBus.getDefault().post(new Events<>("delete_group", mRoomJid));
            pop();
        } else {
            ToastUtil.showDef(mContext, getString(R.string.hint_delete_group_failed));
        }
    }

    @Override
    public void onFailed(String msg) {
        // Failures are only logged; the user sees no message.
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // An open delete dialog takes the back press first, so back closes it instead of leaving
        // the page.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_group_chat_info;
    }
}
