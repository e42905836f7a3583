/*
 * Keeps a foreground location watch running until the device comes within a set distance of a
 * challenge's destination. onStartCommand reads the challenge id, message, coordinates and range
 * from the start intent, or from the intent LocationServiceManager saved when a restart delivers
 * none. It then posts the ongoing notification and registers for GPS and network updates. Each
 * update is measured against the destination; the first one inside the range broadcasts the
 * proximity alert and stops the service, and onDestroy unregisters the listener.
 */
package at.fenvaria.eventbert.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.LocationServiceManager

/**
 * Foreground service that follows the location towards the quiz destination saved by
 * LocationServiceManager. Within the destination's range it sends the quiz proximity broadcast
 * (QuizProximityReceiver posts the get-ready notification, an open challenge screen reveals its
 * question) and stops. A restart by the system reloads the saved destination.
 */
class LocationUpdatesForegroundService : Service(), LocationListener {
    val TAG: String = this.javaClass.simpleName

    /**
     * Set on each onStartCommand and read by onLocationChanged; a later start overwrites them and
     * the destination in place.
     */
    private var challengeId = 0L
    private var getReadyMessage: String? = null
    private var range = 0.0
    private val destination = Location("destination")

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A START_STICKY restart delivers a null intent, so the saved intent supplies the extras
        // then.
        val extras = (intent?.extras ?: LocationServiceManager.loadLocationUpdatesIntent(this).extras)!!
        challengeId = extras.getLong(QuizProximityReceiver.CHALLENGE_ID)
        getReadyMessage = extras.getString(QuizProximityReceiver.GET_READY_MESSAGE)
        // Missing keys read as 0 through the Bundle defaults, so a missing range only matches a
        // distance of exactly 0 metres.
        destination.latitude = extras.getDouble("destination_latitude")
        destination.longitude = extras.getDouble("destination_longitude")
        range = extras.getDouble("destination_range")

        // The location type flag exists from Android Q on; older versions pass 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
        // Called before registering for updates, as Android requires soon after
        // startForegroundService; each start repeats it and updates the same notification.
        ServiceCompat.startForeground(this, FOREGROUND_NOTIFICATION_ID, buildNotification(extras.getString("quiz_title")), type)

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Drops registrations from an earlier start so a new start does not add a second set.
            locationManager.removeUpdates(this)
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (locationManager.isProviderEnabled(provider)) {
                    // minDistance 0 asks for updates regardless of movement, at most every
                    // UPDATE_INTERVAL_MS, delivered on the main thread. A disabled provider is
                    // skipped, and with both disabled no update arrives and the service keeps
                    // waiting.
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, this, Looper.getMainLooper())
                }
            }
        } catch (e: SecurityException) {
            Log.d(TAG, "no location permission")
            // Without location permission there is nothing to watch, so the service ends itself.
            stopSelf()
        }
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        // Both sides are in metres: with range 50, a fix 42.3 m away triggers and one 50.1 m away
        // does not.
        if (location.distanceTo(destination) <= range) {
            Log.d(TAG, "destination of challenge $challengeId reached")
            // setPackage limits delivery to this app's receivers, and KEY_PROXIMITY_ENTERING true
            // marks the broadcast as an entering event.
            sendBroadcast(
                Intent(QuizProximityReceiver.QUIZ_PROXIMITY_ALERT).setPackage(packageName)
                    .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true)
                    .putExtra(QuizProximityReceiver.CHALLENGE_ID, challengeId)
                    .putExtra(QuizProximityReceiver.GET_READY_MESSAGE, getReadyMessage)
            )
            // Stopping leads to onDestroy, which unregisters the listener.
            stopSelf()
        }
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    private fun buildNotification(quizTitle: String?): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again on each build is allowed, but its importance
            // stays as first created.
            val channel = NotificationChannel(
                ProximityReceiver.CHANNEL_ID, ProximityReceiver.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = getString(R.string.quiz_proximity_notification_channel_description)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // FLAG_IMMUTABLE is added from Android R on.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getActivity(this, FOREGROUND_NOTIFICATION_ID, Intent(this, MainActivity::class.java), flags)
        // setOnlyAlertOnce keeps repeated starts, which rebuild this notification under the same
        // id, from alerting again.
        return NotificationCompat.Builder(this, ProximityReceiver.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_fixed)
            .setContentTitle(quizTitle)
            .setContentText(getString(R.string.quiz_location_tracking_text))
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()
    }

    companion object {
        // Negative, so it never equals a challenge id (QuizProximityReceiver's notification ids).
        const val FOREGROUND_NOTIFICATION_ID = -4711
        /**
         * Minimum time in milliseconds between location updates requested from each provider.
         */
        private const val UPDATE_INTERVAL_MS = 5000L

        /**
         * Starts the service with the destination that LocationServiceManager saved last.
         */
        fun start(context: Context) {
            // Starts from the saved intent, so a destination must have been stored beforehand.
            ContextCompat.startForegroundService(context, LocationServiceManager.loadLocationUpdatesIntent(context))
        }

        /**
         * forceStop also forgets the saved destination, so the system cannot restart the service.
         */
        fun stop(context: Context, forceStop: Boolean) {
            if (forceStop) LocationServiceManager.deleteStoredLocationUpdateIntent(context)
            // Without forceStop the saved destination stays, so a later start() watches the same
            // challenge again.
            context.stopService(Intent(context, LocationUpdatesForegroundService::class.java))
        }
    }
}
