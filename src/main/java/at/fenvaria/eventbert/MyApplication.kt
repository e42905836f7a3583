/*
 * Application subclass that sets up process-wide state at launch and switches background sync on
 * and off as the whole app enters and leaves the foreground. On start it registers a process
 * lifecycle observer, turns Firebase collection off inside Test Lab, and resets sync state when
 * the version check reports a change. Leaving the foreground enqueues a periodic sync worker under
 * one unique name, and returning cancels it by that name. Three overloaded helpers send analytics
 * events, and the companion object exposes the application context and foreground flags to code
 * that has no Context.
 */
package at.fenvaria.eventbert

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import at.fenvaria.eventbert.apiclient.BackgroundSyncWorker
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.util.FirebaseUtils
import at.fenvaria.eventbert.util.PreferenceHelper
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.concurrent.TimeUnit

class MyApplication : Application(), LifecycleObserver{

    /**
     * Nullable so each logging helper can fetch the instance again if it is still unset when
     * called.
     */
    private var firebaseAnalytics : FirebaseAnalytics? = null

    /**
     * Kept in a field so the same instance can be removed and added again in onCreate.
     */
    private val appLifecycleObserver = object : DefaultLifecycleObserver {

        //triggered as soon as the app was brought from background to foreground
        override fun onStart(owner: LifecycleOwner) {
            Log.d(javaClass.simpleName, "onMoveToForeground")

            isAppInBackground = false

            //log to firebase
            FirebaseUtils.setFirebaseAppStateKey(applicationContext)

            // Same unique name that onStop enqueues under, so this cancel stops exactly that
            // periodic sync.
            val uniqueWorkName = BACKGROUND_SYNC_WORK_NAME

            //cancel the background worker while the app is in foreground
            WorkManager.getInstance(applicationContext).cancelUniqueWork(uniqueWorkName)

            super.onResume(owner)
        }

        //triggered as soon as the app was brought from foreground to background
        override fun onStop(owner: LifecycleOwner) {
            Log.d(javaClass.simpleName, "onMoveToBackground")

            isAppInBackground = true

            //log to firebase
            FirebaseUtils.setFirebaseAppStateKey(applicationContext)

            // The worker runs only while a network connection is available.
            val constraints: Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // With a 60-minute interval and a 10-minute flex, WorkManager may run the worker
            // between minute 50 and minute 60 of each period.
            val workRequest = PeriodicWorkRequest.Builder(BackgroundSyncWorker::class.java, BACKGROUND_SYNC_WORKER_INTERVAL, TimeUnit.MINUTES, BACKGROUND_SYNC_WORKER_FLEX_INTERVAL, TimeUnit.MINUTES)
                .addTag(TAG_BACKGROUND_SYNC_WORKER)
                .setConstraints(constraints)
                .build()

            val uniqueWorkName = BACKGROUND_SYNC_WORK_NAME
            // KEEP leaves an already enqueued request with this name in place and discards the new
            // one, so repeated onStop calls without an onStart in between do not reset the
            // schedule.
            WorkManager.getInstance(applicationContext)
                .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, workRequest)

            super.onStop(owner)
        }
    }

    override fun onCreate() {
        Log.d(TAG, "onCreate")

        // The companion's applicationContext dereferences instance with !!, so any access before
        // this assignment throws NullPointerException.
        instance = this

        // The timeline's full-screen image dialog needs it before any quiz has run.
        BigImageViewer.initialize(GlideImageLoader.with(applicationContext))

        // Removing first keeps the observer registered at most once.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycleObserver)
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        firebaseAnalytics = Firebase.analytics
        //Firebase Test Lab / Pre Launch Report detection
        val testLab = Settings.System.getString(contentResolver, "firebase.test.lab")

        // disable Firebase collection when running in the Firebase Test Lab
        if ("true" == testLab) {
            Log.d(
                TAG,
                "TEST LAB / PRE LAUNCH TESTS - Firebase logging disabled"
            )

            firebaseAnalytics?.setAnalyticsCollectionEnabled(false)
            Firebase.crashlytics.setCrashlyticsCollectionEnabled(false)
        }

        // compare stored app versionCode with current versionCode
        if (PreferenceHelper.checkIfNewAppVersionCode(this)) {
            Log.d(TAG, "NEW APP VERSION CODE - app was updated")

            // clear all stored sync flags and sync timestamps
            SyncFlagManager.clearAllSyncFlagsAndTimestamps(this)

            // set flag that whole sync is forced
            SyncFlagManager.setShouldDoFullSyncFlag(this)

            // map the server base url of the build flavor to the settings
            SyncManager.updateFlavorUrl(this)
        }
        // Stored on every launch, after the comparison above, so that comparison sees the value
        // from the earlier launch.
        PreferenceHelper.storeAppVersionCode(this)

        super.onCreate()
    }

    /**
     * Each optional parameter is sent only when it differs from its default, e.g.
     * logFirebaseEvent("x", itemId = 5) sends ITEM_ID "5" and nothing else.
     */
    fun logFirebaseEvent(eventCode: String,
                         itemId: Long = -1,
                         itemName:String = "",
                         menuItemIndex: Long = -1,
                         fromWhere: String = ""){

        if(firebaseAnalytics == null) {
            firebaseAnalytics = Firebase.analytics
        }
        // Copy into a local val so the compiler can smart-cast the mutable property to non-null.
        val firebaseAnalytics = firebaseAnalytics
        if(firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventCode) {
                if(itemId != -1L && itemId.toString().isNotEmpty()) param(FirebaseAnalytics.Param.ITEM_ID, itemId.toString())
                if(itemName.isNotEmpty()) param(FirebaseAnalytics.Param.ITEM_NAME, itemName)
                //Save selected Menu item here to analytics
                if(menuItemIndex != -1L) param(getString(R.string.fa_menuItem_selectedIndex), menuItemIndex)
                //Save source of the calendar subscription here to analytics
                if(fromWhere.isNotEmpty()) param(getString(R.string.fa_calendar_subscribed_fromWhere), fromWhere)
            }
        }
    }

    //Used for notification command log
    fun logFirebaseEvent(eventCode: String,
                         pushCommand:String,
                         pushCommandId: Long = -1){

        // A call with two Strings, e.g. logFirebaseEvent("a", "b"), resolves to this overload
        // because the first one's second parameter is a Long.
        if(firebaseAnalytics == null) {
            firebaseAnalytics = Firebase.analytics
        }
        firebaseAnalytics?.logEvent(eventCode) {
            param(getString(R.string.fa_notification_command), pushCommand)
            // The command itself is always sent; its id only when not -1.
            if(pushCommandId != -1L) param(getString(R.string.fa_notification_command_id), pushCommandId)
        }
    }

    // Used for logging of database events and errors
    fun logFirebaseEvent(loggingEvent:String,
                         eventCode: String?,
                         databaseVersion:Int,
                         error: String?){
        if(firebaseAnalytics == null) {
            firebaseAnalytics = Firebase.analytics
        }

        firebaseAnalytics?.logEvent(loggingEvent) {
            // Null arguments are sent as the literal text "null" so the parameter is always
            // present.
            param(getString(R.string.fa_event_code), eventCode ?: "null")
            // Widened to Long because Firebase parameters take only String, Long or Double values.
            param(getString(R.string.fa_db_version), databaseVersion.toLong())
            param(getString(R.string.fa_db_error), error ?: "null")
        }
    }

    companion object {

        /**
         * Evaluated inside the companion object, so this is the companion's class name,
         * "Companion".
         */
        private val TAG: String = javaClass.simpleName

        const val BACKGROUND_SYNC_WORK_NAME = "background_sync_work"
        const val TAG_BACKGROUND_SYNC_WORKER = "background_sync_worker"
        /**
         * Minutes, as set by the TimeUnit passed at the periodic request builder.
         */
        const val BACKGROUND_SYNC_WORKER_INTERVAL = 60L
        const val BACKGROUND_SYNC_WORKER_FLEX_INTERVAL = 10L

        private var instance: MyApplication? = null
        var isAppInBackground = false
        var isMainActivityInForeground = false

        /**
         * Throws NullPointerException if read before onCreate has set instance.
         */
        val applicationContext: Context
            get() { return instance!!.applicationContext }

        /**
         * Only these two functions change isMainActivityInForeground in the code here.
         */
        fun mainActivityResumed() {
            Log.d(TAG, "mainActivityResumed")

            isMainActivityInForeground = true
        }

        fun mainActivityPaused() {
            Log.d(TAG, "mainActivityPaused")

            isMainActivityInForeground = false
        }
    }
}
