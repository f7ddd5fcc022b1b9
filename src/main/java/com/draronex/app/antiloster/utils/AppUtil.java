package com.draronex.app.antiloster.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's own name and version from the package manager.
 */
public class AppUtil {

    /**
     * The versionName of the manifest, "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which includes versionName. A package
            // that cannot be found yields "" instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The application label.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(pm).toString();
    }
}
