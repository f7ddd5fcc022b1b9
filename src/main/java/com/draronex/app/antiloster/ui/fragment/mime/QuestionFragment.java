/*
 * Shows the common-questions page: a toolbar with a back arrow over a child WebViewCommonFragment
 * that loads a fixed remote page. The page has no data or presenter of its own; the layout
 * supplies question_container, where the web fragment is placed.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.base.WebViewCommonFragment;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.ToolbarUtil;

/**
 * 描述：常见问题
 */
public class QuestionFragment extends BaseFragment {

    public static QuestionFragment newInstance() {
        return new QuestionFragment();
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // The toolbar is set before the child fragment is loaded.
        initTitle();
        initView();
    }

    /**
     * 设置Title
     */
    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_question), false);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Only the second argument, the page address, is non-empty here.
        WebViewCommonFragment webViewCommonFragment = WebViewCommonFragment.newInstance("", "https://app-service.example/webview/post/index", "", "", true);
        // loadRootFragment makes the web fragment the root of this page's child stack inside
        // question_container, so it is shown for as long as this page is.
        loadRootFragment(R.id.question_container , webViewCommonFragment );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_question;
    }

}
