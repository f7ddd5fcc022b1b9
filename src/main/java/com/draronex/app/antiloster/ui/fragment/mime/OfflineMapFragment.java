/*
 * Shows the offline-map screen: it inflates frag_offline_map and sets a toolbar titled
 * tx_offline_map with a back arrow. It has no presenter, no data loading and no listeners of its
 * own, so everything on the page comes from the layout.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.ToolbarUtil;

/**
 * 描述：离线地图
 */
public class OfflineMapFragment extends BaseFragment {

    public static OfflineMapFragment newInstance() {
        return new OfflineMapFragment();
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
    }

    /**
     * 设置Title
     */
    private void initTitle() {
        // Unlike the "mine" tab, isNeedNavigate(true) adds a back arrow, since this page is pushed
        // on top of another page.
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_offline_map), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_offline_map;
    }

}
