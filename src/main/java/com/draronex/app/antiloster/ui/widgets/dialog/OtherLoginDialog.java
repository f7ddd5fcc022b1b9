/*
 * Tells the user about a login elsewhere and offers to exit or to log in again. Each choice goes
 * to its own OnCallback method after the dialog closes. The caller passes the hint and both button
 * labels, and these replace the layout's texts only when all three are non-empty. Outside touches
 * do not close it. The dialog stays cancellable, though, so the back key still closes it without
 * calling either method.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

/**
 * <pre>
 *     desc  : 异地登陆
 *
 * </pre>
 */
public class OtherLoginDialog extends Dialog {

    private TextView mTvHint;
    private TextView mBtnExit;
    private TextView mBtnAgainLogin;

    private OnCallback mCallback;

    //显示文字
    private String strHint;
    private String strCancel;
    private String strConfirm;

    public interface OnCallback {
        void exit();

        void againLogin();
    }

    /**
     * The argument order is hint, confirm, cancel: confirm labels the again-login button and
     * cancel labels the exit button.
     */
    public OtherLoginDialog(@NonNull Context context, String hint, String confirm, String cancel, OnCallback callback) {
        super(context);

        this.mCallback = callback;
        this.strHint = hint;
        this.strConfirm = confirm;
        this.strCancel = cancel;

        init(context);
    }

    private void init(Context context) {
        initView(context);
        setConf(context);
        initListener();
    }

    private void setConf(Context context) {
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 85% of the screen width, for example 918 pixels on a screen 1080 wide.
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_other_login, null);
        setContentView(mView);

        mTvHint = (TextView) mView.findViewById(R.id.tv_hint);
        mBtnExit = (TextView) mView.findViewById(R.id.btn_exit);
        mBtnAgainLogin = (TextView) mView.findViewById(R.id.btn_again_login);

        // All or nothing: if any of the three strings is null or empty, none of them are applied
        // and the layout's own texts remain.
        if (!TextUtils.isEmpty(strHint) && !TextUtils.isEmpty(strConfirm) && !TextUtils.isEmpty(strCancel)) {
            mTvHint.setText(strHint);
            mBtnExit.setText(strCancel);
            mBtnAgainLogin.setText(strConfirm);
        }
    }

    private void initListener() {
        // Both buttons dismiss before calling back, so the dialog is already closing when the
        // callback runs.
        mBtnExit.setOnClickListener(view -> {
            dismiss();
            if (mCallback != null) {
                mCallback.exit();
            }
        });

        mBtnAgainLogin.setOnClickListener(view -> {
            dismiss();
            if (mCallback != null) {
                mCallback.againLogin();
            }
        });
    }
}
