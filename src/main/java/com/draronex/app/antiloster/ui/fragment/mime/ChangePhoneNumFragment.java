/*
 * First step of changing the phone number. The user types a number, which is checked for emptiness
 * and format, confirmed in a VerifyCodeDialog, and handed to VerifyCodeFragment with the
 * "change_phone" tag. A clear icon tracks whether the field has text. An RxBus subscription
 * listens for a "close_page" event and then removes this page, and everything above it, from the
 * back stack.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.ui.widgets.dialog.VerifyCodeDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.impl.VerifyCodeListener;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class ChangePhoneNumFragment extends BaseFragment {

    private ImageView mIvClear;
    private EditText mEtPhoneNum;

    public static ChangePhoneNumFragment newInstance() {
        return new ChangePhoneNumFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_change_phone;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
        initListener();
        dealRxBusData();
    }

    private void initTitle(){
        int whiteColor= ContextCompat.getColor(mContext,R.color.clr_white);
        new ToolbarUtil().setToolBar(
                _mActivity,find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleId(R.string.tx_change_phone)
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String btnText) {
                                if(isSHowKeyboard()){
                                    showKeyboard(false);
                                }
                                pop();
                            }
                        }.navigateString(getString(R.string.tx_cancel)).navigateColor(whiteColor).navigateTextSize(14))
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String btnText) {
                                next();
                            }
                        }.rightString(getString(R.string.tx_next)).rightColor(whiteColor).rightTextSize(14)),
                false
        );
    }

    /**
     * The clear icon starts invisible because the field starts empty. INVISIBLE keeps its layout
     * space, so the field does not shift when the icon appears.
     */
    private void initView(){
        mEtPhoneNum=find(R.id.edit_phone);
        mIvClear=find(R.id.iv_clear);
        mIvClear.setVisibility(View.INVISIBLE);
    }

    private void initListener(){
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows the current length on every edit: typing one digit shows the
                // icon, and deleting back to zero hides it.
                if(s.length()>0){
                    mIvClear.setVisibility(View.VISIBLE);
                }else{
                    mIvClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        mIvClear.setOnClickListener(view->{
            mEtPhoneNum.setText("");
            mIvClear.setVisibility(View.INVISIBLE);
        });
    }

    private void dealRxBusData(){
        // Every Events object on the bus reaches onEvent, but only the "close_page" tag acts. The
        // subscription is tied to the fragment lifecycle through bindUntilEvent.
        RxBus.getDefault().toObservable(Events.class).compose(bindUntilEvent(FragmentEvent.CREATE)).subscribe(new RxBusSubscriber<Events>() {
            @Override
            protected void onEvent(Events events) {
                if(events.getTag().equals("close_page")){
                    // Pops back to, and including, the back stack entry named after this class, so
                    // pages pushed after it close together with it. If no entry has that name,
                    // nothing is popped.
                    getFragmentManager().popBackStackImmediate(ChangePhoneNumFragment.class.getName(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });
    }

    /**
     * Checks run in order, each ending with a toast: first an empty trimmed number, then a number
     * rejected by Kits.Check.isPhoneNum. Only a passing number opens the confirmation dialog,
     * which shows the number in its hint and keeps its change-phone button hidden.
     */
    private void next(){
        String phoneNum=mEtPhoneNum.getText().toString().trim();
        if (Kits.Empty.check(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_phone));
            return;
        } else if (!Kits.Check.isPhoneNum(phoneNum)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return;
        }
        new VerifyCodeDialog.Builder(mContext)
                .isShowBtnChangePhone(false)
                .isShowHint(true)
                .setTitle(getString(R.string.tx_confirm_phone))
                .setHint(getString(R.string.tx_hint_confirm_phone,phoneNum))
                .setCallback(new VerifyCodeListener() {
                    // Confirming moves on to VerifyCodeFragment with the "change_phone" tag and
                    // the trimmed number captured in next().
                    @Override
                    public void confirm() {
                        ((BaseActivity)_mActivity).start(VerifyCodeFragment.newInstance("change_phone",phoneNum));
                    }
                })
                .build()
                .show();
    }

    @Override
    public boolean onBackPressedSupport() {
        // A back press with the keyboard open only hides the keyboard and consumes the event.
        if(isSHowKeyboard()){
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }
}
