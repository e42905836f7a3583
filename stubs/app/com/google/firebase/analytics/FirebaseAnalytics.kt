// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): instead of
// sending events to Google it writes each one to the log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    private var collectionEnabled = true

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (!collectionEnabled) return
        @Suppress("DEPRECATION")
        Log.i(TAG, "event $name ${params?.keySet()?.joinToString(prefix = "{", postfix = "}") { "$it=${params.get(it)}" } ?: ""}")
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
    }

    private companion object {
        const val TAG = "FirebaseAnalytics"
    }
}
