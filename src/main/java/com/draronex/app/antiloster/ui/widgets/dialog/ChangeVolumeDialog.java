/*
 * Lets the user pick a notification volume on a seek bar and reports the new value only when it
 * differs from the starting one. The constructor stores the starting progress before init because
 * initView places both the thumb and a numeric label at that value. The seek bar listener keeps
 * the label text equal to the current progress. The confirm handler reads the value back from that
 * label rather than from the seek bar. The window takes 90% of the screen width and 50% of its
 * height, and it ignores outside touches.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

/**
 * <pre>
 *     desc  : 改变通知音量提示框
 * </pre>
 */
public class ChangeVolumeDialog extends Dialog {

    private TextView mTvProgress;
    private SeekBar mSeekBar;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;

    /**
     * Starting value. It positions the seek bar and is compared on confirm to detect an unchanged
     * choice.
     */
    private int mProgress;

    private ChangeVolumeDialog.OnCallback mCallback;

    public interface OnCallback {
        void confirm(int progress);
    }

    /**
     * The seek bar thumb and the label start at progress.
     */
    public ChangeVolumeDialog(@NonNull Context context, int progress, ChangeVolumeDialog.OnCallback callback) {
        super(context);
        this.mProgress = progress;
        this.mCallback = callback;
        init(context);
    }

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

        // On a 1080x1920 screen this gives 972 by 960 pixels.
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = (int) (dm.heightPixels * 0.5);
        dialogWindow.setAttributes(lp);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_change_volume, null);
        setContentView(mView);

        mTvProgress = (TextView) mView.findViewById(R.id.tv_progress);
        mSeekBar = (SeekBar) mView.findViewById(R.id.volume_seek_bar);
        mBtnConfirm = (TextView) mView.findViewById(R.id.btn_confirm);
        mBtnCancel = (TextView) mView.findViewById(R.id.btn_cancel);

        // No listener is attached yet, so the label is filled here by hand; from then on
        // onProgressChanged keeps it in step.
        mTvProgress.setText(String.valueOf(mProgress));
        mSeekBar.setProgress(mProgress);
    }

    private void initListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, whether it comes from the user or from code, so the label
                // always holds the latest progress.
                mTvProgress.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBtnConfirm.setOnClickListener(v -> {
            // The dialog closes on every confirm tap, even when no callback is set or the value is
            // unchanged.
            dismiss();
            if (mCallback == null)
                return;

            String str = mTvProgress.getText().toString();
            // The label is only ever set from String.valueOf of an int progress, so this parse
            // sees a plain integer. For example, opened at 40 and moved to 65, the label reads
            // "65"; 65 differs from 40, so confirm(65) is called. Moved back to 40, nothing is
            // reported.
            int progress = Integer.valueOf(str);

            if(mProgress == progress)
                return;

            mCallback.confirm(progress);
        });

        // Cancel closes without reporting, whatever the seek bar shows.
        mBtnCancel.setOnClickListener(v -> dismiss());

    }

}
