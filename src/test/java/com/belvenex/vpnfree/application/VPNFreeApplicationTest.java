package com.belvenex.vpnfree.application;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

public class VPNFreeApplicationTest extends AppTest {

    @Test
    public void billingReconnectsWhenTheNetworkReturns() throws Exception {
        BillingClientLifecycle billing = ((VPNFreeApplication) app).getBillingClientLifecycle();
        awaitErrorConnect(billing);
        Object failedClient = client(billing);

        setConnected(false);
        assertSame(failedClient, client(billing));

        setConnected(true);
        // A new client was built and its connection failed as well.
        assertNotSame(failedClient, client(billing));
        awaitErrorConnect(billing);
    }

    /** Billing answers BILLING_UNAVAILABLE here, on a background thread. */
    private static void awaitErrorConnect(BillingClientLifecycle billing) throws Exception {
        for (int i = 0; i < 50 && !billing.billingIsErrorConnect(); i++)
            Host.idleFor(Duration.ofMillis(100));
        assertTrue(billing.billingIsErrorConnect());
    }

    private static Object client(BillingClientLifecycle billing) throws Exception {
        Field field = BillingClientLifecycle.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        return field.get(billing);
    }
}
