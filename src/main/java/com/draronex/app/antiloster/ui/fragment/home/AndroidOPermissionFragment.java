/*
 * Has no layout of its own and exists to get the install-unknown-apps permission on Android O and
 * later, reporting the outcome through the static sListener and then popping itself. Below O it
 * pops at once without calling the listener. If the runtime request is denied, it opens the system
 * settings page for this package and settles the result in onActivityResult. The listener is read
 * here but never set or cleared, so the caller must assign it before starting this fragment for
 * the outcome to be reported.
 */
package com.draronex.app.antiloster.ui.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.utils.DownloadApkManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.observers.ResourceObserver;

public class AndroidOPermissionFragment extends BaseFragment {
    /**
     * Matches the settings-page result in onActivityResult to the request started here.
     */
    public final static int INSTALL_PACKAGES_REQUEST_CODE = 0x1;
    /**
     * Static, so it is shared by every instance and outlives each fragment.
     */
    public static DownloadApkManager.AndroidOInstallPermissionListener sListener;

    public static AndroidOPermissionFragment newInstance() {
        return new AndroidOPermissionFragment();
    }

    @Override
    protected int getLayoutId() {
        // Returning 0 supplies no layout; the fragment drives only the permission flow.
        return 0;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // Before API 26 there is no per-app install permission to ask for, so the fragment just
        // leaves the stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new RxPermissions(_mActivity).request(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    .subscribe(new ResourceObserver<Boolean>() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                // With permission granted but no listener, nothing is reported and
                                // the fragment still leaves the stack.
                                if (sListener != null) {
                                    sListener.permissionSuccess();
                                }
                                pop();
                            } else {
                                //开启设置安装未知来源应用权限界面
                                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, INSTALL_PACKAGES_REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            pop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success needs both the matching request code and RESULT_OK; any other combination
        // reports failure, and the fragment pops in every case.
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (sListener != null) sListener.permissionSuccess();
        } else {
            if (sListener != null) sListener.permissionFail();
        }
        pop();
    }
}
