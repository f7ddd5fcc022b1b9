/*
 * Requests a verification code for the phone number it is given and lets the user ask for it again
 * through a confirmation dialog. On "next", it sends the typed code to VerifyCodePresenter by one
 * of two paths, chosen by the change_type argument. "change_phone" calls changePhoneNum and, on
 * success, stores the number as the cached mobile. "change_pwd" calls checkVerifyCode. Both
 * success callbacks open SetNewPwdFragment with the phone number and the code. The fragment also
 * listens on RxBus for the "close_page" event that SetNewPwdFragment posts after a password
 * change, and then pops itself from the back stack.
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
import com.draronex.app.antiloster.presenter.VerifyCodePresenter;
import com.draronex.app.antiloster.presenter.contract.VerifyCodeContract;
import com.draronex.app.antiloster.ui.widgets.dialog.VerifyCodeDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.impl.VerifyCodeListener;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class VerifyCodeFragment extends BaseMvpFragment<VerifyCodePresenter>
        implements VerifyCodeContract.IChangePhoneNumView {

    private EditText mEtVerifyCode;
    private TextView mTvPhoneNum;
    private TextView mBtnGetVerifyCode;

    private String type;
    private String phoneNum;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_verify_code;
    }

    /**
     * The keys "phone_num" and "change_type" must match the ones initData reads; type decides
     * which request next() makes.
     */
    public static VerifyCodeFragment newInstance(String type, String phoneNum) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_num", phoneNum);
        bundle.putString("change_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public VerifyCodePresenter initPresenter() {
        return new VerifyCodePresenter();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {

        // initView must come before initData, because initData writes into mTvPhoneNum and fires
        // the first code request as soon as the screen is built.
        initTitle();
        initView();
        initData();
        initListener();
        dealRxBusData();
    }

    private void dealRxBusData() {
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Only the "close_page" tag is acted on here; the profile-edit tags are
                        // ignored.
                        if(events.getTag().equals("close_page")){
                            // With POP_BACK_STACK_INCLUSIVE, if an entry named with this class's
                            // name is on the back stack, that entry and every entry added after it
                            // are popped at once.
                            getFragmentManager().popBackStackImmediate(VerifyCodeFragment.class.getName(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                });

    }


    private void initTitle() {
        int color = ContextCompat.getColor(mContext, R.color.clr_white);
        new ToolbarUtil().setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions().isNeedNavigate(false)
                .titleId(R.string.tx_verify_code)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View v, String msg) {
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


    private void initView() {
        mTvPhoneNum = find(R.id.tv_phone_num);
        // This view only opens the resend dialog; the layout id stays as it is named.
        mBtnGetVerifyCode = find(R.id.btn_null_verify_code);
        mEtVerifyCode = find(R.id.edit_verify_code);

    }

    private void initData() {

        if (getArguments() != null) {
            phoneNum = getArguments().getString("phone_num");
            type = getArguments().getString("change_type");
        }

        mTvPhoneNum.setText(phoneNum);
        // The first code request goes out without any user action. A non-zero reply is shown by
        // getVerifyCodeSuccess, and a transport failure only reaches onFailed's log.
        mPresenter.getVerifyCode(phoneNum);

    }

    private void initListener() {
        // A tap does not resend right away; the request happens only when the dialog's confirm()
        // callback runs.
        mBtnGetVerifyCode.setOnClickListener(v -> {

            // The dialog is built with its hint and its change-phone button turned off, so it
            // serves only as a resend confirmation.
            new VerifyCodeDialog
                    .Builder(mContext)
                    .isShowHint(false)
                    .isShowBtnChangePhone(false)
                    .setTitle(getString(R.string.tx_override_send_verify_code))
                    .setCallback(new VerifyCodeListener() {
                        @Override
                        public void confirm() {
                            mPresenter.getVerifyCode(phoneNum);
                        }
                    })
                    .build()
                    .show();

        });
    }

    private void next() {

        String verifyCode = mEtVerifyCode.getText().toString().trim();

        // Only emptiness is checked on the device; whether the code is right is left to the
        // server's reply.
        if (Kits.Empty.check(verifyCode)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_verify_code));
            return;
        }

        // Any type other than "change_phone" or "change_pwd" makes next() send nothing.
        switch (type) {

            case "change_phone":
                mPresenter.changePhoneNum(phoneNum, verifyCode);
                break;
            case "change_pwd":

                mPresenter.checkVerifyCode(phoneNum, verifyCode);
                break;
        }
    }

    @Override
    public void getVerifyCodeSuccess(BaseModel model) {
        // A zero code needs no feedback; only a non-zero reply shows the server's message.
        if (model.getCode() != 0) {
            ToastUtil.showDef(mContext, model.getMsg());
        }
    }

    @Override
    public void changePhoneNumSuccess(BaseModel model) {
        // On code 0 the number is saved as the cached mobile before the next screen opens, so
        // screens that read AccountManager see the new number.
        if (model.getCode() == 0) {
            LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
            UserEntity entity = loginEntity.getUserEntity();
            entity.setMobile(phoneNum);
            loginEntity.setUserEntity(entity);
            AccountManager.INSTANCE.refreshLoginData(loginEntity);

            ((BaseActivity)_mActivity).start(SetNewPwdFragment.newInstance(phoneNum,mEtVerifyCode.getText().toString()));
        } else {
            ToastUtil.showDef(mContext, model.getMsg());
        }
    }

    @Override
    public void checkVerifyCodeSuccess(BaseModel model) {
        // On success this goes on to SetNewPwdFragment with the phone number and the code from the
        // field; otherwise the server message is shown.
        if (model.getCode() == 0) {
            ((BaseActivity)_mActivity).start(SetNewPwdFragment.newInstance(phoneNum,mEtVerifyCode.getText().toString()));
        } else {
            ToastUtil.showDef(mContext, model.getMsg());
        }
    }

    @Override
    public void onFailed(String message) {
        // Failures are only logged; the user stays on this screen with no toast.
        Logger.e(message);
    }

    @Override
    public boolean onBackPressedSupport() {
        // When the keyboard is open, back only closes it and is consumed; otherwise the default
        // back handling runs.
        if(isSHowKeyboard()){
            showKeyboard(false);
            return true;
        }else {
            return super.onBackPressedSupport();
        }
    }
}
