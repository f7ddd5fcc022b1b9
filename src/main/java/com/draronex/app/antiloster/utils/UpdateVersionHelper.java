package com.draronex.app.antiloster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateVersionHelper {

    /**
     * The filter methods below match installed package names against these keys.
     */
    private static Map<String, String> marketPkg = new HashMap<>();
    static{
        marketPkg.put("com.qihoo.appstore","");
        marketPkg.put("com.tencent.android.qqdownloader","com.tencent.pangu.link.LinkProxyActivity");
        marketPkg.put("com.huawei.appmarket","");
        marketPkg.put("com.xiaomi.market","");
        marketPkg.put("com.oppo.market","");
        marketPkg.put("com.bbk.appstore","");
        marketPkg.put("com.baidu.appsearch","");
        marketPkg.put("com.wandoujia.phoenix2","");
        marketPkg.put("cn.goapk.market","");
        marketPkg.put("com.meizu.mstore","");
        marketPkg.put("com.lenovo.leos.appstore","");
        marketPkg.put("com.yingyonghui.market","");
    }

    /**
     获取手机上安装了的应用市场
     **/
    public static List<ApplicationInfo> getInstalledMarketList(Context context) {
        List<ApplicationInfo> app = new ArrayList<>();
        if (context == null) {return app;}
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The id is left empty because the query string plays no part in deciding which activities
        // can handle the link.
        Uri localUri = Uri.parse("market://details?id=");
        localIntent.setData(localUri);
        PackageManager packageManager = context.getPackageManager();
        // With flags 0, every matching activity is returned. A store that declares several such
        // activities appears once per activity, so the list can hold duplicates.
        List<ResolveInfo> localList = packageManager.queryIntentActivities(
                localIntent, 0);
        // An empty list, never null, is returned when the context is null or nothing resolves.
        if (localList == null || localList.size() == 0) {return app;}
        for (ResolveInfo info : localList
                ) {
            app.add(info.activityInfo.applicationInfo);
        }
        Logger.e(app.toString());
        return app;
    }

    public static List<ApplicationInfo> filterInstalledMarketList(Context context) {
        List<ApplicationInfo> app = new ArrayList<>();
        if (context == null || marketPkg == null || marketPkg.size() == 0) {return app;}
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo pinfo : packageInfos) {
            // Each installed package name matches at most one key, so each store is added once.
            // The list follows the package manager's order, not the map's order.
            for (String pkgName : marketPkg.keySet()) {
                if (pinfo.packageName.equals(pkgName))
                    app.add(pinfo.applicationInfo);
            }
        }
        Logger.e(app.toString());
        return app;
    }

    public static List<String> getInstalledMarketPkgNameList(Context context) {
        List<String> app = new ArrayList<>();
        if (context == null) {return app;}
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri localUri = Uri.parse("market://details?id=");
        localIntent.setData(localUri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> localList = packageManager.queryIntentActivities(
                localIntent, 0);
        if (localList == null || localList.size() == 0) {return app;}
        for (ResolveInfo info : localList
                ) {
            // Same query as getInstalledMarketList, but it collects the package names of the
            // resolving activities.
            app.add(info.activityInfo.packageName);
        }
        Logger.e(app.toString());
        return app;
    }

    public static ArrayList<String> filterInstalledPkgNameList(Context context) {
        ArrayList<String> app = new ArrayList<>();
        if (context == null || marketPkg == null || marketPkg.size() == 0) {return app;}
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo pinfo : packageInfos) {
            for (String pkgName : marketPkg.keySet()) {
                if (pinfo.packageName.equals(pkgName))
                    app.add(pinfo.packageName);
            }
        }
        Logger.e(app.toString());
        return app;
    }

    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        // Returns without launching when either name is null or empty.
        if (TextUtils.isEmpty(appPkg)||TextUtils.isEmpty(marketPkg))    return;

        Uri uri = Uri.parse("market://details?id=" + appPkg);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // Limits resolution to the given store, so no chooser appears. If that store is missing or
        // cannot handle the link, startActivity throws, and the exception is caught and printed
        // below.
        intent.setPackage(marketPkg);
        // Needed when context is not an Activity, for example an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
