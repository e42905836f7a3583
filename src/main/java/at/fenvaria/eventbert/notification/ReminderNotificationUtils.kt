/*
 * Schedules and cancels reminder alarms for favorited agenda items, and announces reminder
 * updates. buildNotification turns a favorite into a broadcast PendingIntent for ReminderReceiver,
 * loading its agenda item from the database first when needed. scheduleNotification registers that
 * intent with AlarmManager REMIND_TIME_BEFORE minutes before the item starts. cancelNotification
 * rebuilds the same intent so that AlarmManager can match it and drop it.
 * buildReminderUpdatedNotification sends a separate broadcast that makes the receiver post a
 * "reminders updated" notice.
 */
package at.fenvaria.eventbert.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.database.DatabaseHandler
import java.util.Calendar
import org.joda.time.DateTime

class ReminderNotificationUtils {
    companion object {

        /**
         * Writes any agenda item it loads back into favoriteReference, so callers see the item
         * afterwards.
         */
        private fun buildNotification(favoriteReference : FavoriteReference, context: Context) : PendingIntent {
            val alarmIntent = Intent(context.applicationContext, ReminderReceiver::class.java)
            // A favorite without loaded agenda data gets it from the database before its start
            // time is read.
            if (favoriteReference.agendaItem?.content.isNullOrEmpty()) {
                favoriteReference.agendaItem = DatabaseHandler.getAgendaItemWithRoomsById(
                    favoriteReference.agendaItemId, context)
            }

            val calAlarm = Calendar.getInstance()
            // Throws if the item or its start time is still missing after the database load.
            calAlarm.timeInMillis = favoriteReference.agendaItem?.agendaItemHeader?.startTime?.timeInMillis!!
            // Stored before the subtraction below, so STARTTIME holds the real start, for example
            // 10:00, while TIMESTAMP gets 09:55.
            alarmIntent.putExtra(ReminderReceiver.STARTTIME, calAlarm.timeInMillis)
            calAlarm.add(Calendar.MINUTE, -REMIND_TIME_BEFORE)

            if (!favoriteReference.agendaItem?.content.isNullOrEmpty()) {
                alarmIntent.putExtra(ReminderReceiver.TITLE, favoriteReference.agendaItem!!.content!![0].title)
            }

            alarmIntent.putExtra(ReminderReceiver.TIMESTAMP, calAlarm.timeInMillis)
            alarmIntent.putExtra(ReminderReceiver.AGENDA_ITEM_ID, favoriteReference.agendaItemId)
            alarmIntent.putExtra(ReminderReceiver.TYPE_KEY, ReminderReceiver.TYPE_VALUE)
            val pendingIntent : PendingIntent

            // PendingIntent matching ignores extras, so requestID and the receiver class decide
            // which alarm cancel removes. Start millis plus contentId are cut to their low 32
            // bits. If the start time has changed since scheduling, the ID differs and no longer
            // matches the old alarm.
            val requestID : Int =(favoriteReference.agendaItem!!.agendaItemHeader.startTime.timeInMillis + favoriteReference.contentId).toInt()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingIntent = PendingIntent.getBroadcast(context, requestID, alarmIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, requestID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }


            return pendingIntent
        }

        fun cancelNotification(favoriteReference : FavoriteReference, context: Context) {

            val pendingIntent : PendingIntent = buildNotification(favoriteReference, context)

            val alarmManager : AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }

        fun scheduleNotification(favoriteReference : FavoriteReference, context: Context) {
            // Only items whose start is still ahead get an alarm. If the start is less than five
            // minutes away, the alarm time is already past and AlarmManager delivers it at once.
            if (DateTime(favoriteReference.agendaItem?.agendaItemHeader?.startTime).isAfterNow) {
                val pendingIntent : PendingIntent = buildNotification(favoriteReference, context)

                val calAlarm = Calendar.getInstance()
                calAlarm.timeInMillis = favoriteReference.agendaItem?.agendaItemHeader?.startTime?.timeInMillis!!
                calAlarm.add(Calendar.MINUTE, -REMIND_TIME_BEFORE)

                val alarmManager : AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // RTC_WAKEUP with the AllowWhileIdle variant fires at wall-clock time even while
                // the device sleeps or is idle.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calAlarm.timeInMillis, pendingIntent)
            }
        }

        /**
         * ReminderReceiver.onReceive routes TYPE_VALUE_UPDATE to sendReminderUpdatedNotification.
         */
        fun buildReminderUpdatedNotification(context: Context) {
            val intent = Intent(context.applicationContext, ReminderReceiver::class.java)
            intent.putExtra(ReminderReceiver.TYPE_KEY, ReminderReceiver.TYPE_VALUE_UPDATE)
            context.sendBroadcast(intent)
        }

        /**
         * Minutes between the reminder and the item's start.
         */
        const val REMIND_TIME_BEFORE = 5
    }

}
