// Stand-in for the host browser's PackageUtils: installed package queries through PackageManager.
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtils {
    public static boolean isInstalledPKGExist(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getAppVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static List<PackageInfo> getAllInstalledPackage(Context context, int flags) {
        return context.getPackageManager().getInstalledPackages(flags);
    }
}
