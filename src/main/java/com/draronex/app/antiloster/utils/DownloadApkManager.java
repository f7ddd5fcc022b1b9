package com.draronex.app.antiloster.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.draronex.app.antiloster.ui.fragment.home.AndroidOPermissionFragment;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * Downloads a new version's APK with the system DownloadManager and opens the installer when it
 * has arrived.
 * <p>
 * The completion receiver lives between {@link #register()} and {@link #unregister()}. On
 * Android 8 and later, when the app may not install packages yet, the permission page
 * (AndroidOPermissionFragment) is shown first and reports back through
 * {@link AndroidOInstallPermissionListener}; the installer opens on success.
 * The APK is &lt;external files&gt;/Download/update.apk, handed to the installer through the
 * FileProvider "&lt;package&gt;.fileprovider" on Android 7 and later.
 */
public class DownloadApkManager {

    private static final String APK_NAME = "update.apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Result of asking for the permission to install packages (Android 8 and later).
     */
    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();

        void permissionFail();
    }

    private final FragmentActivity mActivity;
    private final DownloadManager mDownloadManager;
    /**
     * Stays -1 until the first download is enqueued, so completions of any other download are
     * ignored.
     */
    private long mDownloadId = -1;
    /**
     * Guards both ways, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A completion broadcast also comes for failed downloads, so the status is checked
            // before installing.
            if (id != -1 && id == mDownloadId && isSuccessful(id)) {
                installWithPermission();
            }
        }
    };

    public DownloadApkManager(FragmentActivity activity) {
        mActivity = activity;
        mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 注册下载完成的广播
     */
    public void register() {
        if (!mRegistered) {
            mActivity.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            mRegistered = true;
        }
    }

    /**
     * 注销下载完成的广播
     */
    public void unregister() {
        if (mRegistered) {
            mActivity.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    /**
     * Downloads the APK; title and description show in the download notification. A previous APK is
     * replaced.
     */
    public void downloadApk(String url, String title, String description) {
        File apk = apkFile();
        // An existing file of that name would make the download land under another name, while
        // installApk always opens update.apk.
        if (apk.exists()) {
            apk.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        // Only the latest id is kept; an earlier download still running no longer opens the
        // installer when it completes.
        mDownloadId = mDownloadManager.enqueue(request);
    }

    private boolean isSuccessful(long id) {
        // moveToFirst is false when the download has been removed, which counts as not successful.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Android 8.0 起需要“安装未知应用”权限
     */
    private void installWithPermission() {
        // canRequestPackageInstalls exists from Android 8 only, so the version test must come
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !mActivity.getPackageManager().canRequestPackageInstalls()) {
            showPermissionFragment(new AndroidOInstallPermissionListener() {
                @Override
                public void permissionSuccess() {
                    installApk();
                }

                @Override
                public void permissionFail() {
                    // The file is not deleted; the next download replaces it.
                    Logger.e("install permission refused, apk kept at " + apkFile());
                }
            });
        } else {
            installApk();
        }
    }

    /**
     * Hands the listener to AndroidOPermissionFragment (its static sListener) and adds the
     * fragment, which has no view, under its class name, on the back stack so that its pop()
     * removes it.
     */
    private void showPermissionFragment(AndroidOInstallPermissionListener listener) {
        // The listener is static, so a second request before the first is answered replaces the
        // first one's listener.
        AndroidOPermissionFragment.sListener = listener;
        String tag = AndroidOPermissionFragment.class.getName();
        // commitAllowingStateLoss does not throw when the completion arrives after the activity
        // saved its state; the fragment may then be lost on restore.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(AndroidOPermissionFragment.newInstance(), tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * 打开安装界面
     */
    private void installApk() {
        File apk = apkFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file uri handed to another app throws FileUriExposedException, so a
            // content uri is used and read access granted with it.
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME);
        mActivity.startActivity(intent);
    }

    private File apkFile() {
        // The same folder that setDestinationInExternalFilesDir writes to, so both paths name one
        // file.
        return new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }
}
