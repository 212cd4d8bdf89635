/*
 * Empty marker interface declaring no methods or obligations.
 */
package com.belvenex.vpnfree.interfaces;

public interface FirebaseSubject {
}
