/*
 * Tests the server-list refresh. Boot and the main screen each schedule the same single repeating
 * broadcast alarm; when it fires, the receiver downloads a list and replaces the database's
 * servers. A failed download leaves the bundled servers in place. Each test first loads the
 * bundled list with parseLocalServers, which gives 9 servers; serveList, waitFor and bundledList
 * are inherited from AppTest.
 */
package com.belvenex.vpnfree.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.helpers.AlarmManagerHelper;
import com.belvenex.vpnfree.utils.FileUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

public class DownloadServiceTest extends AppTest {

    @Test
    public void bootSchedulesTheRefreshThatReplacesTheServerList() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        FileUtils.parseLocalServers(db);
        // The columns after host name and IP, shared by both servers; the last one is a Base64
        // client config naming the same address.
        String row = ",1000,20,50000000,France,FR,30,1,2,3,2weeks,op,,"
                + Base64.encodeToString("client\nremote 192.0.2.70 1194\n".getBytes(), Base64.NO_WRAP);
        // A two-server list: a line starting with * opens the vpn_servers section, the # line
        // heads the columns, and a lone * closes it. The second server swaps the value 1000 for
        // 900.
        String list = "*vpn_servers\n#HostName,IP\nvpn-fr-1,192.0.2.70" + row + "\nvpn-fr-2,192.0.2.71"
                + row.replace(",1000,", ",900,") + "\n*\n";

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleFor(Duration.ZERO);
        // The boot broadcast alone must schedule one alarm.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        // The main screen schedules it as well: the alarm is replaced, not doubled.
        AlarmManagerHelper.scheduleDownloadServers(app);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        // Repeats every 3 hours and first fires 3 hours after now on the elapsed-realtime clock.
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(SystemClock.elapsedRealtime() + 3 * AlarmManager.INTERVAL_HOUR, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm targets DownloadService by explicit component, which the next step uses to
        // build the receiver.
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());

        serveList(list);
        // The alarm goes off: the system delivers the intent to the receiver it names.
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance())
                .onReceive(app, intent);
        // The download finishes later, so the test polls until the table holds the 2 new rows; the
        // 9 bundled ones are gone.
        waitFor(() -> db.getServersCount() == 2);
        assertEquals("192.0.2.70", db.getFirstServer().getIp());
        assertEquals("192.0.2.71", db.getServers().get(1).getIp());
    }

    @Test
    public void aFailedDownloadKeepsTheServers() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        FileUtils.parseLocalServers(db);

        // No server answers here: the download fails.
        new DownloadService().onReceive(app, new Intent(app, DownloadService.class));
        // A failure changes no count, so the test waits for the failure analytics event in the log
        // instead.
        waitFor(DownloadServiceTest::failed);

        // All 9 bundled servers remain.
        assertEquals(9, db.getServersCount());
    }

    @Test
    public void olderReceiverAlsoReplacesTheServerList() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        FileUtils.parseLocalServers(db);
        serveList(bundledList(4));
        // The receiver in the older service package, given an empty intent, must make the same
        // replacement.
        new com.belvenex.vpnfree.service.DownloadService().onReceive(app, new Intent());
        waitFor(() -> db.getServersCount() == 2);
    }

    /**
     * True once the log for the FirebaseAnalytics tag holds a message starting with the
     * download-failed event name.
     */
    private static boolean failed() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("zz_download_free_server_failed"));
    }
}
