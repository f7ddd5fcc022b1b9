/*
 * Hosts the app's fragments in one container and picks the first screen from saved preferences. It
 * shows a splash screen when the stored version differs from the installed version name, otherwise
 * the login screen when no user cookie is saved, otherwise the main screen. The XMPP service is
 * connected when the activity is created and disconnected when it is destroyed. Activity results
 * are forwarded by hand to any of four known fragments that is present and not hidden, and
 * fragment creation and stops are logged for the whole fragment tree.
 */
package com.draronex.app.antiloster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.ui.fragment.MainFragment;
import com.draronex.app.antiloster.ui.fragment.SplashFragment;
import com.draronex.app.antiloster.ui.fragment.chat.FriendChatDetailFragment;
import com.draronex.app.antiloster.ui.fragment.chat.GroupChatDetailFragment;
import com.draronex.app.antiloster.ui.fragment.home.AndroidOPermissionFragment;
import com.draronex.app.antiloster.ui.fragment.login.LoginFragment;
import com.draronex.app.antiloster.ui.fragment.mime.MimeFragment;
import com.draronex.app.antiloster.utils.AppContext;
import com.draronex.app.antiloster.utils.AppUtil;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.SPHelper;
import com.draronex.app.antiloster.xmpp.XMPPManager;

public class MainActivity extends BaseActivity {
    private String mCookie;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme runs ahead of super.onCreate so the theme is in place before any layout is
        // inflated; the XMPP connection is also started at this point.
        setTheme(R.style.AppTheme);
        XMPPManager.getInstance(getApplicationContext()).connectXMPPService();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initEventAndData(Bundle savedInstanceState) {
        // The empty-string default means a missing cookie counts as logged out.
        mCookie = SPHelper.get(this, "user_cookie", "").toString();
        // The saved version lives in its own preference file; a missing value defaults to "" and
        // so differs from any non-empty version name, which sends a first run to the splash
        // screen.
        Object currentVersion = SPHelper.get(AppContext.get(), "version", "", "version_file_name");
        boolean isVersionSame = currentVersion.equals(AppUtil.getVersionName(AppContext.get()));
        // On a fresh start new fragment instances are created; after a restore the fragment
        // manager already holds the old ones, so the instance of the same class is looked up
        // instead.
        if (savedInstanceState == null) {
            if (isVersionSame) {
                if (Kits.Empty.check(mCookie)) {
                    loadRootFragment(R.id.main_container, LoginFragment.newInstance());
                } else {
                    loadRootFragment(R.id.main_container, MainFragment.newInstance());
                }
            } else {
                loadRootFragment(R.id.main_container, SplashFragment.newInstance());
            }
        } else {
            if (isVersionSame) {
                if (Kits.Empty.check(mCookie)) {
                    loadRootFragment(R.id.main_container, findFragment(LoginFragment.class));
                } else {
                    loadRootFragment(R.id.main_container, findFragment(MainFragment.class));
                }

            } else {
                loadRootFragment(R.id.main_container, findFragment(SplashFragment.class));
            }
        }

        // The trailing true registers these callbacks recursively, so fragments nested inside
        // other fragments are logged too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                Logger.e("onFragmentCreated--->" + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentStopped(FragmentManager fm, Fragment f) {
                super.onFragmentStopped(fm, f);
                Logger.e("onFragmentStopped--->" + f.getClass().getSimpleName());
            }
        },true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each target is found by a tag equal to its class name, so a fragment added under another
        // tag does not receive the result; nothing is forwarded at all unless MainFragment exists.
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        if (mainFragment != null) {
            // MimeFragment is nested in MainFragment, so it is looked up in MainFragment's child
            // manager, while the chat and permission fragments are looked up in the activity's own
            // manager.
            MimeFragment mimeFragment = (MimeFragment) mainFragment.getChildFragmentManager().findFragmentByTag(MimeFragment.class.getName());
            // Each fragment gets the result only while it is not hidden.
            if (mimeFragment != null && !mimeFragment.isHidden()) {
                mimeFragment.onActivityResult(requestCode, resultCode, data);
            }

            FriendChatDetailFragment friendChatDetailFragment = (FriendChatDetailFragment) getSupportFragmentManager().findFragmentByTag(FriendChatDetailFragment.class.getName());
            if (friendChatDetailFragment != null && !friendChatDetailFragment.isHidden()) {
                friendChatDetailFragment.onActivityResult(requestCode, resultCode, data);
            }

            GroupChatDetailFragment groupChatDetailFragment = (GroupChatDetailFragment) getSupportFragmentManager().findFragmentByTag(GroupChatDetailFragment.class.getName());
            if (groupChatDetailFragment != null && !groupChatDetailFragment.isHidden()) {
                groupChatDetailFragment.onActivityResult(requestCode, resultCode, data);
            }

            AndroidOPermissionFragment androidOPermissionFragment = (AndroidOPermissionFragment) getSupportFragmentManager().findFragmentByTag(AndroidOPermissionFragment.class.getName());
            if (androidOPermissionFragment != null && !androidOPermissionFragment.isHidden()) {
                androidOPermissionFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects before super.onDestroy, matching the connect made before super.onCreate.
        XMPPManager.getInstance(this).disConnectXMPPService();
        super.onDestroy();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
