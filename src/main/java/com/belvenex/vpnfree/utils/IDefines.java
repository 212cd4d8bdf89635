package com.belvenex.vpnfree.utils;

/**
 * Keys of the extras handed to the server picker and its pages.
 */
public interface IDefines {

    String CURRENT_SERVER = "CURRENT_SERVER";

    String VPN_CONNECTED = "VPN_CONNECTED";
}
