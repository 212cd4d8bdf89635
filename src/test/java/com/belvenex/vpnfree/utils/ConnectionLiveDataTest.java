/*
 * Checks that the connection LiveData reports the network state while it has an observer and gives
 * back its network callback when the observer leaves. The callback count taken before creation
 * must match the count after removeObserver.
 */
package com.belvenex.vpnfree.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.lifecycle.Observer;

import com.belvenex.vpnfree.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConnectionLiveDataTest extends AppTest {

    @Test
    public void followsTheNetworkWhileObserved() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        ConnectionLiveData connection = new ConnectionLiveData(app);
        List<Boolean> values = new ArrayList<>();
        Observer<Boolean> observer = values::add;

        connection.observeForever(observer);
        setConnected(false);
        setConnected(true);
        // The first true is the state delivered on observing, followed by the two changes in
        // order.
        assertEquals(Arrays.asList(true, false, true), values);

        connection.removeObserver(observer);
        // Equal counts show that the callback it registered was unregistered.
        assertEquals(callbacks, shadowOf(cm).getNetworkCallbacks().size());
    }

}
