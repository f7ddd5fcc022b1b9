/*
 * General-purpose prompt that shows a caller-supplied message with confirm and cancel buttons and
 * forwards only confirm to OnCallback. initView builds the content and listeners, and then setConf
 * sizes the window to 90% of the screen width. Touching outside the dialog cancels it.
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

/**
 * <pre>
 *     desc  : 公共提示框
 * </pre>
 */
public class CommonDialog extends Dialog {

    private TextView mTvContent;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;

    private OnCallback mCallback;

    private String txContent;

    public interface OnCallback {
        void confirm();
    }

    public CommonDialog(@NonNull Context context, String txContent, OnCallback callback) {
        super(context);

        this.txContent = txContent;
        this.mCallback = callback;

        init(context);
    }

    /**
     * requestWindowFeature in initView has to come before content is set, and setConf only adjusts
     * window attributes afterwards.
     */
    private void init(Context context) {
        initView(context);
        setConf(context);
    }

    private void setConf(Context context) {
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // For example, a screen 1080 pixels wide gives (int)(1080*0.9) = 972.
        lp.width = (int) (dm.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        setContentView(mView);

        mTvContent = (TextView) mView.findViewById(R.id.tv_content);
        mBtnConfirm = (TextView) mView.findViewById(R.id.btn_confirm);
        mBtnCancel = (TextView) mView.findViewById(R.id.btn_cancel);

        mTvContent.setText(txContent);

        // Both the dismiss and the callback depend on a callback being present. With a null
        // callback the confirm button leaves the dialog open and does nothing.
        mBtnConfirm.setOnClickListener(view -> {
            if (mCallback != null) {
                dismiss();
                mCallback.confirm();
            }
        });

        // Closes without notifying the caller, the same as an outside touch or a back press.
        mBtnCancel.setOnClickListener(view -> {
            dismiss();
        });
    }
}
