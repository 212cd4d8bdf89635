package com.belvenex.vpnfree.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.belvenex.vpnfree.R

/**
 * Actions of the drawer's support, share and rate items.
 */
object NavigationViewUtils {

    fun contactUs(activity: Activity) {
        // No address is set: the user picks the recipient in the mail app.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        activity.startActivity(Intent.createChooser(intent, null))
    }

    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            storePage(activity)
        )
        activity.startActivity(Intent.createChooser(intent, null))
    }

    fun rateApp(activity: Activity) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
        } catch (e: ActivityNotFoundException) {
            // No store app: the store page opens in the browser.
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(storePage(activity)))
            )
        }
    }

    private fun storePage(activity: Activity) =
        "https://play.google.com/store/apps/details?id=" + activity.packageName
}
