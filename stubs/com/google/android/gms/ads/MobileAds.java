// Stand-in for the Google Mobile Ads SDK's MobileAds (not served): there is no ad network here,
// so initialising and configuring do nothing; every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
