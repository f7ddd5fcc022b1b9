/*
 * Collects a phone number, code, device name and owner name, checks them on the device, then asks
 * the presenter to add a care device. The presenter's reply arrives in addLoveSuccess. A reply
 * code of -198 opens a confirmation dialog that resends the stored values with op "update". Code 0
 * posts an "add_love_device" RxBus event, which the home screen's subscriber matches to reload its
 * list, and then leaves this page. The four String fields hold the last validated input, so the
 * retry sends exactly what send() accepted.
 */
package com.draronex.app.antiloster.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.presenter.AddLovePresenter;
import com.draronex.app.antiloster.presenter.contract.AddLoveContract;
import com.draronex.app.antiloster.ui.widgets.dialog.AddLoveDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

/**
 * 添加关爱设备
 */
public class AddLoveFragment extends BaseMvpFragment<AddLovePresenter> implements AddLoveContract.IAddLoveView {

    private EditText mEtDeviceName;

    private EditText mEtOwenName;

    private EditText mEtPhoneNum;

    private EditText mEtCode;

    private TextView mBtnSend;

    /**
     * Set only by send() after every check passes; addLove reads these instead of the EditTexts,
     * so a retry from the dialog reuses the validated values.
     */
    private String mPhoneNum;

    private String mCode;

    private String mDeviceName;

    private String mOwenName;


    public static AddLoveFragment newInstance() {
        return new AddLoveFragment();
    }


    @Override
    public AddLovePresenter initPresenter() {
        return new AddLovePresenter();
    }


    /**
     * @return 页面布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_love;
    }

    /**
     * Views must be found before initListener runs, because it attaches the click listener to
     * mBtnSend.
     */
    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
        initListener();
    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        new ToolbarUtil().setToolBar(
                _mActivity,
                (Toolbar) find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(true)
                        .titleId(R.string.tx_add_love_title)
                ,
                false
        );

    }


    /**
     * 初始化视图
     */
    private void initView() {
        mEtPhoneNum = find(R.id.edit_phone_num);
        mEtCode = find(R.id.edit_code);
        mEtDeviceName = find(R.id.edit_device_name);
        mEtOwenName = find(R.id.edit_owen_name);
        mBtnSend = find(R.id.btn_send);
    }


    /**
     * 初始化监听
     */
    private void initListener() {
        mBtnSend.setOnClickListener(view -> send());
    }


    /**
     * 点击发送
     */
    private void send() {
        // Trimming makes input that is only whitespace count as empty in the checks below.
        String phoneNum = mEtPhoneNum.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String deviceName = mEtDeviceName.getText().toString().trim();
        String owenName = mEtOwenName.getText().toString().trim();

        // Checks run in a fixed order, and the first one that fails shows its hint and stops; so
        // an empty phone field is reported before a badly formed one.
        if (Kits.Empty.check(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_bind_phone));
            return;
        }

        if (Kits.Empty.check(code)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_code));
            return;
        }

        if (Kits.Empty.check(deviceName)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_device_name));
            return;
        }

        if (Kits.Empty.check(owenName)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_owen_name));
            return;
        }

        if (!Kits.Check.isPhoneNum(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return;
        }

        // The limit applies after trimming and counts String.length() units; for example, a
        // 9-character name is rejected and an 8-character one passes.
        if (deviceName.length() > 8) {
            ToastUtil.showDef(mContext, getString(R.string.error_hint_mark_length));
            return;
        }

        mPhoneNum = phoneNum;
        mCode = code;
        mDeviceName = deviceName;
        mOwenName = owenName;

        // The first attempt always passes an empty op; only the confirmation dialog passes
        // "update".
        addLove("");
    }


    /**
     * 添加关爱设备
     *
     * @param op 操作方式
     */
    private void addLove(String op) {
        mPresenter.addLove(
                mPhoneNum,
                op,
                mCode,
                "",
                mDeviceName,
                mOwenName
        );
    }


    @Override
    public void addLoveSuccess(BaseModel<LoveDevice> baseModel) {
        // For code -198 the server's own message is shown in the dialog, and confirming calls
        // addLove("update") with the stored fields.
        if (baseModel.getCode() == -198) {
            new AddLoveDialog(
                    getAContext(),
                    baseModel.getMsg(),
                    () -> addLove("update")).show();
            return;
        }

        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }

        // HomeFragment's RxBus subscriber matches this tag and reloads the device list before this
        // page is popped.
        RxBus.getDefault().post(new Events("add_love_device", ""));
        pop();
    }

    /**
     * Request failures are only logged; the user gets no toast here.
     */
    @Override
    public void onFailed(String err) {
        Logger.e(err);
    }

    @Override
    public boolean onBackPressedSupport() {
        // The first back press only hides the soft keyboard and consumes the event; the next press
        // goes to the default handling.
        if (isSHowKeyboard()) {
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }

}
