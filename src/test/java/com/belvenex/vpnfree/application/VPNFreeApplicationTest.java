/*
 * Checks that the application rebuilds its billing client once the network returns after a failed
 * connection. The private billingClient field is read by reflection to compare instances: going
 * offline keeps the failed client, and coming back online replaces it with a new one, which also
 * fails here.
 */
package com.belvenex.vpnfree.application;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;

import java.lang.reflect.Field;

import org.junit.Test;

public class VPNFreeApplicationTest extends AppTest {

    @Test
    public void billingReconnectsWhenTheNetworkReturns() throws Exception {
        BillingClientLifecycle billing = ((VPNFreeApplication) app).getBillingClientLifecycle();
        waitFor(billing::billingIsErrorConnect);
        Object failedClient = client(billing);

        setConnected(false);
        assertSame(failedClient, client(billing));

        setConnected(true);
        // A new client was built and its connection failed as well.
        assertNotSame(failedClient, client(billing));
        waitFor(billing::billingIsErrorConnect);
    }

    /**
     * Reads the private client field so the test can tell whether the instance was replaced.
     */
    private static Object client(BillingClientLifecycle billing) throws Exception {
        Field field = BillingClientLifecycle.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        return field.get(billing);
    }
}
