// Stand-in for the host browser's download service: queues downloads on Android's DownloadManager.
package com.tencent.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.tencent.common.utils.LogUtils;

import java.io.File;

public class DownloadServiceProxy {
    private static final String TAG = "DownloadServiceProxy";
    private static DownloadServiceProxy sInstance;

    private final Context mContext;

    private DownloadServiceProxy(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadServiceProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadServiceProxy(context);
        }
        return sInstance;
    }

    public long startDownloadTaskWithExtFlag(String url, String fileName, String referer, String folderPath,
            String iconUrl, int flag, long fileSize, boolean hidden, long appId) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(folderPath, fileName)));
        request.setTitle(fileName);
        if (referer != null) {
            request.addRequestHeader("Referer", referer);
        }
        if (hidden) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        LogUtils.d(TAG, "enqueue " + url + " -> " + folderPath + "/" + fileName + " id=" + id);
        return id;
    }
}
