/*
 * Informational no-network notice with no buttons and no callback. It shows a fixed layout that
 * takes 60% of the screen width on a transparent window background. Nothing in the class closes
 * it, so it goes away through an outside touch, a back press, or a dismiss call from the caller.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.draronex.app.antiloster.R;

/**
 * <pre>
 *     desc  : 无网络提示框
 * </pre>
 */
public class NotNetworkDialog extends Dialog {

    public NotNetworkDialog(@NonNull Context context) {
        super(context);

        init(context);
    }

    /**
     * The content, including the no-title request, must be set up before setConf changes window
     * attributes.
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

        // A screen 1080 pixels wide gives (int)(1080*0.6) = 648.
        lp.width = (int) (dm.widthPixels * 0.6);
        dialogWindow.setAttributes(lp);
        // A transparent window background replaces the default dialog frame, so only the layout's
        // own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_not_network, null));
    }
}
