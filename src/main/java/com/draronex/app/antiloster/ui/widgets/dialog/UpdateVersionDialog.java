/*
 * Shows update notes supplied by the caller, with confirm and cancel buttons. Confirm calls
 * OnCallback.updateVersion without dismissing, so the dialog stays on screen until the caller
 * closes it or the user cancels. Cancel, an outside touch or back just dismiss. The window is 80%
 * of the screen width and 70% of its height, on a transparent background.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

/**
 * <pre>
 *     desc  : 更新版本
 * </pre>
 */
public class UpdateVersionDialog extends Dialog {

    private TextView mTvContent;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;

    private OnCallback mCallback;

    private String updateContent;

    public interface OnCallback {
        void updateVersion();
    }

    public UpdateVersionDialog(@NonNull Context context, String content, OnCallback callback) {
        super(context);
        updateContent = content;
        mCallback = callback;

        init(context);
    }

    private void init(Context context) {
        initView(context);
        setConf(context);
    }

    private void setConf(Context context) {
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        lp.width = (int) (dm.widthPixels * 0.8);
        // On a 1080x1920 screen this gives 864 by 1344 pixels.
        lp.height = (int) (dm.heightPixels * 0.7);
        // A transparent background replaces the default dialog frame, so only the inflated layout
        // is visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setAttributes(lp);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
        setContentView(mView);

        mTvContent = (TextView) mView.findViewById(R.id.tv_content);
        mBtnConfirm = (TextView) mView.findViewById(R.id.btn_confirm);
        mBtnCancel = (TextView) mView.findViewById(R.id.btn_cancel);

        mTvContent.setText(updateContent);

        // No dismiss here, so repeated taps can call updateVersion more than once while the dialog
        // is showing.
        mBtnConfirm.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.updateVersion();
            }
        });

        mBtnCancel.setOnClickListener(v -> dismiss());
    }


}
