/*
 * Shows an incoming friend request and lets the user accept or reject it. newInstance packs the
 * Friend into the arguments under "friend_data", and initData reads it back, fills the views and
 * looks up the Jaxmpp connection for the logged-in account. Accepting goes through the presenter
 * over XMPP. On success passFriend asks the presenter to update the relation, and
 * updateRelationSuccess, on code 0, saves the friend locally, posts an "event_add_friend" bus
 * event and closes the screen. Rejecting closes the screen once the presenter reports success, and
 * failures are only logged.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.presenter.VerifyFriendPresenter;
import com.draronex.app.antiloster.presenter.contract.VerifyFriendContract;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.ui.widgets.dialog.NotNetworkDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.NetworkUtil;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.draronex.app.antiloster.xmpp.XMPPManager;

import org.tigase.messenger.phone.pro.service.XMPPService;

import tigase.jaxmpp.android.Jaxmpp;

public class VerifyFriendFragment extends BaseMvpFragment<VerifyFriendPresenter> implements VerifyFriendContract.IVerifyFriendView {

    private CircleImageView mIvFriendHeader;
    private TextView mTvNickName;
    private TextView mTvSignature;
    private TextView mTvMobileValue;
    private TextView mBtnPass;
    private TextView mBtnReject;

    private Friend mFriend;
    private LoginEntity mLoginEntity;
    /**
     * Stays null unless login data, an id from getTiagseUid and the XMPP service are all
     * available.
     */
    private Jaxmpp mJaxmpp;

    public static VerifyFriendFragment newInstance(Friend friend) {
        VerifyFriendFragment instance = new VerifyFriendFragment();
        Bundle bundle = new Bundle();
        // The key must match the one initData reads back.
        bundle.putParcelable("friend_data", friend);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_verify_friend;
    }

    @Override
    public VerifyFriendPresenter initPresenter() {
        return new VerifyFriendPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化toolbar
     */
    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_friend_detail), false);
    }

    private void initView() {
        mIvFriendHeader = find(R.id.iv_friend_header);
        mTvNickName = find(R.id.tv_friend_name);
        mTvSignature = find(R.id.tv_friend_signature);
        mTvMobileValue = find(R.id.tv_mobile_value);
        mBtnPass = find(R.id.btn_pass);
        mBtnReject = find(R.id.btn_reject);
    }

    private void initData() {
        // Without arguments nothing is loaded, and the fields used by the button handlers stay
        // null.
        if (getArguments() == null)
            return;

        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        XMPPService xmppService = XMPPManager.getInstance(_mActivity).getXMPPService();

        // If any of these three checks fails, mJaxmpp stays null and both buttons do nothing after
        // the network check.
        if (mLoginEntity != null && !TextUtils.isEmpty(mLoginEntity.getTiagseUid()) && xmppService != null) {
            mJaxmpp = xmppService.getJaxmpp(mLoginEntity.getTiagseUid());
        }

        mFriend = getArguments().getParcelable("friend_data");
        if (mFriend != null) {
            // Puts the logged-in user's mobile on the friend through setOwenMobile, so the same
            // object later passed to addLocalFriend carries it.
            mFriend.setOwenMobile(mLoginEntity.getUserEntity().getMobile());

            Utils.showPhoto(mContext, mIvFriendHeader, mFriend.getAvatar());
            // showNickName receives the masked number from hidePhoneNum together with both
            // nicknames, while the mobile field below shows the number unmasked.
            String mobileStr = Kits.Check.hidePhoneNum(mFriend.getMobile());
            Utils.showNickName(mFriend.getFriendNick(), mFriend.getNickname(), mobileStr, mTvNickName);

            mTvSignature.setText(mFriend.getSignature());
            mTvMobileValue.setText(mFriend.getMobile());
        }
    }

    private void initListener() {
        mBtnPass.setOnClickListener(view -> {
            // With no network, a dialog is shown and the request is not sent.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                new NotNetworkDialog(mContext).show();
                return;
            }
            // When the XMPP connection is missing or not connected, the tap is ignored without
            // feedback.
            if (mJaxmpp != null && mJaxmpp.isConnected()) {
                String ownMobile = mLoginEntity.getUserEntity().getMobile();
                mPresenter.passFriend(ownMobile, mFriend.getJid(), mJaxmpp);
            }
        });
        // Follows the same network and connection checks as accept, but calls rejectFriend.
        mBtnReject.setOnClickListener(view -> {
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                new NotNetworkDialog(mContext).show();
                return;
            }
            if (mJaxmpp != null && mJaxmpp.isConnected()) {
                String ownMobile = mLoginEntity.getUserEntity().getMobile();
                mPresenter.rejectFriend(ownMobile, mFriend.getJid(), mJaxmpp);
            }
        });
    }

    /**
     * 通过同意加好友请求，通知服务器添加好友后回调
     */
    @Override
    public void updateRelationSuccess(BaseModel data) {
        // A non-zero code shows the server message and keeps the screen open, so nothing is saved
        // locally.
        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }
        mPresenter.addLocalFriend(mFriend);
        ToastUtil.showDef(_mActivity, getString(R.string.tx_add_friend_success));
        // The event carries an empty payload. Subscribers only learn that a friend was added.
        RxBus.getDefault().post(new Events<>("event_add_friend", ""));
        pop();
    }

    @Override
    public void passFriend(Boolean isOk, String friendJid) {
        if (isOk) {
            // The server relation update happens only after the XMPP accept succeeds, and its
            // result comes back through updateRelationSuccess.
            mPresenter.updateFriendRelation(friendJid, "1");
        }
    }

    @Override
    public void rejectFriend(Boolean isOk) {
        // When the rejection fails, the screen stays open so the user can try again.
        if (isOk) {
            pop();
        }
    }

    @Override
    public void onFailed(String error) {
        // Errors are logged only and the user sees no message.
        Logger.e(error);
    }
}
