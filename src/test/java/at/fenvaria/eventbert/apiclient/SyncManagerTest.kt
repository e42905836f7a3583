/*
 * Tests SyncManager under Robolectric against a local EventServer that is started before each
 * test. They check what full and incremental syncs store, how 401 and 403 answers are handled, FCM
 * device registration, the background sync worker and the version-code upgrade path. Each test
 * joins the "demo" event through TestHost, edits server data with server.change, and then observes
 * the result through the database, preferences, started activities or callbacks. Callbacks are
 * registered before a sync starts and deregistered once TestHost.waitUntil sees a result, so a
 * listener does not outlive its test. tearDown stops the server and closes the database the test
 * opened.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.login.LoginActivity
import at.fenvaria.eventbert.notification.MyFirebaseMessagingService
import at.fenvaria.eventbert.util.PreferenceHelper
import eventserver.EventServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    /**
     * A getter, so TestHost.context is read again on every access rather than captured once when
     * the test class is built.
     */
    private val context: Context get() = TestHost.context
    /**
     * The default shared preferences: tests write the FCM token and version code here and read the
     * stored device id back.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Assigned in setUp; reading it before setUp runs throws UninitializedPropertyAccessException.
     */
    private lateinit var server: EventServer

    @Before
    fun setUp() {
        server = TestHost.startServer()
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
        // The database is closed after every test, so each test's joinEvent works on a newly
        // opened handle.
        DatabaseHandler.DB.close()
    }

    /** Runs a full sync with a registered FullSyncCallback; returns success and the answers. */
    private fun fullSync(incremental: Boolean = false): Pair<Boolean, HashMap<String, Any>> {
        // Stays null until one of the callbacks fires, and waitUntil polls for that change.
        var result: Pair<Boolean, HashMap<String, Any>>? = null
        val callback = object : FullSyncCallback {
            override fun onFullSyncSuccess(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) { result = true to responseMap }
            override fun onFullSyncFailure(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) { result = false to responseMap }
        }
        // Registered before the sync starts, so a sync that finishes quickly cannot report before
        // anyone is listening.
        SyncManager.registerFullSyncCallback(callback)
        // Reuses the token SyncManager already holds from joinEvent, and passes the incremental
        // flag through.
        SyncManager.startFullSync(context, SyncManager.accessToken, false, incremental)
        TestHost.waitUntil { result != null }
        SyncManager.deregisterFullSyncCallback(callback)
        return result!!
    }

    /**
     * first() throws NoSuchElementException when no stored agenda item has that id, which fails
     * the calling test.
     */
    private fun agendaTitle(id: Long) =
        DatabaseHandler.getAllAgendaItemsWithRooms(context).first { it.agendaItemHeader.id == id }.agendaItemHeader.name

    @Test
    fun aFullSyncFillsTheDatabaseAndReportsSuccess() {
        // joinEvent reports whether joining worked; the counts below are what the demo event on
        // the test server yields after one full sync.
        assertTrue(TestHost.joinEvent("demo"))

        val db = DatabaseHandler.getDB()
        assertEquals("Demo Conference", DatabaseHandler.getStylingObject(context)?.title)
        assertEquals(12, db.menuItemDao().getAllNonDeletedMenuItemsAsync().size)
        assertEquals(6, DatabaseHandler.getAllAgendaItemsWithRooms(context).size)
        assertEquals(3, db.roomDao().getAllNonDeletedRoomsAsync().size)
        assertEquals(3, db.mapViewItemDao().getAllNonDeletedMapViewItemsAsync().size)
        // With the safe-call chain, a missing blog produces null, which fails the comparison with
        // 2 instead of throwing.
        assertEquals(2, db.blogDao().getBlogByIdAsync(1)?.content?.size)
        assertEquals(3, DatabaseHandler.getCalendarWithEventsById(1, context)?.calendarEvents?.size)
        assertEquals(3, DatabaseHandler.getTimelineWithReactions(1, context)?.postings?.size)
    }

    @Test
    fun a401RenewsTheTokenOnce() {
        assertTrue(TestHost.joinEvent("demo"))
        val oldToken = SyncManager.accessToken?.token
        // Expiring the tokens makes the first request of the sync answer 401; the sync still
        // succeeds, and the token has changed, which shows it was renewed.
        server.expireTokens()
        assertTrue(fullSync().first)
        assertNotEquals(oldToken, SyncManager.accessToken?.token)

        // tokens that are stale at once: one renewal, then the failure is reported
        server.setTokenLifetime(0)
        server.expireTokens()
        // The response map is keyed by the SyncTypeObject identifier; for the failed agenda sync
        // the entry is a Throwable whose message is the status code, not a Response.
        assertEquals("401", (fullSync().second[SyncTypeObject(SyncManager.SyncTypes.AGENDA_ITEMS).getIdentifier()] as Throwable).message)
    }

    @Test
    fun a403OpensTheWebLogin() {
        assertTrue(TestHost.joinEvent("demo"))
        // Setting login_required on styling item 1 makes the server refuse the event's sync with
        // 403.
        server.change("demo", "styling", 1) { it.getAsJsonObject("eventApp").addProperty("login_required", true) }

        // No callback is registered here; the test waits for the login activity to start instead.
        SyncManager.startFullSync(context, SyncManager.accessToken, false)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: android.content.Intent? = null
        // nextStartedActivity removes the intent from the queue, so it is captured into started in
        // the same step that checks it.
        TestHost.waitUntil { app.nextStartedActivity?.also { started = it } != null }
        assertEquals(LoginActivity::class.java.name, started!!.component?.className)
        // Expected login URL: server base URL, then the flavor prefix, then the event slug, then
        // "/login/". EXTRA_REPORT_TO tells the activity to report its result to the full sync.
        assertEquals(server.baseUrl() + context.getString(R.string.FLAVOR_URL_PREFIX) + "demo/login/",
            started!!.getStringExtra(LoginActivity.EXTRA_LOGIN_URL))
        assertEquals(LoginActivity.REPORT_IN_FULL_SYNC, started!!.getStringExtra(LoginActivity.EXTRA_REPORT_TO))

        // Backing out of the login ends the full sync, so a later one can start.
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup()
        login.get().onBackPressed()
        // The activity is taken through pause, stop and destroy before the flag is checked, so
        // every lifecycle step has run by then.
        login.pause().stop().destroy()
        assertFalse(SyncManager.fullSyncInProgress)
    }

    @Test
    fun anIncrementalSyncSendsTheStoredTimeAndStoresOnlyWhatCameBack() {
        assertTrue(TestHost.joinEvent("demo"))
        // The agenda timestamp stored by the join sync; !! fails the test if the join stored none.
        val stored = SyncFlagManager.getAgendaSyncTimestamp(context)!!
        server.change("demo", "agenda_item", 101) { it.addProperty("title", "Workshop: Apps (moved)") }

        val (success, responses) = fullSync(incremental = true)
        assertTrue(success)
        val agenda = responses[SyncTypeObject(SyncManager.SyncTypes.AGENDA_ITEMS).getIdentifier()] as Response<*>
        // The incremental request carries the stored time, formatted in ISO 8601 without
        // milliseconds under Locale.US, as the "updated" query parameter. The test reads it from
        // the raw request URL of the response.
        assertEquals(SimpleDateFormat(SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS, Locale.US).format(stored.time),
            agenda.raw().request.url.queryParameter("updated"))
        // Only item 101 comes back, yet all 6 items are still stored, so the incremental result
        // updates the changed item and keeps the others.
        assertEquals(listOf(101L), (agenda.body() as List<*>).map { (it as AgendaItemDto).id })
        assertEquals(6, DatabaseHandler.getAllAgendaItemsWithRooms(context).size)
        assertEquals("Workshop: Apps (moved)", agendaTitle(101))
    }

    @Test
    fun aDeviceRegistrationPostsThenUpdates() {
        assertTrue(TestHost.joinEvent("demo"))
        // commit() writes synchronously, so the token is stored before updateFCMDevice reads it.
        prefs.edit().putString(MyFirebaseMessagingService.FCM_TOKEN, "fcm-token-1").commit()
        val answers = ArrayList<String>()
        // One callback serves both calls; the answers list therefore grows to 1 and then to 2.
        SyncManager.registerFcmUpdateCallback(object : FcmUpdateCallback {
            override fun onFcmUpdated() { answers.add("updated") }
            override fun onFcmUpdateFailed() { answers.add("failed") }
        })

        SyncManager.updateFCMDevice(context)
        TestHost.waitUntil { answers.size == 1 }
        // The default of -1 means no id was stored; a positive value is the device id the server
        // assigned after the POST.
        val deviceId = prefs.getLong("fcm_device_id_prod", -1)
        assertTrue(deviceId > 0)

        // the stored id is updated by PUT; a failed PUT would POST a new device with another id
        prefs.edit().putString(MyFirebaseMessagingService.FCM_TOKEN, "fcm-token-2").commit()
        SyncManager.updateFCMDevice(context)
        TestHost.waitUntil { answers.size == 2 }
        SyncManager.deregisterFcmUpdateCallback()
        assertEquals(listOf("updated", "updated"), answers)
        // The same id after the second call shows the device was updated and not registered anew.
        assertEquals(deviceId, prefs.getLong("fcm_device_id_prod", -1))
    }

    @Test
    fun theHourlyBackgroundSyncFollowsTheProcessLifecycleAndRunsAFullSync() {
        assertTrue(TestHost.joinEvent("demo"))
        val workManager = TestHost.startWorkManager()
        // Casting to LifecycleRegistry lets the test send process lifecycle events by hand.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Queries the unique work again on each call; get() blocks on the returned future.
        fun backgroundWork() = workManager.getWorkInfosForUniqueWork(MyApplication.BACKGROUND_SYNC_WORK_NAME).get()

        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Start followed by stop moves the process to the background, which must enqueue the sync.
        // WorkManager tags each request with its worker's class name, and the check uses that tag.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(backgroundWork().any { it.state == WorkInfo.State.ENQUEUED && it.tags.contains(BackgroundSyncWorker::class.java.name) })
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Returning to the foreground must cancel every request under the unique name.
        assertTrue(backgroundWork().all { it.state == WorkInfo.State.CANCELLED })

        // the worker's run: a full sync that stores what changed on the server
        server.change("demo", "agenda_item", 101) { it.addProperty("title", "Workshop: Apps (moved)") }
        var success: Boolean? = null
        val callback = object : FullSyncCallback {
            override fun onFullSyncSuccess(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) { success = true }
            override fun onFullSyncFailure(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) { success = false }
        }
        SyncManager.registerFullSyncCallback(callback)
        // Runs the worker once, right away, instead of waiting for the periodic schedule.
        workManager.enqueue(OneTimeWorkRequest.from(BackgroundSyncWorker::class.java))
        TestHost.waitUntil { success != null }
        SyncManager.deregisterFullSyncCallback(callback)
        assertEquals(true, success)
        assertEquals("Workshop: Apps (moved)", agendaTitle(101))
    }

    @Test
    fun aNewVersionCodeClearsTheSyncFlagsAndForcesAFullSync() {
        assertTrue(TestHost.joinEvent("demo"))
        assertFalse(SyncFlagManager.getShouldDoFullSyncFlag(context))
        // Stores a version code that the test expects to differ from the running app's.
        prefs.edit().putInt(PreferenceHelper.APP_VERSION_CODE, 1396).commit()

        // the process starts with the updated app
        RuntimeEnvironment.getApplication().onCreate()
        assertNull(SyncFlagManager.getAgendaSyncTimestamp(context))
        assertNull(SyncFlagManager.getFullSyncTimestamp(context))
        assertTrue(SyncFlagManager.getShouldDoFullSyncFlag(context))

        server.change("demo", "agenda_item", 101) { it.addProperty("title", "Workshop: Apps (moved)") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The flag is cleared once the forced full sync has run; the changed title then shows the
        // sync stored fresh data.
        TestHost.waitUntil { !SyncFlagManager.getShouldDoFullSyncFlag(context) }
        assertEquals("Workshop: Apps (moved)", agendaTitle(101))
    }
}
