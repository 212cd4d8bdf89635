package com.belvenex.vpnfree.helpers

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Google Play's in-app review: prepared once at start, launched after a connection.
 */
object RateAppHelper {

    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    fun initReviews(context: Context) {
        val manager = ReviewManagerFactory.create(context)
        reviewManager = manager
        manager.requestReviewFlow().addOnCompleteListener { task ->
            // Without Google Play the request fails and no review is asked for.
            if (task.isSuccessful) {
                reviewInfo = task.result
            }
        }
    }

    fun askForReview(activity: Activity, callback: (() -> Unit)?) {
        val manager = reviewManager
        val info = reviewInfo
        if (manager == null || info == null) {
            callback?.invoke()
            return
        }
        // A ReviewInfo is used once, so the review is asked for at most once per start.
        reviewInfo = null
        manager.launchReviewFlow(activity, info).addOnCompleteListener {
            callback?.invoke()
        }
    }
}
