/*
 * Collects a phone number and password, checks them locally, and passes them with a push
 * registration ID to LoginPresenter, which answers through loginSuccess or onFailed. On success,
 * the account data and the returned RSA key pair are stored in AccountManager, an XMPP login
 * starts, a "login_success" event goes out on RxBus, and the main page replaces this one. The
 * register and forgot-password links open RegisterFragment in two modes. A "phone_num" event from
 * that page prefills the phone field here.
 */
package com.draronex.app.antiloster.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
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
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.presenter.LoginPresenter;
import com.draronex.app.antiloster.presenter.contract.LoginContract;
import com.draronex.app.antiloster.ui.fragment.MainFragment;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.draronex.app.antiloster.utils.SPHelper;
import com.draronex.app.antiloster.utils.ScreenUtil;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.KeyPair;

/**
 * @description: 登录
 */
public class LoginFragment extends BaseMvpFragment<LoginPresenter> implements LoginContract.ILoginView {

    private EditText mEtPhone, mEtPwd;
    private ImageView mIvDisplayPwd;
    private TextView mBtnLogin, mBtnForgetPwd, mBtnGoRegister;
    /**
     * Starts false, matching a hidden password; each tap on the eye icon toggles it.
     */
    private boolean isDisplayPwd = false;

    public static LoginFragment newInstance(){
        return new LoginFragment();
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        ScreenUtil.setStatusBarColor(_mActivity, R.color.clr_222222);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mEtPhone = find(R.id.edit_phone);
        mEtPwd = find(R.id.edit_pwd);
        mIvDisplayPwd = find(R.id.iv_display_pwd);
        mBtnLogin = find(R.id.btn_login);
        mBtnForgetPwd = find(R.id.btn_forget_pwd);
        mBtnGoRegister = find(R.id.btn_go_register);
    }

    private void initData() {
        // Fills the phone field when the register or forgot-password page posts "phone_num" after
        // success; the subscription ends when this page is destroyed.
        RxBus.getDefault()
                .toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        if ("phone_num".equals(events.getTag())) {
                            mEtPhone.setText(events.getContent().toString());
                        }
                    }
                });
    }

    private void initListener() {
        // Each click flips the flag, swaps the icon to match, then lets Kits.Check.isDisplayPwd
        // apply the new visibility to the password field.
        mIvDisplayPwd.setOnClickListener(v -> {
            if (isDisplayPwd) {
                isDisplayPwd = false;
                mIvDisplayPwd.setImageResource(R.drawable.ic_hide_pwd);
            } else {
                isDisplayPwd = true;
                mIvDisplayPwd.setImageResource(R.drawable.ic_display_pwd);
            }
            Kits.Check.isDisplayPwd(isDisplayPwd, mEtPwd);
        });
        mBtnLogin.setOnClickListener(v -> login());
        // Both links open the same page. Its "page_type" argument, "register" or "forgetPwd",
        // decides which form it shows.
        mBtnGoRegister.setOnClickListener(v -> ((BaseActivity)_mActivity).start(RegisterFragment.newInstance("register")));
        mBtnForgetPwd.setOnClickListener(v -> ((BaseActivity)_mActivity).start(RegisterFragment.newInstance("forgetPwd")));
    }

    /**
     * Checks run in a fixed order, and the first failure shows its hint and stops: empty phone,
     * empty password, phone format, then a password length from 6 to 20. For example, a valid
     * phone with the password "abc" passes the first three checks and is stopped by the length
     * check.
     */
    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if (Kits.Empty.check(phone)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_phone));
            return;
        }
        if (Kits.Empty.check(pwd)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_pwd));
            return;
        }
        if (!Kits.Check.isPhoneNum(phone)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return;
        }
        if (!Kits.Check.checkPwdLength(pwd, 6, 20)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_pwd));
            return;
        }
        // A registration ID saved in preferences wins. Only when that value is empty is the push
        // SDK asked for its current ID.
        String savedRegId = SPHelper.get(mContext, "registration_id", "").toString();
        String regId = Kits.Empty.check(savedRegId) ? JPushInterface.getRegistrationID(mContext) : savedRegId;
        mPresenter.login(phone,pwd,"test","test", regId);
    }

    @Override
    public void loginSuccess(BaseModel<LoginEntity> model, KeyPair key) {
        // A nonzero code is a rejection from the server: its message is shown and nothing is
        // stored.
        if (model.getCode() != 0) {
            ToastUtil.showDef(mContext, model.getMsg());
            return;
        }
        LoginEntity entity = model.getResult();
        //1. 将密码加入用户实体类并保存
        entity.getUserEntity().setPwd(mEtPwd.getText().toString().trim());
        AccountManager.INSTANCE.refreshLoginData(entity);
        //2. 保存RSA加密Keys
        AccountManager.INSTANCE.refreshPrivateKey(RSAUtil.getPrivateKey(key).replace("\n", ""));
        AccountManager.INSTANCE.refreshPublicKey(RSAUtil.getPublicKey(key).replace("\n", ""));
        //3. 登录TigaseServer
        XMPPManager.getInstance(_mActivity).loginTigaseServer(entity.getTiagseUid(), entity.getTiagseKey(), "im.service.example");
        //4. 登录成功
        RxBus.getDefault().post(new Events<>("login_success", ""));
        ((BaseActivity)_mActivity).startWithPop(MainFragment.newInstance());
    }

    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // The first back press only hides an open keyboard; the next one reaches the default
        // handling.
        if (isSHowKeyboard()) {//若键盘打开则先关闭键盘
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_login;
    }

}
