/*
 * Shows a confirmation dialog with a hint line and cancel and confirm buttons, and reports only a
 * confirm tap to the caller through OnCallback. The constructor stores the hint and callback
 * before init because initView reads the hint while building the view. init then sizes the window
 * and wires the buttons. It inflates the same layout as OtherLoginDialog and replaces that
 * layout's button labels with the app's cancel and confirm strings.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

public class AddLoveDialog extends Dialog {

    private TextView mTvHint;
    private TextView mBtnClean;
    private TextView mBtnConfirm;
    private OnCallback mCallback;
    private String hint;

    public interface OnCallback {
        void confirm();
    }

    public AddLoveDialog(@NonNull Context context, String hint, AddLoveDialog.OnCallback callback) {
        super(context);

        this.hint = hint;
        this.mCallback = callback;

        init(context);
    }

    /**
     * initView must run before setConf and initListener. It requests the no-title feature before
     * any content is set, and it fills the button fields the listeners attach to.
     */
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

        // On a screen 1080 pixels wide the dialog is (int)(1080*0.85) = 918 pixels wide; the
        // height keeps the window default.
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_other_login, null);
        setContentView(mView);

        mTvHint = (TextView) mView.findViewById(R.id.tv_hint);
        mBtnClean = (TextView) mView.findViewById(R.id.btn_exit);
        mBtnConfirm = (TextView) mView.findViewById(R.id.btn_again_login);

        mTvHint.setText(hint);
        mBtnClean.setText(context.getString(R.string.tx_cancel));
        mBtnConfirm.setText(context.getString(R.string.tx_confirm));
    }

    private void initListener() {
        // Cancel only closes the dialog and never notifies the caller.
        mBtnClean.setOnClickListener(view -> {
            dismiss();
        });

        // Dismisses first and then calls confirm; with a null callback the tap just closes the
        // dialog.
        mBtnConfirm.setOnClickListener(view -> {
            dismiss();
            if (mCallback != null) {
                mCallback.confirm();
            }
        });

    }

}
