/*
 * Shows the live tab as a toolbar with no back arrow over a web page, which is loaded as the root
 * child fragment. On back, it pops pages stacked as children above that root. Once only the root
 * remains, it hands control to a parent that implements OnBackToFirstListener, or finishes the
 * activity when there is none.
 */
package com.draronex.app.antiloster.ui.fragment.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.base.WebViewCommonFragment;
import com.draronex.app.antiloster.framework.OnBackToFirstListener;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.ToolbarUtil;

public class LiveFragment extends BaseFragment {

    private OnBackToFirstListener mBackToFirstListener;

    public static LiveFragment newInstance(){
        return new LiveFragment();
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // A null parent fails the instanceof test and leaves the listener null. A parent that is
        // not a BaseFragment would fail the cast.
        BaseFragment parentFragment = (BaseFragment)getParentFragment();
        if (parentFragment instanceof OnBackToFirstListener) {
            mBackToFirstListener = (OnBackToFirstListener) parentFragment;
        }
        initTitle();
        initView();
    }

    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleId(R.string.main_bottom_tx_live),false);
    }

    private void initView() {
        loadRootFragment(
                R.id.live_container,
                WebViewCommonFragment.newInstance("","https://as.service.example/webview/health/index","","",true)
        );
    }

    @Override
    public boolean onBackPressedSupport() {
        // More than one entry means something sits above the root page, so that page is popped
        // first. Returning true marks back as handled in every branch.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popChild();
        } else {
            if (mBackToFirstListener != null) {
                mBackToFirstListener.onBackToFirstFragment();
            } else {
                _mActivity.finish();
            }
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_live;
    }

}
