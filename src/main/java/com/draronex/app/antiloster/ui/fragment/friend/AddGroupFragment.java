/*
 * Runs a contact picker for three group operations, chosen by the "operate_type" argument:
 * "create_member", "add_member" or "delete_member". For create and add, the presenter loads the
 * local friends asynchronously into getLocalFriendSuccess. For delete, the list is built at once
 * from the room's members. Either way the list is sorted into mData, which AddGroupAdapter
 * displays, so adapter positions index mData. The toolbar confirm button runs next(), which turns
 * the selected positions into mSelectorList and dispatches on the operation. Presenter callbacks
 * then chain the steps: createGroupSuccess runs addMember, and addMemberSuccess or
 * deleteMemberSuccess updates local storage and leaves the screen.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.AddGroupPresenter;
import com.draronex.app.antiloster.presenter.contract.AddGroupContract;
import com.draronex.app.antiloster.ui.adapter.AddGroupAdapter;
import com.draronex.app.antiloster.ui.fragment.chat.GroupChatDetailFragment;
import com.draronex.app.antiloster.ui.widgets.dialog.NotNetworkDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.NetworkUtil;
import com.draronex.app.antiloster.utils.PinyinComparator;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.draronex.app.antiloster.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tigase.messenger.phone.pro.service.XMPPService;

import tigase.jaxmpp.android.Jaxmpp;

/**
 * 选择群成员（创建群、添加成员、删除成员）
 */

public class AddGroupFragment extends BaseMvpFragment<AddGroupPresenter> implements AddGroupContract.IAddGroupView {

    /**
     * XMPP connection for the signed-in account, looked up once in initData. It stays null when
     * login data, the tiagse uid or the XMPP service is missing, and it is passed to the presenter
     * as it is.
     */
    private Jaxmpp mJaxmpp;

    private ListView mListView;
    private AddGroupAdapter mAdapter;
    /**
     * Companions picked at confirm time, rebuilt on each next() call. After a create, the current
     * user is inserted at index 0.
     */
    private List<ICompanion> mSelectorList;
    /**
     * Displayed list in sorted order; the keys of the adapter's selection map are indexes into it.
     */
    private List<ICompanion> mData;

    /**
     * Holds one of "create_member", "add_member" or "delete_member"; every switch and comparison
     * in this class tests these strings.
     */
    private String operateType;
    private RoomEntity mRoomEntity;
    private LoginEntity mLoginEntity;

    /**
     * The argument keys here must match the ones initData reads.
     */
    public static AddGroupFragment newInstance(String operateType, RoomEntity entity) {
        AddGroupFragment fragment = new AddGroupFragment();
        Bundle args = new Bundle();
        args.putString("operate_type", operateType);
        args.putParcelable("group_data", entity);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AddGroupPresenter initPresenter() {
        return new AddGroupPresenter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_friend;
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {

        initTitle();
        initView();
        initData();
    }

    private void initTitle() {
        int color = ContextCompat.getColor(mContext, R.color.clr_white);
        String strCancel = mContext.getString(R.string.tx_cancel);
        String strConfirm = mContext.getString(R.string.tx_confirm);
        // There is no navigate arrow; instead a white cancel button pops the fragment, and a white
        // confirm button on the right runs next().
        new ToolbarUtil().setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(false)
                .titleId(R.string.tx_select_friend)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View view, String content) {
                        pop();
                    }
                }.navigateColor(color).navigateString(strCancel))
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View view, String content) {
                        next();
                    }
                }.rightColor(color).rightString(strConfirm)), false);
    }

    private void initView() {
        mListView = find(R.id.lv_friend);
        mAdapter = new AddGroupAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        XMPPService xmppService = XMPPManager.getInstance(_mActivity).getXMPPService();

        if (mLoginEntity != null
                && !TextUtils.isEmpty(mLoginEntity.getTiagseUid())
                && xmppService != null) {
            mJaxmpp = xmppService.getJaxmpp(mLoginEntity.getTiagseUid());
        }

        if (getArguments() != null) {
            operateType = getArguments().getString("operate_type");
            mRoomEntity = getArguments().getParcelable("group_data");
        }

        // Both lists are created before any load starts, so the callbacks and next() can fill
        // them.
        mSelectorList = new ArrayList<>();
        mData = new ArrayList<>();

        // Create and add both start an asynchronous load of local friends keyed by the account's
        // own mobile; delete fills the list at once.
        switch (operateType) {
            case "create_member":
                mPresenter.getLocalFriendList(mLoginEntity.getUserEntity().getMobile());
                break;

            case "add_member":
                mPresenter.getLocalFriendList(mLoginEntity.getUserEntity().getMobile());
                break;

            case "delete_member":

                setDeleteData();
                break;

            default:
                break;
        }
    }

    private void next() {
        // Without a network, only a NotNetworkDialog is shown and the selection is left untouched.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mSelectorList.clear();
            // Each key in the adapter's selection map is a position in mData. For example, keys 0
            // and 3 put mData[0] and mData[3] into mSelectorList.
            Map<Integer, Boolean> selectData = mAdapter.getSelectList();
            if (selectData != null && selectData.size() > 0) {
                for (Map.Entry<Integer, Boolean> entry : selectData.entrySet()) {
                    mSelectorList.add(mData.get(entry.getKey()));
                }
            }
            switch (operateType) {
                case "create_member":
                    createGroup();          //创建群
                    break;

                case "add_member":
                    addMember();
                    break;

                case "delete_member":
                    deleteMember();
                    break;

                default:
                    break;
            }
        } else {
            new NotNetworkDialog(mContext).show();
        }
    }

    /**
     * Needs login data, a room and a non-empty tiagse uid, and otherwise returns with an empty
     * list. It starts from the room's device members, then adds every human member except the
     * current user, so the user cannot pick themself for removal.
     */
    private void setDeleteData() {

        if (mLoginEntity == null
                || mRoomEntity == null
                || Kits.Empty.check(mLoginEntity.getTiagseUid())) {
            return;
        }

        List<ICompanion> datas = new ArrayList<>(mRoomEntity.getMtkMembers());
        for (UserEntity entity : mRoomEntity.getMembers()) {
            if (!entity.getJid().equals(mLoginEntity.getTiagseUid())) {
                Friend friend = new Friend();

                //设置类型为好友
                friend.setIsLove(0);
                // The display name comes from Utils.getName, given the group nickname, the
                // nickname and the mobile.
                friend.setFriendNick(Utils.getName(entity.getGroupUserNickname(), entity.getNickname(), entity.getMobile()));
                friend.setFriendUid(entity.getUid());
                friend.setMobile(entity.getMobile());
                friend.setAvatar(entity.getAvatar());
                friend.setNickname(entity.getNickname());
                friend.setJid(entity.getJid());
                friend.setSignature(entity.getSignature());
                datas.add(friend);
                Logger.e(friend.toString() + "\n sortLetter" + friend.getSortLetter());
            }
        }
        mData.clear();
        mData.addAll(datas);
        // Sorted before it reaches the adapter, so that displayed positions and mData indexes line
        // up.
        Collections.sort(mData, new PinyinComparator());

        mAdapter.setNewData(mData);
    }

    /**
     * 创建群组
     */
    private void createGroup() {
        // A new group needs at least two picked contacts; with zero or one picked,
        // hint_select_contract_two is shown.
        if (mSelectorList == null || mSelectorList.size() < 2) {
            ToastUtil.showDef(mContext, getString(R.string.hint_select_contract_two));
            return;
        }
        Logger.e(mSelectorList.toString());

        if (mLoginEntity != null) {
            // The room name and secret are generated fresh for each attempt; the result comes back
            // in createGroupSuccess.
            mPresenter.createGroup(mLoginEntity, mJaxmpp, mSelectorList, randomRoomName(), randomSecret());
        }
    }

    /**
     * 添加成员
     */
    private void addMember() {

        // Adding needs at least one picked contact.
        if (Kits.Empty.check(mSelectorList)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_select_contract_one));
            return;
        }
        Logger.e(mSelectorList.toString());
        if (mRoomEntity != null) {
            // The room entity is passed along so that addMemberSuccess receives it back.
            mPresenter.addMember(mRoomEntity.getRoom(), mJaxmpp, mSelectorList, mRoomEntity);
        }
    }

    /**
     * 删除成员
     */
    private void deleteMember() {

        // Deleting needs at least one picked contact; the login and room checks after it fail
        // silently.
        if (Kits.Empty.check(mSelectorList)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_select_contract_one));
            return;
        }
        if (mLoginEntity == null
                || mRoomEntity == null
                || TextUtils.isEmpty(mLoginEntity.getTiagseUid())) {
            return;
        }
        mPresenter.deleteMember(mJaxmpp, mLoginEntity.getTiagseUid(), mRoomEntity.getRoom(), mSelectorList);
    }

    /**
     * 随机房间名
     */
    private String randomRoomName() {
        // Five random segments of 8, 4, 4, 4 and 12 characters joined by "-", making 36 characters
        // in all.
        return Kits.Random.getRandomNumberAndLowerLetters(8) +
                "-" +
                Kits.Random.getRandomNumberAndLowerLetters(4) +
                "-" +
                Kits.Random.getRandomNumberAndLowerLetters(4) +
                "-" +
                Kits.Random.getRandomNumberAndLowerLetters(4) +
                "-" +
                Kits.Random.getRandomNumberAndLowerLetters(12);
    }

    /**
     * 随机secret
     */
    private String randomSecret() {
        // Same 8-4-4-4-12 shape as randomRoomName, but built with
        // getRandomNumberAndCapitalLetters.
        return Kits.Random.getRandomNumberAndCapitalLetters(8) +
                "-" +
                Kits.Random.getRandomNumberAndCapitalLetters(4) +
                "-" +
                Kits.Random.getRandomNumberAndCapitalLetters(4) +
                "-" +
                Kits.Random.getRandomNumberAndCapitalLetters(4) +
                "-" +
                Kits.Random.getRandomNumberAndCapitalLetters(12);
    }

    @Override
    public void getLocalFriendSuccess(List<ICompanion> iCompanions) {

        // An empty or null result leaves the current list and adapter unchanged.
        if (Kits.Empty.check(iCompanions)) {
            return;
        }

        if ("create_member".equals(operateType)) {
            mData.clear();
            mData.addAll(iCompanions);
            Collections.sort(mData, new PinyinComparator());

            mAdapter.setNewData(mData);
        } else if ("add_member".equals(operateType)) {
            // Drops companions that are already in the room: Friend items whose jid matches a
            // member, and LoveDevice items whose jid matches a device member. The removal goes
            // through the iterator because the list is being walked, and each cast follows from
            // the getFriendType check above it.
            for (Iterator<ICompanion> iter = iCompanions.iterator(); iter.hasNext(); ) {
                ICompanion item = iter.next();

                //删除已是群成员
                if (item.getFriendType() == ICompanion.TYPE_FRIEND_DEVICE) {
                    Friend friend = (Friend) item;
                    for (UserEntity entity : mRoomEntity.getMembers()) {
                        if (entity.getJid().equals(friend.getJid())) {
                            iter.remove();
                        }
                    }
                }

                //删除已是群成员
                if (item.getFriendType() == ICompanion.TYPE_LOVE_DEVICE) {
                    LoveDevice device = (LoveDevice) item;
                    for (LoveDevice mtkMember : mRoomEntity.getMtkMembers()) {
                        if (mtkMember.getJid().equals(device.getJid())) {
                            iter.remove();
                        }
                    }
                }
            }
            // The filtered list is copied, sorted and shown in the same way as for create.
            mData.clear();
            mData.addAll(iCompanions);
            Collections.sort(mData, new PinyinComparator());

            mAdapter.setNewData(mData);
        }

    }

    /**
     * When creation fails nothing happens and no message is shown. On success, the same selection
     * is invited into the new room, and the reply reaches addMemberSuccess while operateType is
     * still "create_member".
     */
    @Override
    public void createGroupSuccess(boolean createSuccess, RoomEntity entity) {

        if (createSuccess) {
            mPresenter.addMember(entity.getRoom(), mJaxmpp, mSelectorList, entity);
        }
    }

    @Override
    public void addMemberSuccess(BaseModel baseModel, RoomEntity entity) {

        // A non-zero code shows the server message and skips all local changes.
        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }
        // The add path stores the picked members locally, announces the change with an
        // "add_and_delete_member" RxBus event, and closes.
        if ("add_member".equals(operateType)) {

            if (mRoomEntity != null) {
                mPresenter.addDBMember(mLoginEntity.getUserEntity().getMobile(), mRoomEntity.getRoom(), mSelectorList);
            }
            //发送rxBus
            RxBus.getDefault().post(new Events<>("add_and_delete_member", ""));
            pop();
        } else if ("create_member".equals(operateType)) {

            //将自己添加到群成员
            UserEntity userEntity = mLoginEntity.getUserEntity();
            Friend friend = new Friend();
            friend.setJid(userEntity.getJid());
            friend.setFriendNick("");
            friend.setNickname(userEntity.getNickname());
            friend.setFriendUid(userEntity.getUid());
            friend.setAvatar(userEntity.getAvatar());
            friend.setMobile(userEntity.getMobile());
            friend.setOwenMobile(userEntity.getMobile());
            mSelectorList.add(0,friend);

            mPresenter.addDBGroup(mLoginEntity.getUserEntity().getMobile(), entity, mSelectorList);
            mPresenter.addDBMember(mLoginEntity.getUserEntity().getMobile(), entity.getRoom(), mSelectorList);
            startWithPop(GroupChatDetailFragment.newInstance(entity.getRoom(), entity.getSubject(), ""));
        }
    }

    @Override
    public void deleteMemberSuccess(boolean deleteSuccess) {
        if (deleteSuccess) {
            if (mRoomEntity != null) {
                mPresenter.deleteDBMember(mLoginEntity.getUserEntity().getMobile(), mRoomEntity.getRoom(), mSelectorList);
            }
            //发送rxBus
            RxBus.getDefault().post(new Events<>("add_and_delete_member", ""));
            pop();
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        //请求失败
        Logger.e(errorMsg);
    }
}
