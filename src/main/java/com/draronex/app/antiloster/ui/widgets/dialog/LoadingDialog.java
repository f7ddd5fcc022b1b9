/*
 * Modal loading indicator with a text label, themed with R.style.dialog. It dims the screen behind
 * it by half and can be cancelled with back. The label defaults to the app's loading string and
 * can be changed through setTitle.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

public class LoadingDialog extends Dialog {

    private TextView tvTitle;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.dialog);

        init(context);
    }

    /**
     * Applies only the theme. init does not run, so no content view is set and tvTitle stays null.
     */
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_loading_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // dimAmount takes effect only together with FLAG_DIM_BEHIND, added below; 0.5 darkens the
        // background halfway.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText(context.getString(R.string.tx_loading));
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence), and
     * calls with a String reach this method. It needs tvTitle, which only init sets.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

}
