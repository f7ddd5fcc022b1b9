/*
 * Lets the signed-in user pick one of two radio buttons, preselects one from the profile held by
 * AccountManager, and sends the choice through ChangeInfoPresenter. The toolbar's cancel text pops
 * the page without sending anything. Its ok text calls editSex, which writes a numeric code into
 * the cached UserEntity and passes that entity to the presenter. When the reply code is 0,
 * changeInfoSuccess stores the same entity back into the login data and posts a "user_sex" bus
 * event with the checked button's label. It then pops the page.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.ChangeInfoPresenter;
import com.draronex.app.antiloster.presenter.contract.ChangeInfoContract;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

/**
 * 描述：修改性别
 */
public class ChangeSexFragment extends BaseMvpFragment<ChangeInfoPresenter> implements ChangeInfoContract.IChangeInfoView {

    private UserEntity mUserEntity;
    private RadioButton mBtnMan;
    private RadioButton mBtnWoman;

    public static ChangeSexFragment newInstance() {
        return new ChangeSexFragment();
    }

    @Override
    public ChangeInfoPresenter initPresenter() {
        return new ChangeInfoPresenter();
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initData checks the radio buttons and needs both fields
        // assigned.
        initView();
        initData();
        initTitle();
    }

    /**
     * 初始化Data
     */
    private void initData() {
        // The entity kept in this field is the one editSex changes and changeInfoSuccess later
        // hands back to AccountManager.
        mUserEntity = AccountManager.INSTANCE.getLoginData().getUserEntity();
        if (mUserEntity != null) {
            // Code 1 checks the man button and 2 checks the woman button. Code 0, any other value,
            // or a missing profile all check the man button, so one button is always checked when
            // the page opens.
            switch (mUserEntity.getSex()) {
                case 1:
                    mBtnMan.setChecked(true);
                    break;
                case 2:
                    mBtnWoman.setChecked(true);
                    break;
                case 0:
                default:
                    mBtnMan.setChecked(true);
                    break;
            }
        } else {
            mBtnMan.setChecked(true);
        }
    }

    /**
     * 设置Title
     */
    private void initTitle() {
        int colorWhite = ContextCompat.getColor(mContext, R.color.clr_white);
        // Toolbar with no back arrow. The first OptionsButton is styled through the navigate*
        // setters as left-side cancel text, and the second through the right* setters as ok text,
        // both white at size 14.
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(false)
                .titleId(R.string.title_user_sex)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View view, String label) {
                        // Only pops the page; setSex is never reached, so the cached entity keeps
                        // its old code.
                        pop();
                    }
                }.navigateString(getString(R.string.tx_cancel)).navigateColor(colorWhite).navigateTextSize(14))
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View view, String label) {
                        editSex();
                    }
                }.rightString(getString(R.string.tx_ok)).rightColor(colorWhite).rightTextSize(14)) , false);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBtnMan = find(R.id.btn_man);
        mBtnWoman = find(R.id.btn_woman);
    }

    /**
     * 修改性别
     */
    private void editSex() {
        // Starts at 0, which is sent only if neither button is checked. For example, the man
        // button gives 1 and the woman button gives 2; if both were somehow checked, the later
        // check wins and gives 2.
        int sex = 0;
        if (mBtnMan.isChecked()) {
            sex = 1;
        }
        if (mBtnWoman.isChecked()) {
            sex = 2;
        }
        // The cached entity changes before the request goes out, but refreshLoginData is only
        // called once a success reply arrives.
        mUserEntity.setSex(sex);
        mPresenter.changeInfo(mUserEntity);
    }


    @Override
    public void changeInfoSuccess(BaseModel baseResultEntity) {
        // A non-zero code shows the server's message and keeps the page open, so the user can
        // press ok again.
        if (baseResultEntity.getCode() != 0) {
            ToastUtil.showDef(mContext, baseResultEntity.getMsg());
            return;
        }

        // Puts the edited entity into the current login data and passes it to refreshLoginData, so
        // later reads from AccountManager return the new code.
        LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
        loginEntity.setUserEntity(mUserEntity);
        AccountManager.INSTANCE.refreshLoginData(loginEntity);
        // The event content is the button's display text, not the numeric code, so a "user_sex"
        // listener receives the label shown on screen.
        if (mBtnMan.isChecked()) {
            RxBus.getDefault().post(new Events<>("user_sex", mBtnMan.getText().toString()));
        }
        if (mBtnWoman.isChecked()) {
            RxBus.getDefault().post(new Events<>("user_sex", mBtnWoman.getText().toString()));
        }
        pop();
    }

    @Override
    public void onFailed(String msg) {
        // A request failure is only logged; no toast appears and the page stays open.
        Logger.e(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_change_sex;
    }

}
