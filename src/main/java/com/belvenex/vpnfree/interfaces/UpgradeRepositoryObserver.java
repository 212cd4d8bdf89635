/*
 * Callback that UpgradePremiumRepository.notifyObservers invokes on each registered observer.
 */
package com.belvenex.vpnfree.interfaces;

public interface UpgradeRepositoryObserver {
    void onUpgradePremiumChanged();
}
