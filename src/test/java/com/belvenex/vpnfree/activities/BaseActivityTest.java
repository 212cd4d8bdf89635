/*
 * Checks that MainActivity's ad container holds one AdView for a user without premium and empties
 * once a purchase update arrives with premium set. AdsManager is initialised before launch, and
 * the premium flag is set before the update event fires. A fresh launch afterwards shows no banner
 * either.
 */
package com.belvenex.vpnfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.helpers.AdsManager;
import com.belvenex.vpnfree.helpers.IAPHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class BaseActivityTest extends AppTest {

    @Test
    public void mainScreenShowsTheBannerToFreeUsersOnly() throws Exception {
        AdsManager.Companion.init(app);
        MainActivity activity = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        assertEquals(1, activity.adsLayout.getChildCount());
        assertTrue(activity.adsLayout.getChildAt(0) instanceof AdView);

        IAPHelper.Companion.getInstance().setUpgradedPremium(true);
        activity.billingClientLifecycle.getPurchaseUpdateEvent().setValue(true);
        assertEquals(0, activity.adsLayout.getChildCount());

        MainActivity premium = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        assertEquals(0, premium.adsLayout.getChildCount());
    }
}
