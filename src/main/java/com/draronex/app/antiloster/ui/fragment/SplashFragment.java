/*
 * Shows three guide images in a pager with an enter button below them. A tap on enter stores the
 * current version name under "version" in the "version_file_name" preferences. It then leaves this
 * page through startWithPop, going to login when the saved "user_cookie" is empty and to the main
 * page otherwise.
 */
package com.draronex.app.antiloster.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.ui.adapter.SplashAdapter;
import com.draronex.app.antiloster.ui.fragment.login.LoginFragment;
import com.draronex.app.antiloster.utils.AppUtil;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.SPHelper;

/**
 * Guide page: shown after install or update. Entering stores the version, so the guide shows once per
 * version, then goes on to login or the main page as MainActivity would.
 */
public class SplashFragment extends BaseFragment {

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_splash;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = find(R.id.vp_splash);
        // The pager shows the guide images in the order of this array.
        viewPager.setAdapter(new SplashAdapter(new int[]{R.drawable.bg_guide_1, R.drawable.bg_guide_2, R.drawable.bg_guide_3}));
        find(R.id.btn_enter).setOnClickListener(v -> enter());
    }

    private void enter() {
        // The version name is read from the package manager, or "" if the package cannot be read.
        SPHelper.put(mContext, "version", AppUtil.getVersionName(mContext), "version_file_name");
        // A missing cookie falls back to "", which counts as empty and so leads to the login page.
        if (Kits.Empty.check(SPHelper.get(mContext, "user_cookie", "").toString())) {
            ((BaseActivity) _mActivity).startWithPop(LoginFragment.newInstance());
        } else {
            ((BaseActivity) _mActivity).startWithPop(MainFragment.newInstance());
        }
    }
}
