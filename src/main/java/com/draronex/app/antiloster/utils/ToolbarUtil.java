package com.draronex.app.antiloster.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;

/**
 * <pre>
 *     desc  : 标题栏工具
 * </pre>
 * Fills a page's toolbar (layout_toolbar, included with id toolbar) from a {@link ToolBarOptions}:
 * the centred title, the back arrow (iv_toolbar_back), and the {@link OptionsButton}s in their slots,
 * a left text button (tv_toolbar_left), a right text button (tv_toolbar_right) and a right icon
 * button (iv_toolbar_right). Slots nobody fills stay hidden.
 * <p>
 * The back arrow works like the back key: it calls the {@link OnBackListener} first, if one is set,
 * then {@link Activity#onBackPressed()}, which hands the key to the top page.
 */
public class ToolbarUtil {

    /**
     * Called when the back arrow is tapped, before going back.
     */
    public interface OnBackListener {
        /**
         * Runs before Activity.onBackPressed(), so the page is still there when the listener is
         * called.
         */
        void close();
    }

    private TextView mTvTitle;
    /**
     * A title given to setTitle before setToolBar found the title view. setToolBar uses it once
     * and then clears it.
     */
    private String mPendingTitle;
    private OnBackListener mBackListener;

    public ToolbarUtil() {
    }

    /**
     * @param activity    the page's activity
     * @param toolbar     the page's toolbar (id toolbar, from layout_toolbar)
     * @param options     what to show
     * @param isActionBar true to also make the toolbar the activity's support action bar (the
     *                    activity must then be an AppCompatActivity); the pages pass false
     */
    public void setToolBar(Activity activity, Toolbar toolbar, ToolBarOptions options, boolean isActionBar) {
        // Nothing is touched without a toolbar or options. A pending title then stays for a later
        // call.
        if (toolbar == null || options == null) {
            return;
        }
        // The isActionBar flag is ignored unless the activity is an AppCompatActivity. The action
        // bar's own title is hidden so that only the centred tv_toolbar_title shows.
        if (isActionBar && activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            compatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // Title: titleString wins over titleId
        mTvTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        String title = options.getTitleString();
        if (title == null && options.getTitleId() != 0) {
            title = toolbar.getContext().getString(options.getTitleId());
        }
        // A pending title from setTitle wins over both titleString and titleId.
        if (mPendingTitle != null) {
            title = mPendingTitle;
            mPendingTitle = null;
        }
        setTitle(title);

        // Back arrow
        ImageView ivBack = (ImageView) toolbar.findViewById(R.id.iv_toolbar_back);
        if (options.isNeedNavigate()) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(v -> {
                if (mBackListener != null) {
                    mBackListener.close();
                }
                // With a null activity the listener still runs, but nothing goes back.
                if (activity != null) {
                    activity.onBackPressed();
                }
            });
        } else {
            ivBack.setVisibility(View.GONE);
            // The click is cleared so a toolbar set up again does not keep an earlier back action.
            ivBack.setOnClickListener(null);
        }

        TextView tvLeft = (TextView) toolbar.findViewById(R.id.tv_toolbar_left);
        TextView tvRight = (TextView) toolbar.findViewById(R.id.tv_toolbar_right);
        ImageView ivRight = (ImageView) toolbar.findViewById(R.id.iv_toolbar_right);
        // All three slots are hidden first, so a second call with fewer buttons leaves no slot
        // from the first call. When several buttons fill one slot, the last one wins.
        tvLeft.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);

        for (OptionsButton button : options.getOptionsButtons()) {
            if (!TextUtils.isEmpty(button.getNavigateString())) {
                // Left text button, for pages without the arrow
                showText(tvLeft, button, button.getNavigateString(), button.getNavigateColor(),
                        button.getNavigateTextSize());
            }
            if (!TextUtils.isEmpty(button.getRightString())) {
                showText(tvRight, button, button.getRightString(), button.getRightColor(),
                        button.getRightTextSize());
            }
            // An icon id of 0 means no icon. The icon's click passes null as its text, while text
            // buttons pass their text.
            if (button.getIconId() != 0) {
                ivRight.setImageResource(button.getIconId());
                ivRight.setVisibility(View.VISIBLE);
                ivRight.setOnClickListener(v -> button.onClick(v.getContext(), v, null));
            }
        }
    }

    /**
     * Changes the title; before setToolBar it is kept and used there
     */
    public void setTitle(String title) {
        // Before setToolBar has run, the title is only kept. A null title shows as empty text.
        if (mTvTitle == null) {
            mPendingTitle = title;
            return;
        }
        mTvTitle.setText(title == null ? "" : title);
    }

    public void setBackListener(OnBackListener listener) {
        this.mBackListener = listener;
    }

    private static void showText(TextView textView, OptionsButton button, String text, Integer color, int sizeSp) {
        textView.setText(text);
        // A null colour falls back to white, and a size of 0 or less falls back to 14sp.
        textView.setTextColor(color != null ? color : Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp > 0 ? sizeSp : 14);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(v -> button.onClick(v.getContext(), v, text));
    }
}
