/*
 * Drives MainActivity's connect button, server pick and status display against the OpenVPN engine
 * as bound by Host. Each tap is followed by Host.idleFor, so started services run and the main
 * looper drains. Engine levels are also injected through VpnStatus.updateStateString to test how
 * the screen reacts without a real tunnel. The static helpers at the end launch the screen,
 * connect with permission already granted, pick a server through the picker's result and check the
 * idle state. The tests here share them.
 */
package com.belvenex.vpnfree.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belvenex.module.browser.Activity.BrowserActivity;
import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.databinding.AppBarMainBinding;
import com.belvenex.vpnfree.databinding.ContentMainBinding;
import com.belvenex.vpnfree.helpers.AdsManager;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class MainActivityConnectTest extends AppTest {

    @Test
    public void connectButtonConnectsToTheOptimalServer() throws Exception {
        AdsManager.Companion.init(app);
        MainActivity activity = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        ContentMainBinding content = activity.binding.appBarMain.contentView;

        content.btnConnect.performClick();
        // After 200 ms the click's work has run, and the status reads connecting while the
        // permission dialog is still open.
        Host.idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.connecting), content.textviewStatus.getText().toString());

        // The user allows the VPN in the system's permission dialog.
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK for the permission request lets the activity start the engine. Two seconds
        // later the engine reports connected.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.connected), content.textviewStatus.getText().toString());
        assertEquals(View.VISIBLE, content.layoutDetail.getVisibility());
        assertEquals(View.VISIBLE, content.layoutMapContainer.getVisibility());
        // A connected screen paints the nav header with colorPrimaryDisconnect. The check compares
        // that colour's int, read through ColorDrawable.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDisconnect),
                ((ColorDrawable) activity.navHeaderLayout.getBackground()).getColor());
        // With no server picked, the connection goes to the optimal server, the same IP the
        // main-screen test expects.
        assertEquals("192.0.2.11", activity.currentServer.getIp());
    }

    @Test
    public void mainScreenShowsTheOptimalServerOrThePickedOne() throws Exception {
        MainActivity activity = launchMain();
        AppBarMainBinding bar = activity.binding.appBarMain;
        // The empty database was filled from the bundled list; its best server is the optimal one.
        assertEquals(9, activity.databaseHelper.getServersCount());
        assertEquals("192.0.2.11", activity.currentServer.getIp());
        assertEquals(app.getString(R.string.optimal_server), bar.textviewCountry.getText().toString());
        // ic_cloud_white is the image for the optimal choice, checked through the resource the
        // drawable was created from.
        assertEquals(R.drawable.ic_cloud_white, shadowOf(bar.imgFlag.getDrawable()).getCreatedFromResId());

        // Picking a row by IP replaces the optimal server with that row's country and flag. Status
        // stays normal because no connection is made.
        pick(activity, "198.51.100.41");
        assertEquals("Germany", bar.textviewCountry.getText().toString());
        assertEquals(R.drawable.ic_flag_de, shadowOf(bar.imgFlag.getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.STATUS_VPN.normal, activity.statusVpn);
    }

    @Test
    public void buttonDisconnectsOrCancels() throws Exception {
        MainActivity activity = launchMain();
        ContentMainBinding content = activity.binding.appBarMain.contentView;
        connect(activity);
        assertEquals(app.getString(R.string.connected), statusText(activity));

        // A tap while connected disconnects. The status turns to disconnecting at once, and 500 ms
        // later the screen is back to the idle layout.
        content.btnConnect.performClick();
        assertEquals(app.getString(R.string.disconnecting), statusText(activity));
        Host.idleFor(Duration.ofMillis(500));
        assertNormal(activity);

        // Cancel while the server does not answer yet: back to normal, no other server tried.
        tapConnect(activity);
        // The injected level stands for an attempt with no server reply yet, which the next tap
        // cancels.
        report(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        content.btnConnect.performClick();
        assertEquals(app.getString(R.string.disconnecting), statusText(activity));
        // Four seconds give time for a fallback. Afterwards the current server is unchanged and
        // the engine's last level is NOTCONNECTED.
        Host.idleFor(Duration.ofSeconds(4));
        assertNormal(activity);
        assertEquals("192.0.2.11", activity.currentServer.getIp());
        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.getLastLevel());
    }

    @Test
    public void trafficCountersShowTheEngineByteCounts() throws Exception {
        MainActivity activity = launchMain();
        ContentMainBinding content = activity.binding.appBarMain.contentView;
        connect(activity);
        // connect's idle time plus these two seconds cover the three seconds of counts checked
        // below.
        Host.idleFor(Duration.ofSeconds(2));
        // Connected for three seconds: the engine counted 3 x 1536 bytes in and 3 x 512 out.
        assertEquals(OpenVPNService.humanReadableByteCount(3 * 1536, false, app.getResources()),
                content.textviewDownloaded.getText().toString());
        assertEquals(OpenVPNService.humanReadableByteCount(3 * 512, false, app.getResources()),
                content.textviewUploaded.getText().toString());
    }

    @Test
    public void webBrowserButtonOpensTheBrowser() throws Exception {
        MainActivity activity = launchMain();
        connect(activity);
        // Connecting may have queued activity starts. Clearing them makes the next started
        // activity the one the browser button opens.
        shadowOf(activity).clearNextStartedActivities();
        ContentMainBinding content = activity.binding.appBarMain.contentView;
        assertEquals(View.VISIBLE, content.layoutWebBrowser.getVisibility());

        content.btnWebBrowser.performClick();
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenFollowsTheEngineLevels() throws Exception {
        MainActivity activity = launchMain();
        activity.binding.appBarMain.contentView.btnConnect.performClick();
        Host.idleFor(Duration.ofMillis(200));
        // The permission dialog is open: a NOTCONNECTED with nothing in flight changes nothing.
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(app.getString(R.string.connecting), statusText(activity));
        assertEquals("192.0.2.11", activity.currentServer.getIp());

        // Cancelling the permission dialog drops the screen back to the idle state without
        // starting the engine.
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertNormal(activity);

        // Levels the engine reports without any tap still move statusVpn and the text: START to
        // connecting, CONNECTED to connected.
        report(ConnectionStatus.LEVEL_START);
        assertEquals(MainActivity.STATUS_VPN.connecting, activity.statusVpn);
        assertEquals(app.getString(R.string.connecting), statusText(activity));
        report(ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(MainActivity.STATUS_VPN.connected, activity.statusVpn);
        assertEquals(app.getString(R.string.connected), statusText(activity));
    }

    @Test
    public void configWithoutRemoteIsNotConnected() throws Exception {
        // The config has client, dev and proto lines but no remote. It is Base64-encoded without
        // line wraps into the last field of the server line stored below.
        String config = "client\ndev tun\nproto udp\n";
        new DatabaseHelper(app).putLine("vpn-jp-9,192.0.2.19,999999,5,90000000,Japan,JP,10,1,1,1,2weeks,op,,"
                + Base64.encodeToString(config.getBytes(), Base64.NO_WRAP), 0);
        MainActivity activity = launchMain();
        tapConnect(activity);
        // The profile fails to load, so a toast reports it, the state stays normal and the
        // engine's last level is NOTCONNECTED.
        assertEquals(app.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.STATUS_VPN.normal, activity.statusVpn);
        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.getLastLevel());
    }

    // ==== Shared by the MainActivity tests

    static MainActivity launchMain() throws Exception {
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    /** Taps connect with the VPN permission granted before; the engine reports LEVEL_START. */
    static void tapConnect(MainActivity activity) throws Exception {
        // A null prepare result makes VpnService.prepare report permission as already granted, so
        // no permission dialog is started.
        ShadowVpnService.setPrepareResult(null);
        activity.binding.appBarMain.contentView.btnConnect.performClick();
        Host.idleFor(Duration.ofMillis(200));
    }

    static void connect(MainActivity activity) throws Exception {
        tapConnect(activity);
        // One more second after the tap lets the engine reach connected, which the tests checking
        // the connected text rely on.
        Host.idleFor(Duration.ofSeconds(1));
    }

    /** The user picks the server with this IP in the server screen. */
    static void pick(MainActivity activity, String ip) throws Exception {
        activity.binding.appBarMain.btnChangeServer.performClick();
        // The change-server button must start SelectServerActivity for a result. Its reply carries
        // the chosen database row under SERVER_SELECTED.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectServerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("SERVER_SELECTED", activity.databaseHelper.getServerByIp(ip)));
        Host.idleFor(Duration.ofMillis(100));
    }

    /** A state report as the engine sends it. */
    static void report(ConnectionStatus level) {
        // The level's name is sent as the state string, with an empty message.
        VpnStatus.updateStateString(level.name(), "", 0, level);
    }

    static String statusText(MainActivity activity) {
        return activity.binding.appBarMain.contentView.textviewStatus.getText().toString();
    }

    /**
     * The idle layout: status normal, status text hidden and the guide text shown in its place.
     */
    static void assertNormal(MainActivity activity) {
        ContentMainBinding content = activity.binding.appBarMain.contentView;
        assertEquals(MainActivity.STATUS_VPN.normal, activity.statusVpn);
        assertEquals(View.GONE, content.textviewStatus.getVisibility());
        assertEquals(View.VISIBLE, content.textviewGuide.getVisibility());
    }
}
