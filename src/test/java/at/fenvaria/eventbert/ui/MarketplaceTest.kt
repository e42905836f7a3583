/*
 * Joins the demo event and puts a marketplace list for ids 1, 2 and 3 directly onto the main
 * screen. It checks that the first row, "Test1", opens a marketplace screen with the same title
 * and four postings. The looper is advanced by fixed amounts of time, not until a condition holds.
 */
package at.fenvaria.eventbert.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.database.DatabaseHandler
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
class MarketplaceTest {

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

    /**
     * Advances the main looper's clock by ms, running every task posted to be due within that
     * time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun marketplaceListOpensMarketplaceWithItsPostings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.addChildFragment(MarketPlaceListFragment.newInstance(arrayListOf(1L, 2L, 3L), "Marketplaces", true))
        // Three seconds lets the list fragment attach and load its marketplaces before the first
        // row is read.
        idle(3000)
        val list = (activity.shownScreen() as MarketPlaceListFragment).listView!!
        val firstRow = list.adapter.getView(0, null, list)
        assertEquals("Test1", firstRow.findViewById<TextView>(R.id.marketplace_cell_title).text.toString())

        // Clicks the row view it just built, at position 0 with id 0.
        list.performItemClick(firstRow, 0, 0)
        idle(2000)
        val marketplace = (activity.shownScreen() as MarketplaceFragment).requireView()
        assertEquals("Test1", marketplace.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // Four postings for marketplace "Test1" come from the server's demo data.
        assertEquals(4, marketplace.findViewById<RecyclerView>(R.id.marketplace_recyclerview).adapter!!.itemCount)
    }
}
