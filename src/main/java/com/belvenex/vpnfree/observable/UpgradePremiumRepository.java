/*
 * Shared observer registry for premium-upgrade changes. Observers register once, and setUpgraded
 * calls onUpgradePremiumChanged on each registered observer in registration order. setUpgraded
 * records no state, so the notification is its only effect.
 */
package com.belvenex.vpnfree.observable;

import com.belvenex.vpnfree.interfaces.UpgradeRepositoryObserver;
import com.belvenex.vpnfree.interfaces.UpgradeSubject;

import java.util.ArrayList;

public class UpgradePremiumRepository implements UpgradeSubject {

    public ArrayList<UpgradeRepositoryObserver> observers;
    public static UpgradePremiumRepository instance;


    public UpgradePremiumRepository() {
        observers = new ArrayList<>();
    }

    public static UpgradePremiumRepository getInstance() {
        synchronized (UpgradePremiumRepository.class) {
            if (instance == null) {
                instance = new UpgradePremiumRepository();
            }
            return instance;
        }
    }

    public void registerObserver(UpgradeRepositoryObserver observer) {
        // Duplicates are skipped, so an observer registered twice is notified once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(UpgradeRepositoryObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void notifyObservers() {
        // Observers must not register or remove themselves inside the callback, because changing
        // the ArrayList during this loop throws ConcurrentModificationException.
        for (UpgradeRepositoryObserver observer : observers) {
            observer.onUpgradePremiumChanged();
        }
    }

    public void setUpgraded() {
        notifyObservers();
    }
}
