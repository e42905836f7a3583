/*
 * Exercises the More tab and the Settings screen of the main activity after joining the demo
 * event. It covers the order of the More entries and the icon on a reused row, the notification
 * switch's permission request and stored preference, a full reload that picks up a change made on
 * the server, and the extras with which Switch event starts the event chooser. The server handle
 * is kept for its baseUrl and change calls.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.MenuListViewAdapter
import eventserver.EventServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreAndSettingsTest {
    private lateinit var server: EventServer
    private lateinit var activity: MainActivity

    @Before
    fun joinDemo() {
        server = TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets pending main-thread work finish before any test navigates.
        idleMain()
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    @Test
    fun moreListsTheItemsBeyondTheTabsAndOpensOne() {
        activity.selectTab("More")
        val list = (activity.shownScreen() as MoreFragment).requireView().findViewById<ListView>(R.id.moreMenuListView)
        val titles = (list.adapter as MenuListViewAdapter).menuItemList.map { it.menuItemHeader.title }
        assertEquals(listOf("News", "Side events", "Rooms", "My agenda", "Tours", "Quiz", "Sponsors", "Welcome", "Settings"), titles)
        // the Sponsors row recycled for Welcome, which has no icon, shows none
        val adapter = list.adapter as MenuListViewAdapter
        val recycled = adapter.getView(7, adapter.getView(6, null, list), list)
        assertNull(recycled.findViewById<ImageView>(R.id.menu_list_icon).drawable)

        val page = activity.openFromMore("Welcome") as ContentFragment
        // The Welcome page loads the server's base URL followed by the event's path and content id
        // 11.
        assertEquals(server.baseUrl() + "at.fenvaria.eventbert.demo/content/11/", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun notificationsToggleAsksForThePermissionAndStoresTheChoice() {
        val settings = activity.openFromMore("Settings") as SettingsFragment
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val key = activity.getString(R.string.pref_notifications_active)
        // The switch starts off, since notifications have not been enabled yet.
        assertFalse(settings.swNotification.isChecked)

        settings.swNotification.performClick()
        // The first click asks for POST_NOTIFICATIONS. The test then plays the system: it grants
        // the permission and answers with the same request code and permissions.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleMain()
        assertTrue(settings.swNotification.isChecked)
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the assertion.
        assertTrue(prefs.getBoolean(key, true))

        // With the permission already held, each further click flips the stored value.
        settings.swNotification.performClick()
        assertFalse(prefs.getBoolean(key, true))
        settings.swNotification.performClick()
        assertTrue(prefs.getBoolean(key, false))
    }

    @Test
    fun reloadAllDataRunsAFullSync() {
        val settings = activity.openFromMore("Settings") as SettingsFragment
        // Waits out the sync started on resume, so that the server change below is fetched by the
        // reload the test triggers.
        TestHost.waitUntil { !at.fenvaria.eventbert.apiclient.SyncManager.fullSyncInProgress }
        // Sets the title of content item 12 of the demo event to "Getting here" on the server.
        server.change("demo", "content", 12) { it.addProperty("title", "Getting here") }

        settings.tvReloadData.performClick()
        // The progress bar shows as soon as the click returns, before the sync finishes.
        assertEquals(View.VISIBLE, settings.reloadDataProgressBar.visibility)
        TestHost.waitUntil { !settings.reloadDataInProgress }

        assertEquals(View.GONE, settings.reloadDataProgressBar.visibility)
        // After the full sync the database holds all 12 menu items.
        assertEquals(12, DatabaseHandler.getCompleteMenuItems(activity).size)
        val info = DatabaseHandler.getCompleteMenuItems(activity).first { it.menuItemHeader.title == "Info" }
        // Info's content keeps its order, with the changed item now under its new title.
        assertEquals(listOf("Welcome", "Getting here"), info.content!!.map { it.title })
    }

    @Test
    fun switchEventStartsTheEventChooserWithABackButton() {
        val settings = activity.openFromMore("Settings") as SettingsFragment
        settings.tvSwitchEvent.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EventChooserActivity::class.java.name, started.component!!.className)
        // Each extra is read with the opposite default, so a missing extra fails its assertion.
        assertTrue(started.getBooleanExtra(EventChooserActivity.IGNORE_SET_EVENTCODE, false))
        assertFalse(started.getBooleanExtra(EventChooserActivity.SHOW_WARNING, true))
        assertTrue(started.getBooleanExtra(EventChooserActivity.BACK_BUTTON, false))
    }
}
