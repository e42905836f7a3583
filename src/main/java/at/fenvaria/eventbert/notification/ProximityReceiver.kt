/*
 * Turns proximity-alert broadcasts for map items into notifications. onReceive stores the context
 * in a field that every helper reads, so the helpers only work after it has run. It forwards the
 * intent only when the entering flag and the matching message agree. handleIntent then creates the
 * channel, picks the entering or leaving text, resolves an icon and posts a notification whose tap
 * opens MainActivity with the title and message as extras. The map item id, narrowed to Int, is
 * both the tap PendingIntent's request code and the notification id, so a new alert for the same
 * item replaces its earlier notification.
 */
package at.fenvaria.eventbert.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R

class ProximityReceiver : BroadcastReceiver() {

    /**
     * Set on every onReceive and read by handleIntent and createProximityChannel, which pass it to
     * builders and system-service lookups.
     */
    var context: Context? = null

    companion object {

        /**
         * ProximityNotificationUtils puts this action on its intents; it is part of what makes the
         * registration and cancel intents match.
         */
        const val PROXIMITY_ALERT = "at.fenvaria.eventbert.PROXIMITY_ALERT"


        /**
         * Extra keys that ProximityNotificationUtils writes; onReceive and handleIntent read them
         * back.
         */
        const val LEAVING_MESSAGE = "leaving_message"
        const val ENTERING_MESSAGE = "entering_message"

        const val LOCATION_TITLE = "location_title"
        const val MAP_ITEM_ID = "map_item_id"

        /**
         * QuizProximityReceiver also creates and posts to this channel id.
         */
        const val CHANNEL_ID = "at.fenvaria.eventbert.PROXIMITY_CHANNEL"
        const val CHANNEL_NAME = "Proximity notifications"


        /**
         * Notification message text
         */
        const val NOTIFICATION_MESSAGE = "message"

        /**
         * Notification title
         */
        const val NOTIFICATION_TITLE = "title"
    }

    /**
     * A missing KEY_PROXIMITY_ENTERING reads as false, so such a broadcast counts as leaving. &&
     * binds tighter than ||. With entering=true, enteringMessage=null and leavingMessage="Bye",
     * nothing is posted. A null intent makes entering null, which fails both checks.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        val entering = intent?.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
        val enteringMessage = intent?.getStringExtra(ENTERING_MESSAGE)
        val leavingMessage = intent?.getStringExtra(LEAVING_MESSAGE)
        Log.d(javaClass.simpleName, "receiving Proximity Alert")
        if (entering == true && enteringMessage != null || entering == false && leavingMessage != null)
            handleIntent(intent)

    }

    private fun handleIntent(intent: Intent?) {
        Log.d(javaClass.simpleName, "Handle Proximity Intent")


        //Create proximity alert channel
        createProximityChannel()
        var notification: Notification

        if (intent != null && intent.extras != null) {


            val entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
            val locationTitle = intent.getStringExtra(LOCATION_TITLE)
            val enteringMessage = intent.getStringExtra(ENTERING_MESSAGE)
            val leavingMessage = intent.getStringExtra(LEAVING_MESSAGE)
            // Falls back to 0 when the extra is missing, so such alerts share request code 0 and
            // notification id 0.
            val mapItemId = intent.getLongExtra(MAP_ITEM_ID, 0)

            // Intent opened when the notification is tapped
            val notificationIntent = Intent(this.context, MainActivity::class.java)
            notificationIntent.putExtra(NOTIFICATION_TITLE, locationTitle)

            // The correct notification message depending on entering or leaving proximity alert
            var notificationMessage = ""
            if (entering) notificationMessage = enteringMessage ?: ""
            else if (!entering) notificationMessage = leavingMessage ?: ""
            notificationIntent.putExtra(NOTIFICATION_MESSAGE, notificationMessage)

            val pendingIntent: PendingIntent
            // FLAG_CANCEL_CURRENT replaces the previous tap PendingIntent for this item, so a tap
            // carries the latest title and message. R and above also mark it immutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                pendingIntent = PendingIntent.getActivity(
                    this.context, mapItemId.toInt(), notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            else
                pendingIntent = PendingIntent.getActivity(
                    this.context, mapItemId.toInt(),
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT
                )


            // Applied only on the pre-O branch; from O on, the channel decides the sound.
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


            // Looks up the icon by the name in R.string.launcher_icon_name, first as a drawable
            // and then as a mipmap. getIdentifier returns 0 when nothing matches, and in that case
            // the bundled ic_launcher_fixed is used.
            var resId = this.context?.resources?.getIdentifier(
                context?.getString(R.string.launcher_icon_name), "drawable",
                this.context?.packageName
            )
            if (resId == null || resId == 0)
                resId = this.context?.resources?.getIdentifier(
                    context?.getString(R.string.launcher_icon_name), "mipmap",
                    this.context?.packageName
                )
            if (resId == null || resId == 0)
                resId = R.drawable.ic_launcher_fixed


            // From O on, the builder needs the channel id, and priority and sound come from the
            // channel. Before O, they are set here with PRIORITY_MAX.
            notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(this.context!!, CHANNEL_ID).setContentIntent(pendingIntent)
                    .setSmallIcon(resId)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.context?.resources,
                            resId
                        )
                    )
                    .setAutoCancel(true).setContentTitle(locationTitle)
                    .setStyle(Notification.BigTextStyle().bigText(notificationMessage))
                    .setContentText(notificationMessage).build()
            } else
                Notification.Builder(this.context!!).setContentIntent(pendingIntent)
                    .setSmallIcon(resId)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.context?.resources,
                            resId
                        )
                    )
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle(
                    locationTitle
                ).setStyle(
                    Notification.BigTextStyle().bigText(notificationMessage)
                ).setSound(notificationSound).setContentText(notificationMessage).build()
            val notificationManager =
                this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Uses the same id as the request code above, so posting for an item that already
            // shows a notification replaces it.
            notificationManager.notify(mapItemId.toInt(), notification)
        }
    }


    /**
     * Does nothing below O, where channels do not exist. IMPORTANCE_HIGH and public lock-screen
     * visibility let the notification pop up and show its full text on the lock screen.
     */
    private fun createProximityChannel() {
        val mChannel: NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.parseColor("#e8334a")
            mChannel.description =
                this.context?.getString(R.string.proximity_notification_channel_description)

            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)

        }
    }
}
