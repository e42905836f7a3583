/*
 * Joins the demo event, grants fine location and starts the main activity. It then checks the Map
 * tab and the Rooms screen opened from More against the server's data. The nested
 * ProximityAlertShadow, registered through @Config, stands in for the LocationManager shadow and
 * records each PendingIntent given to addProximityAlert. This lets the map test check that an
 * alert was registered for each map item id. Teardown stops the server and closes the database.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.PendingIntent
import android.location.LocationManager
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.ProximityReceiver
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLocationManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MapAndRoomsTest.ProximityAlertShadow::class])
class MapAndRoomsTest {
    /** Robolectric's location manager keeps no proximity alerts; this one records them. */
    @Implements(LocationManager::class)
    class ProximityAlertShadow : ShadowLocationManager() {
        /**
         * Filled in call order. Coordinates, radius and expiration are dropped, so only the
         * intents can be checked.
         */
        val alerts = ArrayList<PendingIntent>()

        @Implementation
        protected fun addProximityAlert(latitude: Double, longitude: Double, radius: Float, expiration: Long, intent: PendingIntent) {
            alerts.add(intent)
        }
    }

    private lateinit var activity: MainActivity

    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        // The permission is granted before the activity exists, so it already holds when the Map
        // tab opens.
        shadowOf(TestHost.context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the resume sync rewrites the menu the More list reads
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    @Test
    fun mapTabLoadsItemsAndRegistersTheirProximityAlerts() {
        activity.selectTab("Map")

        val map = activity.shownScreen() as MapFragment
        assertEquals(setOf("Main entrance", "Hall A", "After-party"), map.mapViewItems.map { it.mapViewItemHeader.title }.toSet())
        assertEquals(3, map.markerIcons.size)
        // Shadow.extract returns the ProximityAlertShadow instance behind the activity's
        // LocationManager, giving access to its recorded alerts.
        val alerts = Shadow.extract<ProximityAlertShadow>(activity.getSystemService(LocationManager::class.java)).alerts
        // Each alert's saved intent carries an item id; -1 marks a missing extra. Comparing as a
        // set ignores registration order but still requires ids 1, 2 and 3.
        assertEquals(setOf(1L, 2L, 3L), alerts.map { shadowOf(it).savedIntent.getLongExtra(ProximityReceiver.MAP_ITEM_ID, -1) }.toSet())
    }

    @Test
    fun roomsFromMoreListTheServersRooms() {
        val rooms = (activity.openFromMore("Rooms") as RoomsFragment).requireView().findViewById<ListView>(R.id.roomListView)
        // The room list loads asynchronously, so the test waits for all three rooms before reading
        // the rows.
        TestHost.waitUntil { rooms.adapter.count == 3 }
        val titles = (0 until 3).map { rooms.adapter.getView(it, null, rooms).findViewById<TextView>(R.id.room_list_cell_title).text.toString() }
        // the least used rooms first (the DAO orders by their number of agenda items)
        assertEquals(listOf("Lab C", "Room B", "Hall A"), titles)
    }
}
