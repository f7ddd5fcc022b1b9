/*
 * Lets the user attach one phone number with a short mark to a device passed in as a fragment
 * argument. newInstance stores the device under "love_data", and initData reads it back when the
 * view is set up. A click on commit runs checkInput, which validates both fields and hands a
 * one-element list to the presenter. The answer comes back through addPhoneSuccess or onFailed,
 * and a zero result code clears the form so that another number can be entered.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.PhoneEntity;
import com.draronex.app.antiloster.presenter.AddPhonePresenter;
import com.draronex.app.antiloster.presenter.contract.AddPhoneContract;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

import java.util.ArrayList;
import java.util.List;

public class AddPhoneFragment extends BaseMvpFragment<AddPhonePresenter> implements AddPhoneContract.IAddPhoneView {

    private EditText mEtPhoneNum, mEtMark;
    private TextView mBtnCommit;

    private LoveDevice mLoveDevice;


    /**
     * The Bundle key "love_data" must match the key that initData reads, or mLoveDevice stays null
     * and nothing is ever sent.
     */
    public static AddPhoneFragment newInstance(LoveDevice loveDevice){
        AddPhoneFragment addPhoneFragment = new AddPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("love_data", loveDevice);
        addPhoneFragment.setArguments(bundle);
        return addPhoneFragment;
    }


    @Override
    public AddPhonePresenter initPresenter() {
        return new AddPhonePresenter();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {

        // Views must be found in initView before initListener attaches the click handler to
        // mBtnCommit.
        initTitle();
        initView();
        initData();
        initListener();
    }

    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar),
                new ToolBarOptions().isNeedNavigate(true).titleId(R.string.tx_add_phone), false);
    }

    private void initView() {
        mEtPhoneNum = (EditText) find(R.id.edit_phone_num);
        mEtMark = (EditText) find(R.id.edit_mark);
        mBtnCommit = (TextView) find(R.id.btn_commit);
    }

    private void initData() {
        if (getArguments() != null) {
            mLoveDevice = getArguments().getParcelable("love_data");
        }
    }

    private void initListener() {
        mBtnCommit.setOnClickListener(view -> checkInput());
    }


    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast is shown:
     * empty number, empty mark, bad number format, then a mark that is too long.
     */
    private void checkInput() {
        String phoneNum = mEtPhoneNum.getText().toString().trim();
        String mark = mEtMark.getText().toString().trim();
        if (Kits.Empty.check(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_phone));
            return;
        }
        if (Kits.Empty.check(mark)) {
            ToastUtil.showDef(mContext, getString(R.string.tx_hint_mark));
            return;
        }
        if (!Kits.Check.isPhoneNum(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return;
        }
        // A mark of up to 8 characters after trimming is accepted, so "ABCDEFGH" passes and
        // "ABCDEFGHI" (9) is rejected.
        if (mark.length() > 8) {
            ToastUtil.showDef(mContext, getString(R.string.error_hint_mark_length));
            return;
        }
        List<PhoneEntity> phones = new ArrayList<>();
        PhoneEntity phoneEntity = new PhoneEntity(mark, phoneNum);
        phones.add(phoneEntity);
        // The request is sent only when a device came in through the arguments, and it always
        // carries exactly one PhoneEntity.
        if (mLoveDevice != null) {
            mPresenter.addPhone(mLoveDevice.getDeviceId(), 1, phones);
        }
    }

    @Override
    public void addPhoneSuccess(BaseModel data) {
        // Any nonzero code is treated as a server-side refusal, and the server's own message is
        // shown instead of the success text.
        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }
        ToastUtil.showDef(mContext, getString(R.string.tx_add_friend_success));
        mEtMark.setText("");
        mEtPhoneNum.setText("");
    }

    @Override
    public void onFailed(String info) {
        Logger.e(info);
    }

    @Override
    public boolean onBackPressedSupport() {
        if (isSHowKeyboard()) {
            showKeyboard(false);
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_phone;
    }

}
