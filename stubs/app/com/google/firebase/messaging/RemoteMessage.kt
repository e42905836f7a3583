// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push built from the Bundle it arrives in,
// as the real class is; the data payload is every string entry outside FCM's own keys.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    val data: Map<String, String>
        get() = bundle.keySet()
            .filterNot { it.startsWith("google.") || it.startsWith("gcm.") || it in RESERVED_KEYS }
            .mapNotNull { key -> bundle.getString(key)?.let { key to it } }
            .toMap()

    val sentTime: Long
        get() = bundle.getLong("google.sent_time")

    private companion object {
        val RESERVED_KEYS = setOf("from", "message_type", "collapse_key")
    }
}
