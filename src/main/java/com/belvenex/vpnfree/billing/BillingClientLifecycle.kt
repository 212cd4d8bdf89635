/*
 * Wraps the Google Play Billing client as a process-wide singleton that follows a lifecycle owner:
 * onCreate builds a client and starts connecting, and onDestroy ends a ready connection. When
 * setup reports OK, it loads SKU details for the one-time and subscription SKUs into a shared map
 * and queries owned purchases. A failed setup raises a flag that billingIsErrorConnect exposes,
 * and a lost connection schedules a reconnect with a growing delay. Purchases from a query or from
 * the purchase-update callback go through processPurchases, which keeps signed PURCHASED ones,
 * stores the premium state in IAPHelper, posts it on purchaseUpdateEvent and acknowledges them.
 * Work runs in new IO coroutine scopes, so LiveData is updated with postValue.
 */
package com.belvenex.vpnfree.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.belvenex.vpnfree.R
import com.belvenex.vpnfree.helpers.IAPHelper
import com.belvenex.vpnfree.utils.AnalyticsUtils
import com.belvenex.vpnfree.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * General Purpose class to handle In-App billing
 */
class BillingClientLifecycle private constructor(private val app: Application) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener{

    /**
     * Set only when billing setup returns a non-OK code; create() clears it for each new client.
     */
    private var billingErrorConnect : Boolean = false
    /**
     * Minutes added to the base 5-minute reconnect delay; it grows by 5 after each scheduled
     * reconnect and nothing in this class resets it.
     */
    private var countTryConnect : Long = 0

    // BillingClient should be only used once
    // So we declare it lateinit for later initialization
    // and only when we are sure we are using it
    private lateinit var billingClient : BillingClient

    /**
     * Starts from the premium state IAPHelper last stored, so observers get a value before any
     * query finishes; IAPHelper must already have an instance when this singleton is built, or the
     * !! throws during construction.
     */
    val purchaseUpdateEvent = MutableLiveData<Boolean>(IAPHelper.getInstance()!!.hasUpgradedPremium())
    /**
     * Posted true each time a SKU details query adds entries to skusWithSkuDetails; it is never
     * set back to false here.
     */
    val skuDetailsUpdateEvent  = MutableLiveData<Boolean>(false)
    /**
     * Keyed by SKU id; billing callbacks add or replace entries while holding this map's lock, and
     * nothing here removes them.
     */
    val skusWithSkuDetails = mutableMapOf<String, SkuDetails>()

    /**
     * Each ON_CREATE builds a fresh client, so the singleton can follow a new owner after a
     * previous one was destroyed.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Logger.e("BillingLifecycle", "ON_CREATE")
        create()
    }

    /**
     * billingClient is lateinit, so this relies on create() having run first; otherwise reading it
     * throws.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger.e("BillingLifecycle", "ON_DESTROY")
        // Close the connection of a ready client
        if (billingClient.isReady) {
            Logger.d("BillingLifecycle","BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.e(
            "BillingLifecycle",
            "onBillingSetupFinished: $responseCode $debugMessage")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here if needed.
            CoroutineScope(Job() + Dispatchers.IO).launch {
                // The three queries are all asynchronous, so they are started in this order but
                // may finish in any order; skuDetailsUpdateEvent can fire once per SKU type.
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, INAPP_SKUS)
                // Subs
                querySkuDetailsAsync(BillingClient.SkuType.SUBS, SUBS_SKUS)
                queryPurchasesAsync()
            }
        }else{
            // Only a non-OK setup result sets the flag; no SKU details or purchases are loaded in
            // that case.
            billingErrorConnect = true
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.e("BillingLifecycle","onBillingServiceDisconnected")
        // Retry the connection, waiting longer after every attempt
        Handler(Looper.getMainLooper()).postDelayed({
            // The try block only guards starting the coroutine; exceptions thrown inside the
            // coroutine are not caught here.
            try {
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    connectToPlayBillingService()
                    // The counter grows after the reconnect call, so the first disconnect waits (5
                    // + 0) × 60 × 1000 = 300000 ms, the next 600000 ms, then 900000 ms, even when
                    // reconnects in between succeed.
                    countTryConnect += 5
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, (5 + countTryConnect) * 60 * 1000)
    }

    /**
     * Needed before any other method, since every method reads billingClient.
     */
    fun create() {
        // Reset the error flag for the new client
        billingErrorConnect = false
        // A new client is built each time because an ended client cannot be reconnected; passing
        // this as listener routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        CoroutineScope(Job() + Dispatchers.IO).launch {
            connectToPlayBillingService()
        }
    }

    /**
     * Starts the connection when the billing client isn't ready
     * @return true if connection call was made
     */
    fun connectToPlayBillingService(): Boolean {
        Logger.e("BillingLifecycle","connectToPlayBillingService")
        // Returns false when already ready, so repeated calls do not start a second connection;
        // callers in this class ignore the result.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Passes the purchase's raw JSON and signature to Security.verifyPurchase; processPurchases
     * counts a PURCHASED purchase only when this returns true.
     */
    fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }

    fun isSubscriptionSupported(): Boolean {
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        // SERVICE_DISCONNECTED starts a reconnect but still returns false, so the caller skips
        // subscriptions for this query.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Logger.d(
                "BillingLifecycle",
                "isSubscriptionSupported() error: ${billingResult.debugMessage}"
            )
        }
        return succeeded
    }

    /**
     * Loads the details of the given SKUs into skusWithSkuDetails.
     */
    fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        Logger.e("BillingLifecycle", "querySkuDetailsAsync for $skuType")
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An OK response with a null or empty list is logged as a price-load failure, and
                // the map and update event are left unchanged.
                if ((skuDetailsList ?: emptyList()).isNotEmpty()) {
                    // The callback may run on another thread than readers of the map, so writes
                    // hold the map's lock; postValue delivers the event on the main thread.
                    synchronized(skusWithSkuDetails) {
                        skuDetailsList?.forEach { skuDetails ->
                            skusWithSkuDetails[skuDetails.sku] = skuDetails
                        }
                        skuDetailsUpdateEvent.postValue(true)
                    }
                } else {
                    AnalyticsUtils.logEvent("zz_load_price_failed")
                }
            } else {
                Logger.e("BillingLifecycle", billingResult.debugMessage)
            }
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    fun queryPurchasesAsync(showToast:Boolean = false) {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            Logger.e("BillingLifecycle","queryPurchasesAsync called")
            val purchasesResult = HashSet<Purchase>()
            // This is the suspending KTX call, so the coroutine waits for each result; INAPP and
            // SUBS purchases are merged into one set.
            var result = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
            Logger.e("BillingLifecycle","queryPurchasesAsync INAPP results: ${result.purchasesList.size}")
            result.purchasesList.apply { purchasesResult.addAll(this) }
            // If subscriptions are unsupported or the service is disconnected, only INAPP
            // purchases decide the premium state.
            if (isSubscriptionSupported()) {
                result = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                result.purchasesList.apply { purchasesResult.addAll(this) }
                Logger.e("BillingLifecycle","queryPurchasesAsync SUBS results: ${result.purchasesList.size}")
            }
            // processPurchases starts its own coroutine, so this coroutine ends before processing
            // is done.
            processPurchases(purchasesResult, showToast)
        }
    }

    /**
     * Called from onPurchasesUpdated and queryPurchasesAsync.
     */
    fun processPurchases(purchasesResult: Set<Purchase>, showToast: Boolean = false) {
        // Runs off the caller's thread because signature checks and IAPHelper writes happen here.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            Logger.e("BillingLifecycle","processPurchases called")
            val validPurchases = ArrayList<Purchase>()
            Logger.e("BillingLifecycle","processPurchases newBatch content $purchasesResult")
            purchasesResult.forEach { purchase ->
                when (purchase.purchaseState) {
                    // Only PURCHASED entries with a valid signature count; PENDING and any other
                    // state never reach validPurchases.
                    Purchase.PurchaseState.PURCHASED -> {
                        if (isSignatureValid(purchase)) {
                            validPurchases.add(purchase)
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        Logger.e("BillingLifecycle","Received a pending purchase of SKU: ${purchase.skus}")
                        // handle pending purchases, e.g. confirm with users about the pending
                        // purchases, prompt them to complete it, etc.
                    }
                }
            }
            // Each batch overwrites the stored premium state: for example, a set with one pending
            // purchase and one purchase with a bad signature leaves validPurchases empty, so
            // premium becomes false.
            if (validPurchases.size == 0){
                IAPHelper.getInstance()!!.setUpgradedPremium(false)
                purchaseUpdateEvent.postValue(false)
                if (showToast){
                    // Toasts must be shown on the main thread, but this code runs on an IO thread,
                    // so it posts to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(app.applicationContext,app.applicationContext.getString(R.string.no_purchases_found),Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                IAPHelper.getInstance()!!.setUpgradedPremium(true)
                purchaseUpdateEvent.postValue(true)
                // Acknowledgment starts after premium is stored and posted, so the UI does not
                // wait for it.
                acknowledgeNonConsumablePurchasesAsync(validPurchases)
                if (showToast) {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(app.applicationContext,app.applicationContext.getString(R.string.all_purchases_restored),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Acknowledges every purchase that isn't acknowledged yet.
     */
    fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        // Already acknowledged purchases are skipped; a failed acknowledgment is only logged and
        // is not retried here.
        nonConsumables.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()) { billingResult ->
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {}
                        else -> Logger.e("BillingLifecycle", """acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}""")
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.d("BillingLifecycle","onPurchasesUpdated: $responseCode $debugMessage")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list with OK is ignored; otherwise the batch is processed with no toast.
                purchases?.apply { processPurchases(toSet()) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger.e("BillingLifecycle","onPurchasesUpdated: User canceled the purchase")
            }
            // This user already own this product.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger.e("BillingLifecycle","onPurchasesUpdated: The user already owns this item")
                // Re-reads all owned purchases so the stored premium state matches what Play
                // reports.
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Only reconnects; the purchase result that came with this code is not processed
                // again.
                connectToPlayBillingService()
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Logger.e(   "BillingLifecycle","onPurchasesUpdated: Developer error means that Google Play " +
                                    "does not recognize the configuration. If you are just getting started, " +
                                    "make sure you have configured the application correctly in the " +
                                    "Google Play Console. The SKU product ID must match and the APK you " +
                                    "are using must be signed with release keys."
                )
            }
        }
    }

    /**
     * skuDetails comes from the loaded SKU details, for example an entry of skusWithSkuDetails; OK
     * here only means the flow opened, and the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        val billingResult = billingClient.launchBillingFlow(activity, purchaseParams)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A SKU not listed here logs nothing when the flow opens.
            when (skuDetails.sku) {
                "sub.monthly" -> AnalyticsUtils.logEvent("zz_launch_billing_monthly")
                "sub.yearly.trial" -> AnalyticsUtils.logEvent("zz_launch_billing_yearly_trial")
                "onetime" -> AnalyticsUtils.logEvent("zz_launch_billing_onetime")
            }
        } else {
            AnalyticsUtils.logEvent("zz_launch_billing_failed")
        }
    }

    /**
     * Stays true after a failed setup until the next create() call.
     */
    fun billingIsErrorConnect(): Boolean = billingErrorConnect


    companion object {
        /**
         * Queried after each successful setup; launchBillingFlow logs analytics per SKU using the
         * same ids.
         */
        val INAPP_SKUS = listOf("onetime") // Put your SKUs here
        val SUBS_SKUS = listOf("sub.monthly","sub.yearly.trial") // Put your SKUs here
        @Volatile private var INSTANCE: BillingClientLifecycle? = null

        fun getInstance(app: Application): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so two racing callers build only one instance; the
                // first caller's Application is kept and later app arguments are ignored.
                INSTANCE ?: BillingClientLifecycle(app).also { INSTANCE = it }
            }
    }

}
