/*
 * Turns reminder broadcasts into notifications and restores reminders after a reboot. onReceive
 * stores its context in a field that onHandleIntent and createChannel then read, so those two work
 * only after onReceive has run. A boot broadcast sends every subscribed calendar through the
 * cancel-then-schedule pair in CalendarNotificationUtils. A broadcast whose TYPE extra is
 * TYPE_CALENDAR, as buildNotification sets it, becomes a notification that opens MainActivity. The
 * companion holds the extra keys and channel identifiers both sides share.
 */
package at.fenvaria.eventbert.util.calendar

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.PreferenceHelper
import com.google.gson.JsonSyntaxException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CalendarReceiver : BroadcastReceiver() {

    val TAG = this::class.java.simpleName

    /**
     * Overwritten on each onReceive and used by the other methods in place of a parameter; null
     * before the first broadcast.
     */
    var context: Context? = null
    /**
     * Uses the default locale and time zone, so the message shows the event start as local 24-hour
     * time, such as 14:30.
     */
    val sdf = SimpleDateFormat("HH:mm")

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive")
        this.context = context
        if (intent == null) {
            return
        }
        val action = if (intent.action != null) intent.action else null
        // An intent without extras has a null type and matches neither branch below, so it is
        // ignored.
        val type: String? = if (intent.extras != null) intent.extras?.getString(TYPE) else null

        // When the device is booting
        if (Intent.ACTION_BOOT_COMPLETED == action) {
            Log.d(TAG, "BootCompleted: rescheduling Calendar reminder")
            // Alarms do not survive a reboot, so every reminder is rebuilt from the stored
            // subscriptions.
            rescheduleCalendarReminder(context!!)
        } else if (type == TYPE_CALENDAR) {
            onHandleIntent(intent)
        }
    }

    fun onHandleIntent(intent: Intent) {
        Log.d(TAG, "onHandleIntent")
        createChannel()
        if (intent.extras != null) {
            // getLong and getBoolean fall back to 0 and false for a missing key. TITLE must be
            // present, because the !! throws on a null string.
            val calendarId = intent.extras?.getLong(CALENDAR_ID)!!
            val calendarEventId = intent.extras?.getLong(CALENDAR_EVENT_ID)!!
            val time = intent.extras?.getLong(STARTTIME)!!
            val allDay = intent.extras?.getBoolean(CALENDAR_EVENT_ALL_DAY)!!
            val title = intent.extras?.getString(TITLE)!!

            val reminderTitle: String = context!!.getString(R.string.reminder_notification_title)
            // An all-day message is the tomorrow text, a colon and the title, ending in a space. A
            // timed message appends the title straight to the dont-forget text, then adds the from
            // text and the clock time. STARTTIME is the event start, so a reminder firing at 13:30
            // for a 14:30 event reads 14:30.
            var message: String? = if (allDay) {
                val tommorow = context!!.getString(R.string.calendar_notification_tomorrow)
                val titleAndMessage = "$tommorow: $title"
                "$titleAndMessage "
            } else {
                val dontForget = context!!.getString(R.string.calendar_notification_dont_forget)
                val messageWithTitle = dontForget + title
                val messageWithTitleAndFrom = messageWithTitle + " " + context!!.getString(R.string.calendar_notification_time_from)
                messageWithTitleAndFrom + " " + sdf.format(Date(time))
            }

            // NOTIFICATION_TITLE and TITLE share the key "title", but they sit on different
            // intents and so do not clash.
            val resultIntent = Intent(context, MainActivity::class.java)
            resultIntent.putExtra(NOTIFICATION_TITLE, reminderTitle)
            resultIntent.putExtra(NOTIFICATION_MESSAGE, message)
            resultIntent.putExtra(CALENDAR_NOTIFICATION, true)

            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(time)

            // Built like the alarm's request code: calendar 12 and event 345 give 12345. With
            // FLAG_UPDATE_CURRENT, an existing activity PendingIntent with that code takes the new
            // message extras.
            val notificationId = "" + calendarId + calendarEventId
            val resultPendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PendingIntent.getActivity(
                    context,
                    notificationId.toInt(),
                    resultIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getActivity(
                    context,
                    notificationId.toInt(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            var notification: Notification? = null

            // getIdentifier returns 0 when no resource has that name, so the search falls from
            // drawable to mipmap to the bundled ic_launcher_fixed. A null context also ends in 0
            // through the elvis operator.
            var launcherIconResource: Int = context?.resources?.getIdentifier(
                context?.getString(R.string.launcher_icon_name),
                "drawable",
                context?.packageName
            ) ?: 0
            if (launcherIconResource == 0) {
                // try mipmap folder for custom icons
                launcherIconResource = context?.resources?.getIdentifier(
                    context?.getString(R.string.launcher_icon_name),
                    "mipmap",
                    context?.packageName
                ) ?: 0
            }
            if (launcherIconResource == 0) {
                // if nothing was found take the default launcher icon
                launcherIconResource = R.drawable.ic_launcher_fixed
            }

            // From O on, priority and sound come from the channel made in createChannel, so only
            // the older branch sets them on the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationBuilder = Notification.Builder(context!!, CHANNEL_ID)
                    .apply {
                        setContentIntent(resultPendingIntent)
                        setSmallIcon(launcherIconResource)
                        setLargeIcon(
                            BitmapFactory.decodeResource(
                                context?.resources,
                                launcherIconResource
                            )
                        )
                        setAutoCancel(true)
                        setContentTitle(reminderTitle)
                        setStyle(Notification.BigTextStyle().bigText(message))
                        setContentText(message)
                    }

                notification = notificationBuilder.build()
            } else {
                val notificationBuilder = Notification.Builder(context!!)
                    .apply {

                        setContentIntent(resultPendingIntent)
                        setSmallIcon(launcherIconResource)

                        setLargeIcon(
                            BitmapFactory.decodeResource(
                                context?.resources,
                                launcherIconResource
                            )
                        )

                        setAutoCancel(true)
                        setPriority(Notification.PRIORITY_MAX)
                        setContentTitle(reminderTitle)
                        setStyle(Notification.BigTextStyle().bigText(message))
                        setSound(soundUri)
                        setContentText(message)

                    }

                notification = notificationBuilder.build()

            }

            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Same id as above; notifying with an id already on screen replaces that notification
            // rather than adding a second.
            notificationManager.notify(("" + calendarId + calendarEventId).toInt(), notification)
        }
    }

    /**
     * Runs before every notification. Creating a channel whose id already exists keeps its
     * importance, sound, vibration and light settings and only updates name and description.
     * Changing those settings here therefore does not affect a channel already created on a
     * device.
     */
    fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val mNotificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val importance = NotificationManager.IMPORTANCE_HIGH

            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            mChannel.enableVibration(true)

            // Configure the notification channel.
            mChannel.setShowBadge(true)

            mChannel.enableLights(true)

            mChannel.lightColor = Color.parseColor("#e8334a")

            mChannel.description = context!!.getString(R.string.calendar_notification_channel_description)

            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            mNotificationManager.createNotificationChannel(mChannel)

        }
    }

    /**
     * Parses the stored subscription string itself; a JsonSyntaxException from the migration is
     * logged and nothing is rescheduled. Each id is cancelled first, so events that the
     * PreferenceHelper copy still holds lose their old alarm before scheduling arms alarms from
     * the DatabaseHandler data.
     */
    private fun rescheduleCalendarReminder(context: Context) {
        Log.d(TAG, "rescheduleCalendarReminder")
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val subscribedCalendarsSerialized =
            defaultSharedPreferences.getString(PreferenceHelper.SUBSCRIBED_CALENDARS, "")
        Log.d(TAG, "subscribedCalendarSerialized: $subscribedCalendarsSerialized")
        var subscribedCalendarList: ArrayList<Long> = ArrayList()
        try {
            subscribedCalendarList =
                if (subscribedCalendarsSerialized != null && subscribedCalendarsSerialized.isNotEmpty()) {
                    PreferenceHelper.checkForSubscribedCalendarMigration(
                        subscribedCalendarsSerialized, context
                    )
                } else {
                    ArrayList()
                }
        } catch (e: JsonSyntaxException) {
            Log.d(TAG, "error parsing stored calendar ids's")
            e.printStackTrace()
            return
        }
        for (subscribedCalendar in subscribedCalendarList) {
            CalendarNotificationUtils.cancelAllNotificationsForCalendarId(subscribedCalendar!!, context)
            CalendarNotificationUtils.scheduleCalendarNotificationsForCalendarId(subscribedCalendar, context)
        }
    }

    companion object {
        const val STARTTIME: String = "time"
        /**
         * Shared by NotificationChannel and Notification.Builder; the two must agree for a
         * notification on O and later to use this channel's settings.
         */
        const val CHANNEL_ID = "at.fenvaria.eventbert.CALENDAR_REMINDER"
        const val CHANNEL_NAME = "Calendar notification"
        const val TITLE: String = "title"

        const val NOTIFICATION_TITLE: String = "title"
        const val NOTIFICATION_MESSAGE: String = "message"
        const val NOTIFICATION_SUBTEXT: String = "subtext"

        const val CALENDAR_NOTIFICATION: String = "calendar_notification"
        val EVENTBERT_CALENDAR_REMINDER_ACTION = "calendar_reminder_action"

        const val CALENDAR_ID: String = "calendar_id"
        const val CALENDAR_EVENT_ID: String = "calendar_event_id"
        const val CALENDAR_EVENT_ALL_DAY: String = "calendar_event_all_day"

        const val TYPE: String = "type"
        /**
         * Value of the TYPE extra that buildNotification sets and onReceive checks to tell
         * reminder alarms apart from other broadcasts.
         */
        const val TYPE_CALENDAR: String = "type_calendar"
    }


}
