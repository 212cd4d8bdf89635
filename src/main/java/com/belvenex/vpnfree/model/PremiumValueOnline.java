/*
 * Firebase-mapped flag; upgraded stays false unless the stored value sets it to true.
 */
package com.belvenex.vpnfree.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class PremiumValueOnline {
    public boolean upgraded = false;

    public boolean isUpgraded() {
        return upgraded;
    }
}
