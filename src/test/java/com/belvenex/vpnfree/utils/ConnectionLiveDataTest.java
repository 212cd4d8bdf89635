package com.belvenex.vpnfree.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.Observer;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectionLiveDataTest extends AppTest {

    @Test
    public void followsTheNetworkWhileObserved() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        ConnectionLiveData connection = new ConnectionLiveData(app);
        List<Boolean> values = new ArrayList<>();
        Observer<Boolean> observer = values::add;

        connection.observeForever(observer);
        setConnected(cm, false);
        setConnected(cm, true);
        assertEquals(Arrays.asList(true, false, true), values);

        connection.removeObserver(observer);
        assertEquals(callbacks, shadowOf(cm).getNetworkCallbacks().size());
    }

    private static void setConnected(ConnectivityManager cm, boolean connected) throws Exception {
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
}
