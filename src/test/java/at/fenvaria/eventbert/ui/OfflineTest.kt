/*
 * Covers the offline screens. A calendar list refreshed with the server stopped shows an inline
 * offline screen, and its retry works once the server is back. A content page opened without
 * network capabilities shows its offline view until connectivity returns. The event list chooser
 * started with the server down shows an offline dialog whose retry loads the list. The first
 * server's port is kept, so restartServer brings a server back at the address the app already
 * uses.
 */
package at.fenvaria.eventbert.ui

import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.calendar.CalendarListFragment
import at.fenvaria.eventbert.ui.offlinescreen.OfflineScreenDialogFragment
import at.fenvaria.eventbert.ui.offlinescreen.OfflineScreenInlineFragment
import eventserver.EventServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    /**
     * The port of the server started in start; it stays 0 until then.
     */
    private var port = 0

    @Before
    fun start() {
        // The port is parsed out of the server's base URL.
        port = URI(TestHost.startServer().baseUrl()).port
    }

    /** The server comes back where the app's host setting points. */
    private fun restartServer() {
        // Starts a new server on the saved port and keeps it in TestHost.server in place of the
        // stopped one.
        TestHost.server = EventServer.start(port)
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    @Test
    fun refreshWhileTheServerIsDownShowsTheOfflineScreenAndRetryRecovers() {
        assertTrue(TestHost.joinEvent("demo"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        // Opened while the server still runs, so the calendars load before it is stopped.
        val calendars = activity.openFromMore("Side events") as CalendarListFragment
        TestHost.stopServer()

        // Calls the refresh listener directly instead of simulating a pull gesture.
        calendars.swipeRefreshListener.onRefresh()
        var offline: Fragment? = null
        // The offline fragment is added asynchronously. The loop keeps the last lookup in offline,
        // and a non-null view means the fragment has been created.
        TestHost.waitUntil {
            offline = calendars.childFragmentManager.findFragmentById(R.id.offline_screen_container)
            offline?.view != null
        }
        assertEquals(View.VISIBLE, calendars.offlineLayout!!.visibility)
        val screen = (offline as OfflineScreenInlineFragment).requireView()
        assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.offline_screen_text).visibility)
        // the calendars are still stored, so the screen offers to go back to them
        assertEquals(View.VISIBLE, screen.findViewById<Button>(R.id.offline_screen_back_button).visibility)

        restartServer()
        screen.findViewById<View>(R.id.offline_screen_retry_button).performClick()
        // Waits for the layout to hide. idleMain then lets the fragment removal complete before
        // the container is checked for emptiness.
        TestHost.waitUntil { calendars.offlineLayout!!.visibility == View.GONE }
        idleMain()
        assertEquals(null, calendars.childFragmentManager.findFragmentById(R.id.offline_screen_container))
    }

    @Test
    fun contentPageWithoutNetworkShowsTheOfflineViewAndItsButtonLoadsThePageOnceBack() {
        assertTrue(TestHost.joinEvent("demo"))
        val connectivity = TestHost.context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork
        val online = connectivity.getNetworkCapabilities(network)
        // Empty capabilities make the active network count as offline. The real capabilities are
        // kept in online to restore later.
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()

        val page = activity.openFromMore("Welcome") as ContentFragment
        val offline = page.requireView().findViewById<View>(R.id.offlineScreenLayout)
        assertEquals(View.VISIBLE, offline.visibility)
        // While the offline view shows, the page's refresh layout is hidden.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.content_swipe_refresh_layout).visibility)

        shadowOf(connectivity).setNetworkCapabilities(network, online)
        page.requireView().findViewById<View>(R.id.offline_screen_button).performClick()
        // The button hides the offline view and loads the page within the click itself, with no
        // waiting.
        assertEquals(View.GONE, offline.visibility)
        assertEquals(TestHost.server!!.baseUrl() + "at.fenvaria.eventbert.demo/content/11/", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun eventListWhileTheServerIsDownShowsTheOfflineDialogAndRetryLoadsIt() {
        // Stopped before the chooser is built, so its first event list request fails.
        TestHost.stopServer()
        val chooser = Robolectric.buildActivity(EventChooserListActivity::class.java).setup().get()
        var dialog: OfflineScreenDialogFragment? = null
        TestHost.waitUntil {
            // The dialog is looked up by the tag it is shown with.
            dialog = chooser.supportFragmentManager.findFragmentByTag("OfflineScreenDialogFragment") as OfflineScreenDialogFragment?
            dialog?.view != null
        }
        // Nothing is listed while the server is unreachable.
        assertEquals(0, chooser.eventCodeRecyclerView!!.adapter?.itemCount ?: 0)

        restartServer()
        dialog!!.requireView().findViewById<View>(R.id.offline_screen_retry_button).performClick()
        TestHost.waitUntil { (chooser.eventCodeRecyclerView!!.adapter?.itemCount ?: 0) > 0 }
        // The dialog is removed after a successful retry.
        assertNull(chooser.supportFragmentManager.findFragmentByTag("OfflineScreenDialogFragment"))
    }
}
