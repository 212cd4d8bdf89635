/*
 * Lazily created, shared holder of a downloaded flag that pushes changes to registered observers.
 * setDownloaded stores the flag and then calls notifyObservers, which hands the stored value to
 * each observer in registration order. triggerDownloadProgress forwards a progress value without
 * storing it. Duplicate observers are rejected by equality.
 */
package com.belvenex.vpnfree.observable;

import com.belvenex.vpnfree.interfaces.DownloadRepositoryObserver;

import java.util.ArrayList;

public class DownloadRepository {


    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    public static DownloadRepository instance;

    public final ArrayList<DownloadRepositoryObserver> observers = new ArrayList<DownloadRepositoryObserver>();
    /**
     * Starts false; notifyObservers sends this current value each time, so a repeated call resends
     * the last state.
     */
    public boolean isDownloaded = false;

    public static synchronized DownloadRepository getInstance() {
        if (instance == null) {
            instance = new DownloadRepository();
        }
        return instance;
    }

    public void registerObserver(DownloadRepositoryObserver observer) {
        if (observers.contains(observer)) {
            return;
        }

        observers.add(observer);
    }

    public void removeObserver(DownloadRepositoryObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers() {
        for (DownloadRepositoryObserver observer : observers) {
            observer.onDownloadDataChanged(isDownloaded);
        }
    }

    public void setDownloaded(boolean downloaded) {
        // Observers are notified even when the value is unchanged.
        isDownloaded = downloaded;
        notifyObservers();
    }
    public void triggerDownloadProgress(int progress) {
        for (DownloadRepositoryObserver observer : observers) {
            observer.onDownloadProgress(progress);
        }
    }
}
