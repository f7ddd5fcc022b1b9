/*
 * Shows a fixed about screen: a toolbar with navigation enabled and the about title, plus three
 * text lines filled once from format strings with the app's name, version name and a type value.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.AppUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

public class AboutFragment extends BaseFragment {

    private TextView mTvAppName;
    private TextView mTvAppVersion;
    private TextView mTvAppType;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_about;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
    }

    private void initTitle() {
        new ToolbarUtil().setToolBar(
                _mActivity, find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(true)
                        .titleId(R.string.tx_about),
                false
        );
    }

    /**
     * Views must be looked up before any setText call. Each line inserts its value into a format
     * string resource; for example, the version name from AppUtil goes into
     * R.string.tv_app_version. The type line passes an empty string as its argument.
     */
    private void initView() {
        mTvAppName = find(R.id.tv_app_name);
        mTvAppVersion = find(R.id.tv_app_version);
        mTvAppType = find(R.id.tv_app_type);
        mTvAppName.setText(getString(R.string.tv_app_name, AppUtil.getAppName(mContext)));
        mTvAppVersion.setText(getString(R.string.tv_app_version, AppUtil.getVersionName(mContext)));
        mTvAppType.setText(getString(R.string.tv_app_type, ""));
    }
}
