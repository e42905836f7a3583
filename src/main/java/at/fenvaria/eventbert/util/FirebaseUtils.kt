/*
 * Writes two Crashlytics custom keys, so crash reports carry the event app's flavor URL and
 * whether the app was in the background. Both values are read when the method runs, so each key
 * only reflects the state at its last call.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.apiclient.SyncManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

object FirebaseUtils {

    const val EVENT_APP_ID = "event_app_id"

    const val APP_STATE = "app_state"

    fun setFirebaseFlavorKey(context: Context) {

        val crashlytics = Firebase.crashlytics
        // the key is only set when a flavor url is available
        SyncManager.getFlavorUrl(context)?.let { crashlytics.setCustomKey(EVENT_APP_ID, it) }

    }

    fun setFirebaseAppStateKey(context: Context) {

        Firebase.crashlytics.setCustomKey(APP_STATE, if (MyApplication.isAppInBackground) APP_STATES.BACKGROUND.name else APP_STATES.FOREGROUND.name)

    }


    enum class APP_STATES {

        BACKGROUND,
        FOREGROUND

    }
}
