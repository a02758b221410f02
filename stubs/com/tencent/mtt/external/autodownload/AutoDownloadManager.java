// Stand-in for the host browser's AutoDownloadManager: the folder silent downloads go to.
package com.tencent.mtt.external.autodownload;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

import java.io.File;

public class AutoDownloadManager {
    public static File getAutoDownloadFileDir() {
        Context context = ContextHolder.getAppContext();
        File dir = context.getExternalFilesDir("autodownload");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "autodownload");
        }
        dir.mkdirs();
        return dir;
    }
}
