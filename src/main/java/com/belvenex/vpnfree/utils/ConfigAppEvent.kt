package com.belvenex.vpnfree.utils

/**
 * Posted on EventBus when the remote config values have been fetched.
 */
class ConfigAppEvent
