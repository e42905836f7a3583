/*
 * Posts a notification when the user enters the area of a quiz challenge, triggered by a
 * proximity-alert broadcast. onReceive stores the context for the helpers and goes on only for
 * entering events whose intent carries a get-ready message. The notification uses a fixed title
 * and message from string resources, opens MainActivity, and is keyed by the challenge id narrowed
 * to Int. It uses ProximityReceiver's channel id and name, both when creating the channel and when
 * building the notification.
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

class QuizProximityReceiver : BroadcastReceiver() {


    /**
     * Set in onReceive and read by handleIntent and createQuizProximityChannel, so those must not
     * run before it.
     */
    var context: Context? = null

    companion object {

        /**
         * Action name for quiz proximity-alert broadcasts.
         */
        const val QUIZ_PROXIMITY_ALERT = "at.fenvaria.eventbert.QUIZ_PROXIMITY_ALERT"


        /**
         * onReceive only tests whether this extra is present; the posted text comes from string
         * resources instead.
         */
        const val GET_READY_MESSAGE = "get_ready_message"

        /**
         * Read back with getLongExtra in handleIntent.
         */
        const val CHALLENGE_ID = "challenge_id"
        const val QUESTION = "question"

        const val CHANNEL_ID = "at.fenvaria.eventbert.QUIZ_PROXIMITY_CHANNEL"
        const val CHANNEL_NAME = "Quiz proximity notifications"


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
     * Leaving events are ignored. So are broadcasts without KEY_PROXIMITY_ENTERING, which reads as
     * false, and a null intent.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        val entering = intent?.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
        val getReadyMessage = intent?.getStringExtra(GET_READY_MESSAGE)
        Log.d(javaClass.simpleName, "receiving quiz proximity alert")
        if (entering == true && getReadyMessage != null)
            handleIntent(intent)

    }

    /**
     * Creates the channel first, so it exists before notify is called on O and above.
     */
    private fun handleIntent(intent: Intent?) {

        //Create proximity alert channel
        createQuizProximityChannel()
        var notification: Notification

        if (intent != null && intent.extras != null) {


            // Defaults to 0 when missing. Notification ids share one space with
            // ProximityReceiver's, so challenge 7 and map item 7 replace each other's
            // notification.
            val challengeId = intent.getLongExtra(CHALLENGE_ID, 0)

            // Intent opened when the notification is tapped
            val notificationIntent = Intent(this.context, MainActivity::class.java)
            // Title and message come from resources, so every challenge shows the same text and
            // only the challenge id tells the notifications apart.
            val notificationTitle = this.context!!.getString(R.string.quiz_proximity_notification_title)
            val notificationMessage = this.context!!.getString(R.string.quiz_proximity_notification_message)
            notificationIntent.putExtra(NOTIFICATION_TITLE, notificationTitle)
            notificationIntent.putExtra(NOTIFICATION_MESSAGE, notificationMessage)

            // Reuse a running MainActivity instead of starting a new one
            notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

            val pendingIntent: PendingIntent
            // Makes one tap PendingIntent per challenge id. FLAG_CANCEL_CURRENT drops the earlier
            // one, and R and above mark it immutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                pendingIntent = PendingIntent.getActivity(
                    this.context, challengeId.toInt(), notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            else
                pendingIntent = PendingIntent.getActivity(
                    this.context, challengeId.toInt(),
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT
                )


            // Used only on the pre-O branch; from O on, the channel decides the sound.
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


            // Same icon lookup as ProximityReceiver: a drawable by name, then a mipmap, then
            // ic_launcher_fixed when getIdentifier returns 0.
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


            notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Posts into ProximityReceiver.CHANNEL_ID, which is the channel that
                // createQuizProximityChannel creates.
                Notification.Builder(this.context!!, ProximityReceiver.CHANNEL_ID).setContentIntent(pendingIntent)
                    .setSmallIcon(resId)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.context?.resources,
                            resId
                        )
                    )
                    .setAutoCancel(true).setContentTitle(notificationTitle)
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
                        notificationTitle
                    ).setStyle(
                    Notification.BigTextStyle().bigText(notificationMessage)
                ).setSound(notificationSound).setContentText(notificationMessage).build()
            val notificationManager =
                this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(challengeId.toInt(), notification)
        }
    }


    /**
     * Creates the channel under ProximityReceiver's id and name. Re-creating an existing channel
     * updates its description, so whichever receiver ran last sets the description the user sees.
     */
    private fun createQuizProximityChannel() {
        val mChannel: NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mChannel = NotificationChannel(
                ProximityReceiver.CHANNEL_ID, ProximityReceiver.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.parseColor("#e8334a")
            mChannel.description =
                this.context?.getString(R.string.quiz_proximity_notification_channel_description)

            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)

        }
    }
}
