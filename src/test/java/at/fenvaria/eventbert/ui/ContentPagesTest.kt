/*
 * Tests content pages of the demo event. It covers opening a content list entry and following an
 * agenda link, setting reminders through reminder links with the notification permission prompt
 * and the overlap dialog, and section headers in the favourites list. Each test starts the server,
 * joins the demo event and builds MainActivity; flavorUrl is the base under which the server
 * serves the demo event's pages.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.AlarmManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.favorites.FavouriteSectionHeader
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class ContentPagesTest {
    private lateinit var server: EventServer
    private lateinit var activity: MainActivity
    /**
     * A getter, since server is only assigned in setup.
     */
    private val flavorUrl get() = server.baseUrl() + "at.fenvaria.eventbert.demo/"

    @Before
    fun joinDemo() {
        server = TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    @Test
    fun contentListOpensContentPageFromServer() {
        // Opens the "Info" tab.
        activity.selectTab("Info")
        // the list's title shows once in its toolbar
        val toolbar = (activity.shownScreen() as ContentListFragment).toolbar
        // Counts the toolbar's TextView children titled "Info"; exactly one must exist.
        assertEquals(1, (0 until toolbar.childCount).count { (toolbar.getChildAt(it) as? TextView)?.text == "Info" })
        // Only rows that are laid out are children of the RecyclerView, so the wanted row must be
        // on screen.
        val list = (activity.shownScreen() as ContentListFragment).requireView().findViewById<RecyclerView>(R.id.agendaListRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.contentListCellTitle).text.toString() == "Venue and travel" }.performClick()
        idleMain()

        val page = activity.shownScreen() as ContentFragment
        assertEquals(flavorUrl + "content/12/", shadowOf(page.webView).lastLoadedUrl)

        // a link to an agenda item with one content opens that content
        val webView = page.webView!!
        // A true result means the app handled the link itself instead of loading it in the
        // WebView.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, flavorUrl + "agenda_item/?agenda_item_id=100"))
        idleMain()
        // Item 100 has one content, so the link must open content 13.
        assertEquals(flavorUrl + "content/13/", shadowOf((activity.shownScreen() as ContentFragment).webView).lastLoadedUrl)
    }

    @Test
    fun reminderLinkStoresFavouriteSchedulesAlarmAndFavouritesListShowsIt() {
        // Waits for the first sync before changing the server record.
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        // Moving item 101 to half past nine makes it overlap the keynote, which the overlap dialog
        // below relies on.
        server.change("demo", "agenda_item", 101) { it.addProperty("startTime", "2030-06-03T09:30:00+02:00") }
        // Joining again loads the changed start time.
        assertTrue(TestHost.joinEvent("demo"))
        idleMain()
        activity.addChildFragment(ContentFragment.newInstance("Opening keynote", flavorUrl + "content/13/", null, true, false))
        idleMain()
        val webView = (activity.shownScreen() as ContentFragment).webView!!
        val handled = shadowOf(webView).webViewClient
            .shouldOverrideUrlLoading(webView, flavorUrl + "reminder/?agenda_item_id=100&content_id=13")
        // The reminder link must be handled by the app.
        assertTrue(handled)

        // Android 13+: the favourite is set once the notification permission is granted
        assertNull(PreferenceHelper.loadFavorites(activity)?.firstOrNull())
        // The reminder link must have asked for the notification permission and nothing else.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric does not deliver the permission result on its own, so it is passed in by
        // hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleMain()

        val favourite = PreferenceHelper.loadFavorites(activity)!!.single()
        // The ids come from the link's query: agenda item 100, content 13.
        assertEquals(100L to 13L, favourite.agendaItemId to favourite.contentId)
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // Worked example: an alarm at 08:55+02:00 is five minutes before a keynote starting at
        // 09:00+02:00, the same five-minute lead the boot test checks for item 100.
        assertEquals(OffsetDateTime.parse("2030-06-03T08:55:00+02:00").toInstant().toEpochMilli(), alarm.triggerAtMs)

        activity.addChildFragment(FavoritesFragment.newInstance("My agenda", true))
        idleMain()
        val favourites = (activity.shownScreen() as FavoritesFragment).listView
        // Reads position 1, the row after the first item; headers are items of the same adapter,
        // as the last test counts.
        val row = favourites.adapter.getView(1, null, favourites)
        assertEquals("Keynote abstract", row.findViewById<TextView>(R.id.favourite_cell_title).text.toString())

        // a reminder that overlaps the keynote asks first; keeping both also sets its alarm
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, flavorUrl + "reminder/?agenda_item_id=101&content_id=14")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        // Both favourites are stored, and each has its own alarm.
        assertEquals(2, PreferenceHelper.loadFavorites(activity)!!.size)
        assertEquals(2, shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun favouritesOnTwoDaysLessThanADayApartGetAHeaderEach() {
        // Two favourites on different days that are less than 24 hours apart.
        PreferenceHelper.saveFavorites(activity, listOf(FavoriteReference(14, 101), FavoriteReference(0, 102)))
        activity.addChildFragment(FavoritesFragment.newInstance("My agenda", true))
        idleMain()
        val favourites = (activity.shownScreen() as FavoritesFragment).listView
        // Each day must get its own section header, so exactly two header items are expected.
        assertEquals(2, (0 until favourites.adapter.count).count { favourites.adapter.getItem(it) is FavouriteSectionHeader })
    }
}
