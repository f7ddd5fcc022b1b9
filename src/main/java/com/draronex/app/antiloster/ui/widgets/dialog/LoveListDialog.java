/*
 * Shows a list of protected objects that covers the right half of the screen, shifted 16dp in from
 * the edge. Picking a row closes the dialog and hands the row's index and entity to
 * OnItemClickCallback. The constructor stores the list, offset and callback before init because
 * initView builds the adapter from that list and setConf positions the window with the offset.
 * TOP|LEFT gravity makes x and y count from the top-left corner. The window has a transparent
 * background and is cancelled by an outside touch.
 */
package com.draronex.app.antiloster.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;
import com.draronex.app.antiloster.ui.adapter.LoveListAdapter;
import com.draronex.app.antiloster.utils.ScreenUtil;

import java.util.List;

/**
 * <pre>
 *     desc  : 防丢对象列表选择
 * </pre>
 */
public class LoveListDialog extends Dialog {

    private ListView mLvLoveList;

    private LoveListAdapter mAdapter;

    private OnItemClickCallback mCallback;

    private List<LoveEntity> loveEntities;

    /**
     * Vertical pixel offset from the top of the screen, applied as lp.y.
     */
    private int offY = 0;

    public interface OnItemClickCallback {
        void itemClick(int position, LoveEntity entity);
    }

    public LoveListDialog(Context context, int offY, List<LoveEntity> data, OnItemClickCallback callback) {
        super(context);
        this.mCallback = callback;
        this.loveEntities = data;
        this.offY = offY;

        init(context);
    }

    private void init(Context context) {
        initView(context);
        initListener();
        setConf(context);
    }

    private void setConf(Context context) {
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        lp.y = offY; //新位置Y坐标
        // With a width of 1080 pixels the window is 540 wide and starts at 540 minus 16dp (as
        // converted by ScreenUtil.dip2px), so its right edge sits 16dp in from the screen edge.
        lp.x = dm.widthPixels / 2- ScreenUtil.dip2px(16f); //新位置X坐标
        lp.width = dm.widthPixels / 2; //宽度
        dialogWindow.setAttributes(lp);

        dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.clr_transparent)));

    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mDialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_love_list, null);
        setContentView(mDialogView);

        mLvLoveList = (ListView) mDialogView.findViewById(R.id.lv_love);

        // The adapter and the click handler share loveEntities, so a clicked position indexes the
        // same list the rows were drawn from.
        mAdapter = new LoveListAdapter(context, loveEntities);
        mLvLoveList.setAdapter(mAdapter);
    }

    private void initListener() {
        mLvLoveList.setOnItemClickListener((adapterView, view, position, id) -> {
            // With no callback a row tap neither dismisses nor reports.
            if (mCallback != null) {
                dismiss();
                mCallback.itemClick(position, loveEntities.get(position));
            }
        });
    }
}
