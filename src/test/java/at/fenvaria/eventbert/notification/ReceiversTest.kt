/*
 * Tests the app's broadcast receivers and notification helpers. It checks that favourite and
 * calendar reminder alarms are scheduled again after a boot broadcast and post their reminders
 * when fired. It also checks that calendar reminder intents stay distinct, that map-item proximity
 * alerts post enter and leave messages, and that the quiz location service posts its get-ready
 * notification near the destination. boot() and fire() both idle the main looper after acting,
 * because broadcasts and the notifications they post are only handled then. Setup joins the demo
 * event on the TestHost server.
 */
package at.fenvaria.eventbert.notification

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.data.calendar.CalendarEvent
import at.fenvaria.eventbert.data.calendar.CalendarEventHeader
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.calendar.CalendarNotificationUtils
import at.fenvaria.eventbert.util.calendar.CalendarReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {

    private val context: Context get() = TestHost.context
    /**
     * Getters, so each use reads the shadow of the current system service.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
        DatabaseHandler.DB.close()
    }

    /**
     * Keeps only alarms whose PendingIntent targets the given receiver class, so alarms scheduled
     * for other receivers do not count.
     */
    private fun alarmsFor(receiver: Class<*>): List<ShadowAlarmManager.ScheduledAlarm> =
        alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

    private fun boot(receiver: Class<*>): List<ShadowAlarmManager.ScheduledAlarm> {
        // The boot broadcast is only delivered once the main looper is idled on the next line.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        return alarmsFor(receiver)
    }

    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm): Notification {
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the alarm posted no notification or more than one.
        return notifications.allNotifications.single()
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun favouriteAlarmIsScheduledAgainAfterBootAndPostsTheReminder() {
        val favourite = FavoriteReference(13, 100)
        PreferenceHelper.saveFavorites(context, listOf(favourite))

        // single() asserts that booting schedules exactly one reminder alarm for the one saved
        // favourite.
        val alarm = boot(ReminderReceiver::class.java).single()

        // Worked example: the alarm fires 5 * 60 * 1000 = 300000 ms, five minutes, before the
        // agenda item's start time.
        assertEquals(favourite.agendaItem!!.agendaItemHeader.startTime.timeInMillis - 5 * 60 * 1000, alarm.triggerAtTime)
        val reminder = fire(alarm)
        assertTrue(reminder.text(), reminder.text().contains("Opening keynote"))

        // a favourite without its agenda data is looked up in the database to cancel its alarm
        boot(ReminderReceiver::class.java)
        // With agendaItem set to null, cancelNotification must find the item in the database;
        // afterwards no ReminderReceiver alarm may remain.
        ReminderNotificationUtils.cancelNotification(FavoriteReference(13, 100).apply { agendaItem = null }, context)
        assertTrue(alarmsFor(ReminderReceiver::class.java).isEmpty())
    }

    @Test
    fun subscribedCalendarAlarmsAreScheduledAgainAfterBootAndPostTheReminder() {
        // Subscribed calendar ids are stored as the string "[1]"; commit() writes synchronously,
        // so the boot broadcast sees the subscription.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PreferenceHelper.SUBSCRIBED_CALENDARS, "[1]").commit()

        val scheduled = boot(CalendarReceiver::class.java)

        // Calendar 1 yields three reminder alarms, the same three the subscription test in
        // CalendarTest expects.
        assertEquals(3, scheduled.size)
        // Picks the alarm whose intent carries calendar event id 1; 0 is the default when the
        // extra is missing.
        val reminder = fire(scheduled.single { shadowOf(it.operation).savedIntent.getLongExtra(CalendarReceiver.CALENDAR_EVENT_ID, 0) == 1L })

        assertTrue(reminder.text(), reminder.text().contains("Speaker dinner"))
    }

    @Test
    fun eventsWhoseIdsRunTogetherAlikeKeepTheirOwnReminders() {
        // Builds a bare event with a start far in the future and no further data.
        fun event(id: Long) = CalendarEvent(CalendarEventHeader(id, "event $id", "2099-01-01T10:00:00Z", null, false), null)

        // Calendar 1 with event 12 and calendar 11 with event 2 both give the request code 112.
        val first = CalendarNotificationUtils.buildNotification(event(12), 1, context)
        val second = CalendarNotificationUtils.buildNotification(event(2), 11, context)

        // The two pending intents must differ, so neither reminder overwrites the other.
        assertNotEquals(first, second)
        // The first intent must still carry its own event id 12.
        assertEquals(12L, shadowOf(first).savedIntent.getLongExtra(CalendarReceiver.CALENDAR_EVENT_ID, 0))
    }

    @Test
    fun enteringAndLeavingAMapItemPostItsMessages() {
        // The map item with id 1 from the list loaded when the demo event was joined.
        val item = SyncManager.mapViewItemList!!.first { it.mapViewItemHeader.id == 1L }
        val alert = ProximityNotificationUtils.buildNotification(item, context)

        // Sends the proximity intent with the entering flag, as LocationManager does when a
        // proximity alert fires.
        alert.send(context, 0, Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true))
        shadowOf(Looper.getMainLooper()).idle()
        // Both messages are posted under id 1, so the leave message replaces the enter message.
        assertEquals("You reached the main entrance", notifications.getNotification(1).text())

        alert.send(context, 0, Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("See you soon", notifications.getNotification(1).text())
    }

    @Test
    fun reachingTheQuizDestinationPostsTheGetReadyNotification() {
        // Location permission is granted before the service is started.
        shadowOf(TestHost.context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val start = Intent(context, LocationUpdatesForegroundService::class.java)
            .putExtra(QuizProximityReceiver.CHALLENGE_ID, 4L)
            .putExtra(QuizProximityReceiver.GET_READY_MESSAGE, "The entrance is close!")
            .putExtra("destination_latitude", 48.2082)
            .putExtra("destination_longitude", 16.3738)
            .putExtra("destination_range", 200.0)
        // Creates the service and delivers the start intent with flags 0 and start id 1.
        Robolectric.buildService(LocationUpdatesForegroundService::class.java, start).create().startCommand(0, 1)

        // Worked example: the fix is about 0.0003° north and 0.0004° east of the destination,
        // roughly 45 m away and well inside the 200 m range.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.2085
            longitude = 16.3742
            time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()

        // Looked up under id 4, the challenge id passed in the start intent.
        val getReady = notifications.getNotification(4)
        assertEquals(context.getString(at.fenvaria.eventbert.R.string.quiz_proximity_notification_title),
            getReady.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
