/*
 * Exercises the server picker: the free tab built from the bundled list, filtering by country,
 * pull-to-refresh offline and online, the VIP tab built from the premium servers file, and how
 * premium state changes the upgrade menu item, the banner and the ad loader. open launches the
 * picker the way MainActivity does, with the best server marked optimal and passed in as current.
 * row and ips read the adapter's views and items, and refresh drives the swipe listener until the
 * refresh indicator stops. A pick comes back in the result intent's SERVER_SELECTED extra.
 */
package com.belvenex.vpnfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.adapters.ServerAdapter;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.fragments.BaseFragment;
import com.belvenex.vpnfree.fragments.FreeFragment;
import com.belvenex.vpnfree.helpers.AdsManager;
import com.belvenex.vpnfree.helpers.IAPHelper;
import com.belvenex.vpnfree.models.FreeServer;
import com.belvenex.vpnfree.models.PremiumServer;
import com.belvenex.vpnfree.models.Server;
import com.belvenex.vpnfree.utils.FileUtils;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SelectServerActivityTest extends AppTest {

    /** The picker as MainActivity opens it, on the bundled list, with the optimal server current. */
    public static SelectServerActivity open(Application app) throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // Fills a fresh database from the bundled list. Its first server, the best, becomes the
        // current server and is flagged as optimal with 1.
        FileUtils.parseLocalServers(db);
        FreeServer current = db.getFirstServer();
        current.setOptimalServer(1);
        AdsManager.Companion.init(app);
        // The picker is told the current server and that the VPN is not connected.
        Intent intent = new Intent(app, SelectServerActivity.class)
                .putExtra("CURRENT_SERVER", current).putExtra("VPN_CONNECTED", false);
        return launch(SelectServerActivity.class, intent).get();
    }

    static ServerAdapter.ServerViewHolder row(BaseFragment page, int position) {
        // Returns null for a position the RecyclerView has not bound, so only rows on screen can
        // be read.
        return (ServerAdapter.ServerViewHolder) page.recyclerView.findViewHolderForAdapterPosition(position);
    }

    public static List<String> ips(List<Object> items) {
        List<String> ips = new ArrayList<>();
        for (Object item : items)
            ips.add(item instanceof Server ? ((Server) item).getIp() : "ad");
        return ips;
    }

    /** The premium servers in the Realtime Database's stand-in. */
    void premiumServers(String servers) throws Exception {
        // Written to the app's files directory as firebase_database.json before open, so the VIP
        // tab finds these servers when it loads.
        Files.write(new File(app.getFilesDir(), "firebase_database.json").toPath(),
                ("{premium_servers: [" + servers + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /** Swipes down, then lets the download run until the refresh ends. */
    static void refresh(FreeFragment free, SwipeRefreshLayout.OnRefreshListener swipe) throws Exception {
        // The indicator is turned on by hand because calling the listener directly does not turn
        // it on, and waitFor watches for it to turn off.
        free.swipeRefreshLayout.setRefreshing(true);
        swipe.onRefresh();
        waitFor(() -> !free.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void freeTabListsOptimalThenAllServersFiltersByCountryAndReturnsThePick() throws Exception {
        SelectServerActivity activity = open(app);
        FreeFragment free = (FreeFragment) activity.pagerAdapter.getItem(0);

        // Ten items: an optimal entry repeating the best server, then all nine servers in quality
        // order.
        assertEquals(List.of("192.0.2.11", "192.0.2.11", "203.0.113.31", "198.51.100.21", "198.51.100.41",
                "203.0.113.51", "192.0.2.12", "198.51.100.22", "203.0.113.32", "192.0.2.13"), ips(free.recyclerViewItems));
        assertEquals(app.getString(R.string.optimal_server), row(free, 0).binding.textCountry.getText().toString());
        assertEquals("Japan", row(free, 1).binding.textCountry.getText().toString());
        assertEquals("192.0.2.11", row(free, 1).binding.textIp.getText().toString());
        // The current server's row has the selected colour and every other row is white.
        assertEquals(app.getColor(R.color.selectedServer), ((ColorDrawable) row(free, 0).itemView.getBackground()).getColor());
        assertEquals(app.getColor(R.color.colorWhite), ((ColorDrawable) row(free, 1).itemView.getBackground()).getColor());

        // Countries by name: All Countries, Germany, Japan, ...
        free.spinner.setSelection(2);
        Host.idleFor(Duration.ofMillis(100));
        assertEquals(List.of("192.0.2.11", "192.0.2.12", "192.0.2.13"), ips(free.recyclerViewItems));
        assertEquals("Japan", row(free, 0).binding.textCountry.getText().toString());

        // Clicking a row returns that server with RESULT_OK and finishes the picker.
        row(free, 1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Server picked = shadowOf(activity).getResultIntent().getParcelableExtra("SERVER_SELECTED");
        assertEquals("192.0.2.12", picked.getIp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeShowsTheErrorOfflineAndDownloadsAFreshListOnline() throws Exception {
        SelectServerActivity activity = open(app);
        FreeFragment free = (FreeFragment) activity.pagerAdapter.getItem(0);
        // The listener is private, so it is read by reflection to call onRefresh directly, as a
        // swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener swipe = (SwipeRefreshLayout.OnRefreshListener) listener.get(free.swipeRefreshLayout);

        // Swipe works at the top of the list only, also when a shorter list puts the top back.
        free.recyclerView.scrollBy(0, 300);
        // Scrolled 300 px from the top, swipe is disabled.
        assertFalse(free.swipeRefreshLayout.isEnabled());
        // The three Japanese rows fit on screen, which puts the list back at its top and enables
        // swipe again.
        free.spinner.setSelection(2);
        Host.idleFor(Duration.ofMillis(100));
        assertTrue(free.swipeRefreshLayout.isEnabled());
        free.spinner.setSelection(0);
        Host.idleFor(Duration.ofMillis(100));

        // Offline, a swipe shows the network error dialog and stops the indicator without
        // downloading.
        setConnected(false);
        free.swipeRefreshLayout.setRefreshing(true);
        swipe.onRefresh();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(free.swipeRefreshLayout.isRefreshing());
        dialog.dismiss();

        // Online, a failed download ends the refresh and keeps the list.
        setConnected(true);
        // Serving no list makes the download fail. The refresh ends, and the ten items shown
        // before stay.
        serveList(null);
        refresh(free, swipe);
        assertEquals(10, free.recyclerViewItems.size());

        // A downloaded list replaces the items and rebuilds the country names from the new servers
        // only.
        serveList(bundledList(4));
        refresh(free, swipe);
        assertEquals(List.of("192.0.2.11", "192.0.2.11", "203.0.113.31"), ips(free.recyclerViewItems));
        assertEquals(List.of("All Countries", "Japan", "United States"), free.countryListName);
    }

    @Test
    public void vipTabListsPremiumServersAndSendsFreeUsersToTheUpgradeScreen() throws Exception {
        premiumServers("{countryLong: 'Germany', countryShort: 'DE', city: 'Frankfurt', ip: '198.51.100.90'},"
                + "{countryLong: 'Japan', countryShort: 'JP', city: 'Tokyo', ip: '192.0.2.90'}");
        SelectServerActivity activity = open(app);
        BaseFragment vip = (BaseFragment) activity.pagerAdapter.getItem(1);

        // Opening the VIP tab as a free user starts the upgrade screen, yet the tab still lists
        // the premium servers in file order.
        activity.binding.viewPager.setCurrentItem(1);
        Host.idleFor(Duration.ofMillis(100));
        assertEquals(UpgradePremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("198.51.100.90", "192.0.2.90"), ips(vip.recyclerViewItems));
        assertEquals("Germany", row(vip, 0).binding.textCountry.getText().toString());
        // The city is shown after the country with a spaced dash prefix.
        assertEquals("  -  Frankfurt", row(vip, 0).binding.textCity.getText().toString());

        // A free user's VIP pick only opens the upgrade screen again; nothing is returned and the
        // picker stays open.
        row(vip, 1).itemView.performClick();
        assertEquals(UpgradePremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumUsersGetNoUpgradeNoAdsAndPickVipServers() throws Exception {
        premiumServers("{countryLong: 'Germany', countryShort: 'DE', ip: '198.51.100.90'}");
        // Premium is set before opening, so no banner is added, no ad loader is made and the
        // upgrade menu item is hidden.
        IAPHelper.Companion.getInstance().setUpgradedPremium(true);
        SelectServerActivity activity = open(app);

        assertFalse(activity.menu.findItem(R.id.action_upgrade).isVisible());
        assertEquals(0, activity.adsLayout.getChildCount());
        assertNull(((FreeFragment) activity.pagerAdapter.getItem(0)).adLoader);

        activity.binding.viewPager.setCurrentItem(1);
        Host.idleFor(Duration.ofMillis(100));
        // A premium user opening the VIP tab is not sent to the upgrade screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        row((BaseFragment) activity.pagerAdapter.getItem(1), 0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Server picked = shadowOf(activity).getResultIntent().getParcelableExtra("SERVER_SELECTED");
        // VIP picks come back as PremiumServer, not as FreeServer.
        assertTrue(picked instanceof PremiumServer);
        assertEquals("198.51.100.90", picked.getIp());
    }

    @Test
    public void freeUsersSeeTheBannerAndUpgradeUntilPurchasesMakeThemPremium() throws Exception {
        SelectServerActivity activity = open(app);
        assertTrue(activity.menu.findItem(R.id.action_upgrade).isVisible());
        assertEquals(1, activity.adsLayout.getChildCount());
        assertTrue(activity.adsLayout.getChildAt(0) instanceof AdView);

        // What restoring purchases reports for a user who has bought premium.
        IAPHelper.Companion.getInstance().setUpgradedPremium(true);
        // Posting the purchase update makes the picker re-read premium state, hiding the upgrade
        // item and removing the banner without a relaunch.
        activity.billingClientLifecycle.getPurchaseUpdateEvent().setValue(true);
        assertFalse(activity.menu.findItem(R.id.action_upgrade).isVisible());
        assertEquals(0, activity.adsLayout.getChildCount());
    }
}
