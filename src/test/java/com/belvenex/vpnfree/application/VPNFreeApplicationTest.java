package com.belvenex.vpnfree.application;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    private void setConnected(boolean connected) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (connected)
                callback.onAvailable(cm.getActiveNetwork());
            else
                callback.onLost(cm.getActiveNetwork());
        }
        Host.idleFor(Duration.ZERO);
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
