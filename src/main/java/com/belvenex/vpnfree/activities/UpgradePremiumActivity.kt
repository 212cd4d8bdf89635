/*
 * Shows a purchase screen with three buy options, priced from the billing lifecycle object shared
 * on the application. The price texts start as "..." placeholders. showPrices replaces them on
 * create, on each sku-details update and on each config event. Button taps look up that sku's
 * details and start the billing flow, and a successful purchase update closes the screen with
 * RESULT_OK. EventBus registration follows onStart/onStop, so config events reach the screen only
 * while it is started.
 */
package com.belvenex.vpnfree.activities

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.SkuDetails
import com.belvenex.vpnfree.R
import com.belvenex.vpnfree.application.VPNFreeApplication
import com.belvenex.vpnfree.billing.BillingClientLifecycle
import com.belvenex.vpnfree.databinding.ActivityUpgradePremiumBinding
import com.belvenex.vpnfree.helpers.ConfigAppManager
import com.belvenex.vpnfree.helpers.DialogHelper
import com.belvenex.vpnfree.utils.AnalyticsUtils
import com.belvenex.vpnfree.utils.ConfigAppEvent
import com.belvenex.vpnfree.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max

class UpgradePremiumActivity : AppCompatActivity() {
    lateinit var binding: ActivityUpgradePremiumBinding
    lateinit var billingClientLifecycle: BillingClientLifecycle

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpgradePremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)
        billingClientLifecycle = (application as VPNFreeApplication).billingClientLifecycle
        setupView()

        binding.textviewPriceOnetime.text = "..."
        binding.textviewPriceMonthly.text = getString(R.string.price_monthly, "...")
        binding.textviewPriceTrial.text = getString(R.string.price_trial, "...")

        // Fills in any prices already cached; ids missing from the map keep the placeholders set
        // just above.
        showPrices(billingClientLifecycle.skusWithSkuDetails)
        subscribeUI()
        // Only a failed connection with nothing cached shows the error dialog, whose button
        // finishes the activity; with cached details the user can still buy.
        if (billingClientLifecycle.billingIsErrorConnect() && billingClientLifecycle.skusWithSkuDetails.isEmpty()) {
            DialogHelper.show(
                this,
                null,
                getString(R.string.connect_server_error),
                getString(R.string.ok),
                false
            ) { finish() }
        }
        AnalyticsUtils.logEvent("zz_open_upgrade_activity")
    }

    fun setupView() {
        binding.layoutSubscribe.visibility =
            if (ConfigAppManager.getInstance()!!.disableSubscribe) View.GONE else View.VISIBLE
        val viewTreeObserver: ViewTreeObserver = binding.layoutContent.viewTreeObserver
        // The listener is never removed, so it recomputes the padding on every layout pass of
        // layoutContent; it sets it only when it changed, since setting it starts another pass.
        viewTreeObserver.addOnGlobalLayoutListener {
            val heightLayoutContent = binding.layoutContent.measuredHeight
            val heightLayoutClose = binding.layoutClose.measuredHeight
            val heightLayoutReasons = binding.layoutReasons.measuredHeight
            val heightLayoutButtons = binding.layoutButtons.measuredHeight
            // Padding takes whatever height the close, reasons and buttons rows leave free in the
            // content area, e.g. 800 - 100 - 500 - 250 = -50 px.
            var height =
                heightLayoutContent - heightLayoutClose - heightLayoutReasons - heightLayoutButtons
            // Clamps that example to 25dp (50 px at density 2); with subscribe disabled, 15dp
            // comes off after the clamp, so the floor drops to 10dp.
            height = max(height, Utils.convertDpToPixel(25f, applicationContext).toInt())
            if (ConfigAppManager.getInstance()!!.disableSubscribe) {
                height -= Utils.convertDpToPixel(15f, applicationContext).toInt()
            }
            val layoutParams = binding.viewPadding.layoutParams as LinearLayout.LayoutParams
            if (layoutParams.height != height) {
                layoutParams.height = height
                binding.viewPadding.layoutParams = layoutParams
            }
        }
    }

    fun subscribeUI() {
        // Re-reads the whole map on each event rather than using the emitted value; observe(this)
        // stops delivery once the activity is destroyed.
        billingClientLifecycle.skuDetailsUpdateEvent.observe(this) {
            showPrices(billingClientLifecycle.skusWithSkuDetails)
        }
        // Only a true update closes the screen; false is ignored.
        billingClientLifecycle.purchaseUpdateEvent.observe(this) { updated: Boolean ->
            if (updated) {
                // Purchase pro app success
                close()
            }
        }
    }


    fun showPrices(skuDetailsMap: Map<String, SkuDetails>) {
        // Locks on the map instance itself, so the loop excludes only code that synchronizes on
        // that same map.
        synchronized(skuDetailsMap) {
            for ((skuId, skuDetails) in skuDetailsMap) {
                // These ids must match the ones onClick passes to launchBillingFlow; any other key
                // is ignored.
                when (skuId) {
                    "onetime" -> {
                        binding.textviewPriceOnetime.text = skuDetails.price
                    }
                    "sub.monthly" -> {
                        binding.textviewPriceMonthly.text =
                            getString(R.string.price_monthly, skuDetails.price)
                    }
                    "sub.yearly.trial" -> {
                        binding.textviewPriceTrial.text =
                            getString(R.string.price_trial, skuDetails.price)
                    }
                }
            }
        }
    }

    fun close() {
        // The result is set before finish so the caller receives RESULT_OK; the transition call
        // after finish replaces the exit animation with a slide down.
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    fun launchBillingFlow(sku: String) {
        // Null when details for this id have not loaded yet, so the tap logs an error and shows a
        // toast instead of starting billing.
        val skuDetails = billingClientLifecycle.skusWithSkuDetails[sku]
        if (skuDetails != null) {
            billingClientLifecycle.launchBillingFlow(this, skuDetails)
            AnalyticsUtils.logEvent("zz_launch_billing_called")
        } else {
            AnalyticsUtils.logEvent("zz_billing_skudetails_error")
            Toast.makeText(
                applicationContext,
                getString(R.string.please_check_internet),
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_trial -> {
                AnalyticsUtils.logEvent("zz_tap_start_yearly_trial")
                launchBillingFlow("sub.yearly.trial")
            }
            R.id.btn_monthly -> {
                AnalyticsUtils.logEvent("zz_tap_upgrade_monthly")
                launchBillingFlow("sub.monthly")
            }
            R.id.btn_onetime -> {
                AnalyticsUtils.logEvent("zz_tap_upgrade_onetime")
                launchBillingFlow("onetime")
            }
            // Closing without buying also returns RESULT_OK through close().
            R.id.btn_close -> {
                close()
            }
        }
    }

    override fun onBackPressed() {
        // Back navigation is ignored on this screen
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConfigAppEvent) {
        // Config can change disableSubscribe at runtime, so visibility is recomputed; the layout
        // listener then adjusts the padding on the next pass.
        binding.layoutSubscribe.visibility =
            if (ConfigAppManager.getInstance()!!.disableSubscribe) View.GONE else View.VISIBLE
        showPrices(billingClientLifecycle.skusWithSkuDetails)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Rechecks purchases on every resume, such as returning from the billing flow; any
            // exception is only printed so the screen stays open.
            billingClientLifecycle.queryPurchasesAsync(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop keeps the calls paired, so the activity is
        // never registered twice at once.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
