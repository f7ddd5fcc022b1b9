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
import com.draronex.app.antiloster.ui.widgets.dialog.impl.VerifyCodeListener;

/**
 * <pre>
 *     desc  : 发送验证码确认框
 * </pre>
 * Asks before an SMS code is sent: a title, an optional hint line, an optional "change phone
 * number" button (calls {@link VerifyCodeListener#launcher()}), cancel and confirm (calls
 * {@link VerifyCodeListener#confirm()}). Made with {@link Builder}:
 * <pre>
 *     new VerifyCodeDialog.Builder(context).isShowHint(true).isShowBtnChangePhone(false)
 *             .setTitle(title).setHint(hint).setCallback(listener).build().show();
 * </pre>
 */
public class VerifyCodeDialog extends Dialog {

    private final Builder mBuilder;

    /**
     * Only built through Builder.
     */
    private VerifyCodeDialog(@NonNull Builder builder) {
        super(builder.mContext);
        this.mBuilder = builder;

        // Title, hint and the two visibility flags are read from the builder once, here. The
        // callback is read from the builder on each tap.
        init(builder.mContext);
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

        // Width is 85% of the screen; the transparent window lets the layout's rounded shape show.
        lp.width = (int) (dm.widthPixels * 0.85);
        // For example, a screen 1080 px wide gives a dialog 918 px wide.
        dialogWindow.setAttributes(lp);
        // Colour 0 is fully transparent.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initView(Context context) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so the dialog width comes from the window attributes set in
        // setConf.
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_verify_code, null);
        setContentView(mView);

        TextView mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
        TextView mTvHint = (TextView) mView.findViewById(R.id.tv_hint);
        TextView mBtnChangePhone = (TextView) mView.findViewById(R.id.btn_change_phone);
        TextView mBtnCancel = (TextView) mView.findViewById(R.id.btn_cancel);
        TextView mBtnConfirm = (TextView) mView.findViewById(R.id.btn_confirm);

        // A title or hint that was never set is null, which shows as empty text.
        mTvTitle.setText(mBuilder.mTitle);
        mTvHint.setText(mBuilder.mHint);
        mTvHint.setVisibility(mBuilder.isShowHint ? View.VISIBLE : View.GONE);
        mBtnChangePhone.setVisibility(mBuilder.isShowBtnChangePhone ? View.VISIBLE : View.GONE);

        // Each button dismisses first and then calls back, so the callback may open a new page.
        mBtnCancel.setOnClickListener(view -> dismiss());
        mBtnConfirm.setOnClickListener(view -> {
            dismiss();
            // Without a callback, the buttons only dismiss the dialog.
            if (mBuilder.mCallback != null) {
                mBuilder.mCallback.confirm();
            }
        });
        mBtnChangePhone.setOnClickListener(view -> {
            dismiss();
            if (mBuilder.mCallback != null) {
                mBuilder.mCallback.launcher();
            }
        });
    }

    /**
     * Builder; the hint line and the change-phone-number button are hidden unless asked for.
     */
    public static class Builder {

        private final Context mContext;
        private boolean isShowBtnChangePhone;
        private boolean isShowHint;
        private String mTitle;
        private String mHint;
        private VerifyCodeListener mCallback;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder isShowBtnChangePhone(boolean show) {
            this.isShowBtnChangePhone = show;
            return this;
        }

        public Builder isShowHint(boolean show) {
            this.isShowHint = show;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setHint(String hint) {
            this.mHint = hint;
            return this;
        }

        public Builder setCallback(VerifyCodeListener callback) {
            this.mCallback = callback;
            return this;
        }

        public VerifyCodeDialog build() {
            return new VerifyCodeDialog(this);
        }
    }
}
