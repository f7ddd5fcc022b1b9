/*
 * Changes the account password in one screen. The old password is compared with the one held in
 * the login data's UserEntity, the new one is checked for presence, length and confirmation, and
 * ChangePwdPresenter sends it. On a zero result code the new password is stored on the entity and
 * saved back through AccountManager before the page closes. A forget-old-password button instead
 * opens a VerifyCodeDialog that leads to VerifyCodeFragment or ChangePhoneNumFragment. A
 * "close_page" RxBus event clears this page from the back stack.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.ChangePwdPresenter;
import com.draronex.app.antiloster.presenter.contract.ChangePwdContract;
import com.draronex.app.antiloster.ui.widgets.dialog.VerifyCodeDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.impl.VerifyCodeListener;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class ChangePwdFragment extends BaseMvpFragment<ChangePwdPresenter> implements ChangePwdContract.IChangePwdView {

    private EditText mEtOldPwd,mEtNewPwd,mEtConfirmNewPwd;
    private TextView mBtnForgetOldPwd;
    /**
     * Set in initData and read by the forget-password listener and by changePwd, so initData must
     * run before initListener.
     */
    private UserEntity mUserEntity;

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public ChangePwdPresenter initPresenter() {
        return new ChangePwdPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_change_pwd;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
        initData();
        initListener();
        dealRxBusData();
    }

    /**
     * Cancel in the navigate slot hides the keyboard and pops the page. OK in the right slot runs
     * changePwd.
     */
    private void initTitle(){
        int whiteColor= ContextCompat.getColor(mContext,R.color.clr_white);
        new ToolbarUtil().setToolBar(
                _mActivity,find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleId(R.string.tx_change_pwd)
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String btnText) {
                                if(isSHowKeyboard()){
                                    showKeyboard(false);
                                }
                                pop();
                            }
                        }.navigateString(getString(R.string.tx_cancel)).navigateColor(whiteColor).navigateTextSize(14))
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String btnText) {
                                changePwd();
                            }
                        }.rightString(getString(R.string.tx_ok)).rightColor(whiteColor).rightTextSize(14)),
                false
        );
    }

    private void initView(){
        mEtOldPwd=find(R.id.edit_old_pwd);
        mEtNewPwd=find(R.id.edit_new_pwd);
        mEtConfirmNewPwd=find(R.id.edit_confirm_new_pwd);
        mBtnForgetOldPwd=find(R.id.btn_forget_old_pwd);
    }

    private void initData(){
        mUserEntity= AccountManager.INSTANCE.getLoginData().getUserEntity();
    }

    private void initListener(){
        // The dialog title is built from the stored mobile number. The dialog's hint is hidden and
        // its change-phone button shown.
        mBtnForgetOldPwd.setOnClickListener(view->{
            String sendHint=getString(R.string.tx_send_verify_code, mUserEntity.getMobile());
            new VerifyCodeDialog.Builder(mContext)
                    .isShowHint(false)
                    .isShowBtnChangePhone(true)
                    .setTitle(sendHint)
                    .setCallback(new VerifyCodeListener() {
                        // Continues to VerifyCodeFragment tagged "change_pwd" with the stored
                        // mobile number.
                        @Override
                        public void confirm() {
                            ((BaseActivity)_mActivity).start(VerifyCodeFragment.newInstance("change_pwd",mUserEntity.getMobile()));
                        }

                        // Opens ChangePhoneNumFragment from the dialog's second action.
                        @Override
                        public void launcher() {
                            ((BaseActivity)_mActivity).start(ChangePhoneNumFragment.newInstance());
                        }
                    }).build().show();
        });
    }

    private void dealRxBusData(){
        RxBus.getDefault().toObservable(Events.class).compose(bindUntilEvent(FragmentEvent.CREATE)).subscribe(new RxBusSubscriber<Events>() {
            @Override
            protected void onEvent(Events events) {
                // Only "close_page" events act. They pop back to, and including, the entry named
                // after this class.
                if(events.getTag().equals("close_page")){
                    getFragmentManager().popBackStackImmediate(ChangePwdFragment.class.getName(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });
    }

    /**
     * Checks work on trimmed text and stop at the first failure, in this order: old password
     * empty; old password different from the stored one; new password empty; confirmation empty;
     * new password outside the bounds 6 and 20 given to Kits.Check.checkPwdLength; new password
     * and confirmation differing. For example, a matching old password with new "12345" is
     * rejected by the length check before the two new fields are compared.
     */
    private void changePwd(){
        String oldPwd=mEtOldPwd.getText().toString().trim();
        String newPwd=mEtNewPwd.getText().toString().trim();
        String confirmPwd=mEtConfirmNewPwd.getText().toString().trim();
        if (Kits.Empty.check(oldPwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_old_pwd));
            return;
        }else if(!mUserEntity.getPwd().equals(oldPwd)){
            ToastUtil.showDef(mContext, getString(R.string.hint_error_old_pwd));
            return;
        }
        if (Kits.Empty.check(newPwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_new_pwd));
            return;
        }
        if (Kits.Empty.check(confirmPwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_confirm_new_pwd));
            return;
        }
        if (!Kits.Check.checkPwdLength(newPwd,6,20)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_pwd));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_confirm_new_pwd));
            return;
        }
        mPresenter.changePwd(newPwd,"");
    }

    @Override
    public void changePwdSuccess(BaseModel model) {
        // A nonzero code shows the server message as a toast and leaves the page open. The stored
        // password stays untouched.
        if(model.getCode()!=0){
            ToastUtil.showDef(mContext,model.getMsg());
            return;
        }
        // Reads the field again rather than a saved copy. The value stored is whatever the
        // new-password field holds, trimmed, when the reply arrives.
        mUserEntity.setPwd(mEtNewPwd.getText().toString().trim());
        LoginEntity loginEntity=AccountManager.INSTANCE.getLoginData();
        loginEntity.setUserEntity(mUserEntity);
        AccountManager.INSTANCE.refreshLoginData(loginEntity);
        pop();
    }

    @Override
    public void onFailed(String msg) {
        // Failures are only logged. No toast is shown and the page stays open.
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // With the keyboard open, a back press only hides it and consumes the event.
        if(isSHowKeyboard()){
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }
}
