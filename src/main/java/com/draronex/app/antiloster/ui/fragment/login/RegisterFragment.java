/*
 * Serves both registration and password reset, chosen by the "page_type" argument set in
 * newInstance. Both modes validate phone, verification code and password, then call
 * RegisterPresenter. Its callbacks either show the server's message, or post the phone number as a
 * "phone_num" event and close this page so the login page can prefill it. The verification-code
 * button sends a request and starts a one-minute countdown that keeps the button disabled. The
 * protocol link opens ProtocolFragment, whose "protocol" event sets the agreement checkbox that
 * registration mode requires.
 */
package com.draronex.app.antiloster.ui.fragment.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.presenter.RegisterPresenter;
import com.draronex.app.antiloster.presenter.contract.RegisterContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.SPHelper;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * @description: 注册、忘记密码页
 */
public class RegisterFragment extends BaseMvpFragment<RegisterPresenter> implements RegisterContract.IRegisterView {

    private EditText mEtPhone, mEtPwd, mEtVerifyCode;
    private ImageView mIvBack, mIvDisplayPwd;
    private TextView mBtnGetVerifyCode, mBtnRegister, mBtnProtocol;
    private CheckBox mCbxProtocol;
    /**
     * Created in initListener, so getVerifyCode and onDestroyView rely on initEventAndData having
     * run first.
     */
    private CountDownTimer mTimer;
    /**
     * Holds the "page_type" argument. Only "forgetPwd" changes behaviour; any other value,
     * including null, means registration.
     */
    private String type;
    private boolean isDisplayPwd = false;

    public static RegisterFragment newInstance(String pageType){
        RegisterFragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page_type", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public RegisterPresenter initPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mIvBack = find(R.id.iv_back);
        mEtPhone = find(R.id.edit_phone);
        mEtPwd = find(R.id.edit_pwd);
        mEtVerifyCode = find(R.id.edit_verify_code);
        mBtnGetVerifyCode = find(R.id.btn_get_verify_code);
        mBtnRegister = find(R.id.btn_register);
        mIvDisplayPwd = find(R.id.iv_display_pwd);
        mCbxProtocol = find(R.id.cbx_protocol);
        mBtnProtocol = find(R.id.btn_protocol);
    }

    private void initData() {
        // getArguments() is non-null only when the page was built by newInstance.
        type = getArguments().getString("page_type");
        if ("forgetPwd".equals(type)) {
            mBtnRegister.setText(getString(R.string.btn_forget_pwd));
            mCbxProtocol.setVisibility(View.GONE);
            mBtnProtocol.setVisibility(View.GONE);
        }
        // No schedulers are set, so events are handled on the thread that posts them.
        // ProtocolFragment posts from a click handler on the main thread, which the view updates
        // here need.
        RxBus.getDefault()
                .toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        if ("protocol".equals(events.getTag())) {
                            // setChecked fires the change listener only when the state actually
                            // changes, so the underline is also refreshed explicitly here.
                            mCbxProtocol.setChecked((boolean)events.getContent());
                            setBtnProtocolUnderLine(mCbxProtocol.isChecked());
                        }
                    }
                });
    }

    private void initListener() {
        mIvBack.setOnClickListener(view -> pop());
        mIvDisplayPwd.setOnClickListener(v -> {
            if (isDisplayPwd) {
                isDisplayPwd = false;
                mIvDisplayPwd.setImageResource(R.drawable.ic_hide_pwd);
            } else {
                isDisplayPwd = true;
                mIvDisplayPwd.setImageResource(R.drawable.ic_display_pwd);
            }
            Kits.Check.isDisplayPwd(isDisplayPwd, mEtPwd);//显示/隐藏 密码
        });
        mBtnGetVerifyCode.setOnClickListener(view -> getVerifyCode());
        mBtnRegister.setOnClickListener(view -> register());
        mBtnProtocol.setOnClickListener(view -> ((BaseActivity)_mActivity).start(ProtocolFragment.newInstance()));
        mCbxProtocol.setOnCheckedChangeListener((btn, checked) -> {
            setBtnProtocolUnderLine(checked);
        });
        // Counts 60,000 ms in 1,000 ms ticks, and each tick shows whole seconds left: 45,300 ms
        // remaining displays 45. The button stays disabled until onFinish restores it.
        mTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                mBtnGetVerifyCode.setEnabled(false);
                mBtnGetVerifyCode.setText(getString(R.string.tx_count_down_time, l/1000));
            }

            @Override
            public void onFinish() {
                mBtnGetVerifyCode.setEnabled(true);
                mBtnGetVerifyCode.setText(getString(R.string.override_get_verify_code));
            }
        };
    }

    private boolean checkPhoneNum() {
        String phone = mEtPhone.getText().toString().trim();
        if (Kits.Empty.check(phone)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_phone));
            return false;
        }
        if (!Kits.Check.isPhoneNum(phone)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return false;
        }
        return true;
    }

    /**
     * The countdown starts as soon as the request is sent, without waiting for the server's
     * answer. A rejected reply does not stop it.
     */
    public void getVerifyCode() {
        if (checkPhoneNum()) {
            mPresenter.getVerifyCode(mEtPhone.getText().toString().trim());
            mTimer.start();
        }
    }

    /**
     * Checks run in this order: phone, empty code, empty password, password length 6 to 20, and in
     * registration mode the agreement checkbox last. The first failure shows its hint and returns.
     * For example, a reset with a five-character password stops at the length check and never
     * reaches the presenter.
     */
    private void register() {
        if (!checkPhoneNum()) return;
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        String code = mEtVerifyCode.getText().toString().trim();
        if (Kits.Empty.check(code)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_verify_code));
            return;
        }
        if (Kits.Empty.check(pwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_pwd));
            return;
        }
        if (!Kits.Check.checkPwdLength(pwd, 6, 20)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_pwd));
            return;
        }
        if ("forgetPwd".equals(type)) {
            mPresenter.forgetPwd(phone, pwd, code);
        } else {
            if (!mCbxProtocol.isChecked()) {
                ToastUtil.showDef(mContext, getString(R.string.hint_protocol));
                return;
            }
            // Same ID choice as login: the saved registration ID, or the push SDK's current one
            // when the saved value is empty.
            String savedRegId = SPHelper.get(mContext, "registration_id", "").toString();
            String regId = Kits.Empty.check(savedRegId) ? JPushInterface.getRegistrationID(mContext) : savedRegId;
            mPresenter.register(phone, pwd, "1", code, regId);
        }
    }

    private void setBtnProtocolUnderLine(boolean checked) {
        // Rebuilding from getText().toString() drops any earlier span. Unchecking therefore
        // removes the underline, and checking underlines the full text.
        SpannableString spannable = new SpannableString(mBtnProtocol.getText().toString());
        if (checked) {
            spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mBtnProtocol.setText(spannable);
    }

    @Override
    public void registerSuccess(BaseModel<LoginEntity> model) {
        if (model.getCode() != 0) {
            ToastUtil.showDef(mContext, model.getMsg());
            return;
        }
        // The untrimmed field text is posted, and the login page's subscriber puts it into its own
        // phone field before this page pops back to it.
        RxBus.getDefault().post(new Events<>("phone_num", mEtPhone.getText().toString()));
        pop();
    }

    @Override
    public void forgetPwdSuccess(BaseModel model) {
        if (model.getCode() != 0) {
            ToastUtil.showDef(mContext, model.getMsg());
            return;
        }
        RxBus.getDefault().post(new Events<>("phone_num", mEtPhone.getText().toString()));
        pop();
    }

    @Override
    public void getVerifyCodeSuccess(BaseModel model) {
        // Only a rejection produces feedback; a successful send needs none because the countdown
        // is already running.
        if (model.getCode() != 0) {
            ToastUtil.showDef(mContext, model.getMsg());
            return;
        }
    }

    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from updating the button after its view is gone.
        mTimer.cancel();
    }

    @Override
    public boolean onBackPressedSupport() {
        if (isSHowKeyboard()) {//若键盘打开则先关闭键盘
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_register;
    }

}
