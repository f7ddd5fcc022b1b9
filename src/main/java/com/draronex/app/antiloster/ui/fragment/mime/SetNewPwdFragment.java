/*
 * Collects a new password twice, checks it on the device, and sends it with the verification code
 * from the previous screen to ChangePwdPresenter. newInstance puts the phone number and code into
 * the arguments, and initData reads them back before initView formats the phone number into the
 * hint. The toolbar's left button cancels and its right button runs next(). On a zero result code,
 * the cached login data gets the new password. A "close_page" event is then posted on RxBus, and
 * the user info screen replaces this one.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.ChangePwdPresenter;
import com.draronex.app.antiloster.presenter.contract.ChangePwdContract;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

public class SetNewPwdFragment extends BaseMvpFragment<ChangePwdPresenter>
        implements ChangePwdContract.IChangePwdView {

    private EditText mEtNewPwd;
    private EditText mEtConfirmNewPwd;
    private TextView mTvSetNewPwdHint;
    private String phoneNum;
    private String verifyCode;

    /**
     * The keys "phone_num" and "verify_code" must match the ones initData reads back.
     */
    public static SetNewPwdFragment newInstance(String phoneNum, String verifyCode) {
        SetNewPwdFragment fragment = new SetNewPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_num", phoneNum);
        bundle.putString("verify_code", verifyCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_set_new_pwd;
    }

    @Override
    public ChangePwdPresenter initPresenter() {
        return new ChangePwdPresenter();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // initData must run before initView, because initView formats phoneNum into the hint text;
        // in the other order the hint would get a null number.
        initTitle();
        initData();
        initView();
    }

    private void initTitle() {
        int color = ContextCompat.getColor(mContext, R.color.clr_white);
        new ToolbarUtil().setToolBar(_mActivity,find(R.id.toolbar), new ToolBarOptions().isNeedNavigate(false)
                .titleId(R.string.title_pwd)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View v, String msg) {
                        // The soft keyboard is closed before this fragment is popped from the
                        // stack.
                        if(isSHowKeyboard())
                            showKeyboard(false);
                        pop();
                    }
                }.navigateString(getString(R.string.tx_cancel)).navigateColor(color).navigateTextSize(14))
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View v, String msg) {
                        next();
                    }
                }.rightString(getString(R.string.tx_next)).rightColor(color).rightTextSize(14)), false);
    }

    private void initData() {
        // Without arguments both fields stay null, so the hint shows a null number and next()
        // passes a null code to the presenter.
        if(getArguments() != null){
            phoneNum = getArguments().getString("phone_num");
            verifyCode = getArguments().getString("verify_code");
        }
    }

    private void initView() {
        mEtNewPwd = find(R.id.edit_new_pwd);
        mEtConfirmNewPwd = find(R.id.edit_confirm_new_pwd);
        mTvSetNewPwdHint = find(R.id.tv_set_new_pwd_hint);
        // hint_change_new_pwd is a format string, and phoneNum is its one argument.
        mTvSetNewPwdHint.setText(getString(R.string.hint_change_new_pwd,phoneNum));
    }

    /**
     * The checks run in order and stop at the first failure with a toast: empty new password,
     * empty confirmation, length, then mismatch. Both inputs are trimmed first, so "  abc123 " and
     * "abc123" are treated as equal.
     */
    private void next() {
        String newPwd = mEtNewPwd.getText().toString().trim();
        String confirmNewPwd = mEtConfirmNewPwd.getText().toString().trim();
        if (Kits.Empty.check(newPwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_new_pwd));
            return;
        }
        if (Kits.Empty.check(confirmNewPwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_confirm_new_pwd));
            return;
        }
        // Only newPwd gets the length check, with 6 and 20 as the bounds; the equality check after
        // it holds the confirmation to the same value.
        if(!Kits.Check.checkPwdLength(newPwd,6, 20)){
            ToastUtil.showDef(mContext, getString(R.string.hint_error_pwd));
            return;
        }
        if(!newPwd.equals(confirmNewPwd)){
            ToastUtil.showDef(mContext, getString(R.string.hint_error_confirm_new_pwd));
            return;
        }

        // Only the new password and the verification code go to the presenter; phoneNum is used
        // just for the hint.
        mPresenter.changePwd(newPwd,verifyCode);

    }

    @Override
    public void changePwdSuccess(BaseModel model) {
        // Result code 0 counts as success; any other code shows the server's message in a toast
        // and changes no local data.
        if (model.getCode() == 0) {
            LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
            UserEntity entity = loginEntity.getUserEntity();
            // The stored password is read again from the field and trimmed the same way next()
            // did, so the cache holds the same text that was sent.
            entity.setPwd(mEtNewPwd.getText().toString().trim());
            loginEntity.setUserEntity(entity);
            // The edited entity is written back through AccountManager so later readers of the
            // login data see the new password.
            AccountManager.INSTANCE.refreshLoginData(loginEntity);

            // VerifyCodeFragment listens for the "close_page" tag and pops its own back stack
            // entry inclusively, so the verification screen also leaves the stack.
            RxBus.getDefault().post(new Events("close_page",""));
            ((BaseActivity)_mActivity).startWithPop(UserInfoFragment.newInstance());
        } else {
            ToastUtil.showDef(mContext, model.getMsg());
        }

    }

    @Override
    public void onFailed(String message) {
        // Request failures are only logged; the user gets no toast.
        Logger.e(message);
    }

    @Override
    public boolean onBackPressedSupport() {
        // When the keyboard is showing, the first back press only hides it and returns true to
        // consume the event; the next press takes the default back handling.
        if(isSHowKeyboard()){
            showKeyboard(false);
            return true;
        }else {
            return super.onBackPressedSupport();
        }
    }
}
