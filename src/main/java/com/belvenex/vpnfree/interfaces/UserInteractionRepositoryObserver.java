/*
 * Observer type with no callbacks, tracked by UserInteractionRepository.
 */
package com.belvenex.vpnfree.interfaces;

public interface UserInteractionRepositoryObserver {

}
