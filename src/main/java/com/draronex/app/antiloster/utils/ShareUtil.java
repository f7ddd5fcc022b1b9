package com.draronex.app.antiloster.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Shares a link as text to QQ or WeChat through their share screens, or copies it.
 */
public class ShareUtil {

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WX = "com.tencent.mm";

    /**
     * Shares to QQ; when QQ is not installed the hint is shown instead.
     */
    public static void shareQQ(Activity activity, String url, String title, String desc, String notInstalledHint) {
        // Here url comes before title in the parameters, unlike shareWxChat.
        share(activity, PACKAGE_QQ, title, desc, url, notInstalledHint);
    }

    /**
     * Shares to WeChat; when WeChat is not installed the hint is shown instead.
     */
    public static void shareWxChat(Activity activity, String title, String desc, String url, String notInstalledHint) {
        share(activity, PACKAGE_WX, title, desc, url, notInstalledHint);
    }

    /**
     * Copies to the clipboard, then shows the success text.
     */
    public static void copyData(Context context, String text, String successToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is also the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, successToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends "title\ndesc\nurl" as plain text to the given app's share screen.
     */
    private static void share(Activity activity, String packageName, String title, String desc, String url,
                              String notInstalledHint) {
        // Checked first because setPackage limits the intent to that one app, and a missing app
        // would throw ActivityNotFoundException.
        if (!isInstalled(activity, packageName)) {
            Toast.makeText(activity, notInstalledHint, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null title, desc or url shows as the word "null".
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        activity.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Any installed version counts; flags 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
