// Stand-in for the host browser's DeviceUtils: the device's SDK level.
package com.tencent.mtt.base.utils;

import android.os.Build;

public class DeviceUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
