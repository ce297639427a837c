/*
 * Starts and cancels APK downloads through the system DownloadManager. Each download writes to one
 * fixed file in the app's external cache directory. download returns the queue id, and a caller
 * can later pass that id to clearCurrentTask to remove the task.
 */
package com.fentalio.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class DownloadManagerUtil {

    private Context mContext;

    public DownloadManagerUtil(Context context) {
        mContext = context;
    }

    /**
     * 下载apk
     */
    public long download(String url, String title, String desc) {
        // Every download goes to the same path, so only one APK is kept at a time.
        String apkPath = mContext.getApplicationContext().getExternalCacheDir().getAbsolutePath() + File.separator + "lavipeditumTechnician.apk";
        File file = new File(apkPath);
        // Any earlier file at that path is deleted first, so the new download starts from a fresh
        // file rather than meeting an existing one.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Installs a VM policy built with no options on API 24 and up, which replaces any VM
            // policy set earlier for the whole process.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        // On API 24 and up the download may run while the device is in use and not charging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        request.setMimeType("application/vnd.android.package-archive");
        //在通知栏中显示，下载完成后仍保留通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //获取下载中媒体的扫描访问权
            request.allowScanningByMediaScanner();
        }
        //将下载请求加入下载队列
        return manager.enqueue(request);
    }

    /**
     * 移除下载任务
     */
    public void clearCurrentTask(long currentDownloadId) {
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // A failure to remove, such as an unknown id, is only printed and not rethrown.
            manager.remove(currentDownloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
