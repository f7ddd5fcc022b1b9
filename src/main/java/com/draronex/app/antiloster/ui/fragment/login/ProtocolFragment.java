/*
 * Shows the user agreement in a web view, with a checkbox below it, and reports the choice to
 * RegisterFragment over RxBus. Cancel just closes the page, leaving the caller's checkbox as it
 * was. Confirm posts a "protocol" event carrying the checkbox state, then closes.
 */
package com.draronex.app.antiloster.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.base.WebViewCommonFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;

/**
 * @description: 协议
 */
public class ProtocolFragment extends BaseFragment {

    private TextView mBtnCancel, mBtnConfirm;
    private CheckBox mCbxProtocol;

    public static ProtocolFragment newInstance(){
        return new ProtocolFragment();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        initView();
        initListener();
    }

    private void initView() {
        mBtnCancel = find(R.id.btn_cancel);
        mBtnConfirm = find(R.id.btn_confirm);
        mCbxProtocol = find(R.id.cbx_protocol);
        loadRootFragment(
                R.id.protocol_container,
                WebViewCommonFragment.newInstance("","https://as.service.example/webview/agree/page","","",true)
        );
    }

    private void initListener() {
        mBtnCancel.setOnClickListener(v -> pop());
        mBtnConfirm.setOnClickListener(v -> {
            // Confirming with the box unchecked still posts, with false, which clears the register
            // page's checkbox.
            RxBus.getDefault().post(new Events<>("protocol", mCbxProtocol.isChecked()));
            pop();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_protocol;
    }

}
