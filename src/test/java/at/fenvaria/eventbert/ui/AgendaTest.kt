/*
 * Tests the agenda week view after joining the demo event. BlockCanvas records every rounded
 * rectangle the WeekView draws, together with its paint colour. The test checks the event blocks
 * shown on the opening days and their colours, then taps the earliest talk and expects the
 * session's content page to load. tap() sends a down and an up event and then advances the main
 * looper, so the click handling and the screen change run before the check.
 */
package at.fenvaria.eventbert.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.database.DatabaseHandler
import com.alamkanak.weekview.WeekView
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

@RunWith(RobolectricTestRunner::class)
class AgendaTest {
    private lateinit var activity: MainActivity

    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        // Starts MainActivity after joining, so it opens with the event's data.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
    }

    @After
    fun stop() {
        TestHost.stopServer()
        // Closes the database that the join opened.
        DatabaseHandler.getDB().close()
    }

    /** A canvas keeping the event blocks the week view draws, with their colours. */
    private class BlockCanvas(bitmap: Bitmap) : Canvas(bitmap) {
        /**
         * Each entry stores a copy of the rectangle, so changes the caller later makes to its
         * RectF do not alter recorded blocks.
         */
        val blocks = ArrayList<Pair<RectF, Int>>()
        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
            blocks.add(RectF(rect) to paint.color)
            // Still draws, so the canvas output is unchanged.
            super.drawRoundRect(rect, rx, ry, paint)
        }
    }

    /**
     * Down and up at the same point, 50 ms apart, form a tap.
     */
    private fun WeekView.tap(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Advances the main looper 500 ms, so tap handling the view posts with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun weekShowsTheEventsDaysAndATapOpensTheSessionContent() {
        val agenda = activity.shownScreen() as AgendaFragment
        val week = agenda.requireView().findViewById<WeekView>(R.id.scheduleView)
        // Waits for layout, since a zero-width view cannot back a bitmap.
        TestHost.waitUntil { week.width > 0 }
        val canvas = BlockCanvas(Bitmap.createBitmap(week.width, week.height, Bitmap.Config.ARGB_8888))
        week.draw(canvas)

        // the agenda opens on its first day, 3 June 2030, showing three days: all six sessions in their type's colour
        val talk = 0x1178F2
        // Masking with 0xFFFFFF drops the alpha byte; worked example: 0xFF1178F2 becomes 0x1178F2.
        val blocks = canvas.blocks.map { it.first to (it.second and 0xFFFFFF) }
        // Both lists are sorted, so only the colours and their counts are compared: three talks
        // and three other blocks in two further colours.
        assertEquals(listOf(talk, talk, talk, 0xE67E22, 0xE67E22, 0x95A5A6).sorted(), blocks.map { it.second }.sorted())

        // the keynote is the first talk of the first day
        val keynote = blocks.filter { it.second == talk }.minWith(compareBy({ it.first.left }, { it.first.top })).first
        week.tap(keynote.centerX(), keynote.centerY())
        val page = activity.shownScreen() as ContentFragment
        // The tap must open the keynote's content page, content 13, from the test server.
        assertEquals(TestHost.server!!.baseUrl() + "at.fenvaria.eventbert.demo/content/13/", shadowOf(page.webView).lastLoadedUrl)
    }
}
