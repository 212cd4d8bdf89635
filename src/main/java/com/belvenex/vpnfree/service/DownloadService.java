/*
 * Broadcast receiver that refreshes the stored free-server list. On each broadcast it deletes the
 * previous file, downloads a fresh list to that path with FileDownloader, and on completion
 * replaces the database table's rows with the file's lines. onReceive must run first, because it
 * sets the context and DatabaseHelper that downloadFile and parseFile use. A failed download only
 * logs an analytics event and leaves the table untouched.
 */
package com.belvenex.vpnfree.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.utils.AnalyticsUtils;
import com.belvenex.vpnfree.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DownloadService extends BroadcastReceiver {

    public Context context;
    public DatabaseHelper databaseHelper;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        downloadFile();
    }

    public final void downloadFile() {
        final File databaseFile = FileUtils.getDatabaseFile(context);
        // Deleting the file first means that a file at this path after completion comes from this
        // download.
        if (databaseFile.exists()) {
            databaseFile.delete();
        }
        BaseDownloadTask task = FileDownloader.getImpl().create("https://www.vpngate.net/api/iphone/");
        task.setPath(databaseFile.getPath());
        task.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Logs the percentage done: 512 of 2048 bytes gives 25.0. The float cast happens
                // before the division, so a zero total yields NaN or Infinity instead of throwing.
                Log.e("SSS", String.valueOf((float) soFarBytes / totalBytes * 100));
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The table is refreshed only after the whole file has arrived.
                parseFile(databaseFile.getPath());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (e != null) e.printStackTrace();
                AnalyticsUtils.logEvent("Download_Free_Server_Failed");
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        task.start();
    }

    public final void parseFile(String path) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(path));
        } catch (IOException e) {
            // If the file cannot be opened, the table is not cleared and keeps its previous rows.
            return;
        }
        try {
            String line;
            int i = 0;
            // The table is emptied before any new row is added, so rows from earlier runs never
            // mix with these.
            databaseHelper.clearTable();
            // The first two lines are headers
            while ((line = reader.readLine()) != null) {
                if (i >= 2) {
                    databaseHelper.putLine(line, 0);
                }
                i++;
            }
        } catch (Exception e) {
            // A failure partway through the file keeps the rows already stored; the cleared rows
            // are not restored.
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

}
