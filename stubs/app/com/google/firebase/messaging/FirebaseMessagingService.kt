// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Service the app extends to
// receive pushes. No push arrives from Google here; a RemoteMessage is handed to onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}
}
