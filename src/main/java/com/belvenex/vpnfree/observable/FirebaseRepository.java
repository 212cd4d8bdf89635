/*
 * Broadcasts a single signal that carries no data to every registered FirebaseRepositoryObserver.
 * An observer learns only that the fetch happened. No state is kept after notifying, so an
 * observer registered after notifyPremiumServerFetched runs never hears of that fetch.
 */
package com.belvenex.vpnfree.observable;

import com.belvenex.vpnfree.interfaces.FirebaseRepositoryObserver;

import java.util.ArrayList;

/**
 * Lazily created singleton keeping a duplicate-free observer list; notifyPremiumServerFetched tells
 * each observer that FirebaseManager has fetched the premium servers.
 */
public class FirebaseRepository {

    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    public static FirebaseRepository instance;

    public ArrayList<FirebaseRepositoryObserver> observers = new ArrayList<FirebaseRepositoryObserver>();

    /**
     * Synchronised so that two threads calling at once cannot create separate instances.
     */
    public static synchronized FirebaseRepository getInstance() {
        if (instance == null) {
            instance = new FirebaseRepository();
        }
        return instance;
    }

    public void registerObserver(FirebaseRepositoryObserver observer) {
        if (observers.contains(observer)) {
            return;
        }

        observers.add(observer);
    }

    public void removeObserver(FirebaseRepositoryObserver observer) {
        // Because registration rejects duplicates, this single removal takes the observer out
        // entirely; an unknown observer is ignored.
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void notifyPremiumServerFetched() {
        for (FirebaseRepositoryObserver observer : observers) {
            observer.onPremiumServerFetched();
        }
    }


}
