package com.belvenex.vpnfree.interfaces;

/**
 * Told by FirebaseRepository when FirebaseManager has fetched the premium servers.
 */
public interface FirebaseRepositoryObserver {

    void onPremiumServerFetched();
}
