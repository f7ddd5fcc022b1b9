/*
 * Popup for sharing with friends, with QQ, wx chat and copy options plus an exit button. Each
 * share choice is reported to OnCallback.click as an int type code, and then the popup closes.
 * Sizing and styling are set to the full width and half the screen height, with a transparent
 * background and a fade animation, and outside touches are ignored. The no-argument constructor
 * leaves the popup without content or callback.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

/**
 * <pre>
 *     desc  : 分享好友
 * </pre>
 */
public class ShareLovePopupWindow extends PopupWindow {


    private TextView mBtnQQ;
    private TextView mBtnWxChat;
    private TextView mBtnCopy;
    private TextView mBtnExit;

    private OnCallback mCallback;

    public interface OnCallback {

        /**
         * Type codes passed to click: 1, 2 and 3 for the three share buttons. Exit has no code and
         * never reaches the callback.
         */
        int TYPE_QQ = 1;
        int TYPE_WX_CHAT = 2;
        int TYPE_COPY = 3;

        void click(int type);
    }

    public ShareLovePopupWindow() {
    }

    public ShareLovePopupWindow(Context context, OnCallback callback) {
        this.mCallback = callback;
        init(context);
    }

    private void init(Context context) {
        // setConf is applied before and after the view is built, with the same settings each time.
        setConf(context);
        initView(context);
        initListener();
        setConf(context);
    }

    private void setConf(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //设置PopupWindow的宽高
        setWidth(metrics.widthPixels);
        // For example, (int)(1920*0.5) = 960 pixels on a screen 1920 tall.
        setHeight((int) (metrics.heightPixels * 0.5));

        //外部点击不消失
        setOutsideTouchable(false);
        setTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        //设置动画
        setAnimationStyle(R.style.PopupAnimationFadeInOut);
    }

    private void initView(Context context) {
        View mContentView = LayoutInflater.from(context)
                .inflate(R.layout.popup_share_love, null);
        setContentView(mContentView);

        mBtnQQ = (TextView) mContentView.findViewById(R.id.btn_qq);
        mBtnWxChat = (TextView) mContentView.findViewById(R.id.btn_wx_chat);
        mBtnCopy = (TextView) mContentView.findViewById(R.id.btn_copy);
        mBtnExit = (TextView) mContentView.findViewById(R.id.btn_exit);
    }

    private void initListener() {

        mBtnExit.setOnClickListener(view -> dismiss());

        mBtnQQ.setOnClickListener(view -> {
            // The callback runs before dismiss. Without a callback, this and the other share
            // buttons do nothing and the popup stays open.
            if (mCallback != null) {
                mCallback.click(OnCallback.TYPE_QQ);
                dismiss();
            }
        });

        mBtnWxChat.setOnClickListener(view -> {
            if (mCallback != null) {
                mCallback.click(OnCallback.TYPE_WX_CHAT);
                dismiss();
            }
        });

        mBtnCopy.setOnClickListener(view -> {
            if (mCallback != null) {
                mCallback.click(OnCallback.TYPE_COPY);
                dismiss();
            }
        });

    }

}
