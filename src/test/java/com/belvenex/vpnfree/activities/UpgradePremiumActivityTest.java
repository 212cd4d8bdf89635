/*
 * Checks the upgrade screen's prices, buttons and dialogs against the application's
 * BillingClientLifecycle. Prices come from its SKU details map, keyed by product id. Tests fill
 * the map before opening, or change it and then post the details update event. A plan without
 * details shows "..." as its price, and its button only shows a toast asking the user to check the
 * internet. A config event can hide the subscription block. A billing connection error shows a
 * dialog, but only when no details are cached.
 */
package com.belvenex.vpnfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;
import com.belvenex.vpnfree.helpers.ConfigAppManager;
import com.belvenex.vpnfree.utils.ConfigAppEvent;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpgradePremiumActivityTest extends AppTest {

    static SkuDetails sku(String id, String type, String price) throws Exception {
        // Builds SkuDetails from JSON in which only the product id, type and price vary. The
        // micros, currency and title are the same for every product.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                + "\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"Premium\"}");
    }

    BillingClientLifecycle billing() {
        return ((VPNFreeApplication) app).getBillingClientLifecycle();
    }

    UpgradePremiumActivity open() throws Exception {
        return launch(UpgradePremiumActivity.class, new Intent(app, UpgradePremiumActivity.class)).get();
    }

    @Test
    public void showsPricesTheyArriveAndButtonsToastWithoutDetails() throws Exception {
        // Only the one-time product has details when the screen opens, so the monthly and trial
        // prices show "...".
        billing().getSkusWithSkuDetails().put("onetime", sku("onetime", "inapp", "$1.99"));
        UpgradePremiumActivity activity = open();
        assertEquals("$1.99", activity.binding.textviewPriceOnetime.getText().toString());
        assertEquals(app.getString(R.string.price_monthly, "..."), activity.binding.textviewPriceMonthly.getText().toString());
        assertEquals(app.getString(R.string.price_trial, "..."), activity.binding.textviewPriceTrial.getText().toString());

        // Trial and monthly have no details, so each click shows a toast.
        activity.findViewById(R.id.btn_trial).performClick();
        activity.findViewById(R.id.btn_monthly).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.please_check_internet), ShadowToast.getTextOfLatestToast());
        // The one-time product has details, so its click shows no toast and the count stays at 2.
        activity.findViewById(R.id.btn_onetime).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        // Details that arrive later are shown; products the screen doesn't sell are ignored.
        billing().getSkusWithSkuDetails().put("sub.monthly", sku("sub.monthly", "subs", "$0.99"));
        billing().getSkusWithSkuDetails().put("other", sku("other", "subs", "$5.00"));
        // The update event makes the screen re-read the map. Monthly gets its price, trial has no
        // entry yet, and the "other" product is never shown.
        billing().getSkuDetailsUpdateEvent().setValue(true);
        assertEquals(app.getString(R.string.price_monthly, "$0.99"), activity.binding.textviewPriceMonthly.getText().toString());
        assertEquals(app.getString(R.string.price_trial, "..."), activity.binding.textviewPriceTrial.getText().toString());

        // Back does not close the screen. Only the close button does, and it finishes with
        // RESULT_OK.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void configHidesTheSubscriptionBlock() throws Exception {
        UpgradePremiumActivity activity = open();
        assertEquals(View.VISIBLE, activity.binding.layoutSubscribe.getVisibility());

        ConfigAppManager.Companion.getInstance().setDisableSubscribe(true);
        // Posting a ConfigAppEvent makes the open screen re-read the config and hide the
        // subscription block.
        EventBus.getDefault().post(new ConfigAppEvent());
        assertEquals(View.GONE, activity.binding.layoutSubscribe.getVisibility());
    }

    @Test
    public void billingThatCouldNotConnectShowsTheErrorWhenNoDetailsAreCached() throws Exception {
        // In the test environment the billing connection fails. The test waits until the error
        // flag is set before opening any screen.
        waitFor(() -> billing().billingIsErrorConnect());

        billing().getSkusWithSkuDetails().put("onetime", sku("onetime", "inapp", "$1.99"));
        open();
        // With details cached, the connection error shows no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        billing().getSkusWithSkuDetails().clear();
        UpgradePremiumActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.connect_server_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button finishes the screen after a short idle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
