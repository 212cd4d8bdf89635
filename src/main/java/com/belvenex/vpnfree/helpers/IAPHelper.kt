package com.belvenex.vpnfree.helpers

import android.content.Context
import android.content.SharedPreferences
import com.belvenex.vpnfree.application.VPNFreeApplication

/**
 * Keeps the premium state. Only BillingClientLifecycle.processPurchases sets it, from the purchases
 * Google Play reports.
 */
class IAPHelper private constructor() {

    private val preferences: SharedPreferences
        get() = VPNFreeApplication.instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun hasUpgradedPremium(): Boolean {
        return preferences.getBoolean(KEY_UPGRADED_PREMIUM, false)
    }

    fun setUpgradedPremium(upgraded: Boolean) {
        preferences.edit().putBoolean(KEY_UPGRADED_PREMIUM, upgraded).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "iap_preferences"
        private const val KEY_UPGRADED_PREMIUM = "upgraded_premium"

        private var helper: IAPHelper? = null

        // Renamed on the JVM so that it does not clash with getInstance() below.
        @get:JvmName("instanceProperty")
        val instance: IAPHelper?
            get() = getInstance()

        @Synchronized
        fun getInstance(): IAPHelper? {
            if (helper == null) {
                helper = IAPHelper()
            }
            return helper
        }
    }
}
