/*
 * Callback contract for download-state changes and download progress updates.
 */
package com.belvenex.vpnfree.interfaces;

public interface DownloadRepositoryObserver {

    void onDownloadDataChanged(boolean data);
    void onDownloadProgress(int progress);
}
