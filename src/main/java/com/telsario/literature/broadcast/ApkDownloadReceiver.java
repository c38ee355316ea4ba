/*
 * Installs an app update once the system DownloadManager finishes it. onReceive matches the
 * finished download's id against the one stored under the "plato" setting, getDownloadedApk
 * resolves that download to a local file, and the package installer is opened on it.
 */
package com.telsario.literature.broadcast;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.utils.FileUriUtils;

import java.io.File;

@SuppressLint("NewApi")
public class ApkDownloadReceiver extends BroadcastReceiver {


    public static File getDownloadedApk(Context context) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = AppSettings.getInstance().getLong("plato");
        File file = null;
        // -1 stands for no recorded download; the query also filters for successful status, so a
        // pending or failed download yields null.
        if (downloadId != -1L) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur
                            .getString(cur
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // COLUMN_LOCAL_URI holds a URI string, so its path part gives the file
                        // location.
                        file = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return file;
    }

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        long downloadApkId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (AppSettings.getInstance().getLong("plato") == downloadApkId) {

            // 调用系统方法启动安装APK
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileUriUtils.getUriForFile(context,getDownloadedApk(context));
            // When getUriForFile returns null, no install is started.
            if(uri == null)return;
            intentInstall.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            // A receiver context is not an Activity, so starting an activity from it needs a new
            // task; the read grant lets the installer open the shared URI.
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intentInstall);
        }
    }

}
