/*
 * Checks the navigation drawer and the first launch. Each drawer item is picked through select,
 * which checks that nothing starts within 200 ms and returns the intent started by 300 ms. Items
 * open the server picker, the browser or the upgrade screen; wrap a mail or share intent in a
 * chooser; or open the store page. Restore starts nothing and instead reports that no purchases
 * were found. The first launch opens the upgrade screen and logs a first-open analytics event for
 * a free user, but opens nothing for a premium user.
 */
package com.belvenex.vpnfree.activities;

import static com.belvenex.vpnfree.activities.MainActivityConnectTest.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belvenex.module.browser.Activity.BrowserActivity;
import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.helpers.IAPHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityNavigationTest extends AppTest {

    @Test
    public void drawerItemsRunTheirActions() throws Exception {
        MainActivity activity = launchMain();
        // The first launch has already started the upgrade screen. Clearing it means select sees
        // only the intents the drawer items start.
        shadowOf(activity).clearNextStartedActivities();

        assertEquals(SelectServerActivity.class.getName(), select(activity, R.id.nav_server).getComponent().getClassName());
        assertEquals(BrowserActivity.class.getName(), select(activity, R.id.nav_browser).getComponent().getClassName());
        assertEquals(UpgradePremiumActivity.class.getName(), select(activity, R.id.nav_upgrade).getComponent().getClassName());

        // Restore opens no screen. Its result arrives later as a toast from background work.
        assertNull(select(activity, R.id.nav_restore));
        String noPurchases = app.getString(R.string.no_purchases_found);
        waitFor(() -> noPurchases.equals(ShadowToast.getTextOfLatestToast()));

        // Support and share start a chooser, and the intent it wraps travels in EXTRA_INTENT.
        Intent mail = select(activity, R.id.nav_support).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        Intent share = select(activity, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String storePage = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        assertEquals(storePage, share.getStringExtra(Intent.EXTRA_TEXT));

        // With no activity checks, starting the store's market URI succeeds.
        assertEquals("market://details?id=" + app.getPackageName(), select(activity, R.id.nav_rate).getDataString());
        // Without a store app the store page opens in the browser.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(storePage));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // Turns on activity checks, so only intents with a registered resolver can start. The
        // market URI has none, and only the web page resolves to the registered browser, so rate
        // falls back to that page.
        shadowOf(app).checkActivities(true);
        assertEquals(storePage, select(activity, R.id.nav_rate).getDataString());
    }

    @Test
    public void firstOpenOffersTheUpgradeToFreeUsersOnly() throws Exception {
        MainActivity activity = launchMain();
        assertEquals(UpgradePremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first-open event is logged within 3 s of launch.
        Host.idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("zz_first_open_app ")));

        // Premium is set before the second launch, so its first open starts no upgrade screen.
        IAPHelper.Companion.getInstance().setUpgradedPremium(true);
        MainActivity premium = launchMain();
        assertNull(shadowOf(premium).getNextStartedActivity());
    }

    /** Picks a drawer item; its action runs 250 ms later. Returns the screen it started. */
    private static Intent select(MainActivity activity, int itemId) throws Exception {
        activity.onNavigationItemSelected(activity.binding.navView.getMenu().findItem(itemId));
        // After 200 ms nothing has started yet, which proves the action is delayed.
        Host.idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A further 100 ms passes the 250 ms delay, so the action's intent is now available.
        Host.idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }
}
