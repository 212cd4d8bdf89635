/*
 * Drives MainActivity's failover through the helpers shared with MainActivityConnectTest. Each
 * test launches the screen, taps connect, reports VPN status levels, then checks which server
 * becomes current, the status shown and the list of failed IPs. The checks rely on the bundled
 * server list ranking servers best first, and on failed IPs being appended in the order they fail.
 * Each 40 s watchdog runs on a real thread recorded in watchdogs, so a test can end its wait at
 * once by interrupting it. Teardown interrupts and joins every such thread before draining the
 * main looper.
 */
package com.belvenex.vpnfree.activities;

import static com.belvenex.vpnfree.activities.MainActivityConnectTest.assertNormal;
import static com.belvenex.vpnfree.activities.MainActivityConnectTest.launchMain;
import static com.belvenex.vpnfree.activities.MainActivityConnectTest.pick;
import static com.belvenex.vpnfree.activities.MainActivityConnectTest.report;
import static com.belvenex.vpnfree.activities.MainActivityConnectTest.statusText;
import static com.belvenex.vpnfree.activities.MainActivityConnectTest.tapConnect;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;

import de.blinkt.openvpn.core.ConnectionStatus;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainActivityFailoverTest extends AppTest {

    /** The threads of the 40 s watchdogs; interrupting one ends its sleep as if the time had passed. */
    private final List<Thread> watchdogs = new CopyOnWriteArrayList<>();

    @Before
    public void trackWatchdogs() {
        // Every task sent to the AsyncTask executor runs on its own new thread and is recorded
        // first, so a test can get hold of the watchdog that a connect attempt starts.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            watchdogs.add(thread);
            thread.start();
        });
    }

    @After
    public void endWatchdogs() throws Exception {
        // Each thread is interrupted and then joined, so no watchdog from this test is still
        // running when the next test starts.
        for (Thread thread : watchdogs) {
            thread.interrupt();
            thread.join();
        }
        // Runs whatever the ended watchdogs posted to the main thread while this test's activity
        // still exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optimalServerThatDropsIsReplacedByTheFirstNotFailed() throws Exception {
        MainActivity activity = launchMain();
        tapConnect(activity);
        // A drop reported right after the tap fails the best server, which goes into oldFailedIps,
        // and a retry starts.
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        // Two seconds of idle time let the retry on the next best server reach the connected
        // state.
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals("203.0.113.31", activity.currentServer.getIp());
        assertEquals(app.getString(R.string.connected), statusText(activity));
        assertEquals(Collections.singletonList("192.0.2.11"), activity.oldFailedIps);
    }

    @Test
    public void chosenServerThatDropsIsReplacedByOneOfItsCountry() throws Exception {
        MainActivity activity = launchMain();
        // Picking a Japanese server makes each retry stay in Japan, taking that country's servers
        // best first.
        pick(activity, "192.0.2.11");
        tapConnect(activity);
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("192.0.2.12", activity.currentServer.getIp());
        // 200 ms of idle time lets the retry's attempt start before the next drop is reported.
        Host.idleFor(Duration.ofMillis(200));
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("192.0.2.13", activity.currentServer.getIp());
        Host.idleFor(Duration.ofMillis(200));
        // No Japanese server is left: the screen returns to normal.
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertNormal(activity);
    }

    @Test
    public void watchdogStopsAnAttemptStuckConnecting() throws Exception {
        MainActivity activity = launchMain();
        tapConnect(activity);
        // With no server reply yet, the attempt stays in connecting, and 2 s of idle time does not
        // change that.
        report(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.STATUS_VPN.connecting, activity.statusVpn);

        // Interrupting the first watchdog acts as if its 40 s had run out: the stuck attempt
        // counts as failed, and the next best server connects.
        watchdogs.get(0).interrupt();
        waitFor(() -> activity.statusVpn == MainActivity.STATUS_VPN.connected);
        assertEquals("203.0.113.31", activity.currentServer.getIp());
    }

    @Test
    public void failedListIsEmptiedAtTwentyIps() throws Exception {
        MainActivity activity = launchMain();
        tapConnect(activity);
        // Fills the list to exactly 20 entries: the next best server's IP first, then 19 others.
        activity.oldFailedIps.add("203.0.113.31");
        for (int i = 1; i < 20; i++)
            activity.oldFailedIps.add("10.0.0." + i);
        // At 20 entries the list is emptied before the failing best server is added. It then holds
        // only that server, so the next best server is free to be tried again.
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("203.0.113.31", activity.currentServer.getIp());
        assertEquals(Collections.singletonList("192.0.2.11"), activity.oldFailedIps);
    }

    @Test
    public void screenReturnsToNormalWhenEveryServerFailed() throws Exception {
        MainActivity activity = launchMain();
        tapConnect(activity);
        // The bundled list has nine servers, so nine drops, 200 ms apart, fail every one of them
        // in turn.
        for (int i = 0; i < 9; i++) {
            report(ConnectionStatus.LEVEL_NOTCONNECTED);
            Host.idleFor(Duration.ofMillis(200));
        }
        assertEquals(9, activity.oldFailedIps.size());
        assertNormal(activity);
        // Failures are kept in the order the servers were tried: the best server first, then the
        // next best.
        assertEquals(Arrays.asList("192.0.2.11", "203.0.113.31"), activity.oldFailedIps.subList(0, 2));
        // A new tap starts over from the best server.
        tapConnect(activity);
        assertEquals("192.0.2.11", activity.currentServer.getIp());
        assertEquals(MainActivity.STATUS_VPN.connecting, activity.statusVpn);
    }

    @Test
    public void retryOntoAServerThatCannotLoadEndsTheAttempt() throws Exception {
        MainActivity activity = launchMain();
        // A minimal config, Base64-encoded the way the server list stores configs.
        String config = Base64.encodeToString("client\ndev tun\n".getBytes(), Base64.NO_WRAP);
        // Adds a Japanese row. After the picked server drops, the retry moves to this row, whose
        // profile then fails to load.
        activity.databaseHelper.putLine("vpn-jp-9,192.0.2.19,500000,5,90000000,Japan,JP,10,1,1,1,2weeks,op,," + config, 0);
        pick(activity, "192.0.2.11");
        tapConnect(activity);
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("192.0.2.19", activity.currentServer.getIp());
        // The load failure shows a toast and ends the attempt instead of trying another server.
        assertEquals(app.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
        assertNormal(activity);
    }
}
