/*
 * Holds one flag, upgraded, which starts false in every new instance; the empty constructor leaves
 * it so, and nothing else in the class reads or changes it.
 */
package com.belvenex.vpnfree.models;

public class PremiumValueOnline {

    // ==========================================================================================================
    // Variables
    // ==========================================================================================================
    public boolean upgraded = false;

    // ==========================================================================================================
    // Constructor
    // ==========================================================================================================
    public PremiumValueOnline() {

    }

}
