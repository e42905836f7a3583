// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): no crash
// reports leave the device; custom keys and the collection switch are written to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics internal constructor() {

    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "custom key $key=$value")
    }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "collection enabled: $enabled")
    }

    private companion object {
        const val TAG = "FirebaseCrashlytics"
    }
}
