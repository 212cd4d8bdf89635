/*
 * Checks that the job service passes connectivity broadcasts to the static listener only between
 * onStartJob and onStopJob. The listener field is static, so the After method clears it to keep it
 * from reaching later tests.
 */
package com.belvenex.vpnfree.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class NetworkSchedulerServiceTest extends AppTest {

    @After
    public void dropListener() {
        NetworkSchedulerService.connectivityReceiverListener = null;
    }

    @Test
    public void connectivityChangesReachTheListenerWhileTheJobRuns() throws Exception {
        NetworkSchedulerService service = (NetworkSchedulerService) Host.service(NetworkSchedulerService.class.getName());
        List<Boolean> changes = new ArrayList<>();
        // Each reported value is appended, so the list keeps the order of the changes.
        NetworkSchedulerService.connectivityReceiverListener = changes::add;

        // onStartJob must return true, which tells the job scheduler that the work goes on after
        // the call; null parameters are passed here.
        assertTrue(service.onStartJob(null));
        setConnected(false);
        changed();
        setConnected(true);
        changed();
        assertEquals(Arrays.asList(false, true), changes);

        // After stopping, a further broadcast adds nothing and there are still 2 values.
        service.onStopJob(null);
        changed();
        assertEquals(2, changes.size());
    }

    /**
     * Sends the connectivity-change broadcast, then idles so it is delivered before the caller
     * checks.
     */
    private void changed() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleFor(Duration.ZERO);
    }
}
