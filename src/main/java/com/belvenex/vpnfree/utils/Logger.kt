/*
 * Thin wrapper over android.util.Log's error and debug levels.
 */
package com.belvenex.vpnfree.utils

import android.util.Log

object Logger {

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
