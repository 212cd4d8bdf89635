package com.belvenex.vpnfree.interfaces;

/**
 * Marker type with no methods; FirebaseRepository only stores registered instances.
 */
public interface FirebaseRepositoryObserver {

}
