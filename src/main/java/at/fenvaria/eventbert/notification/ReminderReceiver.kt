/*
 * Receives reminder alarms, boot broadcasts and "reminders updated" broadcasts, and turns them
 * into system notifications. onReceive stores the Context in the context field and then branches.
 * After boot it re-registers future reminders through ReminderNotificationUtils. For a reminder it
 * checks the notifications preference and builds a notification that opens MainActivity. For an
 * update it posts a fixed notice, replaces the stored update record in the database and flags
 * unread notifications. onHandleIntent and createChannel read the context field, so onReceive must
 * set it before they run.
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
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.notification.NotificationType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ReminderReceiver : BroadcastReceiver() {
    /**
     * Set on each onReceive and null until then.
     */
    var context: Context? = null
    /**
     * 24-hour hours and minutes in the default time zone, used for the start time in the reminder
     * text.
     */
    var sdf : SimpleDateFormat = SimpleDateFormat("HH:mm")

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        this.context = context
        var type : String? = null

        if (intent?.extras != null) {
            type = intent?.extras?.getString(TYPE_KEY)
        }

        // The boot action is tested before the type extra, so a boot broadcast always reschedules,
        // whatever extras it carries.
        if (action == Intent.ACTION_BOOT_COMPLETED) {
            Log.d("FREIRÄUME", "BOOT_COMPLETED: SCHEDULING NOTIFICATIONS")
            rescheduleReminder(context!!)
        } else if (type != null && type == TYPE_VALUE) {
            // An unset preference counts as enabled. When it is disabled, the alarm is consumed
            // and no notification is shown.
            if (PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean(context.getString(R.string.pref_notifications_active), true)) {
                onHandleIntent(intent)
            }

        } else if (type != null && type == TYPE_VALUE_UPDATE) {
            sendReminderUpdatedNotification(context!!)
        }
    }


    fun onHandleIntent(intent: Intent?) {
        var sMessageTitle : String?
        var sMessageText : String?
        createChannel()
        if (intent?.extras != null) {
            // getLong yields 0 for a missing key, so a missing TIMESTAMP fails the check below and
            // nothing is shown.
            val timestamp : Long = intent.extras?.getLong(TIMESTAMP)!!
            val agendaItemId : Long = intent.extras?.getLong(AGENDA_ITEM_ID)!!
            if (timestamp > 0) {

                val mainIntent : Intent = Intent(this.context, MainActivity::class.java)
                sMessageTitle = this.context!!.getString(R.string.reminder_notification_title)
                var ref : FavoriteReference? = null
                val favoriteReferences : MutableList<FavoriteReference>? = PreferenceHelper.loadFavorites(this.context!!)
                // With agendaItemId 0 (a missing extra) no favorite is looked up, ref stays null
                // and nothing is shown. If several favorites share the id, the last one wins.
                if (agendaItemId != 0L) {
                    for (r in favoriteReferences!!) {
                        if (r.agendaItemId == agendaItemId) {
                            ref = r
                        }
                    }
                }

                // The favorite as stored in preferences must still carry its agenda item, because
                // no database lookup happens here.
                if (ref?.agendaItem != null) {
                    val cal: Calendar = Calendar.getInstance()
                    // STARTTIME falls back to -1 when absent. Otherwise the item name and the
                    // formatted time fill the message, so a start at 14:30 shows as 14:30.
                    val starttime: Long = intent.getLongExtra(STARTTIME, -1)
                    if (starttime != -1L) {
                        val startTime = Date(starttime)
                        sMessageText = String.format(this.context!!.getString(R.string.reminder_notification_message), ref.agendaItem?.agendaItemHeader?.name, sdf.format(startTime))
                    } else {
                        sMessageText = "You have received a sample notification. This notification will take you to the app."
                    }

                    mainIntent.putExtra(NOTIFICATION_TITLE, sMessageTitle)
                    mainIntent.putExtra(NOTIFICATION_MESSAGE, sMessageText)
                    mainIntent.putExtra("notification", true)
                    // If MainActivity is already in the task, the activities above it are cleared.
                    mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    cal.timeInMillis = timestamp

                    // Keyed per favorite from start millis plus contentId. With
                    // FLAG_UPDATE_CURRENT, each item therefore keeps its own tap intent instead of
                    // overwriting another item's.
                    val requestID: Int =
                        (ref!!.agendaItem?.agendaItemHeader?.startTime?.timeInMillis?.toInt()!! + ref.contentId).toInt()
                    val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) PendingIntent.getActivity(
                        this.context,
                        requestID,
                        mainIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    ) else PendingIntent.getActivity(
                        this.context,
                        requestID,
                        mainIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    val res = this.context?.resources
                    val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    // getIdentifier returns 0 when no resource matches. The icon is looked up by
                    // name first as a drawable, then as a mipmap, and otherwise falls back to the
                    // bundled fixed icon.
                    var iconID = this.context?.resources?.getIdentifier(this.context?.getString(R.string.launcher_icon_name), "drawable", this.context?.packageName)
                    if (iconID == null || iconID == 0) {
                        iconID = this.context?.resources?.getIdentifier(this.context?.getString(R.string.launcher_icon_name), "mipmap", this.context?.packageName)
                    }
                    if (iconID == null || iconID == 0) {
                        // try to load fixed icon
                        iconID = R.drawable.ic_launcher_fixed
                    }

                    // From O on, priority and sound come from the IMPORTANCE_HIGH channel, so only
                    // the older branch sets them on the notification itself.
                    val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Notification.Builder(this.context!!, CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(iconID)
                            .setLargeIcon(BitmapFactory.decodeResource(res, iconID))
                            .setAutoCancel(true)
                            .setContentTitle(sMessageTitle)
                            .setStyle(Notification.BigTextStyle().bigText(sMessageText))
                            .setContentText(sMessageText)
                            .build()
                    } else {
                        Notification.Builder(this.context!!)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(iconID)
                            .setLargeIcon(BitmapFactory.decodeResource(res, iconID))
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentTitle(sMessageTitle)
                            .setStyle(Notification.BigTextStyle().bigText(sMessageText))
                            .setSound(alarmSound)
                            .setContentText(sMessageText)
                            .build()
                    }

                    val notificationManager : NotificationManager = this.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Uses the same key as requestID, so a repeated reminder for the same favorite
                    // replaces its earlier notification rather than stacking.
                    notificationManager.notify(ref.agendaItem?.agendaItemHeader?.startTime?.timeInMillis?.toInt()!! + ref.contentId.toInt(), notification)
                }
            }
        }
    }

    /**
     * Reads the context field, so it must run after onReceive. Below O it does nothing.
     */
    fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager : NotificationManager = this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.parseColor("#e8334a")
            notificationChannel.description = this.context!!.getString(R.string.reminder_notification_channel_description)
            // The full notification content is shown on the lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Runs after boot, since alarms registered with AlarmManager do not survive a restart. Each
     * favorite whose alarm time (start minus REMIND_TIME_BEFORE minutes) is still ahead is
     * cancelled and scheduled again. With a start at 10:00 and the time now 09:57, the 09:55 alarm
     * is skipped.
     */
    fun rescheduleReminder(context : Context) {
        val favoriteReferences = PreferenceHelper.loadFavorites(context)
        if (favoriteReferences != null) {
            for (ref in favoriteReferences) {
                val calAlarm = Calendar.getInstance()
                // Every stored favorite must carry an agenda item with a start time. Otherwise
                // this throws, and the remaining favorites are not rescheduled.
                calAlarm.timeInMillis = ref.agendaItem?.agendaItemHeader?.startTime?.timeInMillis!!
                calAlarm.add(Calendar.MINUTE, -ReminderNotificationUtils.REMIND_TIME_BEFORE)
                val currentDate = Date()
                if (Date(calAlarm.timeInMillis).after(currentDate)) {
                    // Cancelling first drops any alarm with the same requestID before the new one
                    // is set.
                    ReminderNotificationUtils.cancelNotification(ref, context)
                    ReminderNotificationUtils.scheduleNotification(ref, context)
                }
            }
        }
    }

    /**
     * Triggered by the broadcast from ReminderNotificationUtils.buildReminderUpdatedNotification.
     * It mostly uses the passed context, but createChannel still reads the context field set by
     * onReceive.
     */
    fun sendReminderUpdatedNotification(context: Context) {
        createChannel()

        val mainIntent : Intent = Intent(context, MainActivity::class.java)
        val sMessageTitle = context.getString(R.string.reminder_updated_notification_title)
        val sMessageText = context.getString(R.string.reminder_updated_notification_message)

        mainIntent.putExtra(NOTIFICATION_TITLE, sMessageTitle)
        mainIntent.putExtra(NOTIFICATION_MESSAGE, sMessageText)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        val res = context.resources
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var iconID = context.resources?.getIdentifier(context.getString(R.string.launcher_icon_name), "drawable", context.packageName)
        if (iconID == null || iconID == 0) {
            iconID = context.resources?.getIdentifier(context.getString(R.string.launcher_icon_name), "mipmap", context.packageName)
        }
        if (iconID == null || iconID == 0) {
            // try to load fixed icon
            iconID = R.drawable.ic_launcher_fixed
        }

        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconID)
                .setLargeIcon(BitmapFactory.decodeResource(res, iconID))
                .setAutoCancel(true)
                .setContentTitle(sMessageTitle)
                .setStyle(Notification.BigTextStyle().bigText(sMessageText))
                .setContentText(sMessageText)
                .build()
        } else {
            Notification.Builder(context)
                .setSmallIcon(iconID)
                .setLargeIcon(BitmapFactory.decodeResource(res, iconID))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(sMessageTitle)
                .setStyle(Notification.BigTextStyle().bigText(sMessageText))
                .setSound(alarmSound)
                .setContentText(sMessageText)
                .build()
        }

        val notificationManager : NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id, so each new update replaces the previous notice instead of adding another.
        notificationManager.notify(REMINDER_UPDATED, notification)
        // The notice is also kept in the app's notification list, and the unread flag is set
        // afterwards.
        saveReminderUpdateNotification(context, sMessageTitle, sMessageText)
        SyncManager.setUnreadNotification(true, context)
    }

    /**
     * Keeps at most one REMINDER_UPDATE record: every existing one is deleted before the new one,
     * dated now, is inserted.
     */
    private fun saveReminderUpdateNotification(context: Context, title : String, message : String) {
        // getDB is called only once the database exists.
        if(!DatabaseHandler.dbExists()) {
            DatabaseHandler.createDB(context)
        }
        val db = DatabaseHandler.getDB()
        val notificationList = db.notificationDao().getAllNotificationsAsync()
        for (notification in notificationList) {
            if (notification.type == NotificationType.REMINDER_UPDATE) {
                db.notificationDao().deleteNotificationByIdAsync(notification.id)
            }
        }
        val notification = at.fenvaria.eventbert.data.Notification(0L, Date(), title, message, "info_circle", null, null, NotificationType.REMINDER_UPDATE)
        db.notificationDao().insertAsync(notification)
    }

    companion object {
        const val CHANNEL_ID : String = "at.fenvaria.eventbert.REMINDER_CHANNEL"
        const val CHANNEL_NAME : String = "Reminder notification"
        /**
         * NOTIFICATION_TITLE and TITLE share the value "title" but go into different intents. The
         * first goes into the MainActivity intent, the second into the alarm broadcast.
         */
        const val NOTIFICATION_TITLE : String = "title"
        const val NOTIFICATION_MESSAGE : String = "message"
        const val TIMESTAMP : String = "timestamp"
        const val STARTTIME : String = "starttime"
        const val TITLE : String = "title"
        const val AGENDA_ITEM_ID : String = "agendaItemId"
        /**
         * TYPE_KEY selects the onReceive branch: TYPE_VALUE for a due reminder, TYPE_VALUE_UPDATE
         * for the update notice.
         */
        const val TYPE_KEY : String = "type"
        const val TYPE_VALUE : String = "reminder"
        const val TYPE_VALUE_UPDATE : String = "reminder_updated"
        const val PENDING_INTENT_ID = 2000
        const val NOTIFICATION_ID = 1000
        const val REMINDER_UPDATED = 1234
    }
}
