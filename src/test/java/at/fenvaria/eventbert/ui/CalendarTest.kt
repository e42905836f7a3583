/*
 * Tests the calendar list opened from the More menu. Subscribing to a calendar must schedule one
 * reminder per event, and opening a calendar and then an event must load that event's content.
 * calendarRow() finds the first calendar row of the list once it is laid out; both tests start
 * from it. Notification permission is granted in setup, so subscribing can schedule reminders.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.AlarmManager
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.calendar.CalendarFragment
import at.fenvaria.eventbert.ui.calendar.CalendarListFragment
import at.fenvaria.eventbert.util.calendar.BaseCalendarItem
import at.fenvaria.eventbert.util.calendar.BaseCalendarListItem
import at.fenvaria.eventbert.util.calendar.CalendarEventItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * A tall screen, so the rows the tests look for are laid out and have view holders.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class CalendarTest {
    private lateinit var activity: MainActivity
    private lateinit var calendars: CalendarListFragment

    @Before
    fun openCalendars() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        // Granted before the activity starts, so subscribing does not stop to ask for notification
        // permission.
        shadowOf(TestHost.context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        // Opens the entry labelled "Side events" from the More menu.
        calendars = activity.openFromMore("Side events") as CalendarListFragment
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    /**
     * Waits until the adapter has a row of the calendar type and that row has a view holder, then
     * returns it.
     */
    private fun calendarRow(): RecyclerView.ViewHolder {
        val list = calendars.requireView().findViewById<RecyclerView>(R.id.calendar_list_fragment_recyclerview)
        var row: RecyclerView.ViewHolder? = null
        TestHost.waitUntil {
            val adapter = list.adapter
            val position = (0 until (adapter?.itemCount ?: 0))
                .firstOrNull { adapter!!.getItemViewType(it) == BaseCalendarListItem.CalendarListRowType.CALENDAR.ordinal }
            row = position?.let { list.findViewHolderForAdapterPosition(it) }
            row != null
        }
        return row!!
    }

    @Test
    fun subscribingSchedulesAReminderForEachEvent() {
        // Tapping the favourite icon subscribes to the calendar.
        calendarRow().itemView.findViewById<android.view.View>(R.id.calendar_list_cell_favorite_icon).performClick()
        idleMain()

        // Trigger times of all scheduled alarms, sorted.
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { it.triggerAtTime }.sorted()
        // timed events an hour before, the all-day walk at 18:00 the day before (device time)
        val walk = OffsetDateTime.parse("2030-06-04T00:00:00+02:00").atZoneSameInstant(ZoneId.systemDefault())
            .minusDays(1).withHour(18).truncatedTo(ChronoUnit.HOURS)
        // Expected: the all-day event at 18:00 device time on the day before it starts, and each
        // timed event one hour before its start; worked example: the alarm at 18:00+02:00 belongs
        // to an event starting at 19:00+02:00. Both lists are sorted.
        assertEquals(listOf(
            walk.toInstant().toEpochMilli(),
            OffsetDateTime.parse("2030-06-03T18:00:00+02:00").toInstant().toEpochMilli(),
            OffsetDateTime.parse("2030-06-05T06:00:00+02:00").toInstant().toEpochMilli()
        ).sorted(), alarms)
    }

    @Test
    fun calendarOpensItsEventsAndAnEventItsContent() {
        // Tapping the row body, rather than its favourite icon, opens the calendar.
        calendarRow().itemView.performClick()
        idleMain()
        val calendar = activity.shownScreen() as CalendarFragment
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.calendar_fragment_recyclerview)
        // The first row that is an event row and whose event is titled "Speaker dinner".
        val dinner = (0 until list.adapter!!.itemCount).first {
            list.adapter!!.getItemViewType(it) == BaseCalendarItem.CalendarRowType.EVENT.ordinal &&
                (calendar.adapter!!.getItemByPosition(it) as CalendarEventItem).calendarEvent.calendarEventHeader.title == "Speaker dinner"
        }
        list.findViewHolderForAdapterPosition(dinner)!!.itemView.performClick()
        idleMain()

        val page = activity.shownScreen() as ContentFragment
        // The event's content, content 18, must load in the content page.
        assertEquals(TestHost.server!!.baseUrl() + "at.fenvaria.eventbert.demo/content/18/", shadowOf(page.webView).lastLoadedUrl)
    }
}
