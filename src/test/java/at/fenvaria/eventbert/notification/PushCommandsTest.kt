/*
 * Tests how MyFirebaseMessagingService handles each data-message command: showing and storing
 * notifications, syncing changed server data, storing content carried in the push itself, and
 * calling an activation link. Each test starts the TestHost server and joins the demo event, and
 * teardown stops the server and closes the database. Server data is changed through change()
 * before a push, so a following sync has something new to fetch. Every push is delivered by
 * push(), which returns only after the service call has returned; any further asynchronous work is
 * awaited with TestHost.waitUntil on the stored result.
 */
package at.fenvaria.eventbert.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.idleMain
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PushCommandsTest {

    /**
     * A getter, so every use reads TestHost.context at that moment rather than a value captured
     * when the test object was built.
     */
    private val context: Context get() = TestHost.context
    /**
     * A getter, so each check reads whatever DatabaseHandler.getDB() returns at that moment,
     * including after refreshCommandsSyncTheServersChangedData clears the handler's database
     * field.
     */
    private val db get() = DatabaseHandler.getDB()

    @Before
    fun joinDemo() {
        TestHost.startServer()
        // joinEvent reports success as a boolean; every test below depends on the demo event's
        // data, so setup fails here if joining fails.
        assertTrue(TestHost.joinEvent("demo"))
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
        // Guarded by dbExists, so teardown does not close a database that is not there.
        if (DatabaseHandler.dbExists()) DatabaseHandler.DB.close()
    }

    /** Hands the push to the service on a worker thread, as the messaging host does. */
    private fun push(vararg data: Pair<String, String>) {
        // A fresh service for each push; it is only created, not started, and the message goes
        // straight to onMessageReceived.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val bundle = Bundle().apply { data.forEach { putString(it.first, it.second) } }
        // Runs the handler on its own thread rather than on the test's main looper.
        val worker = thread { service.onMessageReceived(RemoteMessage(bundle)) }
        // Waits for the worker to end, so when push returns the handler call has returned;
        // anything it started asynchronously still has to be awaited by the caller.
        TestHost.waitUntil { !worker.isAlive }
    }

    /**
     * Adds or overwrites one string property of one record of the demo event on the test server;
     * the app only sees it through a later sync or push.
     */
    private fun change(table: String, id: Long, key: String, value: String) =
        TestHost.server!!.change("demo", table, id) { it.addProperty(key, value) }

    @Test
    fun notifyStoresTheMessageShowsItWithItsImageAndLightsTheOpenBell() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the initial full sync so that the badge check below starts from a settled
        // state.
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        val badge = main.findViewById<View>(R.id.toolbar_notification_badge)
        // Before any push the badge is hidden; the push below must turn it visible.
        assertEquals(View.GONE, badge.visibility)
        push("command" to "notify", "title" to "Room change", "body" to "The keynote moves to Hall B.",
            "imageURL" to TestHost.server!!.baseUrl() + "media/push.png", "contentURL" to "content/11/")

        // Reads the notification posted under id 1 from the shadow NotificationManager.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("Room change", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // A picture extra being present shows the imageURL served by the test server ended up in
        // the notification.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE))
        // Exactly one action button is expected on the notification.
        assertEquals(1, shown.actions.size)
        // single() also asserts that exactly one notification row was stored.
        val stored = db.notificationDao().getAllNotificationsAsync().single()
        assertEquals("The keynote moves to Hall B." to "content/11/", stored.description to stored.buttonLink)
        // The badge update runs on the main looper, so it is idled before checking visibility.
        idleMain()
        assertEquals(View.VISIBLE, badge.visibility)

        // a newer push replaces the notification, and a tap opens the newer content
        push("command" to "notify", "title" to "Lunch", "body" to "Lunch is served.", "contentURL" to "content/16/")
        // Read again under id 1: the second push must have replaced the first rather than adding a
        // notification under a new id.
        val replaced = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1)
        // The tap intent must carry the newer contentURL under URL_DATA_KEY.
        assertEquals("content/16/", shadowOf(replaced.contentIntent).savedIntent.getStringExtra(MyFirebaseMessagingService.URL_DATA_KEY))
    }

    @Test
    fun refreshCommandsSyncTheServersChangedData() {
        // Each step below follows the same order: change the server record, push the matching
        // command, then wait until the local database shows the new value.
        change("content", 11, "title", "Welcome back")
        push("command" to "refreshAllData")
        TestHost.waitUntil { db.contentObjectDao().getContentByIdAsync(11).title == "Welcome back" }

        change("agenda_item", 100, "title", "Opening talk")
        push("command" to "refreshAgenda")
        TestHost.waitUntil { DatabaseHandler.getAgendaItemWithRoomsById(100, context)?.agendaItemHeader?.name == "Opening talk" }

        change("calendar", 1, "title", "Evening events")
        // Calendar, blog and timeline commands name the object to refresh by an id in the payload.
        push("command" to "refreshCalendar", "calendarId" to "1")
        TestHost.waitUntil { DatabaseHandler.getCalendarWithEventsById(1, context)?.calendarHeader?.title == "Evening events" }

        change("blog", 1, "title", "Latest")
        push("command" to "refreshBlog", "blogId" to "1")
        TestHost.waitUntil { db.blogDao().getBlogByIdAsync(1)?.blogHeader?.title == "Latest" }

        change("time_line_posting", 900, "text", "Keynote was great!")
        // Refreshing timeline 1 must bring in posting 900, which belongs to it on the server.
        push("command" to "refreshTimeline", "timelineId" to "1")
        TestHost.waitUntil { db.timelinePostingDao().getTimelinePostingByIdAsync(900)?.text == "Keynote was great!" }

        change("map_view_item", 1, "onEnterMessage", "Welcome at the entrance")
        push("command" to "refreshMapViewItems")
        TestHost.waitUntil {
            db.mapViewItemDao().getMapViewItemByIdAsync(1).mapViewItemHeader.onEnterMessage == "Welcome at the entrance"
        }

        // A push that starts the app's process finds no database yet and creates it first.
        change("map_view_item", 1, "onEnterMessage", "Welcome back at the entrance")
        // Clears DatabaseHandler's private static database field by reflection, so the next push
        // starts with no database; this throws NoSuchFieldException if the field is renamed.
        DatabaseHandler::class.java.getDeclaredField("database").apply { isAccessible = true }.set(null, null)
        push("command" to "refreshMapViewItems")
        TestHost.waitUntil {
            db.mapViewItemDao().getMapViewItemByIdAsync(1).mapViewItemHeader.onEnterMessage == "Welcome back at the entrance"
        }
    }

    @Test
    fun pushedBlogAndTimelineContentIsStoredWithoutASync() {
        // The base URL is kept to check how the relative header image path is stored.
        val base = TestHost.server!!.baseUrl()
        val article = JsonObject().apply {
            addProperty("id", 20); addProperty("title", "Pushed news"); addProperty("contentUrl", "content/20/")
            addProperty("category", "news"); addProperty("type", "HTML"); addProperty("headerImg", "/media/pushed.png")
            addProperty("deleted", false)
        }
        // The article arrives in the content field itself; no server record is changed, so the
        // stored article can only come from the push.
        push("command" to "refreshBlog", "blogId" to "1", "content" to article.toString())
        TestHost.waitUntil { db.blogDao().getBlogByIdAsync(1)?.content?.any { it.id == 20L } == true }
        // Worked example: headerImg "/media/pushed.png" is stored as the base URL followed by
        // "media/pushed.png", with the path resolved against the server base.
        assertEquals(base + "media/pushed.png", db.contentObjectDao().getContentByIdAsync(20).headerImg)

        val author = JsonObject().apply { addProperty("id", 1); addProperty("first_name", "Anna"); addProperty("last_name", "Berger") }
        val posting = JsonObject().apply {
            addProperty("id", 950); add("author", author); addProperty("text", "Pushed posting"); addProperty("deleted", false)
            addProperty("created_at", "2025-05-02T10:00:00.000+02:00"); addProperty("updated_at", "2025-05-02T10:00:00.000+02:00")
        }
        push("command" to "refreshTimeline", "timelineId" to "1", "content" to posting.toString())
        // The posting is checked through the timeline with its reactions; posting 950 exists only
        // in the push payload.
        TestHost.waitUntil { DatabaseHandler.getTimelineWithReactions(1, context)?.postings?.any { it.id == 950L } == true }
    }

    @Test
    fun activateAccountRequestsTheActivationLink() {
        val requested = mutableListOf<String>()
        // Port 0 lets the OS pick a free port, which is read back from site.address.port for the
        // activation link.
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        site.createContext("/") { ex ->
            synchronized(requested) { requested.add(ex.requestURI.toString()) }
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        site.start()
        try {
            push("command" to "activateAccount", "activationLink" to "http://127.0.0.1:${site.address.port}/activate/abc123/")
            TestHost.waitUntil { synchronized(requested) { requested.isNotEmpty() } }
            // single() also asserts that the link was requested exactly once.
            assertEquals("/activate/abc123/", requested.single())
        } finally {
            // In finally, so the local server is stopped even when an assertion fails.
            site.stop(0)
        }
    }
}
