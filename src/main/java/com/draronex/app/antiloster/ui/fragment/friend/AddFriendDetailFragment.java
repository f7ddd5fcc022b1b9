/*
 * Shows one found user's profile (avatar, name, signature and mobile) taken from a Parcelable
 * argument, and lets the signed-in account send that user a friend request over XMPP.
 * initEventAndData sets up the toolbar, binds the views, fills them, and only then attaches the
 * add-button listener. initData also asks the presenter whether this jid is already stored locally
 * as a friend. The reply arrives in getLocalFriendByJidSuccess, and the button reads it through
 * mLocalFriend. A successful request reported through addFriend shows a toast and leaves the page.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.presenter.AddFriendDetailPresenter;
import com.draronex.app.antiloster.presenter.contract.AddFriendDetailContract;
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

public class AddFriendDetailFragment extends BaseMvpFragment<AddFriendDetailPresenter> implements AddFriendDetailContract.IAddFriendDetailView {

    private CircleImageView mIvFriendHeader;
    private TextView mTvNickName;
    private TextView mTvSignature;
    private TextView mTvMobileValue;
    private TextView mBtnAdd;

    /**
     * User being shown, read from the "friend_data" argument; it stays null when there are no
     * arguments.
     */
    private Friend mFriend;
    /**
     * Set only by the presenter's lookup callback; when it is non-null, the button refuses to add
     * this user again.
     */
    private Friend mLocalFriend;
    private LoginEntity mLoginEntity;

    /**
     * Stores the friend under "friend_data", the same key that initData reads back.
     */
    public static AddFriendDetailFragment newInstance(Friend friend) {
        AddFriendDetailFragment fragment = new AddFriendDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("friend_data", friend);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AddFriendDetailPresenter initPresenter() {
        return new AddFriendDetailPresenter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_friend_detail;
    }

    /**
     * Order matters: initView must bind the views before initData writes into them and before
     * initListener attaches to mBtnAdd.
     */
    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
        initData();
        initListener();
    }

    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_friend_detail), false);
    }

    private void initView() {
        mIvFriendHeader = find(R.id.iv_friend_header);
        mTvNickName = find(R.id.tv_friend_name);
        mTvSignature = find(R.id.tv_friend_signature);
        mTvMobileValue = find(R.id.tv_mobile_value);
        mBtnAdd = find(R.id.btn_add);
    }

    private void initData() {
        if (getArguments() == null) {
            return;
        }
        mFriend = getArguments().getParcelable("friend_data");
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        if (mFriend != null) {
            Utils.showPhoto(mContext, mIvFriendHeader, mFriend.getAvatar());

            Utils.showNickName(mFriend.getFriendNick(),mFriend.getNickname(),mFriend.getMobile(),mTvNickName);

            mTvSignature.setText(mFriend.getSignature());
            mTvMobileValue.setText(Kits.Check.hidePhoneNum(mFriend.getMobile()));

            // The local lookup is keyed by the account's own mobile plus the shown jid; its answer
            // is delivered to getLocalFriendByJidSuccess.
            mPresenter.getLocalFriendByJid(mLoginEntity.getUserEntity().getMobile(), mFriend.getJid());
        }
    }

    private void initListener() {
        // The checks run in order (already a local friend, then adding oneself, then network), and
        // each failure shows its own message and stops.
        mBtnAdd.setOnClickListener(v -> {
            if (mLocalFriend != null) {
                ToastUtil.showDef(_mActivity, getString(R.string.tx_user_exist));
                return;
            }
            // Adding oneself is detected when the shown jid equals the account's getTiagseUid
            // value.
            if (mFriend.getJid().equals(mLoginEntity.getTiagseUid())) {
                ToastUtil.showDef(_mActivity, getString(R.string.tx_user_not_mime));
                return;
            }
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                String jid = mFriend.getJid();
                String userPhone = mLoginEntity.getUserEntity().getMobile();

                XMPPService xmppService = XMPPManager.getInstance(_mActivity).getXMPPService();
                // If the XMPP service or this account's Jaxmpp is missing or not connected, the
                // tap ends here with no message.
                Jaxmpp jaxmpp = xmppService == null ? null : xmppService.getJaxmpp(mLoginEntity.getTiagseUid());
                if (jaxmpp != null && jaxmpp.isConnected()) {
                    mPresenter.addFriend(userPhone, jid, jaxmpp);
                }
            } else {
                new NotNetworkDialog(mContext).show();
            }
        });
    }

    @Override
    public void getLocalFriendByJidSuccess(Friend friend) {
        mLocalFriend = friend;
    }

    @Override
    public void addFriend(Boolean success) {
        if (success) {
            ToastUtil.showDef(mContext, getString(R.string.tx_already_send));
            pop();
        } else {
            Logger.e("send add friend msg is failed !");
        }
    }
}
