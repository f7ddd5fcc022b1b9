/*
 * Builds a page that is a bare WebView created in code: newInstance stores the URL in the
 * arguments, and initEventAndData enables JavaScript and loads it. Back presses are consumed while
 * the WebView has history; after that they fall through to normal popping.
 */
package com.draronex.app.antiloster.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page: shows the page at the given URL; back goes back in the page's history first.
 */
public class WebViewCommonFragment extends BaseFragment {

    private static final String KEY_URL = "url";

    private WebView mWebView;

    public static WebViewCommonFragment newInstance(String title, String url, String shareTitle, String shareContent, boolean hideTitle) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        WebViewCommonFragment fragment = new WebViewCommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Not used, because onCreateView is overridden below.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is set in onAttach, which always runs before this method.
        mWebView = new WebView(mContext);
        return mWebView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The page must come from newInstance; otherwise the arguments are null.
        mWebView.loadUrl(getArguments().getString(KEY_URL));
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true stops the activity from popping this page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView; the next onCreateView builds a new one.
        mWebView.destroy();
        super.onDestroyView();
    }
}
