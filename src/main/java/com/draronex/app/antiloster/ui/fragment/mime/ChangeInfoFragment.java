/*
 * Lets the user edit one text field of their profile, chosen by the "info_type" argument:
 * "user_nickname" or "user_hint". The text is validated locally, set on the UserEntity taken from
 * AccountManager's login data, and sent through ChangeInfoPresenter, which answers through
 * changeInfoSuccess or onFailed. On a zero result code the login data is saved back, an RxBus
 * event carrying the new text is posted under the same tag, and the page closes. initView must run
 * before initData, because initData sets the hint on the edit field.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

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
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

public class ChangeInfoFragment extends BaseMvpFragment<ChangeInfoPresenter> implements ChangeInfoContract.IChangeInfoView {

    private EditText mEtInfo;
    /**
     * mType picks the branch in initData, editInfo and changeInfoSuccess. mTitle is read by
     * initTitle, so initData has to run first.
     */
    private String mType,mTitle;
    private UserEntity mUserEntity;

    /**
     * Stores the type under "info_type". Any value other than the two known tags gives an empty
     * title and hint.
     */
    public static ChangeInfoFragment newInstance(String type) {
        ChangeInfoFragment fragment = new ChangeInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("info_type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ChangeInfoPresenter initPresenter() {
        return new ChangeInfoPresenter();
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initView();
        initData();
        initTitle();
    }

    private void initView(){
        mEtInfo=find(R.id.edit_info);
    }

    private void initData(){
        mUserEntity= AccountManager.INSTANCE.getLoginData().getUserEntity();
        if(getArguments()==null){
            return;
        }
        // Defaults to an empty string when the key is absent, which falls into the default branch.
        mType=getArguments().getString("info_type","");
        switch (mType) {
            case "user_nickname":
                mTitle=getString(R.string.title_user_nickname);
                mEtInfo.setHint(R.string.hint_nickname);
                break;
            case "user_hint":
                mTitle=getString(R.string.title_user_hint);
                mEtInfo.setHint(R.string.hint_signature);
                break;
            default:
                mTitle="";
                mEtInfo.setHint("");
                break;
        }
    }

    /**
     * There is no standard navigation icon. The navigate slot carries a white Cancel text button
     * and the right slot an OK button, both at text size 14.
     */
    private void initTitle(){
        int whiteColor= ContextCompat.getColor(mContext,R.color.clr_white);
        new ToolbarUtil().setToolBar(
                    _mActivity,find(R.id.toolbar),
                    new ToolBarOptions()
                            .isNeedNavigate(false)
                            .titleString(mTitle)
                            .addOptionsButton(new OptionsButton(){
                                @Override
                                public void onClick(Context context, View view, String btnText) {
                                    // Hides the soft keyboard, if it is shown, before leaving the
                                    // page.
                                    if(isSHowKeyboard()){
                                        showKeyboard(false);
                                    }
                                    pop();
                                }
                            }.navigateString(getString(R.string.tx_cancel)).navigateColor(whiteColor).navigateTextSize(14))
                            .addOptionsButton(new OptionsButton() {
                                @Override
                                public void onClick(Context context, View view, String btnText) {
                                    editInfo();
                                }
                            }.rightString(getString(R.string.tx_ok)).rightColor(whiteColor).rightTextSize(14)),
                    false
            );
    }

    /**
     * Validation stops at the first failing rule and shows a toast. For a nickname, the trimmed
     * text fails if it is empty or longer than 8 characters, so "  abcdefghi " (9 characters) is
     * rejected. For a signature, only empty text fails. An unknown type skips both branches and
     * sends the entity unchanged.
     */
    private void editInfo(){
        String info=mEtInfo.getText().toString().trim();
        switch (mType) {
            case "user_nickname":
                if (Kits.Empty.check(info)) {
                    ToastUtil.showDef(mContext, getString(R.string.hint_nickname));
                    return;
                } else if (info.length() > 8) {
                    ToastUtil.showDef(mContext, getString(R.string.error_nickname_length));
                    return;
                }
                // The entity is changed in memory before the request. It is written back through
                // AccountManager only in changeInfoSuccess.
                mUserEntity.setNickname(info);
                break;
            case "user_hint":
                if (Kits.Empty.check(info)) {
                    ToastUtil.showDef(mContext, getString(R.string.hint_signature));
                    return;
                }
                mUserEntity.setSignature(info);
                break;
        }
        mPresenter.changeInfo(mUserEntity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_change_info;
    }

    @Override
    public void changeInfoSuccess(BaseModel model) {
        // A nonzero code shows the server message as a toast, and the page stays open for another
        // try.
        if(model.getCode()!=0){
            ToastUtil.showDef(mContext,model.getMsg());
            return;
        }
        LoginEntity loginEntity=AccountManager.INSTANCE.getLoginData();
        loginEntity.setUserEntity(mUserEntity);
        AccountManager.INSTANCE.refreshLoginData(loginEntity);
        switch (mType) {
            case "user_nickname":
                // The event carries the field's current text as typed, not the trimmed string set
                // on the entity.
                RxBus.getDefault().post(new Events<>("user_nickname",mEtInfo.getText().toString()));
                break;
            case "user_hint":
                RxBus.getDefault().post(new Events<>("user_hint",mEtInfo.getText().toString()));
                break;
        }
        pop();
    }

    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // The first back press only hides a visible keyboard and consumes the event. The next one
        // falls through to normal back handling.
        if(isSHowKeyboard()){
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }
}
