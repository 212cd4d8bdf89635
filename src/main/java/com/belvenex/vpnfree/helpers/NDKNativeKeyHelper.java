package com.belvenex.vpnfree.helpers;

/**
 * Gives the key of the IP lookup service.
 */
public class NDKNativeKeyHelper {

    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    public static NDKNativeKeyHelper instance;

    public static synchronized NDKNativeKeyHelper getInstance() {
        if (instance == null) {
            instance = new NDKNativeKeyHelper();
        }
        return instance;
    }

    // ==========================================================================================================
    // Keys
    // ==========================================================================================================

    /**
     * The key lives in a native library that this project does not hold, so none is given here:
     * the lookup is sent with an empty key.
     */
    public String getIPAddressApiKey() {
        return "";
    }
}
