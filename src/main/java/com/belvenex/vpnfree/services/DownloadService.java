/*
 * Downloads the server list from SERVERS_URL into a CSV file in app storage whenever a broadcast
 * arrives, then loads it into the database. onReceive keeps the context and builds a
 * DatabaseHelper before downloadFile starts an asynchronous FileDownloader task. The listener logs
 * progress, reports failures to analytics, and on completion hands the file to parseFile, which
 * replaces the table's rows.
 */
package com.belvenex.vpnfree.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.utils.AnalyticsUtils;
import com.belvenex.vpnfree.utils.FileUtils;
import com.belvenex.vpnfree.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DownloadService extends BroadcastReceiver {

    public static final String SERVERS_URL = "https://www.vpngate.net/api/iphone/";

    public DatabaseHelper databaseHelper;
    public Context context;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        downloadFile();
    }

    public final void downloadFile() {
        final File databaseFile = FileUtils.getDatabaseFile(context);

        // Removing the old copy first means a failed download leaves no file at this path, while
        // the table keeps its earlier rows because parseFile runs only on completion.
        if (databaseFile.exists()) {
            databaseFile.delete();
        }
        FileDownloader.getImpl().create(SERVERS_URL)
                .setPath(databaseFile.getPath())
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Casting soFarBytes first makes this a float division, so 512 of 2048
                        // bytes gives 25.0 where long division would give 0; a totalBytes of 0
                        // yields Infinity or NaN.
                        float percent = (float) soFarBytes / totalBytes * 100;
                        Logger.INSTANCE.e("SSS", String.valueOf(percent));
                    }

                    @Override
                    public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        parseFile(databaseFile.getPath());
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Failures are only logged; the 30-character event name fits within the
                        // 40-character cap in AnalyticsUtils.
                        AnalyticsUtils.logEvent("zz_download_free_server_failed");
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }
                })
                .start();
    }

    // Skips the first two lines of the downloaded list and stores the rest
    public final void parseFile(String path) {
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(path));
        } catch (IOException e) {
            // An unreadable file leaves the table untouched because clearTable has not yet run.
            return;
        }

        String line;
        try {
            int index = 0;
            // The table is cleared before reading, so an exception midway leaves only the lines
            // stored so far; a five-line file ends with three rows.
            databaseHelper.clearTable();
            while ((line = br.readLine()) != null) {
                if (index >= 2) {
                    databaseHelper.putLine(line, 0);
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
    }


}
