/*
 * Checks that a purchase with a signature that does not verify, and a restore that finds no
 * purchases, both post false on the purchase update event and leave IAPHelper non-premium. An
 * observer appends every value posted on that event to the posted list, and the test waits in the
 * background until something arrives.
 */
package com.belvenex.vpnfree.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.Purchase;
import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.helpers.IAPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingClientLifecycleTest extends AppTest {

    private final List<Boolean> posted = new ArrayList<>();

    /** Lets the purchases be processed in the background, then returns what was posted. */
    private List<Boolean> awaitPosted() throws Exception {
        waitFor(() -> !posted.isEmpty());
        return posted;
    }

    @Test
    public void badSignaturesAndNoPurchasesLeaveTheUserUnpaid() throws Exception {
        BillingClientLifecycle billing = ((VPNFreeApplication) app).getBillingClientLifecycle();
        // A LiveData observer gets the current value as soon as it registers, so the list is
        // cleared to keep only values posted by the calls below.
        billing.getPurchaseUpdateEvent().observeForever(posted::add);
        posted.clear();

        // The purchase JSON is complete, but its signature string does not verify.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"com.belvenex.vpnfree\","
                + "\"productId\":\"onetime\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\","
                + "\"acknowledged\":false}", "bm90IGEgc2lnbmF0dXJl");
        billing.processPurchases(Set.of(purchase), false);
        // A rejected signature posts false and grants no premium.
        assertEquals(List.of(false), awaitPosted());
        assertFalse(IAPHelper.Companion.getInstance().hasUpgradedPremium());

        // Restore purchases on a device whose store reports none clears a premium state.
        IAPHelper.Companion.getInstance().setUpgradedPremium(true);
        posted.clear();
        // A restore, per the flag, on a store that reports no purchases turns an existing premium
        // state off.
        billing.queryPurchasesAsync(true);
        assertEquals(List.of(false), awaitPosted());
        assertFalse(IAPHelper.Companion.getInstance().hasUpgradedPremium());
        // The toast is posted after the value, from the same background work.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.no_purchases_found), ShadowToast.getTextOfLatestToast());
    }
}
