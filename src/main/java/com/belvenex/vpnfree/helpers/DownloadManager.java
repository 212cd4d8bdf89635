package com.belvenex.vpnfree.helpers;

import android.content.Context;

import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.observable.DownloadRepository;
import com.belvenex.vpnfree.services.DownloadService;
import com.belvenex.vpnfree.utils.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads the free server list in the foreground, reports progress and the result through
 * DownloadRepository and loads the list into the database.
 */
public class DownloadManager {

    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    public static DownloadManager instance;

    private boolean downloading = false;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    // ==========================================================================================================
    // Download
    // ==========================================================================================================

    /**
     * Starts a download unless one is already running.
     */
    public void downloadServers() {
        if (downloading) {
            return;
        }
        downloading = true;

        final Context context = VPNFreeApplication.Companion.getInstance();
        final File databaseFile = FileUtils.getDatabaseFile(context);
        // Removed first, as DownloadService does, so a fresh copy is written to the same path.
        if (databaseFile.exists()) {
            databaseFile.delete();
        }
        FileDownloader.getImpl().create(DownloadService.SERVERS_URL)
                .setPath(databaseFile.getPath())
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // The total is unknown (-1) when the server sends no length.
                        if (totalBytes > 0) {
                            DownloadRepository.getInstance().triggerDownloadProgress((int) (soFarBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        DownloadService downloadService = new DownloadService();
                        downloadService.context = context;
                        downloadService.databaseHelper = new DatabaseHelper(context);
                        downloadService.parseFile(databaseFile.getPath());

                        downloading = false;
                        PreferencesHelper.setFirstDownloaded(true);
                        DownloadRepository.getInstance().setDownloaded(true);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Reported as well, so the loading screen moves on with the servers it has.
                        downloading = false;
                        DownloadRepository.getInstance().setDownloaded(false);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        // The same download is already running elsewhere; this task was not started.
                        downloading = false;
                    }
                })
                .start();
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * True while no download has completed yet.
     */
    public boolean isFirstDownload() {
        return !PreferencesHelper.isFirstDownloaded();
    }
}
