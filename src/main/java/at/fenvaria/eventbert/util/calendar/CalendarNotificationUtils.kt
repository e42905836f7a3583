/*
 * Schedules and cancels one-shot reminder alarms for calendar events. buildNotification turns an
 * event into a broadcast PendingIntent for CalendarReceiver.
 * scheduleCalendarNotificationsForCalendarId picks a trigger time per event and hands that
 * PendingIntent to AlarmManager, while the cancel methods rebuild the same PendingIntent so
 * AlarmManager can match and drop it. The match rests on a request code and a data URI made only
 * from the calendar id and the event id, so both sides must build their intents through
 * buildNotification. After boot, CalendarReceiver runs cancel and then schedule for every
 * subscribed calendar.
 */
package at.fenvaria.eventbert.util.calendar

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.data.calendar.CalendarEvent
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

class CalendarNotificationUtils {

    companion object {
        val TAG = CalendarNotificationUtils::class.java.simpleName

        const val CALENDAR_NOTIFICATION_IDS = "calendar_notification_ids"
        val CALENDAR_NOTIFICATION_IDS_TYPE: Type = object : TypeToken<ArrayList<Int>>() {}.type

        /**
         * Builds the reminder broadcast for one event. Scheduling and cancelling both call this,
         * so the PendingIntent must come out identical both times: same receiver, same data URI and
         * same request code. Extras are not part of PendingIntent matching, so AlarmManager.cancel finds the
         * alarm even if the title changed.
         */
        fun buildNotification(calendarEvent: CalendarEvent, calendarId: Long, context: Context): PendingIntent {
            val notificationIntent = Intent(context.applicationContext, CalendarReceiver::class.java)
            val formatter = ISODateTimeFormat.dateTimeNoMillis()

            val calendar = Calendar.getInstance()
            val startDateTime = formatter.parseDateTime(calendarEvent.calendarEventHeader.startDate)
            calendar.time = startDateTime.toDate()

            notificationIntent.putExtra(CalendarReceiver.TITLE, calendarEvent.calendarEventHeader.title)
            // Holds the event start, not the alarm time, so the receiver's message names when the
            // event begins.
            notificationIntent.putExtra(CalendarReceiver.STARTTIME, calendar.timeInMillis)
            notificationIntent.putExtra(CalendarReceiver.CALENDAR_ID, calendarId)
            notificationIntent.putExtra(CalendarReceiver.CALENDAR_EVENT_ID, calendarEvent.calendarEventHeader.id)
            notificationIntent.putExtra(CalendarReceiver.CALENDAR_EVENT_ALL_DAY, calendarEvent.calendarEventHeader.allDay)
            notificationIntent.putExtra(CalendarReceiver.TYPE, CalendarReceiver.TYPE_CALENDAR)

            // Joins the ids as decimal text: calendar 12 and event 345 give "12345", so the
            // request code is 12345. CalendarReceiver derives its notification id the same way.
            val notificationId = (calendarId.toString() + calendarEvent.calendarEventHeader.id)
            // For the same ids the URI is eventbert:12/345. Data takes part in Intent matching, so
            // each event's PendingIntent is kept apart from the others.
            notificationIntent.data = Uri.fromParts("eventbert", "$calendarId/${calendarEvent.calendarEventHeader.id}", null)

            val pendingIntent: PendingIntent
            // FLAG_UPDATE_CURRENT, used on both branches, swaps new extras into an existing
            // matching PendingIntent, so a renamed or moved event reaches the receiver with
            // current values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingIntent = PendingIntent.getBroadcast(
                    context,
                    notificationId.toInt(),
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                pendingIntent = PendingIntent.getBroadcast(
                    context,
                    notificationId.toInt(),
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            return pendingIntent
        }

        /**
         * The event list comes from PreferenceHelper, not from the DatabaseHandler data that
         * scheduling reads. If no calendar is returned, or it has null or no events, nothing is
         * cancelled.
         */
        fun cancelAllNotificationsForCalendarId(calendarId: Long, context: Context) {
            Log.d(TAG, "cancel all notifications for calendarId: $calendarId")

            val alarmManager = (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            val eventbertCalendar: EventbertCalendar? = PreferenceHelper.getSubscribedCalendarById(calendarId, context)
            if (eventbertCalendar != null) {
                val calendarEvents = eventbertCalendar.calendarEvents
                if (calendarEvents?.isNotEmpty() == true) {
                    for (calendarEvent in calendarEvents) {
                        Log.d(TAG, "canceling notification for ${eventbertCalendar.calendarHeader.title}/${eventbertCalendar.calendarHeader.id} - ${calendarEvent.calendarEventHeader.id}")

                        val notificationIntent = buildNotification(calendarEvent, eventbertCalendar.calendarHeader.id, context)
                        alarmManager.cancel(notificationIntent)
                    }
                }
            }
        }

        /**
         * Arms one exact wake-up alarm per upcoming event, with events read through
         * DatabaseHandler. The calendar is handled only when its id appears in the stored
         * subscription list, so an unsubscribed id schedules nothing. An id listed twice re-arms
         * the same PendingIntents, which AlarmManager treats as replacing the earlier alarms.
         */
        fun scheduleCalendarNotificationsForCalendarId(calendarId: Long, context: Context) {
            Log.d(TAG, "scheduleCalendarNotification for calendarId: $calendarId")

            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val subscribedCalendarsSerialized = defaultSharedPreferences.getString(PreferenceHelper.SUBSCRIBED_CALENDARS, "")

            val formatter = ISODateTimeFormat.dateTimeNoMillis()

            // An empty or missing preference gives an empty list and no alarms. Otherwise
            // checkForSubscribedCalendarMigration turns the string into ids, and nothing here
            // catches what it throws.
            val subscribedCalendars: ArrayList<Long> =
                if (subscribedCalendarsSerialized != null && subscribedCalendarsSerialized.isNotEmpty()) {
                    PreferenceHelper.checkForSubscribedCalendarMigration(
                        subscribedCalendarsSerialized, context
                    )
                } else {
                    ArrayList()
                }

            val alarmManager = (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            val subscribedCalendars2 = subscribedCalendars
            Log.d(TAG, "subscribedCalendars: $subscribedCalendars2 size: ${subscribedCalendars2.size}")

            for (subscribedCalendar in subscribedCalendars) {
                if (subscribedCalendar != null && subscribedCalendar == calendarId) {
                    val cal = DatabaseHandler.getCalendarWithEventsById(subscribedCalendar, context)
                    if (cal != null) {
                        val calendarEvents = cal.calendarEvents
                        if (calendarEvents?.isNotEmpty() == true) {
                            for (calendarEvent in calendarEvents) {
                                val cal2 = Calendar.getInstance()

                                val startDateTime = formatter.parseDateTime(calendarEvent.calendarEventHeader.startDate)
                                cal2.time = startDateTime.toDate()

                                // since it is an all day event it needs a reminder the day
                                // before on a certain time, else a reminder 1 hour before the
                                // event by default
                                if (calendarEvent.calendarEventHeader.allDay) {

                                    // Example: an all-day event starting at local midnight on a
                                    // Saturday gets its alarm on Friday at 18:00.
                                    cal2.add(Calendar.DATE, -1) // previous day
                                    cal2.set(Calendar.HOUR_OF_DAY, 18)    // set hour to 18:00
                                    cal2.set(Calendar.MINUTE, 0)    // set minute in hour
                                    cal2.set(Calendar.SECOND, 0)    // set second in minute
                                } else {
                                    // Example: a start at 14:30 gives an alarm at 13:30, so an
                                    // event starting within the next hour gets no alarm at all.
                                    val startDateTime =
                                        formatter.parseDateTime(calendarEvent.calendarEventHeader.startDate)
                                    cal2.time = startDateTime.toDate()
                                    cal2.add(
                                        Calendar.HOUR_OF_DAY, -1
                                    ) // subtract one hour
                                }

                                val startTime = DateTime(cal2.time)

                                // The alarm time, not the event start, is compared with now. A
                                // reminder moment that has already passed is skipped even when the
                                // event is still ahead.
                                val isExpired = !startTime.isAfterNow

                                if (!isExpired) {
                                    val notificationIntent = buildNotification(calendarEvent, cal.calendarHeader.id, context)

                                    Log.d(TAG, "scheduling alarm for:")
                                    Log.d(TAG, "${calendarEvent.calendarEventHeader.title} / $startTime")
                                    // RTC_WAKEUP wakes the device at wall-clock time, and this
                                    // call may fire during Doze. Arming with an equal
                                    // PendingIntent replaces the earlier alarm instead of adding
                                    // another.
                                    alarmManager.setExactAndAllowWhileIdle(
                                        AlarmManager.RTC_WAKEUP,
                                        startTime.millis,
                                        notificationIntent
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cancels reminders for each calendar PreferenceHelper lists as subscribed; a null or
         * empty list returns at once.
         */
        fun cancelAllCalendarAlarms(context: Context) {
            val subscribedCalendars = PreferenceHelper.getAllSubscribedCalendars(context)
            if (subscribedCalendars.isNullOrEmpty()) {
                return
            }
            for (subscribedCalendar in subscribedCalendars) {
                cancelAllNotificationsForCalendarId(subscribedCalendar.calendarHeader.id, context)
            }
        }

    }

}
