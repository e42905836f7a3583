/*
 * Runs the app's network sync. It builds a Retrofit service for the chosen host and event path on
 * demand, keeps a client-credentials token in memory and in its own preferences file, and writes
 * fetched items through Room DAOs before rereading them into in-memory lists. A full sync queues
 * identifiers, makes its base requests one after another on a worker thread, and collects every
 * answer until each queued identifier has one. onFullSyncAnswer then renews the token, opens the
 * web login, or tells the FullSyncCallback listeners. The calendar-list sync uses the same
 * collect-then-report pattern keyed by calendar id, and both collectors change their state inside
 * synchronized(this).
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.data.FCMRegistration
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.data.agendaitem.AgendaItemContentCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomBeaconRegionCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomDto
import at.fenvaria.eventbert.data.blog.BlogContentCrossReference
import at.fenvaria.eventbert.data.blog.BlogDto
import at.fenvaria.eventbert.data.calendar.CalendarEventContentCrossReference
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.data.calendar.EventbertCalendarCalendarEventCrossReference
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import at.fenvaria.eventbert.data.collection.CollectionQuizCrossReference
import at.fenvaria.eventbert.data.mapviewitem.MapViewItem
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemContentCrossReference
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemDto
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.data.menuitem.MenuItemBlogCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemCalendarCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemCollectionCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemContentCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemDto
import at.fenvaria.eventbert.data.menuitem.MenuItemQuizCrossReference
import at.fenvaria.eventbert.data.timeline.TimelineDto
import at.fenvaria.eventbert.data.timeline.TimelinePostingCrossReference
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import at.fenvaria.eventbert.database.AppDatabase
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.login.LoginActivity
import at.fenvaria.eventbert.notification.MyFirebaseMessagingService
import at.fenvaria.eventbert.util.MyCookieHandler
import at.fenvaria.eventbert.util.MyCookieStore
import at.fenvaria.eventbert.util.PreferenceHelper
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Owns the Retrofit client, the access token, the full sync and the single syncs, the in-memory
 * caches and the listener lists. Full-sync results are keyed by SyncTypeObject identifiers.
 */
object SyncManager {

    const val TAG = "SyncManager"

    /**
     * Pattern that updated() uses for the incremental query value; Z writes the zone as a numeric
     * offset such as +0100, not as a letter or as +01:00.
     */
    const val ISO_8601_DATE_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ"

    /**
     * executeMenuItemSubSyncs turns the part of an identifier before "/" back into a constant with
     * valueOf, so renaming a constant makes already queued identifiers of that name throw
     * IllegalArgumentException.
     */
    enum class SyncTypes {
        AGENDA_ITEMS,
        MENU_ITEMS,
        ROOM_ITEMS,
        STYLING_ITEM,
        MAP_VIEW_ITEMS,
        BLOG_ITEM,
        CALENDAR,
        TIME_LINE,
        TIME_LINE_REACTION
    }

    /**
     * Key in the default preferences for the chosen host; if the value is missing or empty,
     * MainActivity.BASE_URL is used instead.
     */
    private const val HOST_URL_KEY = "current_host_url"
    /**
     * Key in the default preferences for the event path; resetUrl appends it to the host exactly
     * as it is stored.
     */
    private const val FLAVOR_URL_KEY = "url_key"
    private const val UNREAD_NOTIFICATION_KEY = "unread_notification"
    /**
     * The token has its own preferences file, so clearCurrentToken can clear the whole file
     * without touching the default preferences.
     */
    private const val TOKEN_STORAGE = "access_token_storage"
    private const val TOKEN_TYPE_KEY = "token_type"
    private const val TOKEN_KEY = "token"
    private const val TOKEN_EXPIRY_KEY = "expiry"
    private const val GRANT_TYPE = "client_credentials"
    private const val CLIENT_ID = "app"
    private const val CLIENT_SECRET = "app-secret"
    private const val FCM_DEVICE_TYPE = "android"
    /**
     * Sleep time in milliseconds between checks of a waitOn flag in runAndWait.
     */
    private const val WAIT_POLL_MILLIS = 20L

    /**
     * Set by resetUrl and built lazily by api() while it is null. It is volatile so that the
     * full-sync worker thread sees a client built on another thread.
     */
    @Volatile
    private var eventbertAPI: MyJsonService? = null
    private var filesDir: File? = null

    // region token

    @JvmField
    @Volatile
    var accessToken: AccessToken? = null

    fun getAccessToken(): AccessToken? = accessToken

    /**
     * Enqueues the token request with whichever client api() returns; the answer goes to a
     * TokenCallback that wraps the given callback and context.
     */
    fun getToken(callback: AccessTokenCallback, context: Context) {
        api(context).getAccessToken(GRANT_TYPE, CLIENT_ID, CLIENT_SECRET).enqueue(TokenCallback(callback, context))
    }

    /**
     * Keeps the token in memory and in its preferences file. A null expiry is stored as 0, and
     * getValidToken later reads that as a date in the past.
     */
    fun storeToken(context: Context, token: AccessToken) {
        accessToken = token
        context.getSharedPreferences(TOKEN_STORAGE, Context.MODE_PRIVATE).edit()
            .putString(TOKEN_TYPE_KEY, token.tokenType)
            .putString(TOKEN_KEY, token.token)
            .putLong(TOKEN_EXPIRY_KEY, token.expiryTimestamp?.time ?: 0L)
            .apply()
    }

    /**
     * The in-memory or stored token while its expiry lies in the future, else null.
     */
    fun getValidToken(context: Context): AccessToken? {
        // The in-memory token comes first. Only when it is null is a token rebuilt from
        // preferences, and only if both the type and the value are stored; a missing expiry reads
        // as 0.
        val token = accessToken ?: context.getSharedPreferences(TOKEN_STORAGE, Context.MODE_PRIVATE).let { prefs ->
            val type = prefs.getString(TOKEN_TYPE_KEY, null)
            val value = prefs.getString(TOKEN_KEY, null)
            if (type == null || value == null) null
            else AccessToken(type, value, 0).apply { expiryTimestamp = Date(prefs.getLong(TOKEN_EXPIRY_KEY, 0L)) }
        }
        // A null token, a null expiry or an expiry that is not after now all return null; for
        // example, a stored expiry of 0 is in the past. An expired in-memory token is not cleared
        // here, so the stored copy is not read while it remains.
        if (token?.expiryTimestamp?.after(Date()) != true) return null
        accessToken = token
        return token
    }

    /**
     * Forgets the token and wipes its whole preferences file. A Retrofit client that was already
     * built keeps sending the old Bearer header until resetUrl runs again.
     */
    fun clearCurrentToken(context: Context) {
        accessToken = null
        context.getSharedPreferences(TOKEN_STORAGE, Context.MODE_PRIVATE).edit().clear().apply()
    }

    // endregion

    // region url and settings

    fun getCurrentHostUrl(context: Context): String? {
        // Both an unset host and an empty host fall back to MainActivity.BASE_URL.
        val host = PreferenceManager.getDefaultSharedPreferences(context).getString(HOST_URL_KEY, "")
        return if (host.isNullOrEmpty()) MainActivity.BASE_URL else host
    }

    /**
     * The flavor (url_key) without its trailing slash; callers append "/".
     */
    fun getFlavorUrl(context: Context): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(FLAVOR_URL_KEY, null)?.removeSuffix("/")

    /**
     * For example, host "H/" with url_key "ev/" gives "H/ev/", and with no url_key it gives "H/";
     * the path comes from getFlavorUrl with one trailing slash added back.
     */
    fun getCurrentUrl(context: Context): String = getCurrentHostUrl(context) + (getFlavorUrl(context)?.plus("/") ?: "")

    fun updateFlavorUrl(context: Context) {
        // the flavor url of this build is empty, so the url of the chosen event stays
        val buildFlavorUrl = ""
        if (buildFlavorUrl.isNotEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FLAVOR_URL_KEY, buildFlavorUrl).apply()
        }
    }

    /**
     * Rebuilds the client for host + url_key (the bare host while no event is chosen). The token
     * goes as Bearer header; cookies live in MyCookieStore, which also takes over the web login's
     * session cookies of the host.
     */
    fun resetUrl(context: Context, token: String?) {
        // Creates the cookie manager and its MyCookieStore once and stores it in MyCookieHandler,
        // so every later rebuild reuses the same store.
        val cookieManager = MyCookieHandler.cookieManager
            ?: CookieManager(MyCookieStore(context.applicationContext), CookiePolicy.ACCEPT_ALL).also { MyCookieHandler.cookieManager = it }
        // The !! assumes getCurrentHostUrl returns a value, which holds as long as
        // MainActivity.BASE_URL is not null.
        val host = getCurrentHostUrl(context)!!
        copyWebSessionCookies(host, cookieManager.cookieStore)
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The token is captured when the client is built, so a new token takes effect only
                // after another resetUrl call; with a null token, no Authorization header is sent.
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .cookieJar(StoreCookieJar(cookieManager.cookieStore))
            .build()
        // Unlike getCurrentUrl, this uses the stored url_key as it is. Retrofit's baseUrl throws
        // when the combined url has a path that does not end in "/".
        val flavor = PreferenceManager.getDefaultSharedPreferences(context).getString(FLAVOR_URL_KEY, "")
        eventbertAPI = Retrofit.Builder()
            .baseUrl(host + flavor)
            .client(client)
            // answers on the main thread, as Retrofit does by default on a device (not on a plain JVM)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MyJsonService::class.java)
    }

    /**
     * Parses the WebView cookie header for the host, for example "a=1; b=2", into the pairs a/1
     * and b/2 under the host's domain. The limit of 2 keeps "x=a=b" as name x with value "a=b", a
     * pair without "=" gets an empty value, and a null header adds nothing.
     */
    private fun copyWebSessionCookies(host: String, store: CookieStore) {
        val uri = URI(host)
        android.webkit.CookieManager.getInstance().getCookie(host)?.split(";")?.forEach { pair ->
            val nameValue = pair.trim().split("=", limit = 2)
            // names HttpCookie rejects (e.g. "expires") are skipped
            runCatching { store.add(uri, HttpCookie(nameValue[0], nameValue.getOrElse(1) { "" }).apply { domain = uri.host }) }
        }
    }

    /**
     * Bridges OkHttp cookies and the java.net CookieStore. Saved cookies keep only their name and
     * value with the url's host as domain, so path, expiry and flags are dropped. Loaded cookies
     * are rebuilt as host-only cookies for the request host.
     */
    private class StoreCookieJar(private val store: CookieStore) : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            for (cookie in cookies) {
                store.add(url.toUri(), HttpCookie(cookie.name, cookie.value).apply { domain = url.host })
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> =
            store.get(url.toUri()).map { Cookie.Builder().name(it.name).value(it.value).hostOnlyDomain(url.host).build() }
    }

    /**
     * If no client exists yet, builds one with the stored valid token, or with no token at all;
     * the !! relies on resetUrl having set eventbertAPI.
     */
    private fun api(context: Context): MyJsonService =
        eventbertAPI ?: resetUrl(context, getValidToken(context)?.token).let { eventbertAPI!! }

    fun setFilesDir(dir: File) {
        filesDir = dir
    }

    fun setUnreadNotification(value: Boolean, context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(UNREAD_NOTIFICATION_KEY, value).apply()
    }

    /**
     * Drops every cache and both collecting states. Listeners, the token and both in-progress
     * flags are left as they are.
     */
    fun clearSyncManager() {
        styling = null
        menuList = null
        agendaItemList = null
        roomList = null
        mapViewItemList = null
        quizList = null
        calendarList = null
        data_fetched = false
        clearFullSyncStatus()
        clearCalendarSyncStatus()
    }

    /**
     * The "updated" query value: empty for a full sync, else the stored time of the last sync.
     */
    private fun updated(doIncremental: Boolean, lastSync: Calendar?): String =
        if (doIncremental && lastSync != null) SimpleDateFormat(ISO_8601_DATE_FORMAT_NO_MILLIS, Locale.US).format(lastSync.time) else ""

    // endregion

    // region full sync

    @Volatile
    var fullSyncInProgress = false
    /**
     * Result of the last finished full sync; written by onFullSyncAnswer and by the failure path
     * of the full-sync login.
     */
    var lastFullSyncSuccess = false
    /**
     * Mode of the current run, written by startFullSync and read again when the full-sync login
     * restarts the run.
     */
    var doIncrementalSync = false
    /**
     * Identifiers of the current run. It is null while no run is collecting, and onFullSyncAnswer
     * then drops answers.
     */
    var syncsToBeExecutedInFullSync: ArrayList<String>? = null
    /**
     * One answer per identifier: a Response on success or a Throwable on failure.
     */
    var fullSyncResponses: HashMap<String, Any>? = null
    var temporaryFullSyncCallbacks: ArrayList<FullSyncCallback>? = null
    /**
     * addIfAbsent keeps each listener at most once, and the copy-on-write list allows listeners to
     * be added or removed during notification.
     */
    private val fullSyncCallbacks = CopyOnWriteArrayList<FullSyncCallback>()
    /**
     * Read only in onFullSyncAnswer, where it decides whether a 401 or 403 leads to renewal or
     * login, or ends the run as failed.
     */
    private var fullSyncIsRetry = false
    /**
     * Set by syncMenu for a full-sync menu request. executeFullSync clears it before the styling
     * step and reads it afterwards to see whether the menu request went out.
     */
    @Volatile
    private var menuSyncStarted = false

    fun registerFullSyncCallback(callback: FullSyncCallback) {
        fullSyncCallbacks.addIfAbsent(callback)
    }

    fun deregisterFullSyncCallback(callback: FullSyncCallback) {
        fullSyncCallbacks.remove(callback)
    }

    /**
     * A retry (after a token renewal or a web login) keeps the incremental mode of the run it
     * repeats; a retry does not renew the token or open the login again.
     */
    fun startFullSync(context: Context, token: AccessToken?, isRetry: Boolean, doIncremental: Boolean = isRetry && doIncrementalSync) {
        // The whole collecting state is reset under the same lock that onFullSyncAnswer uses, so
        // an answer never sees a half-initialized run.
        synchronized(this) {
            fullSyncInProgress = true
            fullSyncIsRetry = isRetry
            doIncrementalSync = doIncremental
            syncsToBeExecutedInFullSync = ArrayList()
            fullSyncResponses = HashMap()
            temporaryFullSyncCallbacks = ArrayList(fullSyncCallbacks)
        }
        // A missing token, a missing expiry or an expiry in the past fetches a new token first,
        // with the answer going to StartFullSyncTokenCallback. Otherwise the client is rebuilt
        // with this token so the run's requests carry it.
        if (token?.expiryTimestamp?.after(Date()) != true) {
            getToken(StartFullSyncTokenCallback(), context)
        } else {
            resetUrl(context, token.token)
            executeFullSync(context, doIncremental)
        }
    }

    /**
     * Queues styling, menu, agenda, rooms and map items and requests them one after the other on
     * a worker thread; the menu sync queues and starts the blogs, calendars and timelines it names.
     */
    fun executeFullSync(context: Context, doIncremental: Boolean) {
        // The five base identifiers are queued before any request starts, so the run cannot count
        // as complete until each of them has answered.
        syncsToBeExecutedInFullSync?.addAll(
            listOf(SyncTypes.STYLING_ITEM, SyncTypes.MENU_ITEMS, SyncTypes.AGENDA_ITEMS, SyncTypes.ROOM_ITEMS, SyncTypes.MAP_VIEW_ITEMS)
                .map { SyncTypeObject(it).getIdentifier() })
        menuSyncStarted = false
        // Runs on a worker thread because each runAndWait step blocks until the callback that
        // received waitOn sets it, and the Retrofit answers arrive through the main-thread
        // executor.
        thread {
            val api = api(context)
            // Styling goes first because the agenda step below branches on the styling's
            // custom_agenda_sync_url.
            runAndWait { waitOn ->
                api.getStylingItem(updated(doIncremental, SyncFlagManager.getStylingSyncTimestamp(context)))
                    .enqueue(SyncStylingCallback(context, true, true, doIncremental, waitOn))
            }
            // SyncStylingCallback skips the menu after an HTTP error; the queued menu then fails with it
            if (!menuSyncStarted) {
                // If styling's answer was a Throwable, that Throwable is also recorded for the
                // menu; for example, "401" then reaches the renewal branch. Any other case,
                // including a stored Response or a cleared map, records Throwable("-1"), which
                // matches neither "401" nor "403".
                val stylingResult = fullSyncResponses?.get(SyncTypeObject(SyncTypes.STYLING_ITEM).getIdentifier())
                fullSyncCallBackFailure(SyncTypeObject(SyncTypes.MENU_ITEMS), stylingResult as? Throwable ?: Throwable("-1"), context)
            }
            // With a custom agenda url, that path is fetched without any updated value; otherwise
            // the regular agenda is fetched with its incremental filter.
            runAndWait { waitOn ->
                if (styling?.eventApp?.custom_agenda_sync_url != null) {
                    syncAlternateAgenda(context, true, waitOn)
                } else {
                    api.getAgendaItems(updated(doIncremental, SyncFlagManager.getAgendaSyncTimestamp(context)))
                        .enqueue(SyncAgendaCallback(context, true, waitOn))
                }
            }
            // The unchecked cast lets the rooms and map callbacks take the body as Any.
            runAndWait { waitOn ->
                (api.getRoomItems(updated(doIncremental, SyncFlagManager.getRoomSyncTimestamp(context))) as Call<Any>)
                    .enqueue(SyncRoomsCallback(true, context, waitOn))
            }
            runAndWait { waitOn ->
                (api.getMapViewItems(updated(doIncremental, SyncFlagManager.getMapSyncTimestamp(context))) as Call<Any>)
                    .enqueue(MapViewItemsFetchCallback(context, true, waitOn))
            }
        }
    }

    /**
     * Polls every WAIT_POLL_MILLIS, with no timeout, until the started request's callback sets
     * waitOn.
     */
    private fun runAndWait(start: (AtomicBoolean) -> Unit) {
        val waitOn = AtomicBoolean(false)
        start(waitOn)
        while (!waitOn.get()) Thread.sleep(WAIT_POLL_MILLIS)
    }

    /**
     * Marks menuSyncStarted only for a full-sync run. The callback gets a new waitOn flag that
     * nothing waits on.
     */
    fun syncMenu(context: Context, reportAsFullSync: Boolean, doIncremental: Boolean) {
        if (reportAsFullSync) menuSyncStarted = true
        api(context).getMenuItems(updated(doIncremental, SyncFlagManager.getMenuItemSyncTimestamp(context)))
            .enqueue(MenuFetchCallback(context, reportAsFullSync, AtomicBoolean(false), doIncremental))
    }

    /**
     * The LinkedHashSet drops duplicates but keeps first-seen order; for example, two menu items
     * that both name blog 5 give a single identifier for blog 5.
     */
    fun createSyncListBasedOnMenuItems(menuList: List<MenuItem>, context: Context): List<String> {
        val syncList = LinkedHashSet<String>()
        for (menuItem in menuList) {
            menuItem.blog?.forEach { syncList.add(SyncTypeObject(SyncTypes.BLOG_ITEM, it).getIdentifier()) }
            menuItem.calendar?.forEach { syncList.add(SyncTypeObject(SyncTypes.CALENDAR, it).getIdentifier()) }
            if (menuItem.hasTimelineItem()) {
                syncList.add(SyncTypeObject(SyncTypes.TIME_LINE, menuItem.menuItemHeader.time_line).getIdentifier())
            }
        }
        return ArrayList(syncList)
    }

    /**
     * Starts the queued per-id syncs ("BLOG_ITEM/<id>", "CALENDAR/<id>", "TIME_LINE/<id>").
     */
    fun executeMenuItemSubSyncs(context: Context, doIncremental: Boolean) {
        // Works on a copy, so identifiers added during the loop are not started here; it returns
        // at once when no run is collecting.
        val queued = syncsToBeExecutedInFullSync?.let { ArrayList(it) } ?: return
        val api = api(context)
        for (identifier in queued) {
            val parts = identifier.split("/")
            // Only identifiers that split into exactly two parts are started; a second part that
            // is not a number makes toLong throw.
            if (parts.size != 2) continue
            val id = parts[1].toLong()
            // valueOf throws for an unknown prefix. Known types other than blog, calendar and
            // timeline are skipped.
            when (SyncTypes.valueOf(parts[0])) {
                SyncTypes.BLOG_ITEM -> api.getBlogById(id, updated(doIncremental, SyncFlagManager.getBlogSyncTimestamp(id, context)))
                    .enqueue(BlogFromMenuItemInFullSyncCallback(id, context))
                SyncTypes.CALENDAR -> api.getCalendarById(id, updated(doIncremental, SyncFlagManager.getCalendarSyncTimestamp(id, context)))
                    .enqueue(CalendarFromMenuItemInFullSyncCallback(id, context))
                SyncTypes.TIME_LINE -> api.getTimelineById(id, updated(doIncremental, SyncFlagManager.getTimelineSyncTimestamp(id, context)))
                    .enqueue(SyncTimelineFromMenuItemCallback(id, context))
                else -> {}
            }
        }
    }

    fun fullSyncCallBackSuccess(syncTypeObject: SyncTypeObject, response: Response<*>, context: Context) {
        onFullSyncAnswer(syncTypeObject, response, context)
    }

    fun fullSyncCallBackFailure(syncTypeObject: SyncTypeObject, t: Throwable, context: Context) {
        onFullSyncAnswer(syncTypeObject, t, context)
    }

    /**
     * Records one answer; once every queued identifier has answered, a 401 renews the token once,
     * a 403 opens the web login (the full sync restarts after it), else the listeners are told.
     */
    private fun onFullSyncAnswer(syncTypeObject: SyncTypeObject, answer: Any, context: Context) {
        val queued: ArrayList<String>
        val responses: HashMap<String, Any>
        // An answer goes past the lock only once every queued identifier has an entry; for
        // example, with five identifiers queued and four answered, the method returns here.
        synchronized(this) {
            // A null queue or answer map means no run is collecting, because it was cleared or
            // never started, so the answer is dropped.
            queued = syncsToBeExecutedInFullSync ?: return
            responses = fullSyncResponses ?: return
            responses[syncTypeObject.getIdentifier()] = answer
            if (!responses.keys.containsAll(ArrayList(queued))) return
        }
        // Failures are recognized by the Throwable's message, so HTTP codes are expected as
        // message text such as "401". A stored Response counts as a success whatever its code is.
        val failureCodes = responses.values.filterIsInstance<Throwable>().map { it.message }
        val loginUrl = styling?.eventApp?.login_url
        // 401 is checked before 403. The run's state is not cleared in this branch and
        // fullSyncInProgress stays true; FullSyncResultTokenCallback receives the new token.
        if ("401" in failureCodes && !fullSyncIsRetry) {
            temporaryFullSyncCallbacks = ArrayList(fullSyncCallbacks)
            getToken(FullSyncResultTokenCallback(), context)
        } else if ("403" in failureCodes && !fullSyncIsRetry && !MyApplication.isAppInBackground && !loginUrl.isNullOrEmpty()) {
            loginResultInFullSyncCallback.context = context
            launchLoginActivity(loginUrl, LoginActivity.REPORT_IN_FULL_SYNC)
        } else {
            // Success means no Throwable at all; for example, six Responses and one
            // Throwable("500") report failure.
            val success = failureCodes.isEmpty()
            lastFullSyncSuccess = success
            // Only a success stamps the full-sync time, clears the should-do-full-sync flag and
            // sets the new-data flag.
            if (success) {
                SyncFlagManager.setFullSyncTimestamp(Calendar.getInstance(), context)
                SyncFlagManager.clearShouldDoFullSyncFlag(context)
                PreferenceHelper.setNewDataFlag(context)
            }
            // Cleared before the listeners are told, so a listener already sees fullSyncInProgress
            // as false and finds no collecting state.
            clearFullSyncStatus()
            fullSyncInProgress = false
            // Iterates a copy, so a listener can deregister itself during its call.
            for (callback in ArrayList(fullSyncCallbacks)) {
                if (success) callback.onFullSyncSuccess(queued, responses) else callback.onFullSyncFailure(queued, responses)
            }
        }
    }

    /**
     * Nulling both fields under the lock makes onFullSyncAnswer drop every later answer;
     * fullSyncInProgress is left unchanged.
     */
    fun clearFullSyncStatus() {
        synchronized(this) {
            syncsToBeExecutedInFullSync = null
            fullSyncResponses = null
        }
    }

    // endregion

    // region single syncs

    fun syncAgendaWithTokenCheck(context: Context, isRetry: Boolean = false, doIncremental: Boolean = false) {
        api(context).getAgendaItems(updated(doIncremental, SyncFlagManager.getAgendaSyncTimestamp(context)))
            .enqueue(SyncAgendaWithTokenCheckCallback(context, isRetry, doIncremental))
    }

    /**
     * Returns without a request when styling has no custom agenda url. Outside a full sync, the
     * default waitOn is a new flag that nothing waits on.
     */
    fun syncAlternateAgenda(context: Context, reportAsFullSync: Boolean, waitOn: AtomicBoolean = AtomicBoolean(false)) {
        val path = styling?.eventApp?.custom_agenda_sync_url ?: return
        api(context).getAlternateAgendaItems(path).enqueue(SyncAlternateAgendaCallback(context, reportAsFullSync, waitOn))
    }

    /**
     * Always fetches with an empty updated value, which is the non-incremental form used by
     * updated(); the false argument is where executeFullSync passes true.
     */
    fun syncMapViewItemsWithTokenCheck(context: Context, isRetry: Boolean = false) {
        (api(context).getMapViewItems("") as Call<Any>)
            .enqueue(MapViewItemsWithTokenCheckCallback(context, false, isRetry))
    }

    /**
     * Full room list with false and an unwatched waitOn, where executeFullSync passes true and a
     * waited-on flag.
     */
    fun syncRooms(context: Context) {
        (api(context).getRoomItems("") as Call<Any>)
            .enqueue(SyncRoomsCallback(false, context, AtomicBoolean(false)))
    }

    fun syncBlogByIdWithTokenCheck(id: Long, context: Context, isRetry: Boolean = false, doIncremental: Boolean = false) {
        api(context).getBlogById(id, updated(doIncremental, SyncFlagManager.getBlogSyncTimestamp(id, context)))
            .enqueue(SyncBlogByIdWithTokenCheckCallback(id, context, isRetry, doIncremental))
    }

    fun syncCalendarByIdWithTokenCheck(id: Long, context: Context, isRetry: Boolean = false, doIncremental: Boolean = false) {
        api(context).getCalendarById(id, updated(doIncremental, SyncFlagManager.getCalendarSyncTimestamp(id, context)))
            .enqueue(CalendarByIdWithTokenCheckCallback(id, context, isRetry, doIncremental))
    }

    /**
     * Unlike the blog and calendar calls, this one takes doIncremental before isRetry.
     */
    fun syncTimelineByIdWidthTokenCheck(id: Long, context: Context, doIncremental: Boolean = false, isRetry: Boolean = false) {
        api(context).getTimelineById(id, updated(doIncremental, SyncFlagManager.getTimelineSyncTimestamp(id, context)))
            .enqueue(SyncTimelineByIdCallback(id, context, isRetry, doIncremental))
    }

    /**
     * The unchecked cast lets the callback take a list of unknown element type;
     * saveTimelineReactions later casts each element.
     */
    fun getTimelineReactions(context: Context, doIncremental: Boolean, isRetry: Boolean = false) {
        (api(context).getTimelineReactions(updated(doIncremental, SyncFlagManager.getTimelineReactionSyncTimestamp(context))) as Call<List<*>>)
            .enqueue(TimelineReactionsCallback(context, isRetry, doIncremental))
    }

    fun postTimelineReaction(postingId: Long, context: Context, isRetry: Boolean = false) {
        api(context).postTimelineReaction(postingId).enqueue(PostTimelineReactionCallback(context, isRetry, postingId))
    }

    fun deleteTimelineReaction(reactionId: Long, context: Context) {
        api(context).deleteTimeLineReaction(reactionId).enqueue(DeleteTimelineReactionCallback(reactionId, context))
    }

    fun deleteTimelinePosting(postingId: Long, context: Context) {
        api(context).deleteTimeLinePosting(postingId).enqueue(DeleteTimelinePostingCallback(postingId, context))
    }

    fun getCurrentUser(context: Context, isRetry: Boolean) {
        api(context).getCurerentUser().enqueue(CurrentUserCallback(context, isRetry))
    }

    /**
     * The result goes to the settings fragment's slot, the main activity's slot or the list, in
     * the routing of EventCodesCallback.
     */
    fun syncEventCodes(context: Context, language: String? = null, reportToSettingsFragment: Boolean = false, reportToMainActivity: Boolean = false) {
        // A null or empty language calls the overload that takes no language.
        val call = if (language.isNullOrEmpty()) api(context).getEventApps() else api(context).getEventApps(language)
        call.enqueue(EventCodesCallback(reportToMainActivity, reportToSettingsFragment))
    }

    /**
     * Posts to the main thread, so the listeners run there whichever thread calls this.
     */
    fun notifyBlogCallbacksAboutBlogUpdate(blogId: Long) {
        Handler(Looper.getMainLooper()).post {
            for (callback in blogCallbacks) callback.onBlogUpdate(blogId)
        }
    }

    fun notifyTimelineCallbacksAboutTimelineUpdate(timelineId: Long) {
        Handler(Looper.getMainLooper()).post {
            for (callback in timelineCallbacks) callback.onTimelineUpdate(timelineId)
        }
    }

    // endregion

    // region calendar list sync

    var calendarIdListToBeSynced: ArrayList<Long>? = null
    /**
     * For each id of the run, whether an answer has been recorded; it is null while no run is
     * collecting.
     */
    var calendarListSyncStatus: HashMap<Long, Boolean>? = null
    var calendarListSyncResponses: HashMap<Long, Response<EventbertCalendarDto>>? = null
    /**
     * Never null, so the failure path can write into it without a check. Each run and each clear
     * replace it with a new map.
     */
    var calendarListSyncThrowables: HashMap<Long, Throwable> = HashMap()
    @Volatile
    var calendarSyncInProgress = false
    /**
     * Allows one token renewal per list run; syncListOfCalendarItems resets it.
     */
    private var calendarListTokenRenewed = false

    /**
     * Resets the list state under the lock, then requests every id at once; the answers can arrive
     * in any order.
     */
    fun syncListOfCalendarItems(ids: ArrayList<Long>, context: Context) {
        synchronized(this) {
            calendarSyncInProgress = true
            calendarListTokenRenewed = false
            calendarIdListToBeSynced = ids
            calendarListSyncStatus = HashMap()
            calendarListSyncResponses = HashMap()
            calendarListSyncThrowables = HashMap()
        }
        for (id in ids) syncCalendarById(id, context)
    }

    fun syncCalendarById(id: Long, context: Context) {
        // Always a non-incremental fetch with an empty updated value.
        api(context).getCalendarById(id, "").enqueue(CalendarByIdCallback(id, context))
    }

    fun onListCalendarItemsSyncSuccess(id: Long, response: Response<EventbertCalendarDto>, context: Context) {
        // The record lambda runs inside onListCalendarAnswer's lock, before the completeness
        // check.
        onListCalendarAnswer(id, context) { calendarListSyncResponses?.put(id, response) }
    }

    fun onListCalendarItemsSyncFailure(id: Long, t: Throwable, context: Context) {
        onListCalendarAnswer(id, context) { calendarListSyncThrowables[id] = t }
    }

    /**
     * Once every id has answered: ids that got a 401 are synced once more after a new token,
     * else the listeners get success or the first failure.
     */
    private fun onListCalendarAnswer(id: Long, context: Context, record: () -> Unit) {
        val throwables: HashMap<Long, Throwable>
        synchronized(this) {
            // A null status means the run was cleared, so the answer is dropped. The id list
            // itself is not nulled by clearCalendarSyncStatus.
            val status = calendarListSyncStatus ?: return
            val ids = calendarIdListToBeSynced ?: return
            record()
            status[id] = true
            // Returns until every id has answered; for example, with ids [3, 8] and only 3
            // answered, it waits.
            if (!ids.all { status[it] == true }) return
            throwables = calendarListSyncThrowables
            val unauthorized = ArrayList(throwables.filterValues { it.message == "401" }.keys)
            // The ids that got a 401 are removed from status and throwables, so they count as
            // unanswered again, and only they go to CalendarListAccessTokenCallback. For example,
            // with [3, 8, 9] and a 401 on 8, the run waits for 8 again. A second 401 is reported,
            // because the flag is already set.
            if (unauthorized.isNotEmpty() && !calendarListTokenRenewed) {
                calendarListTokenRenewed = true
                unauthorized.forEach { status.remove(it); throwables.remove(it) }
                getToken(CalendarListAccessTokenCallback(unauthorized), context)
                return
            }
            // throwables was captured above because this clear replaces the field with a new empty
            // map.
            clearCalendarSyncStatus()
            calendarSyncInProgress = false
        }
        // Only one failure is reported. HashMap order is unspecified, so with several failures it
        // is not fixed which one is reported.
        val failure = throwables.values.firstOrNull()
        for (callback in ArrayList(eventbertCalendarListSyncCallback)) {
            if (failure == null) callback.onEventbertCalendarListCallbackSuccess()
            else callback.onEventbertCalendarListCallbackFailure(failure)
        }
    }

    /**
     * Not synchronized itself; in this object it is called inside onListCalendarAnswer's lock and
     * from clearSyncManager.
     */
    fun clearCalendarSyncStatus() {
        calendarListSyncStatus = null
        calendarListSyncResponses = null
        calendarListSyncThrowables = HashMap()
    }

    // endregion

    // region caches, save and read

    @JvmField
    @Volatile
    var styling: Styling? = null

    /**
     * Filled by saveMenuItems, sorted by seqnbr.
     */
    @JvmField
    var menuList: List<MenuItem>? = null

    @JvmField
    var agendaItemList: List<AgendaItem>? = null

    @JvmField
    var roomList: List<AgendaItemRoom>? = null

    var mapViewItemList: List<MapViewItem>? = null
    var quizList: List<*>? = null
    var calendarList: HashMap<Long, EventbertCalendar>? = null
    var data_fetched = false

    fun getStyling(): Styling? = styling

    fun getMenuList(): List<MenuItem>? = menuList

    fun getAgendaItemList(): List<AgendaItem>? = agendaItemList

    fun getRoomList(): List<AgendaItemRoom>? = roomList

    /**
     * Linear search. Returns null when the list is not loaded or no item has the id.
     */
    fun getAgendaItemById(id: Long): AgendaItem? = agendaItemList?.firstOrNull { it.agendaItemHeader.id == id }

    /**
     * Creates the database on first use, then returns the shared instance.
     */
    private fun db(context: Context): AppDatabase {
        DatabaseHandler.createDBIfNecessary(context)
        return DatabaseHandler.getDB()
    }

    /**
     * An empty answer (nothing changed since the last sync) keeps the stored styling.
     */
    fun saveStyling(stylings: List<Styling>, context: Context) {
        val dao = db(context).stylingDao()
        if (stylings.isNotEmpty()) {
            // Deletes everything and then inserts, so stylings missing from a non-empty answer are
            // removed; the cache is then reread from the database.
            dao.deleteAllStylingsAsync()
            stylings.forEach { dao.insertAsync(it) }
        }
        styling = readStyling(context)
    }

    fun readStyling(context: Context): Styling? = DatabaseHandler.getStylingObject(context)

    /**
     * Writes each item with relation rows for its content, quizzes, blogs, calendars and
     * collections. It then rereads all menu items, so items stored earlier and absent from this
     * answer stay in menuList.
     */
    fun saveMenuItems(items: List<MenuItemDto>, context: Context) {
        val db = db(context)
        val dao = db.menuItemDao()
        for (dto in items) {
            val menuItem = dto.toMenuItem()
            dao.insertAsync(menuItem.menuItemHeader, dto.content, dto.quiz)
            dto.content?.forEach { dao.insertMenuItemContentRelationAsync(MenuItemContentCrossReference(dto.id, it.id)) }
            dto.quiz?.forEach { dao.insertMenuItemQuizRelationAsync(MenuItemQuizCrossReference(dto.id, it.id)) }
            dto.blog?.forEach { dao.insertMenuItemBlogRelationAsync(MenuItemBlogCrossReference(dto.id, it)) }
            dto.calendar?.forEach { dao.insertMenuItemCalendarRelationAsync(MenuItemCalendarCrossReference(dto.id, it)) }
            menuItem.collection?.forEach { collection ->
                val collectionId = collection.collectionHeader.id
                db.collectionDao().insertAsync(collection.collectionHeader, collection.quiz)
                // quiz is a single object here, so each collection gets at most one quiz relation.
                collection.quiz?.let { db.collectionDao().insertCollectionQuizRelationAsync(CollectionQuizCrossReference(collectionId, it.id)) }
                dao.insertMenuItemCollectionRelationAsync(MenuItemCollectionCrossReference(dto.id, collectionId))
            }
        }
        menuList = DatabaseHandler.getCompleteMenuItems(context).sortedBy { it.menuItemHeader.seqnbr }
    }

    fun saveAgendaItems(items: List<AgendaItemDto>, context: Context) {
        val dao = db(context).agendaItemDao()
        for (dto in items) {
            val agendaItem = dto.toAgendaItem()
            val id = agendaItem.agendaItemHeader.id
            // Only the agenda-room relation rows are written here; the rooms themselves are
            // written by saveRoomItems.
            dao.insertAsync(agendaItem.agendaItemHeader, agendaItem.content)
            agendaItem.content?.forEach { dao.insertAgendaItemContentRelationAsync(AgendaItemContentCrossReference(id, it.id)) }
            agendaItem.rooms?.forEach { dao.insertAgendaItemRoomRelationAsync(AgendaItemRoomCrossReference(id, it.agendaItemRoomHeader.id)) }
        }
        agendaItemList = DatabaseHandler.getAllAgendaItemsWithRooms(context)
    }

    fun saveRoomItems(items: List<AgendaItemRoomDto>, context: Context) {
        val dao = db(context).roomDao()
        for (dto in items) {
            val room = dto.toAgendaItemRoom()
            dao.insertAsync(room.agendaItemRoomHeader, room.beacons)
            room.beacons?.forEach {
                dao.insertAgendaItemRoomBeaconCrossReference(AgendaItemRoomBeaconRegionCrossReference(dto.id, it.id))
            }
        }
        // readRoomItems skips createDBIfNecessary, so it relies on db(context) having run earlier,
        // as it does at the start of this method.
        roomList = readRoomItems()
    }

    fun readRoomItems(): List<AgendaItemRoom> = DatabaseHandler.getDB().roomDao().getAllNonDeletedRoomsAsync()

    fun saveMapViewItems(items: List<*>, context: Context) {
        val dao = db(context).mapViewItemDao()
        for (item in items) {
            // Every element must be a MapViewItemDto; any other type throws ClassCastException.
            val mapViewItem = (item as MapViewItemDto).toMapViewItem()
            dao.insertAsync(mapViewItem.mapViewItemHeader, mapViewItem.content)
            mapViewItem.content?.forEach {
                dao.insertMapViewItemContentRelationAsync(MapViewItemContentCrossReference(item.id, it.id))
            }
        }
        mapViewItemList = readMapViewItems(context)
    }

    fun readMapViewItems(context: Context): List<MapViewItem> = db(context).mapViewItemDao().getAllNonDeletedMapViewItemsAsync()

    /**
     * Writes each quiz but leaves quizList unchanged.
     */
    fun saveQuizItems(items: List<*>, context: Context) {
        val dao = db(context).quizDao()
        items.forEach { dao.insertAsync(it as Quiz) }
    }

    fun readQuizItems(context: Context): List<Quiz> = db(context).quizDao().getAllQuizAsync()

    fun saveBlogItem(blog: BlogDto, context: Context) {
        val dao = db(context).blogDao()
        val blogItem = blog.toBlog()
        dao.insertAsync(blogItem.blogHeader, blogItem.content)
        blogItem.content?.forEach { dao.insertBlogContentRelationAsync(BlogContentCrossReference(blog.id, it.id)) }
    }

    /**
     * Writes the calendar header, each event with its content, and the calendar-event links.
     * calendarList gets the calendar reread from the database, or the converted one when that read
     * returns null, and it stays unchanged when calendarList is null.
     */
    fun saveCalendarItem(calendar: EventbertCalendarDto, context: Context) {
        val db = db(context)
        val calendarItem = calendar.toEventbertCalendar()
        db.calendarDao().insertAsync(calendarItem.calendarHeader)
        calendarItem.calendarEvents?.forEach { event ->
            val eventId = event.calendarEventHeader.id
            db.calendarEventDao().insertAsync(event.calendarEventHeader, event.content)
            db.calendarDao().insertEventbertCalendarCalendarEventRelation(EventbertCalendarCalendarEventCrossReference(calendar.id, eventId))
            event.content?.forEach { db.calendarEventDao().insertCalendarEventContentRelationAsync(CalendarEventContentCrossReference(eventId, it.id)) }
        }
        calendarList?.put(calendar.id, DatabaseHandler.getCalendarWithEventsById(calendar.id, context) ?: calendarItem)
    }

    fun saveTimelineItem(timelineDto: TimelineDto, context: Context) {
        val db = db(context)
        val timeline = timelineDto.toTimeline()
        db.timelineDao().insertAsync(timeline.timelineHeader, timeline.postings)
        timeline.postings?.forEach { posting ->
            db.timelineDao().insertTimelinePostingRelationAsync(TimelinePostingCrossReference(timelineDto.id, posting.id))
            // The reactions of each posting are stored next to the posting relation rows.
            posting.reactions?.forEach { db.timelineReactionDao().insertTimelineReactionAsync(it) }
        }
    }

    fun saveTimelineReaction(reaction: TimelineReaction?, context: Context) {
        // A null reaction is ignored.
        reaction?.let { db(context).timelineReactionDao().insertTimelineReactionAsync(it) }
    }

    fun saveTimelineReactions(reactions: List<*>?, context: Context) {
        val dao = db(context).timelineReactionDao()
        // Every element must be a TimelineReaction; a null list writes nothing.
        reactions?.forEach { dao.insertTimelineReactionAsync(it as TimelineReaction) }
    }

    // endregion

    // region fcm device

    val fcmTokenCallback: AccessTokenCallback = FcmTokenCallback()

    /**
     * A single slot: each registration replaces the previous listener.
     */
    @Volatile
    var fcmUpdatedCallback: FcmUpdateCallback? = null

    fun registerFcmUpdateCallback(callback: FcmUpdateCallback?) {
        fcmUpdatedCallback = callback
    }

    fun deregisterFcmUpdateCallback() {
        fcmUpdatedCallback = null
    }

    /**
     * PUTs the stored registration of this environment, or POSTs a new one when none is stored.
     */
    fun updateFCMDevice(context: Context, isRetry: Boolean = false) {
        // The preferences key depends on the environment, so each environment keeps its own device
        // id. A stored id leads to a PUT, and a missing one to a POST.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val fcmDeviceIdKey = fcmDeviceIdKey(context)
        val api = api(context)
        if (!prefs.contains(fcmDeviceIdKey)) {
            postFCMDevice(api, fcmDeviceIdKey, isRetry, context)
        } else {
            api.updateFCMRegistration(prefs.getLong(fcmDeviceIdKey, 0), Build.MODEL, FCM_DEVICE_TYPE, fcmToken(context), appVersion(context))
                .enqueue(PutFcmDeviceCallback(fcmDeviceIdKey, context, isRetry, true, api, fcmDeviceIdKey))
        }
    }

    fun postFCMDevice(eventbertAPI: MyJsonService, fcmDeviceIdKey: String, isRetry: Boolean, context: Context) {
        eventbertAPI.postFCMRegistration(Build.MODEL, FCM_DEVICE_TYPE, fcmToken(context), appVersion(context))
            .enqueue(PostFcmDeviceCallback(fcmDeviceIdKey, PreferenceManager.getDefaultSharedPreferences(context), fcmDeviceIdKey, context, isRetry))
    }

    fun printFCMDebugLog(call: Call<FCMRegistration>, response: Response<FCMRegistration>) {
        Log.d(TAG, "fcm device ${call.request().method} ${call.request().url}: ${response.code()}, id ${response.body()?.id}")
    }

    /**
     * Staging is checked before dev, and any other url counts as prod. A missing url_key is
     * appended as the text "null", for example "H/null", which matches neither name.
     */
    private fun fcmDeviceIdKey(context: Context): String {
        val url = getCurrentHostUrl(context) + getFlavorUrl(context)
        return when {
            url.contains("eventbert-stg") -> "fcm_device_id_staging"
            url.contains("eventbert-dev") -> "fcm_device_id_dev"
            else -> "fcm_device_id_prod"
        }
    }

    /**
     * A missing FCM token is sent as an empty string.
     */
    private fun fcmToken(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(MyFirebaseMessagingService.FCM_TOKEN, "") ?: ""

    /**
     * A null versionName is sent as an empty string.
     */
    private fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    // endregion

    // region listeners and login

    val agendaCallbacks = CopyOnWriteArrayList<AgendaItemSyncCallback>()
    val blogCallbacks = CopyOnWriteArrayList<BlogSyncCallback>()
    val menuCallbacks = CopyOnWriteArrayList<MenuItemSyncCallback>()
    val stylingCallbacks = CopyOnWriteArrayList<StylingSyncCallback>()
    val mapViewItemCallbacks = CopyOnWriteArrayList<MapViewItemSyncCallback>()
    val roomCallbacks = CopyOnWriteArrayList<RoomSyncCallback>()
    val quizCallbacks = CopyOnWriteArrayList<QuizSyncCallback>()
    val eventAppsCallbacks = CopyOnWriteArrayList<EventAppsSyncCallback>()
    /**
     * Single slots for the main activity and the settings fragment, unlike the list above.
     */
    var mainActivityEventAppCallback: EventAppsSyncCallback? = null
    var settingsFragmentEventAppCallback: EventAppsSyncCallback? = null
    val eventbertCalendarCallbacks = CopyOnWriteArrayList<EventbertCalendarSyncCallback>()
    val eventbertCalendarListSyncCallback = CopyOnWriteArrayList<EventbertCalendarListCallback>()
    val timelineCallbacks = CopyOnWriteArrayList<TimelineSyncCallback>()
    val userCallback = CopyOnWriteArrayList<GetUserCallback>()
    val timelinePostingDeleteCallback = CopyOnWriteArrayList<TimelinePostingDeleteCallback>()
    val timelineReactionDeleteCallback = CopyOnWriteArrayList<TimelineReactionDeleteCallback>()
    val timelineReactionPostCallback = CopyOnWriteArrayList<TimelineReactionPostCallback>()
    val timelineReactionSyncCallback = CopyOnWriteArrayList<TimelineReactionSyncCallback>()

    fun registerAgendaCallback(callback: AgendaItemSyncCallback) {
        agendaCallbacks.addIfAbsent(callback)
    }

    fun deregisterAgendaCallback(callback: AgendaItemSyncCallback) {
        agendaCallbacks.remove(callback)
    }

    fun registerStylingCallBack(callback: StylingSyncCallback) {
        stylingCallbacks.addIfAbsent(callback)
    }

    fun deregisterStylingCallback(callback: StylingSyncCallback) {
        stylingCallbacks.remove(callback)
    }

    fun registerBlogSyncCallback(callback: BlogSyncCallback) {
        blogCallbacks.addIfAbsent(callback)
    }

    fun deregisterBlogSyncCallback(callback: BlogSyncCallback) {
        blogCallbacks.remove(callback)
    }

    fun registerMenuCallback(callback: MenuItemSyncCallback) {
        menuCallbacks.addIfAbsent(callback)
    }

    fun deregisterMenuCallback(callback: MenuItemSyncCallback) {
        menuCallbacks.remove(callback)
    }

    fun registerCalendarSyncCallback(callback: EventbertCalendarSyncCallback) {
        eventbertCalendarCallbacks.addIfAbsent(callback)
    }

    fun deregisterCalendarSyncCallback(callback: EventbertCalendarSyncCallback) {
        eventbertCalendarCallbacks.remove(callback)
    }

    fun registerCalendarListSyncCallback(callback: EventbertCalendarListCallback) {
        eventbertCalendarListSyncCallback.addIfAbsent(callback)
    }

    fun deregisterCalendarListSyncCallback(callback: EventbertCalendarListCallback) {
        eventbertCalendarListSyncCallback.remove(callback)
    }

    /**
     * reportToMainActivity wins when both flags are true, and a slot is overwritten rather than
     * added to.
     */
    fun registerEventAppSyncCallback(callback: EventAppsSyncCallback, reportToMainActivity: Boolean = false, reportToSettingsFragment: Boolean = false) {
        when {
            reportToMainActivity -> mainActivityEventAppCallback = callback
            reportToSettingsFragment -> settingsFragmentEventAppCallback = callback
            else -> eventAppsCallbacks.addIfAbsent(callback)
        }
    }

    /**
     * Slot deregistration ignores which callback is passed and always clears the slot.
     */
    fun deregisterEventAppsSyncCallback(callback: EventAppsSyncCallback, reportToMainActivity: Boolean = false, reportToSettingsFragment: Boolean = false) {
        when {
            reportToMainActivity -> mainActivityEventAppCallback = null
            reportToSettingsFragment -> settingsFragmentEventAppCallback = null
            else -> eventAppsCallbacks.remove(callback)
        }
    }

    fun registerTimelineSyncCallback(callback: TimelineSyncCallback) {
        timelineCallbacks.addIfAbsent(callback)
    }

    fun deregisterTimelineSyncCallback(callback: TimelineSyncCallback) {
        timelineCallbacks.remove(callback)
    }

    fun registerGetUserCallback(callback: GetUserCallback) {
        userCallback.addIfAbsent(callback)
    }

    fun deregisterGetUserCallback(callback: GetUserCallback) {
        userCallback.remove(callback)
    }

    fun registerTimelinePostingDeleteCallback(callback: TimelinePostingDeleteCallback) {
        timelinePostingDeleteCallback.addIfAbsent(callback)
    }

    fun deregisterTimelinePostingDeleteCallback(callback: TimelinePostingDeleteCallback) {
        timelinePostingDeleteCallback.remove(callback)
    }

    /**
     * A single shared instance, so setting its fields for a new interrupted action replaces those
     * of the previous one.
     */
    val loginResultInSingleSyncCallback = LoginResultInSingleSyncCallback()

    /**
     * Restarts the interrupted full sync as a retry after the web login.
     */
    val loginResultInFullSyncCallback: LoginCallback = object : LoginCallback {
        override var id: Long = -1
        override var context: Context? = null
        override var doIncremental: Boolean = false
        override var syncType: LoginCallbackSyncType = LoginCallbackSyncType.AGENDA

        override fun onLoginSucess() {
            val ctx = context ?: MyApplication.applicationContext
            // Restarts with the mode of the interrupted run as a retry, so a second 403 is
            // reported as a failure instead of opening the login.
            startFullSync(ctx, getValidToken(ctx), true, doIncrementalSync)
        }

        override fun onLoginFailed() {
            Log.d(TAG, "login during full sync failed")
            // Reports the interrupted run as failed with whatever was queued and answered; if the
            // state was already cleared, the lists passed are empty.
            val queued = syncsToBeExecutedInFullSync ?: ArrayList()
            val responses = fullSyncResponses ?: HashMap()
            lastFullSyncSuccess = false
            clearFullSyncStatus()
            fullSyncInProgress = false
            for (callback in ArrayList(fullSyncCallbacks)) callback.onFullSyncFailure(queued, responses)
        }
    }

    fun launchLoginActivity(loginUrl: String?, reportTo: String) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, which is
        // added below.
        val context = MyApplication.applicationContext
        context.startActivity(
            Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(LoginActivity.EXTRA_LOGIN_URL, loginUrl)
                .putExtra(LoginActivity.EXTRA_REPORT_TO, reportTo)
                .putExtra(LoginActivity.EXTRA_BACK_ENABLED, true)
        )
    }

    // endregion
}
