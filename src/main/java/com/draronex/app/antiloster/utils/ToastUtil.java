/*
 * Shows short messages either in a toast built from the app's own layout or in the platform
 * default toast. The static showCustom path keeps one ToastUtil and one Toast for the whole
 * process. It builds the toast once, near the bottom of the screen. After that it only swaps the
 * text in the toast's TextView and shows it again.
 */
package com.draronex.app.antiloster.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draronex.app.antiloster.R;

public class ToastUtil {

    static ToastUtil sToastUtil;
    static Toast     sToast;
    String msg;
    Context mContext;
    TextView mTvMsg;

    public ToastUtil(Context context) {
        mContext = context;
    }

    public static void showCustom(Context ctx, int resId) {
        showCustom(ctx, ctx.getString(resId));
    }

    public static void showCustom(Context ctx, String msg) {
        if (ctx == null) return;
        // The application context of the first Context passed is kept for the life of the process
        // and used to inflate every later toast, so no Activity is held.
        if (sToastUtil == null) {
            sToastUtil = new ToastUtil(ctx.getApplicationContext());
        }
        if (sToast == null) {
            sToast = sToastUtil.createBottom();
        }
        // Reset to short on every call, overriding the long duration that createBottom sets.
        sToast.setDuration(Toast.LENGTH_SHORT);
        // Relies on createBottom having already looked up mTvMsg on this same instance.
        sToastUtil.setText(msg);
        sToast.show();
    }

    /**
     * 显示系统自带的 toast
     * @param msg 提示文本
     */
    public static void showDef(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public Toast createCenter() {
        View toastRoot = View.inflate(mContext, R.layout.layout_toast, null);
        mTvMsg = (TextView) toastRoot.findViewById(R.id.tv_toast_msg);
        // Assigns the shared static field, so calling either create method replaces the toast that
        // showCustom shows.
        sToast = new Toast(mContext);
        sToast.setView(toastRoot);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        // msg is still null on the first build, so text only appears once setText has run.
        mTvMsg.setText(msg);
        return sToast;
    }

    public Toast createBottom() {
        View toastRoot = View.inflate(mContext, R.layout.layout_toast, null);
        mTvMsg = (TextView) toastRoot.findViewById(R.id.tv_toast_msg);
        sToast = new Toast(mContext);
        sToast.setView(toastRoot);
        // Raised 50 pixels above the bottom edge.
        sToast.setGravity(Gravity.BOTTOM, 0, 50);
        sToast.setDuration(Toast.LENGTH_LONG);
        mTvMsg.setText(msg);
        return sToast;
    }

    private void setText(String msg) {
        this.msg = msg;
        mTvMsg.setText(this.msg);
    }

}
