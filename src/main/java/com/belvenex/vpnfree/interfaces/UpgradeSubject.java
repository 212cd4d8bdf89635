/*
 * Empty marker interface, implemented by UpgradePremiumRepository; declares no methods.
 */
package com.belvenex.vpnfree.interfaces;

public interface UpgradeSubject {
}
