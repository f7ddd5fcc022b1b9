/*
 * Popup that lists installed applications for the user to pick one. A row tap reports the position
 * and that entry's packageName through OnCallback. The constructor stores the list before init
 * because initView hands it to PkgAdapter, and the click handler reads from the same list, so
 * positions match rows. The window spans the full screen width and 60% of its height, with a
 * transparent background and a fade animation. A selection does not dismiss the popup.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.ui.adapter.PkgAdapter;

import java.util.List;

/**
 * <pre>
 *     desc  : 选择应用
 * </pre>
 */
public class SelectPkgPopupWindow extends PopupWindow {

    private ListView mLvPkg;

    private PkgAdapter mAdapter;

    private List<ApplicationInfo> mData;

    private OnCallback mCallback;

    public interface OnCallback {
        void selectPkg(int position, String pkg);
    }


    /**
     * Leaves the popup without content, data or callback.
     */
    public SelectPkgPopupWindow() {
    }

    public SelectPkgPopupWindow(Context context, List<ApplicationInfo> data, OnCallback callback) {
        this.mData = data;
        this.mCallback = callback;

        init(context);
    }

    private void init(Context context) {
        setConf(context);
        initView(context);
        initListener();
        // setConf runs both before and after the view is built, and each run sets the same size,
        // touch flags, background and animation.
        setConf(context);
    }

    private void setConf(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //设置PopupWindow的宽高
        setWidth(metrics.widthPixels);
        // For example, (int)(1920*0.6) = 1152 pixels on a screen 1920 tall.
        setHeight((int) (metrics.heightPixels * 0.6));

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
                .inflate(R.layout.popup_select_pkg, null);
        setContentView(mContentView);

        mLvPkg = (ListView) mContentView.findViewById(R.id.lv_pkg);

        mAdapter = new PkgAdapter(context, mData);
        mLvPkg.setAdapter(mAdapter);

    }

    private void initListener() {
        mLvPkg.setOnItemClickListener((adapterView, view, position, id) -> {
            if (mCallback != null) {
                // The popup stays open after a pick; with a null callback the tap is ignored.
                mCallback.selectPkg(position, mData.get(position).packageName);
            }
        });
    }

}
