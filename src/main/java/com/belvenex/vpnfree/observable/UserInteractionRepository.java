/*
 * Lazily created singleton that tracks UserInteractionRepositoryObserver instances in a list
 * without duplicates. The observer interface declares no callbacks and the class has no notify
 * method, so registration only records membership.
 */
package com.belvenex.vpnfree.observable;

import com.belvenex.vpnfree.interfaces.UserInteractionRepositoryObserver;

import java.util.ArrayList;

public class UserInteractionRepository {

    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    public static UserInteractionRepository instance;

    public ArrayList<UserInteractionRepositoryObserver> observers = new ArrayList<UserInteractionRepositoryObserver>();

    public static synchronized UserInteractionRepository getInstance() {
        if (instance == null) {
            instance = new UserInteractionRepository();
        }
        return instance;
    }

    public void registerObserver(UserInteractionRepositoryObserver observer) {
        // Duplicates are detected with equals through contains.
        if (observers.contains(observer)) {
            return;
        }

        observers.add(observer);
    }

    /**
     * Removes the observer if it is present and ignores unknown ones; one call is enough because
     * registerObserver rejects duplicates.
     */
    public void removerObserver(UserInteractionRepositoryObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }


}
