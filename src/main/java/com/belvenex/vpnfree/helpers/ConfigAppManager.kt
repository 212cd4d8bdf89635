package com.belvenex.vpnfree.helpers

import com.belvenex.vpnfree.utils.ConfigAppEvent
import com.belvenex.vpnfree.utils.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.greenrobot.eventbus.EventBus

/**
 * Values from Firebase Remote Config. Until fetchConfig completes they are the defaults it sets.
 */
class ConfigAppManager private constructor() {

    var disableSubscribe = false
    private var numberTriggerAds = 3L
    private var timeBetweenFullAds = 60L

    fun fetchConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(
            mapOf<String, Any>(
                KEY_DISABLE_SUBSCRIBE to false,
                KEY_NUMBER_TRIGGER_ADS to 3L,
                KEY_TIME_BETWEEN_FULL_ADS to 60L
            )
        )
        // The values are read whether or not the fetch brought anything new, then announced on
        // EventBus.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            Logger.d("ConfigAppManager", "fetchAndActivate: ${task.isSuccessful}")
            disableSubscribe = remoteConfig.getBoolean(KEY_DISABLE_SUBSCRIBE)
            numberTriggerAds = remoteConfig.getLong(KEY_NUMBER_TRIGGER_ADS)
            timeBetweenFullAds = remoteConfig.getLong(KEY_TIME_BETWEEN_FULL_ADS)
            EventBus.getDefault().post(ConfigAppEvent())
        }
    }

    fun getNumberTriggerAds(): Long = numberTriggerAds

    /**
     * In seconds.
     */
    fun getTimeBetweenFullAds(): Long = timeBetweenFullAds

    companion object {
        private const val KEY_DISABLE_SUBSCRIBE = "disable_subscribe"
        private const val KEY_NUMBER_TRIGGER_ADS = "number_trigger_ads"
        private const val KEY_TIME_BETWEEN_FULL_ADS = "time_between_full_ads"

        private var manager: ConfigAppManager? = null

        // Renamed on the JVM so that it does not clash with getInstance() below.
        @get:JvmName("instanceProperty")
        val instance: ConfigAppManager?
            get() = getInstance()

        @Synchronized
        fun getInstance(): ConfigAppManager? {
            if (manager == null) {
                manager = ConfigAppManager()
            }
            return manager
        }
    }
}
