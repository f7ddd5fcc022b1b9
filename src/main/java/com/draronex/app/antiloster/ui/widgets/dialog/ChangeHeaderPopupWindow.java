/*
 * Popup for changing the avatar that offers photo, camera or cancel. The first two choices go to
 * OnCallback, and the cancel button only dismisses. The context-taking constructor inflates the
 * layout, attaches the listeners, and sizes the window to the full screen width and 30% of the
 * screen height. It uses a transparent background and a fade animation. Neither the photo handler
 * nor the camera handler calls dismiss, so the popup stays up after a choice unless the caller
 * closes it.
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
 *     desc  : 修改头像
 * </pre>
 */
public class ChangeHeaderPopupWindow extends PopupWindow {

    private TextView mBtnSelectPhoto;
    private TextView mBtnSelectCamera;
    private TextView mBtnCancel;

    private OnCallback mCallback;

    public interface OnCallback {
        void selectPhoto();
        void selectCamera();
    }

    /**
     * Builds no content and sets no callback, so the button fields stay null.
     */
    public ChangeHeaderPopupWindow() {
    }

    public ChangeHeaderPopupWindow(Context context, OnCallback callback) {
        this.mCallback = callback;

        init(context);
    }

    private void init(Context context) {
        initView(context);
        initListener();
        setConf(context);
    }

    private void setConf(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //设置PopupWindow的宽高
        setWidth(metrics.widthPixels);
        // For example, on a screen 1920 pixels tall the popup is (int)(1920*0.3) = 576 pixels
        // tall.
        setHeight((int) (metrics.heightPixels * 0.3));

        //外部点击不消失
        setOutsideTouchable(false);
        setTouchable(true);

        // Fully transparent background, so only the inflated layout's own drawing shows.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        //设置动画
        setAnimationStyle(R.style.PopupAnimationFadeInOut);
    }

    private void initView(Context context) {
        View mContentView = LayoutInflater.from(context)
                .inflate(R.layout.popup_change_header, null);
        setContentView(mContentView);

        mBtnSelectPhoto = (TextView) mContentView.findViewById(R.id.btn_select_photo);
        mBtnSelectCamera = (TextView) mContentView.findViewById(R.id.btn_select_camera);
        mBtnCancel = (TextView) mContentView.findViewById(R.id.btn_cancel);

        // setConf runs here and again from init after the listeners; both runs apply identical
        // values.
        setConf(context);
    }

    private void initListener() {
        // A null callback makes this button do nothing.
        mBtnSelectPhoto.setOnClickListener(v -> {
            if (mCallback != null)
                mCallback.selectPhoto();
        });

        mBtnSelectCamera.setOnClickListener(v -> {
            if (mCallback != null)
                mCallback.selectCamera();
        });

        mBtnCancel.setOnClickListener(v -> dismiss());
    }
}
