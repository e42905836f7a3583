package at.fenvaria.eventbert

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.apiclient.AccessTokenCallback
import at.fenvaria.eventbert.apiclient.AccessTokenResponse
import at.fenvaria.eventbert.apiclient.FullSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import eventserver.EventServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Response

/** The test host's part: the stand-in event server on a loopback port, and the app's host setting pointed at it. */
object TestHost {
    var server: EventServer? = null

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Each test is a new process: SyncManager's state and listeners, the database and the client start afresh. */
    fun startServer(): EventServer {
        SyncManager.clearSyncManager()
        SyncManager.accessToken = null
        SyncManager.fullSyncInProgress = false
        MyApplication.isAppInBackground = false
        SyncManager::class.java.declaredFields.filter { CopyOnWriteArrayList::class.java.isAssignableFrom(it.type) }
            .forEach { it.isAccessible = true; (it.get(null) as MutableList<*>).clear() }
        DatabaseHandler.createDB(context)
        val started = EventServer.start(0)
        server = started
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("current_host_url", started.baseUrl()).commit()
        SyncManager.resetUrl(context, null)
        return started
    }

    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Runs the main looper until [done] holds: the network answers on other threads and posts to it. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** Chooses the event as the chooser stores it and runs the initial full sync; returns whether it succeeded. */
    fun joinEvent(code: String): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("url_key", context.getString(R.string.FLAVOR_URL_PREFIX) + code + "/").commit()
        SyncManager.resetUrl(context, null)
        var result: Boolean? = null
        val callback = object : FullSyncCallback {
            override fun onFullSyncSuccess(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) { result = true }
            override fun onFullSyncFailure(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) { result = false }
        }
        SyncManager.registerFullSyncCallback(callback)
        SyncManager.getToken(object : AccessTokenCallback {
            override fun onAccessTokenSuccess(call: Call<AccessTokenResponse>, response: Response<AccessTokenResponse>, context: Context) {
                SyncManager.resetUrl(context, SyncManager.accessToken?.token)
                SyncManager.startFullSync(context, SyncManager.accessToken, false)
            }
            override fun onAccessTokenFailure(call: Call<AccessTokenResponse>, t: Throwable, context: Context) { result = false }
        }, context)
        waitUntil { result != null }
        SyncManager.deregisterFullSyncCallback(callback)
        return result!!
    }

    /**
     * WorkManager after the manifest's startup provider ran. The provider initializes once per process, and
     * Robolectric may leave applicationInfo.processName empty (WorkManager then thinks itself in a secondary process
     * and runs nothing), so each test's application gets an instance of its own naming its process.
     */
    fun startWorkManager(): WorkManager {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "at.fenvaria.eventbert.androidx-startup")
        val configuration = Configuration.Builder().setDefaultProcessName(context.packageName).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
        return WorkManager.getInstance(context)
    }
}
