/*
 * Tests the notification inbox opened from the toolbar bell. Two stored push notifications make
 * the bell's badge visible, and the inbox lists them newest first. Swiping a row away deletes that
 * notification, and closing the inbox marks the rest read and hides the badge. swipeAway builds
 * the gesture from raw touch events sent to the list.
 */
package at.fenvaria.eventbert.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.data.Notification
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.notification.NotificationType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationInboxTest {

    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sends DOWN at x=10, then ten MOVE steps of a tenth of the list width each, 16 ms apart. UP
     * follows at x=10 plus the full width after 176 ms, a full-width horizontal drag for the
     * list's touch handling.
     */
    private fun swipeAway(list: RecyclerView, row: View) {
        // row.top is in the list's coordinates, so y is the row's vertical middle as the list sees
        // it.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        // Every event shares the downTime start and is stamped start plus at; each is recycled
        // once dispatched.
        fun send(action: Int, x: Float, at: Long) =
            MotionEvent.obtain(start, start + at, action, x, y, 0).also { list.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, 10f, 0)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, 10f + list.width * step / 10f, step * 16L)
        send(MotionEvent.ACTION_UP, 10f + list.width, 176)
    }

    @Test
    fun inboxFromToolbarBellListsNotificationsDeletesSwipedOneAndMarksRestRead() {
        val dao = DatabaseHandler.getDB().notificationDao()
        val now = System.currentTimeMillis()
        // Dated a minute before Lunch, so a newest-first inbox lists it second.
        dao.insertAsync(Notification(0, Date(now - 60_000), "Doors open", "Registration is in the foyer.", null, null, null, NotificationType.PUSH))
        dao.insertAsync(Notification(0, Date(now), "Lunch", "Soup and pasta.", null, null, null, NotificationType.PUSH))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bell is the action view of a toolbar menu item; its badge is a child view.
        val bell = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.toolbar_notification_action).actionView!!
        val badge = bell.findViewById<View>(R.id.toolbar_notification_badge)
        assertEquals(View.VISIBLE, badge.visibility)

        bell.performClick()
        idle()
        // The inbox is added to the activity's own fragment manager. single() fails if there is
        // not exactly one.
        val inbox = activity.supportFragmentManager.fragments.filterIsInstance<NotificationInboxFragment>().single()
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.notificationListView)
        // Maps each visible row's title to its view, skipping children without a title. toMap
        // keeps insertion order, so the keys follow the on-screen order.
        val rows = list.children.mapNotNull { row -> row.findViewById<TextView>(R.id.notification_cell_title)?.let { it.text.toString() to row } }.toMap()
        assertEquals(listOf("Lunch", "Doors open"), rows.keys.toList())

        swipeAway(list, rows.getValue("Doors open"))
        // One second lets the swipe settle and the delete run before the database is read.
        idle(1000)
        assertEquals(listOf("Lunch"), dao.getAllNotificationsAsync().map { it.title })

        inbox.requireView().findViewById<View>(R.id.notification_close_button).performClick()
        idle()
        // single() also proves that only one notification remains.
        assertTrue(dao.getAllNotificationsAsync().single().isRead)
        assertEquals(View.GONE, badge.visibility)
    }
}
