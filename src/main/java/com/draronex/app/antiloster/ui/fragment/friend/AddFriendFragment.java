/*
 * Lets the user type a phone number, checks it when the toolbar confirm button is pressed, and
 * asks the presenter to look up the matching account. A reply with code 0 and a non-null result
 * opens AddFriendDetailFragment for that Friend. Any other code shows the server's message
 * instead.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.presenter.AddFriendPresenter;
import com.draronex.app.antiloster.presenter.contract.AddFriendContract;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

/**
 * 添加好友
 */

public class AddFriendFragment extends BaseMvpFragment<AddFriendPresenter> implements AddFriendContract.IAddFriendView {

    /**
     * Field holding the phone number the user typed; it is bound in initView and read only by
     * confirm.
     */
    private EditText mEtSearch;

    public static AddFriendFragment newInstance() {
        return new AddFriendFragment();
    }

    @Override
    public AddFriendPresenter initPresenter() {
        return new AddFriendPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_friend;
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
    }

    private void initTitle() {
        int color = ContextCompat.getColor(mContext, R.color.clr_white);
        new ToolbarUtil().setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_add_friend)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View view, String content) {
                        confirm();
                    }
                }.rightColor(color).rightString(getString(R.string.tx_confirm))), false);
    }

    private void initView() {
        mEtSearch = find(R.id.btn_search);
    }

    /**
     * Validation stops at the first failing rule: an empty field shows hint_phone, and text
     * rejected by Kits.Check.isPhoneNum shows hint_error_phone. Only a number that passes both
     * rules reaches the presenter.
     */
    private void confirm(){
        String phoneNum = mEtSearch.getText().toString();
        if (Kits.Empty.check(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_phone));
            return;
        }

        if (!Kits.Check.isPhoneNum(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return;
        }
        //关闭键盘
        if (isSHowKeyboard()) {
            showKeyboard(false);
        }

        mPresenter.getFriendInfoByPhoneNum(phoneNum);
    }

    @Override
    public void getFriendInfoSuccess(BaseModel<Friend> baseModel) {
        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }
        if (baseModel.getResult() != null) {
            ((BaseActivity) _mActivity).start(AddFriendDetailFragment.newInstance(baseModel.getResult()));

        }
    }

    @Override
    public void onFailed(String errorMsg) {
        Logger.e(errorMsg);
    }

    @Override
    public boolean onBackPressedSupport() {
        //关闭键盘
        if (isSHowKeyboard()) {
            showKeyboard(false);
        }
        return super.onBackPressedSupport();
    }
}
