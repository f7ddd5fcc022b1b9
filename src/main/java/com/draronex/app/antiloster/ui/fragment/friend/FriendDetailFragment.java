/*
 * Shows the detail page for one companion passed in as a parcelable argument, either a love device
 * or a friend, and shows or hides controls to suit that type. initEventAndData binds views before
 * data and listeners, because both of those use the fields that initView fills. Taps go to
 * FriendDetailPresenter, which answers through the contract callbacks further down; those show
 * toasts, open the share popup, post RxBus events and pop this page. Edits made on
 * ChangeMarkFragment come back over RxBus and refresh the labels. companion, mLoginEntity and the
 * two lazily built dialogs are state shared by all these handlers.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.ShareEntity;
import com.draronex.app.antiloster.presenter.FriendDetailPresenter;
import com.draronex.app.antiloster.presenter.contract.FriendDetailContract;
import com.draronex.app.antiloster.ui.fragment.chat.FriendChatDetailFragment;
import com.draronex.app.antiloster.ui.fragment.chat.LoveChatDetailFragment;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.ui.widgets.dialog.ChangeVolumeDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.CommonDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.ShareLovePopupWindow;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ShareUtil;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;

public class FriendDetailFragment extends BaseMvpFragment<FriendDetailPresenter> implements FriendDetailContract.IFriendDetailView{

    private LinearLayout mLlSetMark;
    /**
     * Set only in initData from the "companion" argument; when it is absent this stays null and
     * most handlers return early.
     */
    private ICompanion companion;
    private TextView mBtnSendMsg;
    private TextView mBtnChangeVolume;
    private TextView mBtnAddPhone;
    private TextView mBtnChangeNickname;
    private CircleImageView mIvFriendHeader;
    private TextView mTvNickName;
    private TextView mTvMark;
    private TextView mTvSignature;
    private RelativeLayout mRlFriendMobile;
    private TextView mTvFriendMobile;
    /**
     * Built on the first tap of the delete button and reused afterwards, so its message is fixed
     * by the companion type at that moment.
     */
    private CommonDialog mCommonDialog;
    /**
     * Read in initData only once a companion exists; the delete paths use it for the user's mobile
     * and the XMPP uid.
     */
    private LoginEntity mLoginEntity;
    private RelativeLayout mRlDeviceMobile;
    private TextView mTvDeviceMobile;
    private LinearLayout mLlShare;
    /**
     * Built on the first successful share; the click handlers check it so that a tap while it is
     * open only closes it instead of acting.
     */
    private ShareLovePopupWindow mShareLovePopupWindow;

    /**
     * The argument is cast to Parcelable, so an ICompanion implementation that is not Parcelable
     * fails here with ClassCastException; the "companion" key must match the one read in initData.
     */
    public static FriendDetailFragment newInstance(ICompanion person){
        FriendDetailFragment fragment = new FriendDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("companion", (Parcelable) person);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public FriendDetailPresenter initPresenter() {
        return new FriendDetailPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // initView must run before initData and initListener, which dereference the view fields it
        // assigns.
        initTitle();
        initView();
        initData();
        initListener();
        dealRxBus();
    }

    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity,
                (Toolbar) find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(true)
                        .titleId(R.string.tx_friend_detail)
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View v, String label) {
                                showDeleteCompanionDialog();
                            }
                        }.iconId(R.drawable.ic_delete)),
                false);
    }

    private void initView() {
        mLlSetMark = (LinearLayout) find(R.id.ll_set_mark);
        mBtnSendMsg = (TextView) find(R.id.btn_send_msg);
        mBtnChangeVolume = (TextView) find(R.id.btn_change_volume);
        mBtnAddPhone = (TextView) find(R.id.btn_add_phone);
        mBtnChangeNickname = (TextView) find(R.id.btn_change_nickname);
        mIvFriendHeader = (CircleImageView) find(R.id.iv_friend_header);
        mTvNickName = (TextView) find(R.id.tv_friend_name);
        mTvMark = (TextView) find(R.id.tv_friend_mark);
        mTvSignature = (TextView) find(R.id.tv_friend_signature);
        mTvFriendMobile = (TextView) find(R.id.tv_friend_mobile);
        mTvDeviceMobile = (TextView) find(R.id.tv_device_mobile);
        mLlShare = (LinearLayout) find(R.id.ll_share);
        mRlFriendMobile = (RelativeLayout) find(R.id.rl_friend_mobile);
        mRlDeviceMobile = (RelativeLayout) find(R.id.rl_device_mobile);
    }

    private void initData() {
        if(getArguments() != null){
            companion = getArguments().getParcelable("companion");
        }

        // Without a companion the views keep their layout defaults and mLoginEntity stays null.
        if(companion == null) return;

        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        // Any other type leaves every control in its layout state.
        switch (companion.getFriendType()){
            case ICompanion.TYPE_LOVE_DEVICE:
                showLoveDeviceData((LoveDevice) companion);
                break;
            case ICompanion.TYPE_FRIEND_DEVICE:
                showFriendData((Friend) companion);
                break;
            default:
        }
    }

    private void initListener() {
        // The "change_mark" tag given to ChangeMarkFragment is the same one dealRxBus matches to
        // update mTvMark.
        mLlSetMark.setOnClickListener(v -> {
            if(mShareLovePopupWindow != null && mShareLovePopupWindow.isShowing() ){
                mShareLovePopupWindow.dismiss();
                return;
            }

            if(companion == null) return;
            ((BaseActivity)_mActivity).start(ChangeMarkFragment.newInstance("change_mark",companion));
        });

        // Opens the same editor with the "change_love_phone" tag, whose result dealRxBus writes to
        // mTvDeviceMobile.
        mRlDeviceMobile.setOnClickListener(v -> {
            if(mShareLovePopupWindow != null && mShareLovePopupWindow.isShowing() ){
                mShareLovePopupWindow.dismiss();
                return;
            }

            if(companion == null) return;
            ((BaseActivity)_mActivity).start(ChangeMarkFragment.newInstance("change_love_phone",companion));
        });

        mLlShare.setOnClickListener(v -> {
            if(mShareLovePopupWindow != null && mShareLovePopupWindow.isShowing() ){
                mShareLovePopupWindow.dismiss();
                return;
            }

            // Sharing is only for love devices; the presenter's answer arrives in
            // shareLoveSuccess, which opens the popup.
            if(companion == null || companion.getFriendType() != ICompanion.TYPE_LOVE_DEVICE) return;
            mPresenter.shareLove(((LoveDevice)companion).getDeviceId());
        });

        mBtnSendMsg.setOnClickListener(v -> sendMsg());

        // The dialog opens with 0 as its initial value and confirm hands back the chosen id. The
        // button is visible only after showLoveDeviceData, which is why companion is cast to
        // LoveDevice.
        mBtnChangeVolume.setOnClickListener(v -> new ChangeVolumeDialog(mContext, 0, new ChangeVolumeDialog.OnCallback() {
            @Override
            public void confirm(int id) {
                LoveDevice loveDevice = (LoveDevice) companion;
                mPresenter.changeLoveVolume(loveDevice.getDeviceId(),id);
            }
        }).show());

        // Like the volume button, this is shown only for love devices, so the LoveDevice cast
        // follows from showLoveDeviceData.
        mBtnAddPhone.setOnClickListener(v -> ((BaseActivity)_mActivity).start(AddPhoneFragment.newInstance((LoveDevice) companion)));

        mBtnChangeNickname.setOnClickListener(v -> ((BaseActivity)_mActivity).start(ChangeMarkFragment.newInstance("change_love_nickname",companion)));
    }

    private void dealRxBus() {
        // Events are received until the fragment is destroyed (CREATE binds until DESTROY), so
        // updates posted while a child page such as ChangeMarkFragment is on top still reach these
        // views.
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Content type depends on the tag: a ChangeMark for "change_mark" and a
                        // raw phone String for "change_love_phone", masked before display as in
                        // the show methods.
                        String tag = events.getTag();
                        switch (tag){
                            case "change_mark":
                                ChangeMark content = (ChangeMark) events.getContent();
                                mTvMark.setText(content.getMark());
                                break;
                            case "change_love_phone":
                                String phone = Kits.Check.hidePhoneNum((String) events.getContent());
                                mTvDeviceMobile.setText(phone);
                                break;
                            default:
                        }
                    }
                });
    }

    /**
     * 处理好友数据
     * @param friend 好友
     */
    private void showFriendData(Friend friend) {
        // Hides every device-only control and shows the friend's mobile row; showLoveDeviceData
        // sets the same six views the opposite way.
        mBtnChangeVolume.setVisibility(View.GONE);
        mBtnAddPhone.setVisibility(View.GONE);
        mBtnChangeNickname.setVisibility(View.GONE);
        mLlShare.setVisibility(View.GONE);
        mRlDeviceMobile.setVisibility(View.GONE);
        mRlFriendMobile.setVisibility(View.VISIBLE);

        Utils.showPhoto(mContext,mIvFriendHeader,friend.getAvatar());
        mTvMark.setText(friend.getFriendNick());
        mTvNickName.setText(Utils.getName(friend.getNickname(),friend.getMobile(),""));
        mTvSignature.setText(friend.getSignature());
        // The mobile is masked with Kits.Check.hidePhoneNum rather than shown in full.
        mTvFriendMobile.setText(Kits.Check.hidePhoneNum(friend.getMobile()));
    }

    /**
     * 处理爱心物品数据
     * @param loveDevice 爱心物品实体
     */
    private void showLoveDeviceData(LoveDevice loveDevice) {
        mBtnChangeVolume.setVisibility(View.VISIBLE);
        mBtnAddPhone.setVisibility(View.VISIBLE);
        mBtnChangeNickname.setVisibility(View.VISIBLE);
        mLlShare.setVisibility(View.VISIBLE);
        mRlDeviceMobile.setVisibility(View.VISIBLE);
        mRlFriendMobile.setVisibility(View.GONE);

        Utils.showPhoto(mIvFriendHeader,loveDevice.getHeadIcon());
        mTvMark.setText(loveDevice.getMark());
        mTvNickName.setText(Utils.getName(loveDevice.getNickName(),loveDevice.getPhone(),""));
        // Cleared explicitly because a love device has no signature field to show.
        mTvSignature.setText("");
        mTvDeviceMobile.setText(Kits.Check.hidePhoneNum(loveDevice.getPhone()));
    }

    /**
     * 删除好友或者爱心物品
     */
    private void deleteFriend() {
        // Love devices are deleted through the presenter alone; friends also need a live XMPP
        // session, and their removal continues through the deleteFriend callback, then
        // updateFriendRelation, then updateRelationSuccess.
        if(companion == null) return;
        Jaxmpp jaxmpp;
        String jid;
        switch (companion.getFriendType()){
            case ICompanion.TYPE_LOVE_DEVICE:
                mPresenter.deleteLoveDevice(((LoveDevice)companion).getDeviceId());
                break;
            case ICompanion.TYPE_FRIEND_DEVICE:
                Friend friend = (Friend) companion;
                jid = Kits.Empty.check(friend.getJid()) ? (friend.getFriendUid() + "@im.vendor.example") : friend.getJid();

                BareJID friendJid = BareJID.bareJIDInstance(jid);
                // The session is looked up by the logged-in user's Tigase uid from mLoginEntity.
                jaxmpp = XMPPManager.getInstance(_mActivity).getXMPPService().getJaxmpp(mLoginEntity.getTiagseUid());
                // Without a connected session the delete stops here with no message to the user.
                if(jaxmpp == null || !jaxmpp.isConnected()) return;
                mPresenter.deleteFriend(mLoginEntity.getUserEntity().getMobile(),friendJid,jaxmpp);
                break;
            default:
        }
    }

    /**
     * 跳转到聊天界面
     */
    private void sendMsg() {
        if(companion == null) return;

        //获取抬头
        String nickname = mTvMark.getText().toString();
        // Falls back to the nickname label when the mark is empty, so the chat title matches what
        // this page shows, including a mark updated over RxBus.
        if(TextUtils.isEmpty(nickname)) nickname = mTvNickName.getText().toString();
        switch (companion.getFriendType()){
            case ICompanion.TYPE_LOVE_DEVICE:
                LoveDevice loveDevice = (LoveDevice) companion;
                String deviceId = loveDevice.getDeviceId();
                String url = loveDevice.getHeadIcon();
                ((BaseActivity)_mActivity).start(LoveChatDetailFragment.newInstance(deviceId,nickname,url));
                break;
            case ICompanion.TYPE_FRIEND_DEVICE:
                Friend friend = (Friend) companion;
                // An empty stored JID falls back to the uid's JID, as in deleteFriend.
                String friendJid = Kits.Empty.check(friend.getJid()) ? (friend.getFriendUid() + "@im.vendor.example") : friend.getJid();
                String avatar = friend.getAvatar();
                ((BaseActivity)_mActivity).start(FriendChatDetailFragment.newInstance(friendJid,nickname,avatar));
                break;
            default:
        }
    }

    /**
     * 显示是否删除好友
     */
    private void showDeleteCompanionDialog() {
        if(companion == null) return;
        // Stays null for any companion type other than the two handled below.
        String msg = null;
        switch (companion.getFriendType()){
            case ICompanion.TYPE_LOVE_DEVICE:
                msg = getString(R.string.tx_remove_love);
                break;
            case ICompanion.TYPE_FRIEND_DEVICE:
                msg = getString(R.string.tx_remove_friend);
                break;
            default:
        }
        // Created once; later taps reuse this dialog and its confirm callback.
        if(mCommonDialog == null ){
            mCommonDialog = new CommonDialog(mContext, msg, new CommonDialog.OnCallback() {
                @Override
                public void confirm() {
                    deleteFriend();
                }
            });
        }

        // Tapping delete again while the dialog is open closes it instead of showing it twice.
        if(mCommonDialog.isShowing()){
            mCommonDialog.dismiss();
        }else{
            mCommonDialog.show();
        }
    }

    /**
     * 显示分享对话框
     * @param url 分享出去的地址
     */
    private void showShareLoveDialog(final String url) {
        // The popup and its title, description and hint strings are created on the first call
        // only.
        if(mShareLovePopupWindow == null){
            final String title = getString(R.string.share_wx_title);
            final String desc = getString(R.string.share_wx_desc);
            final String hintUnInstall = getString(R.string.hint_un_install_wx);
            mShareLovePopupWindow = new ShareLovePopupWindow(mContext, new ShareLovePopupWindow.OnCallback() {
                @Override
                public void click(int type) {
                    switch (type){
                        // TYPE_QQ, TYPE_WX_CHAT and TYPE_COPY resolve to constants from
                        // ShareLovePopupWindow.OnCallback; note shareQQ takes the url before the
                        // title, while shareWxChat takes it after the description.
                        case TYPE_QQ:
                            ShareUtil.shareQQ(_mActivity,url,title,desc,hintUnInstall);
                            break;
                        case TYPE_WX_CHAT:
                            ShareUtil.shareWxChat(_mActivity,title,desc,url,hintUnInstall);
                            break;
                        case TYPE_COPY:
                            ShareUtil.copyData(mContext,url,getString(R.string.hint_copy_success));
                            break;
                        default:
                    }
                }
            });
        }

        // Showing toggles: a second call while open closes the popup.
        if(mShareLovePopupWindow.isShowing()){
            mShareLovePopupWindow.dismiss();
        }else{
            // Anchored at the bottom of the page's root layout.
            mShareLovePopupWindow.showAtLocation((View) find(R.id.ll_friend_detail), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void updateRelationSuccess(BaseModel model,String jid) {
        // A code of 0 means the server accepted the relation change; any other code shows the
        // server's message.
        if(model.getCode() == 0){
            //删除本地数据库好友数据
            mPresenter.deleteLocalFriend(mLoginEntity.getUserEntity().getMobile(),jid);

            ToastUtil.showDef(_mActivity,getResources().getString(R.string.tx_delete_friend_success));

            //发布好友删除
            RxBus.getDefault().post(new Events<>("event_delete_friend",jid));
            // Posting comes before pop so subscribers such as list pages can drop the friend while
            // this page closes.
            pop();
        }else{
            ToastUtil.showDef(mContext,model.getMsg());
        }
    }

    @Override
    public void changeLoveVolumeSuccess(BaseModel baseModel) {
        // A code of 0 is success; otherwise the server message is shown.
        if(baseModel.getCode() == 0){
            ToastUtil.showDef(mContext,getResources().getString(R.string.tx_change_volume_success));
        }else{
            ToastUtil.showDef(mContext,baseModel.getMsg());
        }
    }

    /**
     * 服务器删除好友
     */
    @Override
    public void deleteFriend(Boolean success, String userId) {
        // A failed XMPP removal does nothing further, so the server relation is updated only after
        // the roster change succeeds.
        if(success){
            // The "2" passed here is the relation value sent to the server for this removal.
            mPresenter.updateFriendRelation(userId,"2");
        }
    }

    /**
     * 删除爱心物品返回
     */
    @Override
    public void deleteLoveDeviceSuccess(BaseModel baseModel,String deviceId) {
        // On code 0 the local record is removed and "delete_love_device" is posted with the device
        // id before the page closes.
        if(baseModel.getCode() == 0){
            //移除本地数据库爱心物品
            mPresenter.deleteLocalLove(mLoginEntity.getUserEntity().getMobile(),deviceId);

            //发布爱心物品删除
            RxBus.getDefault().post(new Events<String>("delete_love_device",deviceId));

            // Closes the detail page once the device is gone.
            pop();
        }else{
            ToastUtil.showDef(mContext,baseModel.getMsg());
        }
    }

    /**
     * 爱心物品分享返回
     */
    @Override
    public void shareLoveSuccess(BaseModel<ShareEntity> shareEntityBaseModel) {
        // The popup opens only for code 0 with a non-empty url; a success with an empty url gives
        // no feedback.
        if(shareEntityBaseModel.getCode() == 0){
            if(! Kits.Empty.check(shareEntityBaseModel.getResult().getUrl())){
                // The returned url is a path appended to the share host to form the link handed to
                // the share targets.
                showShareLoveDialog("https://as.vendor.example/" + shareEntityBaseModel.getResult().getUrl());
            }
        }else{
            ToastUtil.showDef(mContext,shareEntityBaseModel.getMsg());
        }
    }

    @Override
    public void onFailed(String msg) {
        // Presenter failures are only logged, with nothing shown to the user.
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back closes the delete dialog first, then the share popup, and leaves the page only when
        // neither is open.
        if(mCommonDialog != null && mCommonDialog.isShowing()){
            mCommonDialog.dismiss();
            return true;
        }

        if(mShareLovePopupWindow != null && mShareLovePopupWindow.isShowing()){
            mShareLovePopupWindow.dismiss();
            return true;
        }

        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initView, plus toolbar and
        // ll_friend_detail, the popup's anchor.
        return R.layout.frag_friend_detail;
    }

}
