/*
 * Callback interface; implementers receive onNoAdsOrAdClosed with no arguments.
 */
package com.belvenex.vpnfree.interfaces;

public interface AdsManagerListener {
    void onNoAdsOrAdClosed();
}
