/*
 * Builds the "mine" tab: a header with avatar, name and signature read from AccountManager, plus
 * rows that each start a sub-page on the hosting BaseActivity. Nickname and signature stay current
 * through RxBus events. Tapping the avatar opens a popup that asks for gallery or camera
 * permissions and hands off to LQRPhotoSelectUtils. The picked file comes back through
 * onActivityResult, is uploaded by the presenter, and uploadHeaderSuccess shows the new URL and
 * writes it into the login data. Log-out runs through a confirm dialog, then
 * MimePresenter.loginOut, then the Tigase logout, account logout and LoginFragment in
 * loginOutSuccess.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.AvaterEntity;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.MimePresenter;
import com.draronex.app.antiloster.presenter.contract.MimeContract;
import com.draronex.app.antiloster.ui.fragment.login.LoginFragment;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.ui.widgets.dialog.ChangeHeaderPopupWindow;
import com.draronex.app.antiloster.ui.widgets.dialog.CommonDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.LQRPhotoSelectUtils;
import com.draronex.app.antiloster.utils.ScreenUtil;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述：我的
 */
public class MimeFragment extends BaseMvpFragment<MimePresenter> implements MimeContract.IMimeView {

    /**
     * Created in initView; the avatar popup's choices and onActivityResult both go through this
     * one instance.
     */
    private LQRPhotoSelectUtils photoSelectUtils;

    private CircleImageView mIvHeader;
    private TextView mTvNickname;
    private TextView mTvUserHint;
    private ImageView mEditUserHint;
    private LinearLayout mLlUserInfo;
    private TextView mBtnOfflineMap;
    private TextView mBtnQuestion;
    private TextView mBtnFeedback;
    private TextView mBtnAbout;
    private TextView mBtnLoginOut;

    private ChangeHeaderPopupWindow mPopupWindow;
    private CommonDialog mCommonDialog;

    private LoginEntity mLoginEntity;
    private OnBackToFirstListener mBackToFirstListener;

    public static MimeFragment newInstance() {
        return new MimeFragment();
    }

    @Override
    public MimePresenter initPresenter() {
        return new MimePresenter();
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // Paints the status bar when the page is built, to match this tab's header.
        ScreenUtil.setStatusBarColor(_mActivity, R.color.clr_FDC921);
        // The parent fragment is optional. It is kept only when it implements
        // OnBackToFirstListener, and instanceof is false on a null parent, so mBackToFirstListener
        // may stay null.
        BaseFragment parentFragment = (BaseFragment) getParentFragment();
        if (parentFragment instanceof OnBackToFirstListener) {
            mBackToFirstListener = (OnBackToFirstListener) parentFragment;
        }
        initTitle();
        // initView must run before initData and initListener, since setUserData writes into the
        // views and initListener sets listeners on the view fields.
        initView();
        initData();
        initListener();
    }

    /**
     * 设置Title
     */
    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(false)
                .titleId(R.string.main_bottom_tx_mime), false);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mIvHeader = find(R.id.iv_header);
        mLlUserInfo = find(R.id.ll_user_info);
        mTvNickname = find(R.id.tv_nickname);
        mTvUserHint = find(R.id.tv_user_hint);
        mEditUserHint = find(R.id.iv_edit);
        mBtnOfflineMap = find(R.id.btn_offline_map);
        mBtnQuestion = find(R.id.btn_question);
        mBtnFeedback = find(R.id.btn_feedback);
        mBtnAbout = find(R.id.btn_about);
        mBtnLoginOut = find(R.id.btn_login_out);

        // The callback gets the picked file and starts the upload; the result of that upload
        // returns in uploadHeaderSuccess.
        photoSelectUtils = new LQRPhotoSelectUtils(_mActivity, (outputFile, outputUri) -> mPresenter.uploadHeader(outputFile), true);
    }

    /**
     * 初始化Data
     */
    private void initData() {
        // Cached here; loginOutSuccess reads the Tigase uid from this field, and
        // uploadHeaderSuccess replaces it with fresh login data.
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        if (mLoginEntity != null) {
            setUserData(mLoginEntity.getUserEntity());
        }

        // This subscription ends when the page is destroyed and only reacts to the nickname and
        // signature tags; "user_sex" events are ignored here.
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Both tags are checked on their own, and each content is shown through
                        // toString().
                        if ("user_nickname".equals(events.getTag())) {
                            mTvNickname.setText(events.getContent().toString());
                        }
                        if ("user_hint".equals(events.getTag())) {
                            mTvUserHint.setText(events.getContent().toString());
                        }
                    }
                });

    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mIvHeader.setOnClickListener(v -> {
            // The popup is built on the first avatar tap and reused; later taps toggle it between
            // shown and dismissed.
            if (mPopupWindow == null) {
                mPopupWindow = new ChangeHeaderPopupWindow(mContext, new ChangeHeaderPopupWindow.OnCallback() {
                    @Override
                    public void selectPhoto() {
                        // Each choice closes the popup, then requests the matching permissions
                        // through RxPermissions, passing photoSelectUtils on.
                        mPopupWindow.dismiss();
                        Utils.requestPhotoPermissions(mContext, getRxPermissions(), photoSelectUtils);
                    }

                    @Override
                    public void selectCamera() {
                        mPopupWindow.dismiss();
                        Utils.requestCameraPermissions(mContext, getRxPermissions(), photoSelectUtils);
                    }
                });
            }
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                // Shown at the bottom of the ll_mime view, with no offset.
                mPopupWindow.showAtLocation((View) find(R.id.ll_mime), Gravity.BOTTOM, 0, 0);
            }
        });
        mEditUserHint.setOnClickListener(v -> {
            // Each navigation row first closes the avatar popup, if it is showing, before the next
            // page starts.
            dismissDialog();
            ((BaseActivity) _mActivity).start(ChangeInfoFragment.newInstance("user_hint"));
        });

        mLlUserInfo.setOnClickListener(v -> {
            // Only the layout's user-info area opens UserInfoFragment. The avatar inside the
            // header has its own listener for photo upload.
            dismissDialog();
            ((BaseActivity) _mActivity).start(UserInfoFragment.newInstance());
        });
        mBtnOfflineMap.setOnClickListener(v -> {
            dismissDialog();
            ((BaseActivity) _mActivity).start(OfflineMapFragment.newInstance());
        });
        mBtnQuestion.setOnClickListener(v -> {
            dismissDialog();
            ((BaseActivity) _mActivity).start(QuestionFragment.newInstance());
        });
        mBtnFeedback.setOnClickListener(v -> {
            dismissDialog();
            ((BaseActivity) _mActivity).start(FeedbackFragment.newInstance());
        });
        mBtnAbout.setOnClickListener(v -> {
            dismissDialog();
            ((BaseActivity) _mActivity).start(AboutFragment.newInstance());
        });
        mBtnLoginOut.setOnClickListener(v -> {
            // Closes the popup first; the logout dialog has its own toggle.
            dismissDialog();
            showLoginOutDialog();
        });
    }

    /**
     * 退出登录
     */
    private void showLoginOutDialog() {
        String content = getString(R.string.tx_hint_login_out);
        // The dialog is built once and toggled like the popup. confirm() only starts loginOut, and
        // all cleanup waits for loginOutSuccess.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext, content, new CommonDialog.OnCallback() {
                @Override
                public void confirm() {
                    mPresenter.loginOut();
                }
            });
        }

        if (mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        } else {
            mCommonDialog.show();
        }
    }

    /**
     * 设置用户数据
     */
    private void setUserData(UserEntity userEntity) {
        if (userEntity != null) {
            // An empty nickname falls back to the mobile number. For example, a nickname of ""
            // shows the mobile number in the name line.
            if (Kits.Empty.check(userEntity.getNickname())) {
                mTvNickname.setText(userEntity.getMobile());
            } else {
                mTvNickname.setText(userEntity.getNickname());
            }
            mTvUserHint.setText(userEntity.getSignature());

            Utils.showPhoto(mContext, mIvHeader, userEntity.getAvatar());
        }
    }

    /**
     * Closes only the avatar popup; the logout dialog is left as it is.
     */
    private void dismissDialog() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the result goes to photoSelectUtils, which is where the upload
        // callback set in initView is reached.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void uploadHeaderSuccess(BaseModel<AvaterEntity> baseModel) {
        // A non-zero code shows the message and leaves both the old avatar and the stored login
        // data unchanged.
        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }
        Utils.showPhoto(mContext, mIvHeader, baseModel.getResult().getAvatarUrl());
        // Keeps the stored login data in step with the new avatar URL so it shows on the next
        // launch; the current login data, with the profile edits made since this page opened.
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        // With no login data or no profile, the new avatar is still shown on screen but nothing is
        // stored.
        if (mLoginEntity != null && mLoginEntity.getUserEntity() != null) {
            UserEntity userEntity = mLoginEntity.getUserEntity();
            userEntity.setAvatar( baseModel.getResult().getAvatarUrl());
            mLoginEntity.setUserEntity(userEntity);
            AccountManager.INSTANCE.refreshLoginData(mLoginEntity);
        }
    }

    @Override
    public void loginOutSuccess(BaseModel baseResultEntity) {
        if (baseResultEntity.getCode() != 0) {
            ToastUtil.showDef(mContext, baseResultEntity.getMsg());
            return;
        }
        // The Tigase logout only runs when login data was found. AccountManager.logout follows
        // either way.
        if (mLoginEntity != null) {
            XMPPManager.getInstance(_mActivity).loginOutTigaseServer(mLoginEntity.getTiagseUid());
        }
        AccountManager.INSTANCE.logout();
        ((BaseActivity) _mActivity).startWithPop(LoginFragment.newInstance());
    }

    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back handling works in order: close the popup, then the dialog, then pop a child page,
        // then ask the parent to return to its first fragment, and only then finish the activity.
        // It always returns true, so the press never reaches the default handling.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        }
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
            return true;
        }
        // More than one entry means a child page sits above the first one, so only that child is
        // popped.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popChild();
        } else if (mBackToFirstListener != null) {
            mBackToFirstListener.onBackToFirstFragment();
        } else {
            _mActivity.finish();
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_mime;
    }
}
